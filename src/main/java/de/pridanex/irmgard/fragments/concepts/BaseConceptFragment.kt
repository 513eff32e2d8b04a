/*
 * Builds Android views for the lesson concepts of a lesson screen. The views are inflated from
 * layouts and wrapped in extra containers depending on each concept's role. createConceptView is
 * the entry point: it picks a layout by concept type, styles text through wrapText, decorateText,
 * setTextAlign, setTextColor and adjustTextSize, and then wraps the result in speaker, card or
 * bordered frames. Every returned view carries its concept under R.id.concept_tag_key and gets a
 * click listener that reads the concept back and plays its sound. Subclasses steer card wrapping,
 * displayed text and picture counts through the open callback methods.
 */
package de.pridanex.irmgard.fragments.concepts

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.fragments.LessonFragment
import de.pridanex.irmgard.models.BaseText
import de.pridanex.irmgard.models.Button
import de.pridanex.irmgard.models.Concept
import de.pridanex.irmgard.models.Footnote
import de.pridanex.irmgard.models.InputText
import de.pridanex.irmgard.models.Lesson
import de.pridanex.irmgard.models.Letter
import de.pridanex.irmgard.models.LetterTag
import de.pridanex.irmgard.models.Marker
import de.pridanex.irmgard.models.Picture
import de.pridanex.irmgard.models.Sentence
import de.pridanex.irmgard.models.Sound
import de.pridanex.irmgard.models.Space
import de.pridanex.irmgard.models.Speaker
import de.pridanex.irmgard.models.Syllable
import de.pridanex.irmgard.models.Text
import de.pridanex.irmgard.models.TextAlignment
import de.pridanex.irmgard.models.TextLetter
import de.pridanex.irmgard.models.TextWord
import de.pridanex.irmgard.models.VertSpace
import de.pridanex.irmgard.models.Word
import de.pridanex.irmgard.models.WordSpace
import de.pridanex.irmgard.models.concepts.BaseConcept
import de.pridanex.irmgard.utilities.BitmapLoader
import de.pridanex.irmgard.utilities.MultiMediaPlayer

/**
 * Generic over the lesson type so that subclasses can use their own lesson model; adjustTextSize
 * only reads extra sizing settings when that lesson is a BaseConcept.
 */
