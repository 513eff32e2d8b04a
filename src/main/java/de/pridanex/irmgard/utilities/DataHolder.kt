/*
 * Holds the content currently in use (common config, package, course, module, lesson, iteration)
 * as lateinit fields and stores each iteration's status in a private SharedPreferences file.
 * loadCommon must run before anything reads common, and currentPackage must be set before
 * loadProgress or saveProgress, or the lateinit access throws. loadProgress walks every module,
 * lesson and iteration of currentPackage and reads one Int per iteration id. saveProgress walks
 * the same tree and writes those Ints back.
 */
package de.pridanex.irmgard.utilities

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import de.pridanex.irmgard.App
import de.pridanex.irmgard.models.Common
import de.pridanex.irmgard.models.Course
import de.pridanex.irmgard.models.Iteration
import de.pridanex.irmgard.models.IterationStatus
import de.pridanex.irmgard.models.Lesson
import de.pridanex.irmgard.models.Module
import de.pridanex.irmgard.models.Package
import de.pridanex.irmgard.utilities.Env.ITER_STATUS_DATA_KEY
import de.pridanex.irmgard.utilities.Env.PROGRESS_FILE_KEY

class DataHolder {
    lateinit var currentAP: String
    lateinit var common: Common
    lateinit var currentPackage: Package
    lateinit var currentCourse: Course
    lateinit var currentModule: Module
    var currentLessonIdx = 0
    lateinit var currentLesson: Lesson
    lateinit var currentIteration: Iteration

    /**
     * Load common config from assets.
     */
    fun loadCommon() {
        common = App.get().assetHelper.loadCommon()
    }

    /**
     * The file name is the app package name followed by ".PROGRESS", so loadProgress and
     * saveProgress always open the same file.
     */
    fun getSharedPrefFile(): SharedPreferences =
        App.get().getSharedPreferences(App.get().packageName + PROGRESS_FILE_KEY, MODE_PRIVATE)

    /**
     * For example, getKey(7) returns "status-7". Iterations that share an id share one key, so the
     * last one written wins.
     */
    fun getKey(id: Int): String = ITER_STATUS_DATA_KEY + id

    /**
     * Load progress from shared pref file.
     */
    fun loadProgress() {
        val prefs = getSharedPrefFile()
        currentPackage.modules.forEach { (_, _, _, lessons) ->
            lessons.forEach { l ->
                l.iterations.forEach { i ->
                    if (prefs.contains(getKey(i.id))) {
                        // The default passed here is never used, since contains was checked first.
                        // The stored Int is turned back into a status by IterationStatus.forValue.
                        i.status = IterationStatus.forValue(prefs.getInt(getKey(i.id), IterationStatus.Empty.value))
                    } else {
                        // Iterations with no saved entry are reset to Empty, so loading replaces
                        // any status already held in memory.
                        i.status = IterationStatus.Empty
                    }
                }
            }
        }
    }

    /**
     * Save progress to a shared pref file.
     */
    fun saveProgress() {
        val editor = getSharedPrefFile().edit()
        currentPackage.modules.forEach { (_, _, _, lessons) ->
            lessons.forEach { l ->
                l.iterations.forEach { i ->
                    try {
                        editor.putInt(getKey(i.id), i.status.value)
                    } catch (e: IllegalArgumentException) {
                        throw IllegalArgumentException("Multiple iteration id (${i.id}) occurs. Please check, if all iterations have different ids!")
                    }
                }
            }
        }
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting failure.
        editor.apply()
    }
}
