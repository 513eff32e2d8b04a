package de.pridanex.irmgard.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.coroutineScope
import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.utilities.Env
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File

// a sponsor splash screen that moves on to the next screen after a timeout
class LevelSponsorActivity : AppCompatActivity() {
    private var ivSplashscreen: ImageView? = null
    private var bmpSplashscreen: Bitmap? = null
    private var navButtonClicked = false
    private var timeout: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.level_sponsor)
        ivSplashscreen = findViewById(R.id.ivSplashscreen)
        val tb: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(tb)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        title = App.get().data.currentPackage.name
        val btnClose = findViewById<View>(R.id.btnClose)
        btnClose.setOnClickListener { closeButtonClick() }
    }

    private fun navigateToNextScreen() {
        // An empty videoPath means the package has no video, so the video screen is skipped.
        // Otherwise VideoActivity gets the follow-up screen name, the video path and the pack name
        // as extras.
        if (App.get().data.currentPackage.videoPath.isNotEmpty()) {
            val bundle = Bundle()
            bundle.putString("nextView", "ModuleSelectActivity")
            bundle.putString("videoPath", App.get().data.currentPackage.videoPath)
            bundle.putString("packName", App.get().data.currentAP)
            val intent = Intent(this@LevelSponsorActivity, VideoActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        } else {
            val intent = Intent(this@LevelSponsorActivity, ModuleSelectActivity::class.java)
            startActivity(intent)
        }
    }

    private fun closeButtonClick() {
        navButtonClicked = true
        navigateToNextScreen()
    }

    override fun onResume() {
        super.onResume()
        // The sponsor image is decoded from SPONSOR_IMG inside the current asset pack on each
        // resume and released again in onPause.
        if (ivSplashscreen != null) ivSplashscreen!!.setImageBitmap(
            BitmapFactory.decodeFile(
                App.get().assetHelper.getAssetPath(
                    App.get().data.currentAP,
                    File(App.get().data.currentAP, Env.SPONSOR_IMG).path
                )
            )
        )
        // Reset on every resume, so a close tap from an earlier visit cannot suppress this visit's
        // timeout.
        navButtonClicked = false
        // After 3000 ms the screen moves on by itself unless the close button was pressed
        // meanwhile. The timer is cancelled in onPause, so it runs only while the screen is shown.
        timeout = lifecycle.coroutineScope.launch {
            delay(3_000)
            if (!navButtonClicked) navigateToNextScreen()
        }
    }

    override fun onPause() {
        super.onPause()
        timeout?.cancel()
        ivSplashscreen?.setImageBitmap(null)
        bmpSplashscreen?.recycle()
        bmpSplashscreen = null
    }
}
