package de.pridanex.irmgard.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.coroutineScope
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener
import com.google.android.play.core.assetpacks.model.AssetPackStatus
import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.adapters.PackageAdapter
import de.pridanex.irmgard.utilities.MultiMediaPlayer
import kotlinx.coroutines.launch

/**
 * Activity for displaying the available Packages within a selected Course.
 */
class PackageSelectActivity : AppCompatActivity() {

    val TAG: String = this.javaClass.simpleName

    lateinit var listener: AssetPackStateUpdateListener

    // boolean to block additional package downloads if one is active
    var isDownloadActive = false

    // map that stores custom status strings that extend the status update listener
    var statusTexts: HashMap<String, String> = HashMap()

    // list to remember what packages are currently being fetched for use after state changes
    var assetPacksToFetch: ArrayList<String> = ArrayList()

    /**
     * Called when the activity is first started. Main application logic is written here.
     *
     * @param savedInstanceState
     *  If the activity is being re-initialized after previously being shut down, then this Bundle
     * contains the data most recently supplied in onSaveInstanceState(Bundle). Otherwise this will
     * be null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //set content
        setContentView(R.layout.package_select)
        //set the toolbar for the activity
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        //display back button in the toolbar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        //set page title to the package selection title of the current course
        title = App.get().data.currentCourse.packageSelectionTitle

        //restore instance state
        if (savedInstanceState != null) {
            // getBoolean falls back to false when the key is absent. These keys must match the
            // ones written in onSaveInstanceState.
            isDownloadActive = savedInstanceState.getBoolean("isDownloadActive")
            // The restored map and list replace the empty ones before the adapter is built below,
            // so the rows show the texts saved before the restart.
            statusTexts = savedInstanceState.getSerializable("statusTexts") as HashMap<String, String>
            assetPacksToFetch = savedInstanceState.getSerializable("assetPacksToFetch") as ArrayList<String>
        }

        //generate the list view that shows package items, also create callback for clicking on a
        //specific item
        val packageListView = findViewById<ListView>(R.id.lvPackages)
        // position indexes currentCourse.packages, the same list handed to the adapter, so clicks
        // and rows stay in the same order.
        packageListView.setOnItemClickListener { _, _, position, _ -> viewItemClick(position) }
        val packages = App.get().data.currentCourse.packages
        packageListView.adapter = PackageAdapter(this, packages.toTypedArray(), statusTexts)

        //registering status update listener
        listener = AssetPackStateUpdateListener { assetPackState ->
            when (assetPackState.status()) {
                AssetPackStatus.UNKNOWN -> {
                    // The listener writes into the same statusTexts map that was passed to the
                    // adapter, then notifies the adapter to redraw.
                    statusTexts[assetPackState.name()] = "Prüfe..."
                }
                AssetPackStatus.PENDING -> {
                    statusTexts[assetPackState.name()] = "Warten auf Download..."
                }
                AssetPackStatus.DOWNLOADING -> {
                    statusTexts[assetPackState.name()] = "Download gestartet..."
                }
                AssetPackStatus.TRANSFERRING -> {
                    statusTexts[assetPackState.name()] = "Installiere..."
                }
                AssetPackStatus.COMPLETED -> {
                    // On completion the pack's text is dropped, the pack leaves the fetch list and
                    // further clicks are unblocked. A failed or cancelled download unblocks them too.
                    statusTexts.remove(assetPackState.name())
                    assetPacksToFetch.remove(assetPackState.name())
                    isDownloadActive = false
                }
                AssetPackStatus.FAILED -> {
                    statusTexts[assetPackState.name()] = "Fehler beim Download!"
                    assetPacksToFetch.remove(assetPackState.name())
                    isDownloadActive = false
                }
                AssetPackStatus.CANCELED -> {
                    statusTexts[assetPackState.name()] = "Download wurde abgebrochen."
                    assetPacksToFetch.remove(assetPackState.name())
                    isDownloadActive = false
                }
                AssetPackStatus.WAITING_FOR_WIFI -> {
                    statusTexts[assetPackState.name()] = "Warte auf Wi-Fi-Verbindung..."
                }
                AssetPackStatus.NOT_INSTALLED -> {
                    statusTexts[assetPackState.name()] = "Paket ist nicht installiert!"
                }
            }

            (packageListView.adapter as PackageAdapter).notifyDataSetChanged()
        }

        //register created listener
        App.get().assetHelper.registerListener(listener)
    }

    /**
     * Called to retrieve per-instance state from an activity before being killed so that the state
     * can be restored in onCreate(Bundle). Saves if a download is currently active (or about to
     * become active), the current status text of all packages that are downloading and the
     * packages that are being fetched.
     *
     * @param outState
     *  Bundle in which to place your saved state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones read back in onCreate.
        outState.putBoolean("isDownloadActive", isDownloadActive)
        outState.putSerializable("statusTexts", statusTexts)
        outState.putSerializable("assetPacksToFetch", assetPacksToFetch)
    }

    /**
     * Perform any final cleanup before an activity is destroyed.
     */
    override fun onDestroy() {
        // The listener is registered in onCreate. Unregistering it here keeps a destroyed
        // instance, for example after rotation, from updating its old list view.
        super.onDestroy()
        //unregistering listener
        App.get().assetHelper.unregisterListener(listener)
    }

