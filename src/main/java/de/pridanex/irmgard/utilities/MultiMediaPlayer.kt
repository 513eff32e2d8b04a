/*
 * Wraps one shared MediaPlayer for sounds and videos. Each play call resets it and loads either a
 * bundled asset through a file descriptor or a path resolved for a pack. It then calls
 * prepareAsync, and the prepared listener starts playback. Playback errors are caught and dropped,
 * so a failed play does nothing.
 */
package de.pridanex.irmgard.utilities

import android.media.MediaPlayer
import android.media.MediaPlayer.OnCompletionListener
import android.view.SurfaceHolder
import de.pridanex.irmgard.App
import java.io.File
import java.io.IOException

object MultiMediaPlayer {
    private val TAG = MultiMediaPlayer::class.java.simpleName
    private var mediaPlayer: MediaPlayer = MediaPlayer()

    init {
        // Without this listener, prepareAsync would prepare the media but playback would never
        // start.
        mediaPlayer.setOnPreparedListener { mediaPlayer.start() }
    }

    /**
     * Check if media player is playing.
     * @return if it is playing
     */
    val isPlaying: Boolean
        get() {
            var isPlaying = false
            try {
                // MediaPlayer.isPlaying throws in invalid states, such as after release. In that
                // case the player is reported as not playing.
                isPlaying = mediaPlayer.isPlaying
            } catch (e: IllegalStateException) {
                // do nothing
            }
            return isPlaying
        }

    /**
     * Restart underlying media player object.
     * The Media player object is reset and released. A new one will be created.
     */
    fun restart() {
        mediaPlayer.reset()
        // After release the old object cannot be used. A new player is created, and its prepared
        // listener must be registered again because listeners are not carried over.
        mediaPlayer.release()
        mediaPlayer = MediaPlayer()
        mediaPlayer.setOnPreparedListener { mediaPlayer.start() }
    }

    @Throws(IOException::class)
    private fun playMediaFile(mediaFilePath: String, packName: String = "", listener: OnCompletionListener? = null) {
        mediaPlayer.let {
            it.reset()
            // An empty packName means the file is read from the app's bundled assets. Otherwise
            // the path comes from assetHelper for that pack.
            if(packName.isEmpty()) {
                // The player keeps its own copy of the descriptor, so the file is closed again.
                App.get().assetHelper.openFd(mediaFilePath).use { afd ->
                    it.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                }
            }
            else {
                it.setDataSource(App.get().assetHelper.getAssetPath(packName, mediaFilePath))
            }

            if(listener != null){
                it.setOnCompletionListener(listener)
            } else {
                // The default completion handler resets the player so it returns to the idle state
                // for the next play.
                it.setOnCompletionListener { it.reset() }
            }
            try {
                // If the player is in the wrong state, prepareAsync throws and the exception is
                // ignored, so nothing plays.
                it.prepareAsync()
            } catch (e: IllegalStateException) {
            }
        }
    }

    fun playSound(soundFilePath: String, packName: String = "", listener: OnCompletionListener? = null) {
        // quit if file name is empty
        if (soundFilePath.isEmpty()) {
            return
        }
        try {
            // The name is resolved under common.assetSoundDir, for example "sounds" plus "a.mp3"
            // gives "sounds/a.mp3". Because of this, loadCommon must already have run.
            val fullPath = File(App.get().data.common.assetSoundDir, soundFilePath).path
            playMediaFile(fullPath, packName, listener)

        } catch (e: IOException) {
        } catch (e: IllegalStateException) {
        }
    }

    fun playVideo(videoFilePath: String, packName: String = "", listener: OnCompletionListener? = null) {
        // quit if file name is empty
        if (videoFilePath.isEmpty()) {
            return
        }
        try {
            val fullPath = File(App.get().data.common.assetVideoDir, videoFilePath).path
            playMediaFile(fullPath, packName, listener)

        } catch (e: IOException) {
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * Calls stop only while playing, since stop in some states throws IllegalStateException.
     */
    fun stopPlaying() {
        try {
            mediaPlayer.let {
                if (isPlaying) {
                    it.stop()
                }
                // Replaces any completion listener set by a caller with one that resets the
                // player.
                it.setOnCompletionListener { it.reset() }
            }
        } catch (e: IllegalStateException) {
            // do nothing
        }
    }

    /**
     * This must be called again after restart, because the new player has no display surface.
     */
    fun setDisplay(holder: SurfaceHolder) {
        mediaPlayer.setDisplay(holder)
    }
}
