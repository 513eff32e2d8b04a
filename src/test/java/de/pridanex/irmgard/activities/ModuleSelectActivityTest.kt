/*
 * Covers the module list of the level1 pack: setup loads common.json, installs the pack and picks
 * the first course and package, so the activity reads its modules from the pack's config.
 * checkBoxes returns the visibility of the success, failed and empty boxes of a module's first
 * lesson. One test edits the installed config to add a module video and an empty module; the other
 * saves a status and launches again to see it read back from the preferences.
 */
package de.pridanex.irmgard.activities

import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.assertOpensLegalNotice
import de.pridanex.irmgard.installPack
import de.pridanex.irmgard.models.IterationStatus
import de.pridanex.irmgard.startApp
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ModuleSelectActivityTest {
    @Before
    fun pack() {
        val data = startApp().data
        installPack("level1")
        data.currentCourse = data.common.courses[0]
        data.currentPackage = data.currentCourse.packages[0]
        data.currentAP = "level1"
    }

    private fun launch(): Pair<ModuleSelectActivity, ListView> {
        val activity = Robolectric.buildActivity(ModuleSelectActivity::class.java).setup().get()
        return activity to activity.findViewById(R.id.lvModules)
    }

    private fun checkBoxes(list: ListView, position: Int): List<Int> {
        // A null convert view asks the adapter for a new row, so the boxes reflect the statuses at
        // the time of the call.
        val lesson = list.adapter.getView(position, null, list).findViewById<LinearLayout>(R.id.llLessons).getChildAt(0)
        return listOf(R.id.ivCheckBoxSuccess, R.id.ivCheckBoxFailed, R.id.ivCheckBoxEmpty).map { lesson.findViewById<View>(it).visibility }
    }

    @Test
    fun readsModulesFromThePackConfigAndOpensTheLessonFrameOrModuleVideo() {
        // the installed pack's config, with a module video and an empty module added
        val config = File(App.get().assetHelper.getAssetPath("level1", "level1/config.json"))
        // Kotlin's replace changes every empty videoPath to module.mp4, and the end of the modules
        // array gets a module without lessons; both matches depend on the exact formatting of the
        // config file, so reformatting it breaks this setup.
        config.writeText(config.readText().replace("\"videoPath\": \"\"", "\"videoPath\": \"module.mp4\"")
            .replace("  ]\n}", "  ,{ \"name\": \"Leer\", \"color\": \"#EEEEEE\", \"videoPath\": \"\", \"lessons\": [] }]\n}"))
        val (activity, list) = launch()

        assertEquals(2, list.adapter.count)
        val row = list.adapter.getView(0, null, list)
        assertEquals("Modul 1", row.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals(1, row.findViewById<LinearLayout>(R.id.llLessons).childCount)
        // A lesson with no result shows only the empty box.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), checkBoxes(list, 0))
        // Module 1 with no solved lesson is drawn at 0.4 alpha, the module without lessons at 0.2.
        assertEquals(0.4f, row.alpha)
        assertEquals(0.2f, list.adapter.getView(1, null, list).alpha)

        // The empty module only shows a toast.
        list.performItemClick(list, 1, 1)
        assertEquals(activity.getString(R.string.module_not_exists), ShadowToast.getTextOfLatestToast())

        // With its video set, module 1 opens VideoActivity leading to the lesson frame and makes
        // its first lesson current.
        list.performItemClick(list, 0, 0)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, intent.component!!.className)
        assertEquals("LessonFrameActivity", intent.getStringExtra("nextView"))
        assertEquals("module.mp4", intent.getStringExtra("videoPath"))
        assertEquals("level1", intent.getStringExtra("packName"))
        assertEquals(App.get().data.currentModule.lessons[0], App.get().data.currentLesson)
        assertOpensLegalNotice(activity)
    }

    @Test
    fun savedProgressComesBackWhenTheModulesAreReadAgain() {
        val (first, list) = launch()
        list.performItemClick(list, 0, 0)
        assertEquals(LessonFrameActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        // Marks the first iteration Success in memory and saves it before launching again.
        App.get().data.currentLesson.iterations[0].status = IterationStatus.Success
        App.get().data.saveProgress()

        val (_, again) = launch() // new modules from the config, statuses from the preferences
        assertEquals(IterationStatus.Success, App.get().data.currentPackage.modules[0].lessons[0].iterations[0].status)
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), checkBoxes(again, 0))
        // With its one lesson solved, the row is drawn fully opaque.
        assertEquals(1.0f, again.adapter.getView(0, null, again).alpha)
    }
}