    /**
     * Handles the click handler for the ListView.
     *
     * If the user clicked on an enabled package, it will start its download if it is not yet on
     * the device, otherwise navigate to LevelSponsorActivity. If the package is not enabled it just
     * gives audio feedback that the level is not available.
     *
     * @param position
     *  The position of the clicked item inside the ListView.
     */
    private fun viewItemClick(position: Int) {
        //if the clicked package is not enabled, return
        if (!App.get().data.currentCourse.packages[position].isEnabled) {
            //notifies the user that the package is not available
            MultiMediaPlayer.playSound("Application/Level_Not_Available.mp3")
            // The enabled check runs before the download check, so a disabled package plays its
            // sound even while a download is active.
            return
        }
        //if a download is already active, return
        if (isDownloadActive) return

        //get current package to download
        val assetPack = App.get().data.currentCourse.packages[position].assetPack

        //if the course package is not downloaded, start the download
        if (App.get().assetHelper.getPackLocation(assetPack) == null) {
            //if the download was already started, return
            if (assetPacksToFetch.contains(assetPack)) return
            else assetPacksToFetch.add(assetPack)
            //launch coroutine
            lifecycle.coroutineScope.launch {
                //procedure for downloading to the device
                isDownloadActive = true
                // fetch receives the whole list, so any pack still in it from before a restart is
                // requested again together with the new one. Repeated clicks on the same pack are
                // stopped by the contains check above, because isDownloadActive is only set once
                // this coroutine runs.
                App.get().assetHelper.fetch(assetPacksToFetch)
            }
        }else{ //if the course package is already downloaded, continue to LevelSponsorActivity
            //store current package in data
            App.get().data.currentPackage = App.get().data.currentCourse.packages[position]
            //store current asset pack in data
            App.get().data.currentAP = App.get().data.currentPackage.assetPack
            //navigate to LevelSponsorActivity
            val intent = Intent(this@PackageSelectActivity, LevelSponsorActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Override that sets up the legal notice in the menu bar.
     *
     * @param menu
     *  The menu to inflate.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.legal_notice_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Override for menu items that brings the user to the LegalNoticeActivity.
     *
     * @param item
     *  The selected menu item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            //launch the legal notice activity once its item was selected
            R.id.btnLegalNotice -> {
                startActivity(Intent(this, LegalNoticeActivity::class.java))
            }
        }
        // super is called for every item, also after the legal notice was opened, so items not
        // handled here, such as the up button, still get the default handling.
        return super.onOptionsItemSelected(item)
    }
}
