package de.pridanex.irmgard.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.View
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import de.pridanex.irmgard.R
import de.pridanex.irmgard.utilities.MultiMediaPlayer

/**
 * Implements SurfaceHolder.Callback so the VideoView's surface can be handed to MultiMediaPlayer
 * once it exists.
 */
class VideoActivity : AppCompatActivity(), SurfaceHolder.Callback {

    //in case anyone wants to debug we need the tag
    private val TAG = this.javaClass.simpleName

    //the video view in which we will present the video
    private lateinit var videoView : VideoView

    //string to determine to where we need to navigate next
    private lateinit var nextView: String

    //string to determine where we can find the video inside the assets package
    private lateinit var videoPath: String

    //name of the asset pack in which the video is located
    private lateinit var packName: String

    /**
     * Called when the activity is first started. Main application logic is written here.
     *
     * @param savedInstanceState
     *  If the activity is being re-initialized after previously being shut down, then this Bundle
     * contains the data most recently supplied in onSaveInstanceState(Bundle). Otherwise this will
     * be null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //set content
        setContentView(R.layout.video)

        //set orientation to portrait
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        //read extras from the current intent
        if (intent.extras != null) {
            // Missing extras become empty strings, and an empty nextView matches no branch in
            // navigateNext. Without any extras these lateinit fields stay unset, and reading them
            // in onResume or replay throws.
            nextView = intent.extras!!.getString("nextView") ?: ""
            videoPath = intent.extras!!.getString("videoPath") ?: ""
            packName = intent.extras!!.getString("packName") ?: ""
        }

        //register a click handler for the "next" button to call the navigateNext function
        val next = findViewById<View>(R.id.btnNext)
        next.setOnClickListener{ navigateNext() }

        //register a click handler for the "repeat" button to call the replay function
        val repeat = findViewById<View>(R.id.btnRepeat)
        repeat.setOnClickListener{ replay() }

        //initialize the videoView by getting it from the resources
        videoView = findViewById(R.id.videoView)

        //Provide this class as a callback function for the videoView surface
        videoView.holder.addCallback(this)
    }

    /**
     * Called after onRestoreInstanceState, onRestart, or onPause, for your activity to start
     * interacting with the user. At this point the activity is at the top of the activity stack,
     * with user input going to it.
     */
    override fun onResume() {
        // Playback is started on every resume and stopped in onPause, so returning to this screen
        // calls playVideo again.
        super.onResume()
        //restarts the multimedia player in case it refuses to play
        //videos after being stopped
        MultiMediaPlayer.restart()
        //set the next navigation command to be called in case the video ends
        MultiMediaPlayer.playVideo(videoPath, packName) { navigateNext() }
    }

    /**
     * Called when the activity is no longer in the foreground. Stops the video playback via
     * stopPlaying().
     */
    override fun onPause() {
        super.onPause()
        //stop the currently playing video
        MultiMediaPlayer.stopPlaying()
    }

    /**
     * Gets called every time the window focus is changed for the current activity window. This
     * override sets the width of the video container to 9/16 of its height.
     *
     * @param hasFocus
     *  If the window of the activity has focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        //if the activity got focus
        if(hasFocus){
            //set the size of the container
            val lp = videoView.layoutParams
            // 0.5625 is 9/16, so a measured height of 1600 px gives a width of 900 px. By the time
            // the window gains focus the view has been measured, so measuredHeight is no longer 0.
            lp.width = (videoView.measuredHeight * 0.5625).toInt()
            videoView.layoutParams = lp
        }
    }

    /**
     * Navigates the application flow to the next destination. Does nothing if the destination is
     * unknown.
     */
    private fun navigateNext(){
        //navigate to the required activity
        when (nextView) {
            "ModuleSelectActivity" -> {
                // Targets are matched by their exact class-name string. This activity is not
                // finished, so it stays on the back stack.
                val intent = Intent(this, ModuleSelectActivity::class.java)
                startActivity(intent)
            }
            "PackageSelectActivity" -> {
                val intent = Intent(this, PackageSelectActivity::class.java)
                startActivity(intent)
            }
            "CourseSelectActivity" -> {
                val intent = Intent(this, CourseSelectActivity::class.java)
                startActivity(intent)
            }
            "LessonFrameActivity" -> {
                val intent = Intent(this, LessonFrameActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * Gets called in case the user presses the "repeat" button. Will create an intent to
     * restart the VideoActivity.
     */
    private fun replay(){
        // The extras are rebuilt from the fields so the new instance plays the same video with the
        // same next destination.
        val bundle = Bundle()
        bundle.putString("nextView",  nextView)
        bundle.putString("videoPath", videoPath)
        bundle.putString("packName", packName)

        //create a new instance of the current activity and start it
        val intent = Intent(this, VideoActivity::class.java)
        intent.putExtras(bundle)
        // finish only schedules this instance's teardown, so startActivity right after it still
        // runs. The old instance's onPause stops its playback.
        finish()
        startActivity(intent)
    }

    /**
     * Gets called after the creation of the surface for the videoView.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        // On IllegalStateException the player is restarted and setDisplay is retried once. A
        // second failure is not caught.
        try {
            //set the current video display to the surface's holder
            MultiMediaPlayer.setDisplay(holder)
        } catch (ise: IllegalStateException) {
            //if something went wrong we need to restart the multimedia player
            MultiMediaPlayer.restart()
            MultiMediaPlayer.setDisplay(holder)
        }
    }

    /**
     * Gets called in case there has been an surface change of the videoView.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    /**
     * Gets called when the surface of the videoView has been destroyed.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }
}
