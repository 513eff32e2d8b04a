/*
 * Wraps Android asset access and Play Asset Delivery pack management behind the app-wide App
 * instance, and turns JSON into lesson models. Assets bundled in the APK are read through the
 * AssetManager, while files in installed asset packs are located on disk with getAssetPath and
 * then read with loadFromJson. All decoding, and the encode-then-decode copy, go through the
 * top-level format instance. Its serializers module lists the concrete subclasses of each
 * polymorphic base type, so a new model subclass must be registered there before it can be
 * decoded.
 */
package de.pridanex.irmgard.utilities

import android.content.res.AssetFileDescriptor
import android.graphics.Typeface

import com.google.android.play.core.assetpacks.AssetPackLocation
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener
import com.google.android.play.core.assetpacks.AssetPackStates
import com.google.android.play.core.tasks.Task

import de.pridanex.irmgard.App
import de.pridanex.irmgard.models.Common

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.serializer
import de.pridanex.irmgard.models.BaseText
import de.pridanex.irmgard.models.Button
import de.pridanex.irmgard.models.Concept
import de.pridanex.irmgard.models.Footnote
import de.pridanex.irmgard.models.InputText
import de.pridanex.irmgard.models.Iteration
import de.pridanex.irmgard.models.Lesson
import de.pridanex.irmgard.models.Letter
import de.pridanex.irmgard.models.Marker
import de.pridanex.irmgard.models.Picture
import de.pridanex.irmgard.models.Sentence
import de.pridanex.irmgard.models.Space
import de.pridanex.irmgard.models.Speaker
import de.pridanex.irmgard.models.Syllable
import de.pridanex.irmgard.models.Text
import de.pridanex.irmgard.models.TextLetter
import de.pridanex.irmgard.models.TextWord
import de.pridanex.irmgard.models.VertSpace
import de.pridanex.irmgard.models.Word
import de.pridanex.irmgard.models.WordSpace
import de.pridanex.irmgard.models.concepts.BaseConcept
import de.pridanex.irmgard.models.concepts.BaseConceptExercise
import de.pridanex.irmgard.models.concepts.DragIntoGap
import de.pridanex.irmgard.models.concepts.DragIntoGapExercise
import de.pridanex.irmgard.models.concepts.DragIntoGapIteration
import de.pridanex.irmgard.models.concepts.HearTheLetter
import de.pridanex.irmgard.models.concepts.HearTheLetterIteration
import de.pridanex.irmgard.models.concepts.InputConcept
import de.pridanex.irmgard.models.concepts.InputConceptExercise
import de.pridanex.irmgard.models.concepts.InputConceptIteration
import de.pridanex.irmgard.models.concepts.SelectConcept
import de.pridanex.irmgard.models.concepts.SelectConceptExercise
import de.pridanex.irmgard.models.concepts.SelectConceptIteration
import de.pridanex.irmgard.models.extra.HearMeAbc
import de.pridanex.irmgard.models.extra.HearMeAbcIteration
import de.pridanex.irmgard.models.extra.LetterWrite
import de.pridanex.irmgard.models.extra.LetterWriteIteration
import de.pridanex.irmgard.models.extra.Memory
import de.pridanex.irmgard.models.extra.MemoryIteration
import de.pridanex.irmgard.models.extra.Video
import de.pridanex.irmgard.models.extra.VideoIteration
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

class AssetHelper {

    val TAG: String = javaClass.simpleName

    fun createTypeface(fontPath: String): Typeface {
        return Typeface.createFromAsset(
            App.get().assets,
            fontPath
        )
    }

    fun open(path: String): InputStream {
        return App.get().assets.open(path)
    }

    /**
     * AssetManager.list can return null; that case becomes an empty list, so callers can iterate
     * without a null check.
     */
    fun list(path: String): List<String> {
        return App.get().assets.list(path)?.asList() ?: emptyList()
    }

    fun openFd(path: String): AssetFileDescriptor {
        return App.get().assets.openFd(path)
    }

    /**
     * Play Core returns null here while the pack is not yet available on the device, and
     * getAssetPath turns that null into an exception.
     */
    fun getPackLocation(packName: String): AssetPackLocation? {
        return App.get().assetPackManager.getPackLocation(packName)
    }

    /**
     * Pack download progress arrives through registered listeners, and only the same listener
     * instance can later be passed to unregisterListener.
     */
    fun registerListener(listener: AssetPackStateUpdateListener) {
        App.get().assetPackManager.registerListener(listener)
    }

    fun unregisterListener(listener: AssetPackStateUpdateListener) {
        App.get().assetPackManager.unregisterListener(listener)
    }

    /**
     * The manager call is made on the IO dispatcher and hands back a Task right away; the caller
     * must await it or use the listeners to learn when the packs are ready.
     */
    suspend fun fetch(packNames: List<String>): Task<AssetPackStates> {
        return withContext(Dispatchers.IO) {
            App.get().assetPackManager.fetch(packNames)
        }
    }

