/*
 * Start screen that makes sure storage permissions are granted, loads the common data and then
 * lets the user start. onCreate calls checkPermAndStartApp, which either runs initApp directly or
 * asks for read and write storage permissions. The answer comes back in
 * onRequestPermissionsResult, which runs initApp on success or shows the rationale dialog again.
 * initApp loads the common data before revealing the start button, whose click opens the video
 * screen with course selection named as the next view.
 */
package de.pridanex.irmgard.activities

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.utilities.Env
import de.pridanex.irmgard.utilities.FontHelper

/**
 * Start screen
 */
class MainActivity : AppCompatActivity() {
    private val TAG = javaClass.simpleName

    private var initText: TextView? = null
    private var startButton: FloatingActionButton? = null

    /**
     * Reads introVideoPath from the common data, so it depends on initApp having called
     * loadCommon; the name of the follow-up screen travels in nextView.
     */
    private fun navigateToNextScreen() {
        val bundle = Bundle()
        bundle.putString("nextView", "CourseSelectActivity")
        bundle.putString(
            "videoPath",
            App.get().data.common.introVideoPath
        )
        val intent = Intent(this, VideoActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun initApp() {
        initText?.setText(R.string.text_app_startup)
        initText?.visibility = View.VISIBLE
        // Loaded before the start button is made visible, since that button's click handler reads
        // the common data.
        App.get().data.loadCommon()
        FontHelper.replaceDefaultFont("MONOSPACE", FontHelper.Font.StandardRegular)
        initText?.visibility = View.GONE
        startButton?.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main)
        title = "" // hide the app name in the action bar
        val tb = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(tb)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        initText = findViewById(R.id.initText)
        startButton = findViewById(R.id.btnStart)
        startButton?.setOnClickListener { navigateToNextScreen() }
        checkPermAndStartApp()
    }

    // creates legal notice button
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.legal_notice_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    // opens the legal notice
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.btnLegalNotice) {
            val intent = Intent(this, LegalNoticeActivity::class.java)
            startActivity(intent)
        }
        return super.onOptionsItemSelected(item)
    }

    // Check permissions for android 6.0 and up
    private fun checkPermAndStartApp() {
        // When Env.marshmallowSupport is false, no runtime permission check is done and startup
        // continues directly.
        if (!Env.marshmallowSupport) {
            initApp()
            return
        }
        initText?.setText(R.string.text_app_check_permissions)
        initText?.visibility = View.VISIBLE
        // checkStoragePermission returns true when read or write storage permission is still
        // missing, so this branch asks for them.
        if (checkStoragePermission(this)) {
            requestStoragePermissions()
        } else {
            initApp()
        }
    }

    private fun requestStoragePermissions() {
        // If a rationale is due for either permission, the explanation dialog is shown first and
        // the request is made only from its continue button.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            || ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            PermissionRationaleDialogFragment().show(
                supportFragmentManager,
                "PermissionRationaleDialogFragmentTag"
            )
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE,
                REQUEST_STORAGE
            )
        }
    }

    /**
     * Explains why storage access is needed. Continue repeats the permission request on the
     * hosting activity, whose onRequestPermissionsResult receives the answer; quit finishes that
     * activity.
     */
    class PermissionRationaleDialogFragment : DialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = AlertDialog.Builder(requireContext())
            builder.setMessage(R.string.permission_storage_rationale)
            builder.setPositiveButton(
                R.string.permission_storage_rationale_continue
            ) { _: DialogInterface?, _: Int -> ActivityCompat.requestPermissions(requireActivity(),
                PERMISSIONS_STORAGE,
                REQUEST_STORAGE
            ) }
            builder.setNegativeButton(
                R.string.permission_storage_rationale_quit
            ) { _: DialogInterface?, _: Int -> requireActivity().finish() }
            return builder.create()
        }
    }

    /**
     * Returns true only if at least one result came back and every result is granted; an empty
     * array counts as denied.
     */
    private fun verifyPermissions(grantResults: IntArray): Boolean {
        if (grantResults.isEmpty()) {
            return false
        }
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Results for other request codes are handed to the default handling.
        if (requestCode != REQUEST_STORAGE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }

        if (verifyPermissions(grantResults)) {
            // Permission granted
            initApp()
        } else {
            // A denial shows the rationale dialog again, so the user either retries or quits;
            // startup does not continue without both permissions.
            PermissionRationaleDialogFragment().show(supportFragmentManager, "PermissionRationaleDialogFragmentTag")
        }
    }

    companion object {
        private val PERMISSIONS_STORAGE = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        /**
         * Request code matched in onRequestPermissionsResult to recognise the storage request.
         */
        private const val REQUEST_STORAGE = 0

        /**
         * True when either the read or the write external storage permission is not granted,
         * meaning a request is needed.
         */
        fun checkStoragePermission(ctx: Context) = ActivityCompat.checkSelfPermission(ctx,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(ctx,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED
    }
}
