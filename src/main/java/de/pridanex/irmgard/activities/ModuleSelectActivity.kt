package de.pridanex.irmgard.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.adapters.ModuleAdapter
import de.pridanex.irmgard.models.Config
import de.pridanex.irmgard.models.Iteration
import de.pridanex.irmgard.models.Lesson
import de.pridanex.irmgard.models.concepts.BaseConceptIteration
import de.pridanex.irmgard.models.concepts.DragIntoGapIteration
import de.pridanex.irmgard.models.concepts.HearTheLetterIteration
import de.pridanex.irmgard.models.concepts.InputConceptIteration
import de.pridanex.irmgard.models.concepts.SelectConceptIteration
import de.pridanex.irmgard.utilities.Env
import de.pridanex.irmgard.utilities.format
import kotlinx.serialization.decodeFromString
import java.io.File
import java.io.IOException

/**
 * Activity that shows all modules of the current package.
 */
class ModuleSelectActivity : AppCompatActivity() {
    private val TAG = "ModuleSelectActivity"

    /**
     * Starts with an empty list so the property is never null; onCreate replaces it with the
     * package's modules.
     */
    private var moduleAdapter: ModuleAdapter = ModuleAdapter(this, emptyArray())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.module_select)

        // Load top toolbar
        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true) // back button on toolbar

        var config: Config? = null
        // Load the config of the current package and update its modules.
        val assetPath = App.get().assetHelper.getAssetPath(
            App.get().data.currentAP,
            File(App.get().data.currentAP, Env.CONFIG_FILE).path
        )

        // If the file cannot be read, config stays null and the modules already held by the
        // current package are shown unchanged.
        try {
            config = format.decodeFromString<Config>(File(assetPath).readText(Charsets.UTF_8))
            println(config)
        } catch (_: IOException) { }

        if (config != null) {
            // Progress is loaded only after the modules are replaced, so it is read against the
            // new module list.
            App.get().data.currentPackage.modules = config.modules
            if (Env.ITERATE_OVER_ALL_TASKS) iterateOverAllTasks()
            App.get().data.loadProgress()
        }

        // Create the ListView and show all modules in the current package.
        val lvModules: ListView = findViewById(R.id.lvModules)
        lvModules.setOnItemClickListener { _, _, position, _ -> viewItemClick(position) }

        moduleAdapter = ModuleAdapter(this, App.get().data.currentPackage.modules.toTypedArray())
        lvModules.adapter = moduleAdapter
    }

    /**
     * Splits every iteration of all lessons into iterations holding a single task each.
     */
    private fun iterateOverAllTasks() {
        for (module in App.get().data.currentPackage.modules) {
            for (lesson in module.lessons) {
                val newIterations = mutableListOf<Iteration>()
                // The counter is reset per lesson and shared across all its iterations, so ids
                // within a lesson keep their order.
                var iterNum = 1
                for (iteration in lesson.iterations) {
                    when (iteration) {
                        is DragIntoGapIteration -> {
                            for (task in iteration.tasks) {
                                val newIter = DragIntoGapIteration(listOf(task))
                                iterNum = copyIteration(newIter, iteration, lesson, iterNum)
                                newIterations.add(newIter)
                            }
                        }

                        is InputConceptIteration -> {
                            for (task in iteration.tasks) {
                                val newIter = InputConceptIteration(listOf(task))
                                iterNum = copyIteration(newIter, iteration, lesson, iterNum)
                                newIterations.add(newIter)
                            }
                        }

                        is SelectConceptIteration -> {
                            for (task in iteration.tasks) {
                                val newIter = SelectConceptIteration(listOf(task))
                                iterNum = copyIteration(newIter, iteration, lesson, iterNum)
                                newIterations.add(newIter)
                            }
                        }

                        is HearTheLetterIteration -> {
                            // This type is split per entry of letterLocations rather than per
                            // task, one location per new iteration.
                            for (option in iteration.letterLocations) {
                                val newIter = HearTheLetterIteration(listOf(option))
                                iterNum = copyIteration(newIter, iteration, lesson, iterNum)
                                newIterations.add(newIter)
                            }
                        }
                    }
                }
                // A lesson with none of the four split types keeps its original iteration list.
                if (newIterations.isNotEmpty())
                    lesson.iterations = newIterations
            }
        }
    }

    /**
     * Copies the shared settings of [iteration] into [newIter] and returns the next iteration number.
     */
    private fun copyIteration(newIter: Iteration, iteration: Iteration, lesson: Lesson, iterNum: Int): Int {
        // Numbers run from 1 across every new iteration of the lesson, so the third one created
        // for lesson 7 gets id 703.
        newIter.id = (lesson.id * 100) + iterNum
        newIter.lettersToLearn = iteration.lettersToLearn
        newIter.optionItems = iteration.optionItems
        // newIter is always built from the same class as iteration, so this cast holds whenever
        // the check passes.
        if (iteration is BaseConceptIteration) {
            (newIter as BaseConceptIteration).topMargin = iteration.topMargin
        }
        return iterNum + 1
    }

    override fun onResume() {
        super.onResume()
        // Redraws the rows when returning from a lesson, so any progress loaded or changed
        // meanwhile is shown.
        moduleAdapter.notifyDataSetChanged()
    }

    /**
     * Set selected module as current module and start either the first lesson of
     * the module or show a video first that is linked to the module.
     */
    private fun viewItemClick(position: Int) {
        // The adapter was built from this same list, so the clicked position indexes the same
        // module.
        App.get().data.currentModule = App.get().data.currentPackage.modules[position]

        // First check if module has already lessons, otherwise show popup and return.
        if (App.get().data.currentModule.lessons.isEmpty()) {
            Toast.makeText(this, getString(R.string.module_not_exists), Toast.LENGTH_SHORT).show()
            return
        }

        // Set the first lesson and the iteration.
        App.get().data.currentLesson = App.get().data.currentModule.lessons[0]
        App.get().data.currentLessonIdx = 0
        // The first lesson must hold at least one iteration, otherwise this index throws.
        App.get().data.currentIteration = App.get().data.currentLesson.iterations[0]

        // Get video path and open video window if video path exists.
        val nextClass: String
        val videoPath = App.get().data.currentModule.videoPath

        // An empty path means the module has no video and the lesson frame starts directly.
        if (videoPath.isNotEmpty()) {
            // Yes... video exists.
            nextClass = "LessonFrameActivity"
            val intent = Intent(this, VideoActivity::class.java)
            val bundle = Bundle()
            // The next screen is passed as a class name string, not as a class reference.
            bundle.putString("nextView", nextClass) // view after video view
            bundle.putString("videoPath", videoPath) // path of video file
            bundle.putString("packName", App.get().data.currentAP) // package string
            intent.putExtras(bundle)
            startActivity(intent)
        } else {
            // no... video does not exists so start LessonFrameActivity Activity.
            val intent = Intent(this, LessonFrameActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.legal_notice_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Handle action bar item clicks here; `Legal Notice` opens the legal notice.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.btnLegalNotice -> {
                startActivity(Intent(this, LegalNoticeActivity::class.java))
            }
        }
        // Every item, the legal notice one included, still goes on to the default handling.
        return super.onOptionsItemSelected(item)
    }
}
