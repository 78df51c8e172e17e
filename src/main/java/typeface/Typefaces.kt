/*
 * Shared typeface loading state: one adapter instance and a 16-entry LRU cache keyed by resource
 * uid, where package app, path a.ttf, cookie 1, id 7 and style 0 give app-a.ttf-1-7-0.
 */
package typeface

import android.content.res.Resources
import android.graphics.Typeface
import android.util.LruCache
import app.bridge.MultiTypeAdapter

interface FontStyleExtractor {
    fun getWeight(font: Any?): Int
    fun isItalic(font: Any?): Boolean
}

object TypefaceLoader {
    val impl = MultiTypeAdapter(1)
    val cache = LruCache<String, Typeface>(16)

    fun createResourceUid(resources: Resources, id: Int, path: String, cookie: Int, style: Int) =
        "${resources.getResourcePackageName(id)}-$path-$cookie-$id-$style"
}
