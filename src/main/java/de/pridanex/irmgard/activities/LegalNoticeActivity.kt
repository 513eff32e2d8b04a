/*
 * Shows the app's version and the legal notice text, both taken from string resources and rendered
 * from HTML into styled text. The toolbar's up arrow simply goes back.
 */
package de.pridanex.irmgard.activities

import android.os.Bundle
import android.text.Spanned
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import de.pridanex.irmgard.BuildConfig
import de.pridanex.irmgard.R

class LegalNoticeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.legal_notice)
        val tb: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(tb)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        val tvVersion = findViewById<TextView>(R.id.tvVersionInfo)
        // The version_info resource is a format string filled with the build's version name, and
        // the result is then parsed as HTML.
        var html = getString(R.string.version_info, BuildConfig.VERSION_NAME)
        tvVersion.text = fromHtml(html)

        val tv = findViewById<TextView>(R.id.tvLegalNotice)
        html = getString(R.string.legalnotice_content)
        tv.text = fromHtml(html)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The up arrow is handled as back navigation and reported as consumed by returning true.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun fromHtml(html: String): Spanned {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
