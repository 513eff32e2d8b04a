/*
 * Shows one lesson at a time as a fragment and moves through the lessons of the current module,
 * keeping a progress strip, alphabet display, next button, feedback badge and sounds in step with
 * that fragment. onCreate binds the views and lists the praise, criticism and recurring-task sound
 * files, then initLesson picks a fragment class from the type of the current lesson, subscribes to
 * its events, commits it and plays the instruction. The fragment reports back through those
 * events: the progress list is rebuilt, iterations are marked current or finished, the next button
 * is toggled, and progress is saved. The lesson position lives in App.get().data, which nextLesson
 * and previousLesson change before calling initLesson again.
 */
package de.pridanex.irmgard.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.adapters.ProgressAdapter
import de.pridanex.irmgard.fragments.CheckSolutionRequestedEventArgs
import de.pridanex.irmgard.fragments.IterationChangedEventArgs
import de.pridanex.irmgard.fragments.IterationFinishedEventArgs
import de.pridanex.irmgard.fragments.LessonFinishedEventArgs
import de.pridanex.irmgard.fragments.LessonFragmentBase
import de.pridanex.irmgard.fragments.ProgressListRefreshRequestedEventArgs
import de.pridanex.irmgard.fragments.UserInteractedEventArgs
import de.pridanex.irmgard.fragments.concepts.DragIntoGapFragment
import de.pridanex.irmgard.fragments.concepts.HearTheLetterFragment
import de.pridanex.irmgard.fragments.concepts.InputConceptFragment
import de.pridanex.irmgard.fragments.concepts.SelectConceptFragmentFactory
import de.pridanex.irmgard.fragments.extra.HearMeAbcFragment
import de.pridanex.irmgard.fragments.extra.LetterWriteFragment
import de.pridanex.irmgard.fragments.extra.MemoryFragment
import de.pridanex.irmgard.fragments.extra.VideoFragment
import de.pridanex.irmgard.models.IterationStatus
import de.pridanex.irmgard.models.Progress
import de.pridanex.irmgard.models.concepts.DragIntoGap
import de.pridanex.irmgard.models.concepts.HearTheLetter
import de.pridanex.irmgard.models.concepts.InputConcept
import de.pridanex.irmgard.models.concepts.SelectConcept
import de.pridanex.irmgard.models.extra.HearMeAbc
import de.pridanex.irmgard.models.extra.LetterWrite
import de.pridanex.irmgard.models.extra.Memory
import de.pridanex.irmgard.models.extra.Video
import de.pridanex.irmgard.utilities.Env
import de.pridanex.irmgard.utilities.MultiMediaPlayer
import de.pridanex.irmgard.utilities.getPickRandomItems
import java.io.File
import java.util.Locale
import kotlin.random.Random