    /**
     * Checks run in order: the empty path first, then a missing pack location, then a null folder.
     * For example, relative path "fonts/a.ttf" and assets folder "/x/assets" give
     * "/x/assets/fonts/a.ttf"; a rooted relative path is returned as it stands by File.resolve.
     */
    fun getAssetPath(packName: String, relativeAssetPath: String): String {
        if (relativeAssetPath.isEmpty()) {
            throw IllegalArgumentException("Argument relativeAssetPath is empty: packName: $packName")
        }
        val assetPackLocation = getPackLocation(packName) ?: throw IllegalArgumentException("Cannot get AssetPack: packName: $packName, relativeAssetPath: $relativeAssetPath")
        // A pack location can exist without a folder path, and that case throws a plain Exception
        // rather than IllegalArgumentException.
        val assetsFolderPath =
            assetPackLocation.assetsPath() ?: throw Exception("assetsFolderPath is null!")
        return File(assetsFolderPath).resolve(relativeAssetPath).absolutePath
    }

    /**
     * Reads the bundled common file as UTF-8, and use closes the reader and its stream. Malformed
     * JSON throws from decodeFromString uncaught, and the decoded object is printed to standard
     * output.
     */
    fun loadCommon(): Common {
        return BufferedReader(InputStreamReader(open(Env.COMMON_FILE), Charsets.UTF_8)).use { it.readText() }.let { jsonString ->
            format.decodeFromString<Common>(jsonString)
                .also { println(it) }
        }
    }

    /**
     * reified lets decodeFromString pick the serializer for T at each call site. Only an
     * IOException from reading the file yields null; a JSON or serialization error still throws to
     * the caller.
     */
    inline fun <reified T> loadFromJson(filePath: String): T? {
        return try {
            File(filePath).readText().let { jsonString ->
                format.decodeFromString<T>(jsonString)
                    .also { println(it) }
            }
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Builds an independent copy by encoding to a JSON string and decoding it again, so nested
     * objects are not shared with content; it fails if a polymorphic value's runtime class is not
     * registered in format.
     */
    inline fun <reified T> copyContent(content: T): T? {
        val objectToContent = format.encodeToString(serializer<T>(), content)
        println(objectToContent)
        return format.decodeFromString<T>(objectToContent)
    }

}

/**
 * Polymorphic values are written with a type discriminator field and decoded by looking it up in
 * the registrations below; an unregistered subclass fails both ways.
 */
val format = Json {
    serializersModule = SerializersModule {
        // All eight lesson kinds decode where a Lesson is expected, but only the three concept
        // lessons are also registered under BaseConcept below.
        polymorphic(Lesson::class) {
            subclass(DragIntoGap::class)
            subclass(HearTheLetter::class)
            subclass(InputConcept::class)
            subclass(SelectConcept::class)
            subclass(HearMeAbc::class)
            subclass(LetterWrite::class)
            subclass(Memory::class)
            subclass(Video::class)
        }

        polymorphic(BaseConcept::class) {
            subclass(DragIntoGap::class)
            subclass(InputConcept::class)
            subclass(SelectConcept::class)
        }

        polymorphic(Iteration::class) {
            subclass(DragIntoGapIteration::class)
            subclass(HearTheLetterIteration::class)
            subclass(InputConceptIteration::class)
            subclass(SelectConceptIteration::class)
            subclass(HearMeAbcIteration::class)
            subclass(LetterWriteIteration::class)
            subclass(MemoryIteration::class)
            subclass(VideoIteration::class)
        }

        // Layout elements and text elements share the Concept base; the text classes are listed
        // again under BaseText so properties typed either way decode the same JSON.
        polymorphic(Concept::class) {
            subclass(Marker::class)
            subclass(Speaker::class)
            subclass(Picture::class)
            subclass(Button::class)
            subclass(Space::class)
            subclass(VertSpace::class)
            subclass(WordSpace::class)
            subclass(Letter::class)
            subclass(Syllable::class)
            subclass(Word::class)
            subclass(Sentence::class)
            subclass(InputText::class)
            subclass(TextLetter::class)
            subclass(TextWord::class)
            subclass(Text::class)
            subclass(Footnote::class)
        }

        polymorphic(BaseText::class) {
            subclass(Letter::class)
            subclass(Syllable::class)
            subclass(Word::class)
            subclass(Sentence::class)
            subclass(InputText::class)
            subclass(TextLetter::class)
            subclass(TextWord::class)
            subclass(Text::class)
            subclass(Footnote::class)
        }

        // Only the three concept lessons have exercise classes registered here.
        polymorphic(BaseConceptExercise::class) {
            subclass(DragIntoGapExercise::class)
            subclass(InputConceptExercise::class)
            subclass(SelectConceptExercise::class)
        }
    }
}
