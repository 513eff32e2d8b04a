package de.pridanex.irmgard.fragments.extra

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import de.pridanex.irmgard.App
import de.pridanex.irmgard.activities.VideoActivity
import de.pridanex.irmgard.fragments.LessonFragment
import de.pridanex.irmgard.models.extra.Video
import de.pridanex.irmgard.models.extra.VideoIteration

/**
 * Shows the first video of the current iteration in a new instance of [VideoActivity].
 * The bundle tells [VideoActivity] to switch to ModuleSelectActivity afterwards.
 *
 * @see VideoActivity
 */
class VideoFragment : LessonFragment<Video>() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // VideoActivity is started each time this view is created, so a recreated fragment starts
        // it again.
        initIteration()
        return null //no own view, the video is shown in VideoActivity
    }

    override fun checkSolution() {
        //intentionally empty
    }

    override fun initIteration() {
        super.initIteration()
        // Throws ClassCastException if the lesson supplies another iteration type.
        val currentIteration = getCurrentIteration<VideoIteration>()
        val bundle = Bundle()
        bundle.putString("nextView", "ModuleSelectActivity") // after the video the next activity which will start
        // Only the first video task is played; first() throws if the iteration has none.
        bundle.putString("videoPath", currentIteration.videoTasks.first().videoPath) // path of the video file to play
        bundle.putString("packName", App.get().data.currentAP)
        val toVideo = Intent(activity, VideoActivity::class.java)
        toVideo.putExtras(bundle)
        startActivity(toVideo)
    }

}