abstract class BaseConceptFragment<T : Lesson> : LessonFragment<T>() {
    /**
     * Chooses how decorateText marks the highlight ranges: as a text colour, as a background
     * colour or as an underline.
     */
    enum class TextDecorationType {
        Foreground,
        Background,
        Underline;
        /**
         * Maps each constant to its declaration position: Foreground 0, Background 1, Underline 2.
         */
        val value: Int
            get() = ordinal
    }
    /**
     * Returns one view per concept; unknown concept types produce a text view with an error
     * message rather than throwing. Wrappers are applied innermost first, so the outermost view
     * that is returned and tagged may be a card or frame, not the inflated base layout.
     */
    protected fun createConceptView(concept: Concept): View {
        var conceptView: View
        when (concept) {
            is InputText -> {
                var inputView: EditText =
                    layoutInflater.inflate(R.layout.input_text_concept, null) as EditText
                conceptView = inputView
                // An explicit letterCount sets the minimum width in ems directly; otherwise the
                // width is derived from the expected text.
                if (concept.letterCount > 0) {
                    inputView.minEms = concept.letterCount
                } else {
                    // Rounds half the text length up: length 5 gives 5 - 2 = 3 ems, length 1 gives
                    // 1 em, and an empty text gives 0, which is raised to 1 below.
                    inputView.minEms = concept.text.length - (concept.text.length / 2)
                    if (inputView.minEms == 0) {
                        inputView.minEms = 1
                    }
                }
                if (concept.size > 0) {
                    inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, concept.size.toFloat())
                }
            }

            is BaseText -> {
                // Any letter tags switch to per-character rendering in applyLetterTags, which
                // skips wrapText and decorateText, so highlights are not drawn in that path.
                if (concept.letterTags.any()) {
                    conceptView = applyLetterTags(layoutInflater, concept)
                } else {
                    conceptView = layoutInflater.inflate(R.layout.base_text, null)
                    var tvText: TextView = conceptView.findViewById(R.id.tvText)
                    // Must run before decorateText, because decorateText reads the text (through
                    // getTextCallback) after the escape sequences have been turned into real line
                    // breaks.
                    wrapText(concept)
                    decorateText(tvText, concept, concept.textDecorationType)
                    setTextAlign(tvText, concept)
                    setTextColor(tvText, concept)
                    adjustTextSize(tvText, concept)
                }

                // A non-empty sound path puts the text inside the speaker layout; the card or
                // border below then wraps this combined view.
                if (concept.soundPath.count() > 0) {
                    var audioView: ViewGroup =
                        layoutInflater.inflate(R.layout.base_text_speaker, null) as ViewGroup
                    audioView.addView(conceptView)
                    conceptView = audioView
                }

                // Card and border are mutually exclusive; showAsPlainText only matters when the
                // concept is not shown as a card.
                if (isTextCardCallback(concept)) {
                    val cardView =
                        layoutInflater.inflate(R.layout.card_concept, null) as FrameLayout
                    // A positive size gives a square card of that many dp (for example 80 dp
                    // becomes 220 px at density 2.75); otherwise both dimensions are MATCH_PARENT.
                    val sizePx = if (concept.size > 0) toPx(concept.size) else ViewGroup.LayoutParams.MATCH_PARENT
                    cardView.layoutParams = FrameLayout.LayoutParams(sizePx, sizePx)
                    cardView.addView(conceptView)
                    conceptView = cardView
                } else if (!concept.showAsPlainText) {
                    var containerView: FrameLayout =
                        layoutInflater.inflate(R.layout.base_text_bordered, null) as FrameLayout
                    containerView.addView(conceptView)
                    conceptView = containerView
                }
            }

            is Speaker -> {
                conceptView = layoutInflater.inflate(R.layout.speaker_concept, null)
                // Solution or option speakers get a card; all others get the bordered background
                // drawn directly on the speaker view.
                if (isSpeakerCardCallback(concept)) {
                    val cardView = layoutInflater.inflate(R.layout.card_concept, null) as FrameLayout
                    cardView.addView(conceptView)
                    conceptView = cardView
                } else {
                    conceptView.setBackgroundResource(R.drawable.concept_bordered)
                }
            }

            is Picture -> {
                conceptView = layoutInflater.inflate(R.layout.picture_concept, null)
                // Pictures that react to success or mistakes get a square of 100 dp on short
                // screens or 120 dp otherwise. An explicit size below runs afterwards and
                // overrides this.
                if (concept.activateOnSuccess || concept.activateOnMistake) {
                    val sizePx = if (isSmallHeight()) 100 else 120
                    if (conceptView is ViewGroup) {
                        conceptView.getChildAt(0).layoutParams =
                            FrameLayout.LayoutParams(toPx(sizePx), toPx(sizePx))
                    }
                }
                // Assumes the first child of the picture layout is the element to be resized, and
                // replaces its layout params with FrameLayout params.
                if (concept.size > 0 && conceptView is ViewGroup) {
                    val sizePx = toPx(concept.size)
                    conceptView.getChildAt(0).layoutParams =
                        FrameLayout.LayoutParams(sizePx, sizePx)
                }
                if (concept.imagePath.count() > 0) {
                    // countPictureItems tells the loader how many pictures share the screen; when
                    // no bitmap comes back, the layout's own image stays.
                    val bitmap = BitmapLoader.loadBitmap(countPictureItems(), concept.imagePath)
                    if (null != bitmap) {
                        conceptView.findViewById<ImageView>(R.id.ivPicture).setImageBitmap(bitmap)
                    }
                }
                // Unlike texts, pictures get no bordered frame when they are not shown as a card.
                if (isPictureCardCallback(concept)) {
                    val cardView = layoutInflater.inflate(R.layout.card_concept, null) as FrameLayout
                    cardView.addView(conceptView)
                    conceptView = cardView
                }

            }

            is Button -> {
                conceptView = layoutInflater.inflate(R.layout.button_concept, null)
                (conceptView as android.widget.Button).text = concept.text
                // Tints the button background white, whatever tint the layout gives.
                ViewCompat.setBackgroundTintList(
                    conceptView,
                    ContextCompat.getColorStateList(requireContext(), android.R.color.white)
                )
            }

            is Space -> {
                // Space, VertSpace and WordSpace all become empty spacers sized in dp from the
                // concept's width and height; they differ only in type.
                conceptView = android.widget.Space(context)
                conceptView.layoutParams =
                    LinearLayout.LayoutParams(toPx(concept.width), toPx(concept.height))
            }

            is VertSpace -> {
                conceptView = android.widget.Space(context)
                conceptView.layoutParams =
                    LinearLayout.LayoutParams(toPx(concept.width), toPx(concept.height))
            }

            is WordSpace -> {
                conceptView = android.widget.Space(context)
                conceptView.layoutParams =
                    LinearLayout.LayoutParams(toPx(concept.width), toPx(concept.height))
            }

            is Marker -> {
                // Markers have no visual representation.
                conceptView = android.widget.Space(context)
            }

            else -> {
                // Fallback for concept types this method does not handle, so the screen still
                // shows something.
                conceptView = layoutInflater.inflate(R.layout.base_text, null)
                conceptView.findViewById<TextView>(R.id.tvText).text =
                    "Concept type ${concept.javaClass} does not exist!"
            }

        }
        conceptView.setTag(R.id.concept_tag_key, concept) // read back later, e.g. to play the concept's sound.
        // Every concept view is clickable, but conceptViewClickPlaySound only plays audio for
        // Sound concepts with a non-empty path.
        conceptView.setOnClickListener { view ->
            conceptViewClickPlaySound(view)
        }
        return conceptView
    }

    /**
     * Wraps a concept view in a frame aligned to the bottom of a horizontal LinearLayout, with 2
     * dp side margins and 2 dp padding; the LinearLayout params only take effect when the parent
     * is a LinearLayout.
     */
    protected fun createConceptContainer(child: View): ViewGroup {
        val view: ViewGroup = FrameLayout(requireContext())
        val lp =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        lp.gravity = Gravity.BOTTOM
        lp.setMargins(toPx(2), 0, toPx(2), 0)
        view.setPadding(toPx(2), toPx(2), toPx(2), toPx(2))
        view.layoutParams = lp
        view.addView(child)
        return view
    }

    /**
     * Does nothing when the view has no concept tag or the tagged object is not a Concept, because
     * getTag then returns null.
     */
    protected fun conceptViewClickPlaySound(view: View) {
        getTag<Concept>(
            view,
            R.id.concept_tag_key
        )?.let {
            // Sound is checked at runtime, so any concept type that implements it plays on click,
            // using the player setting from App data currentAP.
            if (it is Sound) {
                if (it.soundPath.count() > 0) {
                    MultiMediaPlayer.playSound(it.soundPath, App.get().data.currentAP)
                }
            }
        }
    }

    /**
     * Hook for subclasses to show text that differs from concept.text, both in decorateText and in
     * applyLetterTags.
     */
    protected open fun getTextCallback(concept: BaseText): String {
        return concept.text
    }

    /**
     * Open so subclasses can decide which texts are shown as cards; speakers and pictures use
     * fixed rules.
     */
    protected open fun isTextCardCallback(concept: BaseText): Boolean {
        return concept.isSolution || concept.isOption
                || concept.activateOnSuccess || concept.activateOnMistake
    }

    protected fun isSpeakerCardCallback(concept: Speaker): Boolean {
        return concept.isSolution || concept.isOption
    }

    protected fun isPictureCardCallback(concept: Picture): Boolean {
        return concept.isSolution || concept.isOption
                || concept.activateOnSuccess || concept.activateOnMistake
    }

    /**
     * Default of one picture per screen; subclasses that show several pictures override it so
     * BitmapLoader can size bitmaps to match.
     */
    protected open fun countPictureItems(): Int {
        return 1
    }

    /**
     * Thin wrapper around View.setTag; getTag below reads the same key back.
     */
    protected fun <V> setTag(view: View, resKey: Int, obj: V) {
        view.setTag(resKey, obj)
    }

    /**
     * Reified so the safe cast checks the real type: a tag of another type or a missing tag gives
     * null instead of an exception.
     */
    protected inline fun <reified V> getTag(view: View, resKey: Int): V? {
        return view.getTag(resKey) as? V

    }

    /**
     * Compares the full screen height in dp with 575, using system metrics rather than the window:
     * 1920 px at density 3 is 640 dp and does not count as small.
     */
    protected fun isSmallHeight(): Boolean {
        return Resources.getSystem().displayMetrics.let {
            (it.heightPixels / it.density) < 575.0f
        }
    }

    /**
     * Converts with the system density and truncates: 2 dp at density 2.75 gives 5.5, which
     * becomes 5 px.
     */
    protected fun toPx(dp: Int): Int {
        val scale = Resources.getSystem().displayMetrics.density
        return (dp * scale).toInt()
    }

    /**
     * Turns the two-character escape of a backslash followed by n into a real line break; the
     * concept's text is changed in place, so the change remains on the model.
     */
    protected fun wrapText(baseText: BaseText) {
        val regex = Regex.fromLiteral("\\n")
        baseText.text = regex.replace(baseText.text, "\n")
    }

    /**
     * Each highlight is a pair of start and end offsets into the displayed text, and each pair
     * gets one span of the chosen decoration type.
     */
    protected fun decorateText(tv: TextView, baseText: BaseText, tdType: TextDecorationType) {
        val text = getTextCallback(baseText)

        // With highlights the text is appended to what the TextView already holds; without them it
        // replaces it.
        if (baseText.highlights.count() > 0) {
            var highlightedText = SpannableString(text)

            // Colour priority for each highlight: its own entry in highlightsColors by index, then
            // the concept colour, then the neon app colour. Underline spans ignore the colour.
            baseText.highlights.forEachIndexed { i, highlight ->
                var highlightColor = if (baseText.highlightsColors.any()) {
                    // Once any colours are given, the list is read at the same index as
                    // highlights, so it needs an entry for every highlight.
                    Color.parseColor(baseText.highlightsColors[i])
                } else if (baseText.color.count() > 0) {
                    Color.parseColor(baseText.color)
                } else {
                    ContextCompat.getColor(requireContext(), R.color.neon)
                }

                when (tdType) {
                    TextDecorationType.Underline -> {
                        highlightedText.setSpan(
                            UnderlineSpan(),
                            highlight[0],
                            highlight[1],
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                    TextDecorationType.Foreground -> {
                        highlightedText.setSpan(
                            ForegroundColorSpan(highlightColor),
                            highlight[0],
                            highlight[1],
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                    TextDecorationType.Background -> {
                        highlightedText.setSpan(
                            BackgroundColorSpan(highlightColor),
                            highlight[0],
                            highlight[1],
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
            tv.append(highlightedText)
        } else {
            tv.text = text
        }
    }

    /**
     * Starts from a base size in dp by text type, lets a positive lesson fixedTextSize replace it,
     * and subtracts 4 on short screens. Example: a Word on a short screen with concept
     * addToTextSize 2 gives 22 - 4 + 2 = 20 dp.
     */
    private fun adjustTextSize(tvText: TextView, concept: BaseText) {
        var textSizeDp = when (concept) {
            is Letter -> 32
            is Syllable -> 26
            is Word -> 22
            is Sentence, is Text, is Footnote -> 18
            is TextLetter -> 32
            is TextWord -> 22
            else -> throw UnsupportedOperationException("Undefined subclass of BaseText!")
        }
        // Lessons that are not BaseConcept give null here, so only the base size and the screen
        // height adjustment apply.
        var baseLesson = lesson as? BaseConcept
        baseLesson?.apply {
            if (this.fixedTextSize > 0) {
                textSizeDp = this.fixedTextSize
            }
        }
        if (isSmallHeight()) {
            textSizeDp -= 4
        }
        // A non-zero offset on the concept wins over the lesson's offset; the two are never added
        // together.
        if (concept.addToTextSize != 0) {
            tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (textSizeDp + concept.addToTextSize).toFloat())
        } else if ((baseLesson != null) && baseLesson.addToTextSize != 0) {
            tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (textSizeDp + baseLesson.addToTextSize).toFloat())
        } else {
            tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp.toFloat())
        }
    }

    /**
     * Renders words, syllables and sentences one character per view so that each can show a short
     * or long marker. letterTags needs an entry for each character of the displayed text, or the
     * indexing below fails.
     */
    private fun applyLetterTags(inflater: LayoutInflater, concept: BaseText): View {
        var text = getTextCallback(concept)
        var view: View

        when (concept) {
            is Word, is Syllable, is Sentence -> {
                view = inflater.inflate(R.layout.base_text_group, null) as ViewGroup
                // Each character gets its own base_text view with the same alignment, colour and
                // size as a whole text would have.
                text.forEachIndexed { i, char ->
                    var charView = inflater.inflate(R.layout.base_text, null)
                    var tvText = charView.findViewById<TextView>(R.id.tvText)
                    tvText.text = char.toString()
                    setTextAlign(tvText, concept)
                    setTextColor(tvText, concept)
                    adjustTextSize(tvText, concept)
                    // Tags are matched to characters by position, so the tag list and the
                    // displayed text must line up.
                    enableIndicator(charView, concept, concept.letterTags[i])
                    view.addView(charView)
                }
            }

            is Letter -> {
                view = inflater.inflate(R.layout.base_text, null)
                var tvText = view.findViewById<TextView>(R.id.tvText)
                tvText.text = text
                setTextAlign(tvText, concept)
                setTextColor(tvText, concept)
                adjustTextSize(tvText, concept)
                // A Letter is a single view and only uses the first tag.
                enableIndicator(view, concept, concept.letterTags[0])
            }

            else -> throw ClassCastException("Unknown concept of type BaseText!")
        }
        return view
    }

    /**
     * Only changes gravity when the TextView's params are LinearLayout params; any other parent
     * type leaves alignment untouched.
     */
    private fun setTextAlign(tvText: TextView, concept: BaseText) {
        var lp = tvText.layoutParams as? LinearLayout.LayoutParams

        lp?.apply {
            when (concept.align) {
                TextAlignment.Left -> gravity = Gravity.START
                TextAlignment.Right -> gravity = Gravity.END
                TextAlignment.Center -> gravity = Gravity.CENTER
            }
        }
    }

    /**
     * An empty colour string keeps the colour from the layout; a non-empty one must be a format
     * that Color.parseColor accepts.
     */
    private fun setTextColor(tvText: TextView, concept: BaseText) {
        if (concept.color.count() > 0) {
            tvText.setTextColor(Color.parseColor(concept.color))
        }
    }

    /**
     * Tags other than Short and Long leave both indicators as the layout defines them.
     */
    private fun enableIndicator(letterView: View, concept: BaseText, letterTag: LetterTag) {
        if (letterTag == LetterTag.Short) {
            var shortIndicator = letterView.findViewById<View>(R.id.shortIndicator)
            setDrawableColor(shortIndicator, concept)
            shortIndicator.visibility = View.VISIBLE
        } else if (letterTag == LetterTag.Long) {
            var longIndicator = letterView.findViewById<View>(R.id.longIndicator)
            setDrawableColor(longIndicator, concept)
            longIndicator.visibility = View.VISIBLE
        }
    }

    /**
     * Only GradientDrawable backgrounds are recoloured, so the indicator takes the text colour;
     * other backgrounds or an empty colour keep the layout's look.
     */
    private fun setDrawableColor(view: View, concept: BaseText) {
        var background = view.background

        if (concept.color.count() > 0 && background is GradientDrawable) {
            background.setColor(Color.parseColor(concept.color))
        }
    }
}