class LessonFrameActivity : AppCompatActivity() {
    companion object {
        /**
         * Tag given to the lesson fragment on replace. The replace swaps out whatever fragment the
         * container holds, whatever its tag.
         */
        private const val LESSON_FRAGMENT_TAG ="current-Lesson-fragment"

        /**
         * Builds the 26-letter alphabet in one case and colours each marked letter in the current
         * package colour. Each entry is put into the chosen case and found with indexOf, and only
         * the one char at that position is coloured. For example, ["b","M"] with capitalize true
         * gives spans [1,2) and [12,13). Entries not in the alphabet are skipped. A longer entry
         * such as "AB" is found at 0, and only "A" is coloured.
         */
        fun getLettersMarked(markedLetters: List<String>, capitalize: Boolean): SpannableString {
            val defaultAlphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
            val alphabetString = if (capitalize) defaultAlphabet else defaultAlphabet.lowercase(Locale.getDefault())

            // An empty list returns plain text and never reads the package colour.
            if (markedLetters.isEmpty())
                return SpannableString(alphabetString)

            // Color.parseColor throws IllegalArgumentException if the package colour string cannot
            // be parsed.
            @ColorInt val letterColor = Color.parseColor(App.get().data.currentPackage.color)
            val alphabet = SpannableString(alphabetString)

            for(c in markedLetters) {
                val letter = (if(capitalize) c.uppercase(Locale.getDefault()) else c.lowercase(Locale.getDefault()))

                val pos = alphabet.indexOf(letter)
                if (pos > -1) {
                    alphabet.setSpan(ForegroundColorSpan(letterColor), pos, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            return alphabet
        }
    }

    /**
     * Assigned only in onCreateOptionsMenu. checkHintButton reads it, and reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var topMenu: Menu

    lateinit var ivGoBack: ImageView
    lateinit var ivGoFwd: ImageView

    /**
     * Asset file names listed once in onCreate. The praise and criticism lists are drawn from when
     * a lesson ends, and the recurring list is drawn from in playInstruction.
     */
    lateinit var criticismFilesAvail : List<String>
    lateinit var praiseFilesAvail : List<String>
    lateinit var recurringTaskSoundFilesAvail : List<String>

    lateinit var btnNext: FloatingActionButton

    /**
     * Holds one Progress per iteration of the current lesson, at the same index as
     * lesson.iterations. It is changed in place and never reassigned after onCreate, since this
     * object was handed to ProgressAdapter.
     */
    lateinit var progressList: MutableList<Progress>
    lateinit var rvProgress: RecyclerView

    /**
     * Replaced by initLesson for every lesson. btnNextClickCheckSolution forwards the check to it.
     */
    lateinit var currentFragment : LessonFragmentBase

    lateinit var llAlphabetContainer: LinearLayout
    lateinit var txtCapitalAlphabet : TextView
    lateinit var txtLowerAlphabet : TextView
    lateinit var fragmentContainer : FrameLayout
    lateinit var ivBadge : ImageView
    lateinit var ivIrmgard : ImageView
    /**
     * The next button's bottom margin after the adjustment in onCreate. initLesson restores it for
     * lessons that show the alphabet.
     */
    private var btnNextBottomMargin = 0

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Views and sound lists are assigned before initLesson, because initLesson and
        // playInstruction read them.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lesson_frame)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        progressList = ArrayList()

        ivGoBack = findViewById(R.id.ivGoBack)
        ivGoBack.setOnClickListener {
            previousLesson()
        }

        ivGoFwd = findViewById(R.id.ivGoFwd)
        ivGoFwd.setOnClickListener {
            nextLesson()
        }

        btnNext = findViewById(R.id.btnNext)
        btnNext.setOnClickListener { btnNextClickCheckSolution() }

        // Without lollipop support the next button is moved further down
        val params = btnNext.layoutParams
        if (!Env.lollipopSupport && params is RelativeLayout.LayoutParams) {
            // -46 dp converted to pixels; at density 2.0 this gives -92 px.
            params.bottomMargin = (-46.0f * resources.displayMetrics.density).toInt()
        }
        // Kept so that a lesson without hideABC puts the next button back in its place.
        btnNextBottomMargin = (params as? RelativeLayout.LayoutParams)?.bottomMargin ?: 0

        rvProgress = findViewById(R.id.rvProgress)
        rvProgress.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // Both colours are parsed once here, so later lessons shown by this activity keep the
        // colours of the package and module current at creation.
        rvProgress.adapter = ProgressAdapter(progressList,
            Color.parseColor(App.get().data.currentPackage.color),
            Color.parseColor(App.get().data.currentModule.color),
            resources.displayMetrics.density
            )

        llAlphabetContainer = findViewById(R.id.llAlphabetContainer)
        txtCapitalAlphabet = findViewById(R.id.txtCapitalAlphabet)
        txtLowerAlphabet = findViewById(R.id.txtLowerAlphabet)

        fragmentContainer = findViewById(R.id.fragmentContainer)
        ivBadge = findViewById(R.id.ivBadge)
        ivIrmgard = findViewById(R.id.ivIrmgard)
        // Tapping the figure behaves like the voice-instruction menu item.
        ivIrmgard.setOnClickListener { playOrStopInstruction() }
        ivBadge.visibility = View.GONE


        val assetSoundDir = App.get().data.common.assetSoundDir
        val assetPraiseDir = App.get().data.common.assetPraiseDir
        val assetCriticismDir = App.get().data.common.assetCriticismDir
        val assetRecurringTaskSoundDir = App.get().data.common.assetRecurringTaskSoundDir

        val assetHelper = App.get().assetHelper

        val praiseDir = File(assetSoundDir, assetPraiseDir).path
        praiseFilesAvail = assetHelper.list(praiseDir)

        val criticismDir = File(assetSoundDir, assetCriticismDir).path
        criticismFilesAvail = assetHelper.list(criticismDir)

        val recurringTaskDir = File(assetSoundDir, assetRecurringTaskSoundDir).path
        recurringTaskSoundFilesAvail = assetHelper.list(recurringTaskDir)

        initLesson()
    }

    override fun onResume() {
        super.onResume()

        // When checkStoragePermission returns true, the activity finishes at once, without
        // restarting the player or playing the instruction.
        if (MainActivity.checkStoragePermission(applicationContext)) {
            finish()
            return
        }
        // The player is restarted before the instruction plays. Returning from another activity
        // lands here after onPause stopped playback.
        MultiMediaPlayer.restart()

        playInstruction()
    }

    private fun playInstruction() {
        if(App.get().data.currentLesson.isRecurringTask) {
            // This draw is true with probability 1/(n+1) for n recurring files. With 3 files, 1 in
            // 4 plays only the lesson sound. With none, nextInt(1) is always 0, so the empty list
            // is never picked from.
            val playRecurringTask = Random.nextInt(recurringTaskSoundFilesAvail.size + 1) == 0

            if(playRecurringTask) {
                MultiMediaPlayer.playSound(App.get().data.currentLesson.soundPath,  App.get().data.currentAP)
            } else {
                // The recurring sound plays first, with an empty second argument, and the lesson
                // sound follows in its completion callback.
                val audioFile = File(App.get().data.common.assetRecurringTaskSoundDir, recurringTaskSoundFilesAvail.getPickRandomItems(1).first()).path
                MultiMediaPlayer.playSound(audioFile, "") {
                    MultiMediaPlayer.playSound(App.get().data.currentLesson.soundPath,  App.get().data.currentAP)
                }
            }
        } else  {
            MultiMediaPlayer.playSound(App.get().data.currentLesson.soundPath, App.get().data.currentAP)
        }
    }

    override fun onPause() {
        super.onPause()
        // Playback stops whenever the activity leaves the foreground.
        MultiMediaPlayer.stopPlaying()
    }

    /**
     * Resets playback and layout for App.get().data.currentLesson. Callers must update
     * currentLesson before calling this.
     */
    private fun initLesson() {
        MultiMediaPlayer.stopPlaying()

        fragmentContainer.setBackgroundColor(Color.parseColor(App.get().data.currentModule.color))

        val lesson = App.get().data.currentLesson
        title = lesson.title

        if(lesson.hideABC) {
            llAlphabetContainer.visibility = View.GONE
            val params = btnNext.layoutParams
            if(params is RelativeLayout.LayoutParams)
                // Without the alphabet, the button sits 23 dp up; at density 3.0 that is 69 px.
                params.bottomMargin = (23.0f * resources.displayMetrics.density).toInt()
        } else {
            llAlphabetContainer.visibility = View.VISIBLE
            (btnNext.layoutParams as? RelativeLayout.LayoutParams)?.bottomMargin = btnNextBottomMargin
        }

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Throws ClassCastException for a lesson type that createFragmentForLesson does not
        // handle.
        currentFragment = createFragmentForLesson()

        // All listeners are attached before the transaction commits, so the fragment's events
        // reach this activity once it is attached.
        currentFragment.progressListRefreshRequested.addListener("LessonFragment_ProgressListRefreshRequested") { _, a: ProgressListRefreshRequestedEventArgs ->
            lessonFragmentProgressListRefreshRequested(
                a
            )
        }

        currentFragment.lessonFinished.addListener("LessonFragment_LessonFinished") { _, a: LessonFinishedEventArgs ->
            lessonFragmentLessonFinished(a)
        }

        currentFragment.iterationFinished.addListener("Fragment_IterationFinished") { _, a: IterationFinishedEventArgs ->
            fragmentIterationFinished(a)
        }

        currentFragment.iterationChanged.addListener("Fragment_IterationChanged") { _, a: IterationChangedEventArgs ->
            fragmentIterationChanged(a)
        }

        currentFragment.userInteracted.addListener("CurrentFragment_UserInteracted") { _, a: UserInteractedEventArgs ->
            currentFragmentUserInteracted(a)
        }

        // Lets the fragment start the same check path as a tap on the next button.
        currentFragment.checkSolutionRequested.addListener("BtnNext_Click_CheckSolution") { _, _: CheckSolutionRequestedEventArgs ->
            btnNextClickCheckSolution()
        }

        fragmentTransaction.replace(R.id.fragmentContainer, currentFragment, LESSON_FRAGMENT_TAG)
        // The commit is asynchronous, so the fragment attaches only after this method returns.
        fragmentTransaction.commit()

        playInstruction()
    }

    /**
     * Replaces every entry with a fresh Progress built from each iteration's status, then redraws
     * the whole strip.
     */
    private fun lessonFragmentProgressListRefreshRequested(e: ProgressListRefreshRequestedEventArgs) {
        progressList.clear()
        for (iteration in e.lesson.iterations) {
            progressList.add(Progress(iteration.status))
        }
        rvProgress.adapter?.notifyDataSetChanged()
    }

    private fun currentFragmentUserInteracted(e: UserInteractedEventArgs) {
        // The show and hide animations play only when the enabled state actually changes, so
        // repeated ready events do not replay them.
        if(e.isReady) {
            if(!btnNext.isEnabled)
                btnNext.startAnimation(AnimationUtils.loadAnimation(this, R.anim.show_next_button))
            btnNext.isClickable = true
            btnNext.isEnabled = true
        } else {
            if(btnNext.isEnabled)
                btnNext.startAnimation(AnimationUtils.loadAnimation(this, R.anim.hide_next_button))
            btnNext.isClickable = false
            btnNext.isEnabled = false
        }
    }

    private fun fragmentIterationChanged(e: IterationChangedEventArgs) {
        // e.iterationIndex must be within progressList, so a refresh must already have filled it
        // for this lesson. Otherwise this throws IndexOutOfBoundsException.
        progressList[e.iterationIndex].current = true
        rvProgress.adapter?.notifyItemChanged(e.iterationIndex)

        btnNext.isClickable = false
        btnNext.isEnabled = false
        // Unlike currentFragmentUserInteracted, the hide animation here plays whatever the
        // button's previous state.
        btnNext.startAnimation(AnimationUtils.loadAnimation(this, R.anim.hide_next_button))

        // The alphabet text is refreshed only while the alphabet is shown. It marks the letters to
        // learn in this iteration.
        if (!App.get().data.currentLesson.hideABC) {
            txtCapitalAlphabet.text =
                getLettersMarked(App.get().data.currentLesson.iterations[e.iterationIndex].lettersToLearn, true)
            txtLowerAlphabet.text =
                getLettersMarked(App.get().data.currentLesson.iterations[e.iterationIndex].lettersToLearn, false)
        }
    }

    private fun startBadgeAnimation() {
        val feedbackAnimation = AnimationUtils.loadAnimation(this, R.anim.show_feedback_icon)
        // The badge is made visible for the animation and hidden again when it ends.
        feedbackAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                ivBadge.visibility = View.GONE
            }
            override fun onAnimationRepeat(animation: Animation) {}
        })

