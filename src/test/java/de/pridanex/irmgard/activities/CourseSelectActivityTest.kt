/*
 * Checks the course list screen under Robolectric: startApp loads common.json, then a disabled
 * copy of the first course is put ahead of the real one so the adapter renders both kinds of row.
 * Rows are built straight from the adapter, clicks go through the ListView, and started activities
 * are read from the shadow activity.
 */
package de.pridanex.irmgard.activities

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.assertOpensLegalNotice
import de.pridanex.irmgard.idle
import de.pridanex.irmgard.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CourseSelectActivityTest {
    @Test
    fun showsCoursesDimsDisabledOnesAndOpensPackagesOfAnEnabledOne() {
        val data = startApp().data
        val course = data.common.courses[0]
        // The copy is set before the activity is built, so position 0 is the disabled copy named
        // Gesperrt and position 1 the enabled original.
        data.common = data.common.copy(courses = listOf(course.copy(name = "Gesperrt", isEnabled = false), course))
        val activity = Robolectric.buildActivity(CourseSelectActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.lvCourses)

        val disabled = list.adapter.getView(0, null, list)
        val enabled = list.adapter.getView(1, null, list)
        assertEquals("Gesperrt", disabled.findViewById<TextView>(R.id.courseLabel).text.toString())
        assertEquals(0.2f, disabled.alpha)
        assertEquals(1.0f, enabled.alpha)
        assertEquals(Color.parseColor(course.color), (enabled.background as ColorDrawable).color)
        val icon = enabled.findViewById<ImageView>(R.id.courseIcon)
        // The icon appears later, so the loop polls up to 50 times, 20 ms apart, idling the main
        // looper each round: about one second before the assertion below fails.
        for (i in 0 until 50) { if (icon.drawable != null) break; Thread.sleep(20); idle() }
        assertNotNull(icon.drawable)

        // A click on the disabled row starts nothing; the enabled row opens the package list and
        // makes its course the current one.
        list.performItemClick(disabled, 0, 0)
        assertNull(shadowOf(activity).nextStartedActivity)
        list.performItemClick(enabled, 1, 1)
        assertEquals(PackageSelectActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(course, App.get().data.currentCourse)
        assertOpensLegalNotice(activity)
    }
}
