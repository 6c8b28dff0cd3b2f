/*
 * Static helpers for a texture-editing screen: they save and load editor files under one internal
 * project directory, build a patched game asset bundle from a saved 511 × 511 texture, and also
 * provide color math, SVG-style path parsing and attribute lookups with API-level fallbacks. Image
 * and state saves go through getProjectDir and then write a .tmp file, sync it, delete the old
 * target and rename the .tmp into place. buildGlueSkin is the main pipeline: it copies a source
 * bundle into a fresh work directory, stores the texture through saveProjectTexture, asks
 * TextureEngine to patch it, verifies the result, and deletes the work directory if any step
 * fails. The class itself is an abstract DragCallback whose optional callbacks default to no-ops
 * or zero ranges.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.EdgeEffect
import android.widget.TextView
import androidx.core.util.Pools
import com.google.android.material.appbar.MaterialToolbar
import java.io.File
import java.io.FileOutputStream
import java.io.Serializable
import java.nio.charset.StandardCharsets
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

/**
 * Subclasses must supply the clamping, position, state, release, fling and capture logic; the
 * remaining DragCallback members already have do-nothing or zero-returning bodies here.
 */
abstract class GlueEditorUtils : DragCallback {

    companion object {
        /**
         * Row-major 3 × 3 matrix; each inner array is one row.
         */
        @JvmField
        val cat16Forward = arrayOf(
            floatArrayOf(0.401288f, 0.650173f, -0.051461f),
            floatArrayOf(-0.250268f, 1.204414f, 0.045854f),
            floatArrayOf(-0.002079f, 0.048952f, 0.953127f),
        )

        @JvmField
        val cat16Inverse = arrayOf(
            floatArrayOf(1.8620678f, -1.0112547f, 0.14918678f),
            floatArrayOf(0.38752654f, 0.62144744f, -0.00897398f),
            floatArrayOf(-0.0158415f, -0.03412294f, 1.0499644f),
        )

        /**
         * Reference white X, Y, Z with Y scaled to 100; argbFromLstar multiplies its normalized
         * components by these three values.
         */
        @JvmField
        val whitePointD65 = floatArrayOf(95.047f, 100.0f, 108.883f)

        /**
         * Each row gives X, Y or Z as a weighted sum of linear R, G, B; the middle row is the
         * standard luminance weighting, so feeding it values from linearized yields Y on the
         * 0..100 scale.
         */
        @JvmField
        val srgbToXyz = arrayOf(
            floatArrayOf(0.41233894f, 0.35762063f, 0.18051042f),
            floatArrayOf(0.2126f, 0.7152f, 0.0722f),
            floatArrayOf(0.01932141f, 0.11916382f, 0.9503448f),
        )

        /**
         * loadInputLayer accepts only these names, so the file it opens is always one of
         * input_front.png, input_inner.png, input_edge.png or input_background.png.
         */
        @JvmField
        val layerNames = arrayOf("front", "inner", "edge", "background")

        /**
         * Each tag is four bytes ending in a zero byte.
         */
        @JvmField
        val versionTag015 = byteArrayOf(48, 49, 53, 0)

        @JvmField
        val versionTag010 = byteArrayOf(48, 49, 48, 0)

        @JvmField
        val versionTag009 = byteArrayOf(48, 48, 57, 0)

        @JvmField
        val versionTag005 = byteArrayOf(48, 48, 53, 0)

        @JvmField
        val versionTag001 = byteArrayOf(48, 48, 49, 0)

        @JvmField
        val metadataTag001 = byteArrayOf(48, 48, 49, 0)

        @JvmField
        val metadataTag002 = byteArrayOf(48, 48, 50, 0)

        /**
         * Holds at most two released objects; releasing more while it is full does not store them.
         */
        @JvmField
        val sharedPool = Pools.SimplePool<Any>(2)

        @JvmStatic
        fun isLayoutRtl(view: View): Boolean {
            // Compares the resolved layout direction, so RTL inherited from the parent or locale
            // also counts.
            return view.layoutDirection == View.LAYOUT_DIRECTION_RTL
        }

        /** Converts an sRGB channel (0..255) to linear light scaled to 0..100. */
        @JvmStatic
        fun linearized(component: Int): Float {
            // Example: 255 gives 1.0, and 1.0^2.4 = 1, so the result is 100; 10 gives 0.0392,
            // which is under the 0.04045 cutoff, so 0.0392 / 12.92 ≈ 0.00304 and the result is
            // 0.304.
            val normalized = component / 255.0f
            return (if (normalized <= 0.04045f) {
                normalized / 12.92f
            } else {
                Math.pow(((normalized + 0.055f) / 1.055f).toDouble(), 2.4f.toDouble()).toFloat()
            }) * 100.0f
        }

        @JvmStatic
        fun loadInputLayer(context: Context, layer: String?): Bitmap? {
            // An unknown or null layer matches no entry and returns null without touching the
            // disk.
            for (i in layerNames.indices) {
                if (layerNames[i] == layer) {
                    // Any failure, including a project directory that cannot be created or a
                    // decode error, becomes null; decodeBounded also rejects images wider or
                    // taller than 4096 px.
                    return try {
                        decodeBounded(File(getProjectDir(context), "input_" + layer + ".png"), 4096)
                    } catch (error: Throwable) {
                        null
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun obtainAttributes(
            resources: Resources,
            theme: Resources.Theme?,
            set: AttributeSet?,
            attrs: IntArray,
        ): TypedArray {
            // Without a theme, theme references in the set cannot be resolved, so a plain resource
            // lookup is used; with a theme, neither a default style attribute nor a default style
            // resource is applied (both 0).
            if (theme == null) {
                return resources.obtainAttributes(set, attrs)
            }
            return theme.obtainStyledAttributes(set, attrs, 0, 0)
        }

        @JvmStatic
        fun onPullDistance(effect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
            // From API 31 the effect reports how much of the pull it consumed; earlier versions
            // only get onPull, and the whole delta is reported as consumed.
            if (Build.VERSION.SDK_INT >= 31) {
                return EdgeEffectApi31.onPullDistance(effect, deltaDistance, displacement)
            }
            EdgeEffectApi21.onPull(effect, deltaDistance, displacement)
            return deltaDistance
        }

        @JvmStatic
        fun parseTintMode(value: Int, defaultMode: PorterDuff.Mode?): PorterDuff.Mode? {
            // Maps the integer tint-mode attribute to a PorterDuff mode: 5 gives SRC_IN, while an
            // unlisted value such as 7 returns defaultMode, which may itself be null.
            return when (value) {
                3 -> PorterDuff.Mode.SRC_OVER
                5 -> PorterDuff.Mode.SRC_IN
                9 -> PorterDuff.Mode.SRC_ATOP
                14 -> PorterDuff.Mode.MULTIPLY
                15 -> PorterDuff.Mode.SCREEN
                16 -> PorterDuff.Mode.ADD
                else -> defaultMode
            }
        }

        @JvmStatic
        @Throws(Exception::class)
        fun getProjectDir(context: Context): File {
            // Shared root for every saved file, under the app's internal files directory and
            // created on first use. It throws when the directory is missing and cannot be created,
            // so callers never receive a path to a nonexistent directory.
            val dir = File(context.filesDir, "glue_project")
            if (!dir.exists() && !dir.mkdirs()) {
                throw Exception("Kh\u00f4ng t\u1ea1o \u0111\u01b0\u1ee3c d\u1ef1 \u00e1n offline")
            }
            return dir
        }

        @JvmStatic
        @Throws(Exception::class)
        fun saveProjectTexture(activity: Activity, bitmap: Bitmap?, isMax: Boolean): File {
            // Null or recycled bitmaps are rejected before any file is written.
            if (bitmap == null || bitmap.isRecycled) {
                throw Exception("Texture r\u1ed7ng")
            }
            // Only an exact 511 × 511 bitmap is accepted; the same size is then recorded in
            // project.json.
            if (bitmap.width != 511 || bitmap.height != 511) {
                throw Exception("Texture ph\u1ea3i l\u00e0 511 \u00d7 511")
            }
            val projectDir = getProjectDir(activity)
            val textureFile = File(projectDir, "texture.png")
            // The PNG is replaced before the metadata is written, so project.json is refreshed
            // only after the texture swap succeeded. The returned texture file is what
            // buildGlueSkin passes to the patcher.
            writePngAtomically(bitmap, textureFile)
            val project = JSONObject()
            project.put("version", 4)
            project.put("profile", "flat_three_panel_v1")
            project.put("variant", if (isMax) "ffmax" else "ff")
            project.put("width", 511)
            project.put("height", 511)
            project.put("savedAt", System.currentTimeMillis())
            // Unlike the images, project.json is overwritten in place (append false) instead of
            // going through the .tmp swap.
            FileOutputStream(File(projectDir, "project.json"), false).use { stream ->
                stream.write(project.toString().toByteArray(StandardCharsets.UTF_8))
                stream.flush()
            }
            return textureFile
        }

        @JvmStatic
        @Throws(Exception::class)
        fun saveEditorLayer(context: Context, layerId: Long, bitmap: Bitmap) {
            // The id must be positive and becomes part of the name editor_<id>.png, so each layer
            // id has a single file that later saves overwrite.
            if (layerId <= 0L || bitmap.isRecycled) {
                throw Exception("Layer \u1ea3nh kh\u00f4ng h\u1ee3p l\u1ec7")
            }
            writePngAtomically(bitmap, File(getProjectDir(context), "editor_" + layerId + ".png"))
        }

        @JvmStatic
        @Throws(Exception::class)
        fun saveEditorState(context: Context, state: String) {
            // The limit counts UTF-16 chars, not encoded bytes; an empty string is rejected, so
            // the stored state is never blank.
            if (state.isEmpty() || state.length > 65536) {
                throw Exception("D\u1eef li\u1ec7u edit bom keo kh\u00f4ng h\u1ee3p l\u1ec7")
            }
            val stateFile = File(getProjectDir(context), "editor_state.json")
            val tmpFile = File(stateFile.parentFile, stateFile.name + ".tmp")
            // Same write, sync and swap order as writePngAtomically: the full text is on disk in
            // the .tmp file before the old state file is touched.
            FileOutputStream(tmpFile, false).use { stream ->
                stream.write(state.toByteArray(StandardCharsets.UTF_8))
                stream.flush()
                stream.fd.sync()
            }
            // The old file is deleted before the rename; if that delete fails, the previous state
            // stays in place and the .tmp copy remains beside it.
            if (stateFile.exists() && !stateFile.delete()) {
                throw Exception("Kh\u00f4ng c\u1eadp nh\u1eadt \u0111\u01b0\u1ee3c thao t\u00e1c edit")
            }
            if (!tmpFile.renameTo(stateFile)) {
                throw Exception("Kh\u00f4ng l\u01b0u \u0111\u01b0\u1ee3c thao t\u00e1c edit")
            }
        }

        /** Writes the bitmap to a temporary file first, then swaps it into place. */
        @JvmStatic
        @Throws(Exception::class)
        fun writePngAtomically(bitmap: Bitmap, file: File) {
            // The .tmp file sits in the same directory as the target, so renameTo moves it within
            // one file system.
            val tmpFile = File(file.parentFile, file.name + ".tmp")
            FileOutputStream(tmpFile, false).use { stream ->
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                    throw Exception("Kh\u00f4ng l\u01b0u \u0111\u01b0\u1ee3c \u1ea3nh")
                }
                stream.flush()
                // fd.sync forces the bytes to storage, so the rename never exposes a file whose
                // content is still only buffered.
                stream.fd.sync()
            }
            if (file.exists() && !file.delete()) {
                throw Exception("Kh\u00f4ng c\u1eadp nh\u1eadt \u0111\u01b0\u1ee3c \u1ea3nh")
            }
            if (!tmpFile.renameTo(file)) {
                throw Exception("Kh\u00f4ng ch\u1ed1t \u0111\u01b0\u1ee3c \u1ea3nh")
            }
        }

        /** Relative luminance Y for L* = 50. */
        @JvmStatic
        fun midGrayY(): Float {
            // Worked value: (50 + 16) / 116 ≈ 0.5690, cubed ≈ 0.1842, times 100 ≈ 18.42.
            return Math.pow((50.0f + 16.0) / 116.0, 3.0).toFloat() * 100.0f
        }

        @JvmStatic
        @Throws(Exception::class)
        fun buildGlueSkin(
            activity: Activity,
            bitmap: Bitmap?,
            isMax: Boolean,
            template: GlueTemplate?,
        ): SkinBuildResult {
            // A null template, or one that does not support the requested variant, skips all work
            // and reaches the final throw.
            if (template != null) {
                val targetTexture = template.targetTexture
                val bundleCode = template.bundleCode
                if (if (isMax) template.supportsFfMax else template.supportsFf) {
                    // The external cache is preferred and the glue_work external files directory
                    // is the fallback; if neither is available the build aborts.
                    var workDir = activity.externalCacheDir
                    if (workDir == null) {
                        workDir = activity.getExternalFilesDir("glue_work")
                    }
                    if (workDir == null) {
                        throw Exception("B\u1ed9 nh\u1edb ngo\u00e0i kh\u00f4ng s\u1eb5n s\u00e0ng")
                    }
                    val buildDir = File(workDir, "skinff_glue_build")
                    // The old build directory is wiped first because mkdirs returns false for a
                    // directory that already exists, which would fail the check below.
                    FileHelper.deleteRecursively(buildDir)
                    if (!buildDir.mkdirs()) {
                        throw Exception("Kh\u00f4ng t\u1ea1o \u0111\u01b0\u1ee3c v\u00f9ng l\u00e0m vi\u1ec7c")
                    }
                    SystemClock.elapsedRealtime()
                    // All work after the directory is created runs inside this try, so any failure
                    // deletes the partial build before the exception is rethrown.
                    try {
                        val sourceBundle = File(buildDir, "source.bundle")
                        val publicSource = if (isMax) template.ffMaxPublicSource else template.ffPublicSource
                        var verified = false
                        val usesPublicSource = publicSource != null
                        // The bundle is fetched when the template names a public source for this
                        // variant; otherwise it is copied from local storage through the API 30+
                        // scoped path or the legacy path. Each route returns the bundle's file
                        // name, which is reused for the output path.
                        val bundleName = if (usesPublicSource) {
                            PublicBundleFetcher.fetch(activity, template, isMax, sourceBundle)
                        } else if (Build.VERSION.SDK_INT >= 30) {
                            ScopedStorage.copyBundle(activity, isMax, bundleCode, sourceBundle)
                        } else {
                            LegacyStorage.copyBundle(activity, isMax, bundleCode, sourceBundle)
                        }
                        SystemClock.elapsedRealtime()
                        val candidates = CompatHelpers.bundleCandidates(bundleName)
                        // Prefer the bundle straight from the installed game when it is readable.
                        if (!usesPublicSource && CompatHelpers.hasReadableInstall(activity, isMax, candidates)) {
                            // The installed copy replaces what was already copied into
                            // source.bundle, but only when it is a non-empty regular file;
                            // otherwise the earlier copy stays.
                            val installedBundle = File(
                                CompatHelpers.resolveGameRoot(activity, isMax, candidates),
                                "files/contentcache/Optional/android/gameassetbundles/" + bundleName,
                            )
                            if (installedBundle.isFile && installedBundle.length() > 0L) {
                                if (sourceBundle.exists() && !sourceBundle.delete()) {
                                    throw Exception("Kh\u00f4ng l\u00e0m m\u1edbi \u0111\u01b0\u1ee3c bundle t\u1eeb b\u1ea3n g\u1ed1c")
                                }
                                ScopedStorage.copyFile(installedBundle, sourceBundle)
                            }
                        }
                        // The texture is validated and saved only after a source bundle exists, so
                        // a bad bitmap still fails inside the try and the build directory is
                        // cleaned up.
                        val textureFile = saveProjectTexture(activity, bitmap, isMax)
                        SystemClock.elapsedRealtime()
                        // One of two fixed package names chosen by isMax; the mod directory
                        // repeats the installed app's layout under it, so the output bundle sits
                        // at the same relative path.
                        val packageName = if (isMax) "com.dts.freefiremax" else "com.dts.freefireth"
                        val modDirectory = File(buildDir, packageName)
                        val outputBundle = File(
                            modDirectory,
                            "files/contentcache/Optional/android/gameassetbundles/" + bundleName,
                        )
                        val parentFile = outputBundle.parentFile
                        // Fails when the nested directories neither exist nor can be created.
                        if (parentFile == null || !parentFile.exists() && !parentFile.mkdirs()) {
                            throw Exception("Kh\u00f4ng t\u1ea1o \u0111\u01b0\u1ee3c g\u00f3i c\u00e0i")
                        }
                        val result = TextureEngine.patchBundle(activity, sourceBundle, textureFile, outputBundle, targetTexture)
                        val outputLength = result.outputLength
                        SystemClock.elapsedRealtime()
                        // The file on disk must have exactly the length the engine reports, which
                        // catches a missing or truncated output.
                        if (!outputBundle.isFile || outputBundle.length() != outputLength) {
                            throw Exception("G\u00f3i c\u00e0i ch\u01b0a ho\u00e0n ch\u1ec9nh")
                        }
                        // The patched bundle must keep the source size and replace exactly one texture.
                        val sourceLength = sourceBundle.length()
                        // All of these must hold: the template's targetTexture equals the engine's
                        // sourceDigest, the output and source lengths are equal, and exactly one
                        // texture was replaced.
                        if (targetTexture != null && sourceLength > 0L && targetTexture == result.sourceDigest &&
                            outputLength == sourceLength && result.replacedCount == 1
                        ) {
                            val blockCount = result.blockCount
                            // Every other block must be untouched: with blockCount 40 and one
                            // replacement, untouchedCount must be 39, so 38 fails, and a
                            // blockCount of 0 never verifies.
                            if (blockCount >= 1 && result.untouchedCount == blockCount - 1) {
                                verified = true
                            }
                        }
                        if (!verified) {
                            throw Exception("Engine \u0111\u00e3 s\u1eeda sai texture bom keo")
                        }
                        SystemClock.elapsedRealtime()
                        // On success the build directory is kept and returned together with the
                        // mod directory inside it, the bundle name and whether the public source
                        // was used.
                        return SkinBuildResult(buildDir, modDirectory, bundleName, usesPublicSource)
                    } catch (error: Exception) {
                        // The partial build is removed and the original exception is rethrown
                        // unchanged.
                        FileHelper.deleteRecursively(buildDir)
                        throw error
                    }
                }
            }
            throw Exception("M\u1eabu bom keo kh\u00f4ng h\u1ed7 tr\u1ee3 phi\u00ean b\u1ea3n game n\u00e0y")
        }

        @JvmStatic
        fun toHex(bytes: ByteArray): String {
            // Capacity is two hex digits per byte.
            val builder = StringBuilder(bytes.size * 2)
            for (i in bytes.indices) {
                // %02x on a Byte prints its unsigned value, so 15 gives 0f and -1 gives ff; the
                // array [15, -1] yields 0fff.
                builder.append(String.format("%02x", bytes[i]))
            }
            return builder.toString()
        }

        @JvmStatic
        fun canMorph(from: Array<PathSegment>?, to: Array<PathSegment>?): Boolean {
            // Two non-null arrays can morph only if they have the same length and each position
            // has the same command type and parameter count. If either array is null the result is
            // false, and two empty arrays give true.
            if (from != null && to != null) {
                if (from.size != to.size) {
                    return false
                }
                for (i in from.indices) {
                    val first = from[i]
                    val second = to[i]
                    if (first.type != second.type || first.params.size != second.params.size) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        @JvmStatic
        fun toLongArray(serializable: Serializable?): LongArray? {
            // An IntArray is widened into a new LongArray, and a LongArray is returned as the same
            // instance. Any other type, or null, yields null.
            if (serializable is IntArray) {
                val longs = LongArray(serializable.size)
                for (i in serializable.indices) {
                    longs[i] = serializable[i].toLong()
                }
                return longs
            }
            if (serializable is LongArray) {
                return serializable
            }
            return null
        }

        @JvmStatic
        fun copyOfFloats(values: FloatArray, newLength: Int): FloatArray {
            // newLength may be shorter or longer than the input: [1, 2, 3] with 2 gives [1, 2],
            // and with 5 gives [1, 2, 3, 0, 0].
            if (newLength < 0) {
                throw IllegalArgumentException()
            }
            val length = values.size
            if (length < 0) {
                throw ArrayIndexOutOfBoundsException()
            }
            val copyLength = Math.min(newLength, length)
            val result = FloatArray(newLength)
            System.arraycopy(values, 0, result, 0, copyLength)
            return result
        }

        @JvmStatic
        fun createStateHandle(restoredState: Bundle?, defaultState: Bundle?): StateHandle {
            // With nothing restored, the defaults bundle is copied key by key into a new map; when
            // there are no defaults either, an empty handle is returned.
            if (restoredState == null) {
                if (defaultState == null) {
                    return StateHandle()
                }
                val state = HashMap<String, Any?>()
                for (key in defaultState.keySet()) {
                    state[key] = defaultState.get(key)
                }
                return StateHandle(state)
            }
            // A restored bundle stores keys and values as two parallel lists paired by index, so
            // both must be present and the same size.
            val keys = restoredState.getParcelableArrayList<Parcelable>("keys")
            val values = restoredState.getParcelableArrayList<Parcelable>("values")
            if (keys == null || values == null || keys.size != values.size) {
                throw IllegalStateException("Invalid bundle passed as restored state")
            }
            // LinkedHashMap keeps the saved order; if a key appears twice in the list, its last
            // value wins.
            val state = LinkedHashMap<String, Any?>()
            val size = keys.size
            for (index in 0 until size) {
                val key: Any? = keys[index]
                state[key as String] = values[index]
            }
            return StateHandle(state)
        }

        /** Splits SVG-style path data into command segments with their numeric parameters. */
        @JvmStatic
        fun parsePath(pathData: String): Array<PathSegment> {
            // start marks the current command letter, and end scans forward to the next one.
            val segments = ArrayList<PathSegment>()
            var start = 0
            // end starts at 1, so the first character always opens the first segment, even when it
            // is a letter.
            var end = 1
            while (end < pathData.length) {
                while (end < pathData.length) {
                    val c = pathData[end]
                    // Each product is ≤ 0 exactly when c lies within A..Z or within a..z; e and E
                    // are excluded because they appear inside exponents such as 1e-5.
                    if (((c - 'Z') * (c - 'A') <= 0 || (c - 'z') * (c - 'a') <= 0) && c != 'e' && c != 'E') {
                        break
                    }
                    end++
                }

                // Example "M10,20L30-5z": the first pass yields "M10,20" with 10 and 20, the
                // second yields "L30-5", and the trailing z is left for the check after the loop.
                val segment = pathData.substring(start, end).trim { it <= ' ' }
                if (segment.isNotEmpty()) {
                    val params = if (segment[0] != 'z' && segment[0] != 'Z') {
                        try {
                            // Each number takes at least one character, so segment.length is an
                            // upper bound on how many can be found.
                            val values = FloatArray(segment.length)
                            var count = 0
                            // Scanning starts at 1, just after the command letter.
                            var numberStart = 1
                            while (numberStart < segment.length) {
                                var exponentSeen = false
                                var dotSeen = false
                                var numberEnded = false
                                var nextStartsHere = false
                                var index = numberStart
                                while (index < segment.length) {
                                    val char = segment[index]
                                    if (char != ' ') {
                                        if (char != 'E' && char != 'e') {
                                            when (char) {
                                                ',' -> {
                                                    exponentSeen = false
                                                    numberEnded = true
                                                }
                                                '-' -> {
                                                    // A minus sign starts a new number unless it follows an exponent.
                                                    if (index != numberStart && !exponentSeen) {
                                                        numberEnded = true
                                                        nextStartsHere = true
                                                    }
                                                    exponentSeen = false
                                                }
                                                '.' -> {
                                                    if (!dotSeen) {
                                                        dotSeen = true
                                                    } else {
                                                        // A second dot ends the number and opens the next
                                                        // one, so "0.5.5" gives 0.5 and .5.
                                                        numberEnded = true
                                                        nextStartsHere = true
                                                    }
                                                    exponentSeen = false
                                                }
                                                else -> exponentSeen = false
                                            }
                                        } else {
                                            exponentSeen = true
                                        }
                                    } else {
                                        // A space ends the current number and is skipped, because
                                        // numberStart moves to index + 1.
                                        exponentSeen = false
                                        numberEnded = true
                                    }
                                    if (numberEnded) {
                                        break
                                    }
                                    index++
                                }

                                // Empty spans, such as between a comma and a following space, add
                                // nothing.
                                if (numberStart < index) {
                                    values[count] = segment.substring(numberStart, index).toFloat()
                                    count++
                                }
                                // When the delimiter is a minus sign or a second dot it belongs to
                                // the next number, so the scan restarts on it, while a comma or
                                // space is skipped. For "L30-5" this gives 30, then -5.
                                numberStart = if (nextStartsHere) index else index + 1
                            }
                            // Trims the buffer to the numbers actually found.
                            copyOfFloats(values, count)
                        } catch (error: NumberFormatException) {
                            // A malformed number is rethrown together with the text of the segment
                            // that failed.
                            throw RuntimeException("error in parsing \"$segment\"", error)
                        }
                    } else {
                        // Close-path commands carry no parameters, so their text is not scanned.
                        FloatArray(0)
                    }

                    segments.add(PathSegment(segment[0], params))
                }

                start = end
                end++
            }

            // A lone command letter at the very end, like the z in the earlier example, never
            // enters the loop body, so it is added here with no parameters.
            if (end - start == 1 && start < pathData.length) {
                segments.add(PathSegment(pathData[start], FloatArray(0)))
            }

            return segments.toTypedArray()
        }

        /** Decodes an image no larger than [maxSize], downsampled to at most 1024 px per side. */
        @JvmStatic
        fun decodeBounded(file: File, maxSize: Int): Bitmap? {
            // The first pass reads only the dimensions; a missing file, an undecodable one (width
            // 0 or less) or a side above maxSize returns null.
            if (file.isFile) {
                val bounds = BitmapFactory.Options()
                bounds.inJustDecodeBounds = true
                BitmapFactory.decodeFile(file.absolutePath, bounds)
                val width = bounds.outWidth
                if (width > 0) {
                    val height = bounds.outHeight
                    if (height > 0 && width <= maxSize && height <= maxSize) {
                        val largest = Math.max(width, height)
                        var sampleSize = 1
                        // sampleSize doubles until the ceiling of largest / sampleSize is at most
                        // 1024: for 3000 × 2000, 1 gives 3000, 2 gives 1500 and 4 gives 750, so 4
                        // is used.
                        while ((largest + sampleSize - 1) / sampleSize > 1024) {
                            sampleSize *= 2
                        }
                        val options = BitmapFactory.Options()
                        options.inSampleSize = sampleSize
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888
                        val decoded = BitmapFactory.decodeFile(file.absolutePath, options)
                        // The decoded size is checked again; a result that is empty or still above
                        // 1024 on a side is recycled, and null is returned.
                        if (decoded != null && decoded.width > 0 && decoded.height > 0 &&
                            decoded.width <= 1024 && decoded.height <= 1024
                        ) {
                            return decoded
                        }
                        decoded?.recycle()
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun deepCopyPath(source: Array<PathSegment>): Array<PathSegment> {
            // Each segment is rebuilt through its copy constructor, so the copy holds new segment
            // objects rather than the source's.
            return Array(source.size) { index -> PathSegment(source[index]) }
        }

        @JvmStatic
        fun getTintColorStateList(context: Context, attributes: TintedAttributes, index: Int): ColorStateList? {
            // Same lookup order as getColorStateList below, but the fallback goes through the
            // TintedAttributes wrapper.
            val array = attributes.array as TypedArray
            if (array.hasValue(index)) {
                val resourceId = array.getResourceId(index, 0)
                if (resourceId != 0) {
                    val list = CompatHelpers.getColorStateList(context, resourceId)
                    if (list != null) {
                        return list
                    }
                }
            }
            return attributes.getColorStateList(index)
        }

        @JvmStatic
        fun getColorStateList(context: Context, array: TypedArray, index: Int): ColorStateList? {
            // A resource reference is resolved through CompatHelpers first; when there is none or
            // it resolves to null, the TypedArray's own value is used, which covers inline colors.
            if (array.hasValue(index)) {
                val resourceId = array.getResourceId(index, 0)
                if (resourceId != 0) {
                    val list = CompatHelpers.getColorStateList(context, resourceId)
                    if (list != null) {
                        return list
                    }
                }
            }
            return array.getColorStateList(index)
        }

        @JvmStatic
        fun getDistance(effect: EdgeEffect): Float {
            // Before API 31 no pull distance is tracked, so 0 is reported.
            if (Build.VERSION.SDK_INT >= 31) {
                return EdgeEffectApi31.getDistance(effect)
            }
            return 0.0f
        }

        @JvmStatic
        fun getDrawable(context: Context, resId: Int): Drawable? {
            return DrawableManager.get().getDrawable(context, resId)
        }

        @JvmStatic
        fun getDrawableAttr(context: Context, array: TypedArray, index: Int): Drawable? {
            // Same fallback order as getColorStateList: the resource id through getDrawable first,
            // then the TypedArray's own drawable.
            if (array.hasValue(index)) {
                val resourceId = array.getResourceId(index, 0)
                if (resourceId != 0) {
                    val drawable = getDrawable(context, resourceId)
                    if (drawable != null) {
                        return drawable
                    }
                }
            }
            return array.getDrawable(index)
        }

        /** Returns the boxed wrapper class for primitive types. */
        @JvmStatic
        fun javaObjectType(handle: KClass<*>): Class<*> {
            // Example: Int::class yields java.lang.Integer rather than int; a non-primitive class
            // such as String is returned unchanged.
            val type = (handle as ClassBasedDeclarationContainer).jClass
            if (type.isPrimitive) {
                when (type.name) {
                    "double" -> return Double::class.javaObjectType
                    "int" -> return Int::class.javaObjectType
                    "byte" -> return Byte::class.javaObjectType
                    "char" -> return Char::class.javaObjectType
                    "long" -> return Long::class.javaObjectType
                    "void" -> return Void::class.java
                    "boolean" -> return Boolean::class.javaObjectType
                    "float" -> return Float::class.javaObjectType
                    "short" -> return Short::class.javaObjectType
                    else -> {}
                }
            }
            return type
        }

        @JvmStatic
        fun getNamedComplexColor(
            array: TypedArray,
            parser: XmlPullParser,
            theme: Resources.Theme?,
            attrName: String,
            index: Int,
        ): ThemedColor {
            // Only attributes actually present on the XML element in the android namespace are
            // read; absent ones get the zero-color default at the end.
            if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", attrName) != null) {
                val value = TypedValue()
                array.getValue(index, value)
                val type = value.type
                // Plain color literals need no inflation.
                if (type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT) {
                    return ThemedColor(null, null, value.data)
                }
                val resources = array.resources
                val resourceId = array.getResourceId(index, 0)
                var color: ThemedColor? = null
                try {
                    // Inflation errors are swallowed, so a broken color resource falls through to
                    // the zero-color default instead of failing the caller.
                    color = ThemedColor.inflate(theme, resources, resourceId)
                } catch (error: Exception) {
                }
                if (color != null) {
                    return color
                }
            }
            return ThemedColor(null, null, 0)
        }

        @JvmStatic
        fun findTextViewsWithText(toolbar: MaterialToolbar, text: CharSequence?): ArrayList<TextView> {
            val matches = ArrayList<TextView>()
            // Only direct children are checked, not nested views, and TextUtils.equals compares
            // the character contents.
            for (index in 0 until toolbar.childCount) {
                val child = toolbar.getChildAt(index)
                if (child is TextView) {
                    if (TextUtils.equals(child.text, text)) {
                        matches.add(child)
                    }
                }
            }
            return matches
        }

        @JvmStatic
        fun hasAttribute(parser: XmlPullParser, attrName: String): Boolean {
            return parser.getAttributeValue("http://schemas.android.com/apk/res/android", attrName) != null
        }

        /** Converts an L* lightness value to an opaque gray ARGB color. */
        @JvmStatic
        fun argbFromLstar(lstar: Float): Int {
            // Values below 1 clamp to black and values above 99 to white, so the formulas below
            // only see 1..99.
            if (lstar < 1.0f) {
                return Color.BLACK
            }
            if (lstar > 99.0f) {
                return Color.WHITE
            }
            val fy = (lstar + 16.0f) / 116.0f
            // Example L* = 50: fy = 66 / 116 ≈ 0.569 and the cube ≈ 0.1842, so X, Y and Z ≈ 17.51,
            // 18.42 and 20.06 after scaling by the white point.
            val yComponent = if (lstar > 8.0f) fy * fy * fy else lstar / 903.2963f
            val cube = fy * fy * fy
            // fy * 116 - 16 equals lstar, so every branch gives X, Y and Z the same normalized
            // value, either the cube or lstar / 903.2963; scaling by the white point therefore
            // gives a gray.
            val aboveEpsilon = cube > 0.008856452f
            val xComponent = if (aboveEpsilon) cube else (fy * 116.0f - 16.0f) / 903.2963f
            val zComponent = if (!aboveEpsilon) (fy * 116.0f - 16.0f) / 903.2963f else cube
            val white = whitePointD65
            return ColorConversions.argbFromXyz(
                xComponent * white[0],
                yComponent * white[1],
                zComponent * white[2],
            )
        }

        @JvmStatic
        fun isOptionalBundleName(name: String?, code: String): Boolean {
            // code must be exactly three digits before it is spliced into the pattern. With code
            // "123", "optionalab_weapon_123.abc" and "optionalab_123.x" match, but
            // "optionalab_12.x" does not; the part after the dot must be 1 to 180 allowed
            // characters.
            return name != null && code.matches(Regex("[0-9]{3}")) &&
                name.matches(Regex("optionalab_(?:weapon_)?" + code + "\\.[A-Za-z0-9._~+=-]{1,180}"))
        }

        @JvmStatic
        fun isLargeFontScale(context: Context): Boolean {
            return context.resources.configuration.fontScale >= 1.3f
        }

        @JvmStatic
        @Throws(Exception::class)
        fun buildSkinPackage(activity: Activity, bitmap: Bitmap?, isMax: Boolean, profile: GlueProfile?): SkinBuildResult {
            // A null profile becomes a null template, which buildGlueSkin rejects with its
            // unsupported-template exception.
            return buildGlueSkin(activity, bitmap, isMax, if (profile == null) null else GlueTemplate(profile))
        }

        /** Copies vector path data node by node; null stays null. */
        @JvmStatic
        fun copyPathData(source: Array<PathNode>?): Array<PathNode>? {
            if (source == null) {
                return null
            }
            // Each node goes through PathNode's copy constructor.
            return Array(source.size) { index -> PathNode(source[index]) }
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun isSameShape(from: Array<PathNode>?, to: Array<PathNode>?): Boolean {
            // Delegates to canMorph, so it follows the same null, length, type and parameter-count
            // rules.
            return canMorph(from as Array<PathSegment>?, to as Array<PathSegment>?)
        }
    }

    abstract override fun clampViewPositionVertical(top: Int, child: View): Int

    abstract override fun clampViewPositionHorizontal(left: Int, child: View): Int

    /**
     * Vertical drag range is zero unless a subclass overrides it.
     */
    override fun getViewVerticalDragRange(): Int {
        return 0
    }

    abstract override fun onViewPositionChanged(changedView: View, left: Int, top: Int)

    abstract override fun onViewDragStateChanged(state: Int)

    /**
     * Edge, touch and capture notifications are ignored by default.
     */
    override fun onEdgeDragStarted(edgeFlags: Int, pointerId: Int) {
    }

    override fun getViewHorizontalDragRange(child: View): Int {
        return 0
    }

    override fun onEdgeTouched() {
    }

    override fun onViewCaptured(activePointerId: Int, capturedChild: View) {
    }

    abstract override fun onFling(view: ViewState, velocityX: Float, velocityY: Float)

    abstract override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float)

    abstract override fun tryCaptureView(pointerId: Int, child: View): Boolean
}
