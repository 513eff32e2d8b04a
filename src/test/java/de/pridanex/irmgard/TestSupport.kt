package de.pridanex.irmgard

import android.Manifest
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** Grants storage, loads common.json as initApp does, and lets every media file play for 1 s. */
fun startApp(): App {
    val app = RuntimeEnvironment.getApplication() as App
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    app.data.loadCommon()
    return app
}

/** Fetches a pack through the asset-pack stand-in (from [packsDir], else its default) and delivers its updates. */
fun installPack(packName: String, packsDir: String? = null) {
    packsDir?.let { System.setProperty("assetpacks.dir", it) }
    try {
        App.get().assetPackManager.fetch(listOf(packName))
    } finally {
        System.clearProperty("assetpacks.dir")
    }
    idle()
}

fun idle(millis: Long = 0) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/** The legal notice menu item opens LegalNoticeActivity. */
fun assertOpensLegalNotice(activity: android.app.Activity) {
    shadowOf(activity).clickMenuItem(R.id.btnLegalNotice)
    org.junit.Assert.assertEquals(
        de.pridanex.irmgard.activities.LegalNoticeActivity::class.java.name,
        shadowOf(activity).nextStartedActivity.component!!.className
    )
}

/** Sets DataHolder as ModuleSelectActivity does for a lesson of the module in test resource [name]. */
fun selectModule(name: String, packName: String = "level1", lesson: Int = 0): de.pridanex.irmgard.models.Module {
    val data = App.get().data
    val json = object {}.javaClass.getResource("/lessons/$name.json")!!.readText()
    val module = de.pridanex.irmgard.utilities.format.decodeFromString(de.pridanex.irmgard.models.Module.serializer(), json)
    data.currentPackage = data.common.courses[0].packages[0].copy(modules = listOf(module))
    data.currentAP = packName
    data.currentModule = module
    data.currentLessonIdx = lesson
    data.currentLesson = module.lessons[lesson]
    data.currentIteration = module.lessons[lesson].iterations[0]
    return module
}

/** Opens a lesson of the module in test resource [module] in the lesson frame, as the module selection does. */
fun openLesson(module: String, packName: String = "level1", lesson: Int = 0): de.pridanex.irmgard.activities.LessonFrameActivity {
    selectModule(module, packName, lesson)
    return org.robolectric.Robolectric.buildActivity(de.pridanex.irmgard.activities.LessonFrameActivity::class.java)
        .setup().get().also { idle() }
}

/** The shown view that carries the concept whose text is [text]. */
fun conceptView(root: android.view.View, text: String): android.view.View = conceptViews(root)
    .first { (it.getTag(R.id.concept_tag_key) as? de.pridanex.irmgard.models.BaseText)?.text == text }

fun conceptViews(root: android.view.View): List<android.view.View> {
    val found = mutableListOf<android.view.View>()
    fun walk(v: android.view.View) {
        if (v.getTag(R.id.concept_tag_key) != null) found.add(v)
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return found
}