        ivBadge.visibility = View.VISIBLE
        ivBadge.startAnimation(feedbackAnimation)
    }

    private fun fragmentIterationFinished(e: IterationFinishedEventArgs) {
        // e.iteration must belong to the current lesson. It is found by identity, since iterations
        // written alike are equal; -1 otherwise, and progressList[-1] throws.
        val idx = App.get().data.currentLesson.iterations.indexOfFirst { it === e.iteration }

        // Only the finished iteration's entry changes. The current flag clears here and is set on
        // the next entry by fragmentIterationChanged.
        progressList[idx].status = if(e.success) IterationStatus.Success else IterationStatus.Failed
        progressList[idx].current = false
        rvProgress.adapter?.notifyItemChanged(idx)

        if(e.provideFeedback) {
            if(e.success) {
                ivBadge.setImageResource(R.drawable.ic_irmgard_icon_spiel_richtig_neu)
            } else {
                ivBadge.setImageResource(R.drawable.ic_irmgard_icon_spiel_falsch)
            }
            startBadgeAnimation()
        }

        // Playback stops and progress is saved after every finished iteration, so statuses persist
        // across lessons.
        MultiMediaPlayer.stopPlaying()
        App.get().data.saveProgress()
    }

    private fun lessonFragmentLessonFinished(e: LessonFinishedEventArgs) {
        if(e.provideFeedback) {
            // Reads the statuses from the lesson's iterations, not from progressList. A lesson
            // with no iterations counts as all succeeded.
            val allSucceeded = App.get().data.currentLesson.iterations.all { it.status == IterationStatus.Success }
            if(allSucceeded) {
                ivBadge.setImageResource(R.drawable.irmgard_icon_spiel_supergemacht)
            } else {
                ivBadge.setImageResource(R.drawable.irmgard_icon_spiel_nochmal)
            }
            startBadgeAnimation()

            if(allSucceeded) {
                // nextLesson runs in the sound's completion callback, so the advance waits until
                // the praise sound ends.
                val sound = File(App.get().data.common.assetPraiseDir, praiseFilesAvail.getPickRandomItems(1).first()).path

                MultiMediaPlayer.playSound(sound, "") {
                    nextLesson()
                }
            } else {
                // The same applies on failure: a random criticism sound plays, and then the next
                // lesson starts.
                val sound = File(App.get().data.common.assetCriticismDir, criticismFilesAvail.getPickRandomItems(1).first()).path

                MultiMediaPlayer.playSound(sound, "") {
                    nextLesson()
                }
            }
        } else {
            nextLesson()
        }
    }

    private fun createFragmentForLesson(): LessonFragmentBase {
        // The first matching branch decides the fragment. For SelectConcept, the factory chooses a
        // fragment by typeOfLevel.
        return when (val currLesson = App.get().data.currentLesson) {
            is HearTheLetter -> HearTheLetterFragment()
            is HearMeAbc -> HearMeAbcFragment()
            is Memory -> MemoryFragment()
            is LetterWrite -> LetterWriteFragment()
            is Video -> VideoFragment()
            is DragIntoGap -> DragIntoGapFragment()
            is SelectConcept -> SelectConceptFragmentFactory.get(currLesson.typeOfLevel)
            is InputConcept -> InputConceptFragment()
            else -> {throw ClassCastException("Unknown lesson type!")}
        }
    }

    /**
     * The button is disabled and hidden before the check. It comes back only when a userInteracted
     * event with isReady arrives.
     */
    private fun btnNextClickCheckSolution() {
        MultiMediaPlayer.stopPlaying()
        btnNext.isEnabled = false
        btnNext.isClickable = false
        btnNext.startAnimation(AnimationUtils.loadAnimation(this, R.anim.hide_next_button))
        currentFragment.checkSolution()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        topMenu = menu
        menuInflater.inflate(R.menu.level_frame_menu, topMenu)
        // Sets the hint item's visibility once the menu exists. Lesson changes repeat this step.
        checkHintButton()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.btnHint -> playOrStopHint()
            R.id.btnVoiceInstruction -> playOrStopInstruction()
            R.id.btnLegalNotice -> startActivity(Intent(this, LegalNoticeActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Stops any sound that is playing, including a hint or feedback sound, rather than replaying
     * the instruction.
     */
    private fun playOrStopInstruction() {
        if(MultiMediaPlayer.isPlaying) {
            MultiMediaPlayer.stopPlaying()
        } else {
            MultiMediaPlayer.playSound(App.get().data.currentLesson.soundPath, App.get().data.currentAP)
        }
    }

    private fun playOrStopHint() {
        if(MultiMediaPlayer.isPlaying) {
            MultiMediaPlayer.stopPlaying()
        } else {
            val hint = App.get().data.currentLesson.hint
            // A leading "/" marks a hint path that is played without the slash and with an empty
            // second argument. For example, "/x.mp3" plays "x.mp3". Any other hint plays with
            // currentAP.
            if(hint.startsWith("/")) {
                MultiMediaPlayer.playSound(hint.substring(1), "")
            } else {
                MultiMediaPlayer.playSound(hint, App.get().data.currentAP)
            }
        }
    }

    private fun nextLesson() {
        MultiMediaPlayer.stopPlaying()
        // A missing next lesson, or one without iterations, ends the activity.
        val nextLesson = App.get().data.currentModule.nextLesson
        if (nextLesson == null || nextLesson.iterations.isEmpty()) {
            finish()
        } else {
            // The index, lesson and first iteration are updated together before initLesson reads
            // currentLesson.
            ++App.get().data.currentLessonIdx
            App.get().data.currentLesson = nextLesson
            App.get().data.currentIteration = nextLesson.iterations[0]
            initLesson()
            checkHintButton()
        }

        // The slide-in animation starts even when the activity is finishing.
        fragmentContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.swipe_in_right))
    }

    private fun previousLesson() {
        MultiMediaPlayer.stopPlaying()
        // Mirrors nextLesson: the index goes down by one and the lesson and iteration change
        // before initLesson rebuilds the screen.
        val previousLesson = App.get().data.currentModule.previousLesson
        if (previousLesson == null || previousLesson.iterations.isEmpty()) {
            finish()
        } else {
            --App.get().data.currentLessonIdx
            App.get().data.currentLesson = previousLesson
            App.get().data.currentIteration = previousLesson.iterations[0]
            initLesson()
            checkHintButton()
        }

        fragmentContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.swipe_in_left))
    }

    private fun checkHintButton() {
        // findItem returns null when the menu lacks the item. An empty hint hides the button.
        val item = topMenu.findItem(R.id.btnHint)
        if(item != null) item.isVisible = App.get().data.currentLesson.hint.length > 0
    }
}
