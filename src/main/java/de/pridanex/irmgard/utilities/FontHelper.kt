package de.pridanex.irmgard.utilities

import android.graphics.Typeface
import de.pridanex.irmgard.App
import java.util.EnumMap

object FontHelper {
    private val TAG = FontHelper::class.java.simpleName

    private val fontFiles: MutableMap<Font, String> = EnumMap(Font::class.java)
    private val fontCache: MutableMap<Font, Typeface?> = EnumMap(Font::class.java)

    /**
     * Defines all available fonts.
     */
    enum class Font {
        StandardRegular,
        StandardBold;

        val value: Int
            get() = this.ordinal

        companion object {
            /**
             * The value must be a valid ordinal, or an ArrayIndexOutOfBoundsException is thrown.
             */
            fun forValue(value: Int): Font = values()[value]
        }
    }

    // map all fonts to root relative files
    init {
        fontFiles[Font.StandardRegular] = "Fonts/GlacialIndifference-Regular.otf"
        fontFiles[Font.StandardBold] = "Fonts/GlacialIndifference-Bold.otf"
    }

    /**
     * Return a typeface from font. First try to load the font from cache.
     * If no cache hit, try to load it from assets.
     * @return the type face, or [Typeface.DEFAULT] if loading the asset fails
     */
    operator fun get(font: Font): Typeface? {
        // A failed load is cached as DEFAULT, so the asset is not retried on later calls.
        var typeFace = if (fontCache.containsKey(font)) fontCache[font] else null
        if (!fontCache.containsKey(font)) { // if no cache hit, load font asset
            try {
                // A Font without a fontFiles entry makes !! throw a NullPointerException, which is
                // a RuntimeException, so DEFAULT is used.
                typeFace = App.get().assetHelper.createTypeface(fontFiles[font]!!)
            } catch (e: RuntimeException) {
                typeFace = Typeface.DEFAULT
            }
            fontCache[font] = typeFace
        }
        return typeFace
    }

    /**
     * Load given font from assets and set it as default. Map font to default
     * font name.
     * @param staticTypefaceFieldName name of the field to replace
     * @param font used font for replacement
     */
    fun replaceDefaultFont(staticTypefaceFieldName: String, font: Font) {
        val typeFace = get(font)
        if (typeFace == null) return // cancel if no typeface is available
        try {
            // This reflects on a static field of the Typeface class, hence set(null, ...). If the
            // field is missing or not accessible, the default stays unchanged.
            val typefaceField = typeFace.javaClass.getDeclaredField(staticTypefaceFieldName)
            typefaceField.isAccessible = true
            typefaceField.set(null, typeFace)
        } catch (e: RuntimeException) { // can not load font, no replacement
        } catch (e: NoSuchFieldException) {
        } catch (e: IllegalAccessException) {
        }
    }
}
