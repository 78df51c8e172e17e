/*
 * Copies font data into files: getTempFile makes a uniquely named file in the cache folder, and
 * the copy methods fill a given file from a stream or a raw resource. Every failure is logged
 * under the FontFiles tag and reported as null or false rather than thrown.
 */
package fileutil

import android.content.Context
import android.content.res.Resources
import android.util.Log
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object FontFiles {
    private const val TAG = "FontFiles"

    /** A new file in the cache folder, or null when none can be made. */
    fun getTempFile(context: Context): File? {
        val cacheDir = context.cacheDir ?: return null
        return try {
            File.createTempFile(".font", null, cacheDir)
        } catch (e: IOException) {
            Log.e(TAG, "Could not create a temp file", e)
            null
        }
    }

    fun copyStreamToFile(file: File, stream: InputStream?): Boolean {
        if (stream == null) return false
        return try {
            // use closes the output stream even when copying throws; the input stream is left for
            // the caller to close.
            FileOutputStream(file).use { stream.copyTo(it) }
            true
        } catch (e: IOException) {
            Log.e(TAG, "Error copying font to $file", e)
            false
        }
    }

    fun copyResourceToFile(file: File, resources: Resources, id: Int): Boolean {
        val stream = try {
            resources.openRawResource(id)
        } catch (e: Resources.NotFoundException) {
            Log.e(TAG, "No resource $id", e)
            return false
        }
        try {
            return copyStreamToFile(file, stream)
        } finally {
            closeQuietly(stream)
        }
    }

    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: IOException) {
        }
    }
}
