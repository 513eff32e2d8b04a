/*
 * Builds the legal notice screen with no app setup and checks the version line, a notice that
 * begins with a fixed heading and holds no raw markup, and that the up menu item finishes the
 * activity.
 */
package de.pridanex.irmgard.activities

import android.widget.TextView
import de.pridanex.irmgard.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LegalNoticeActivityTest {
    @Test
    fun showsVersionAndNoticeAsHtmlAndUpReturns() {
        val activity = Robolectric.buildActivity(LegalNoticeActivity::class.java).setup().get()

        // The expected text matches BuildConfig.VERSION_NAME, so changing that constant means
        // changing this string.
        assertEquals("Version 1.0", activity.findViewById<TextView>(R.id.tvVersionInfo).text.toString())
        val notice = activity.findViewById<TextView>(R.id.tvLegalNotice).text.toString()
        // No '<' left shows the notice was rendered as HTML; the notice itself is the failure
        // message.
        assertTrue(notice, notice.startsWith("Impressum") && !notice.contains("<"))

        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}
