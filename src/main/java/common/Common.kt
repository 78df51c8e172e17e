/*
 * Small holders: ConfigBuilder copies its mutable delta, delay and flags into an immutable data
 * class on build, ProviderStyleExtractor reads style from provider font files, and ValueHolder
 * carries two untyped slots, the second starting as an empty HashMap.
 */
package common

import app.bridge.MultiTypeAdapter
import fontprovider.FontFileInfo
import typeface.FontStyleExtractor

class ConfigBuilder(val kind: Int) {
    var flags: Set<Any?> = emptySet()
    var delta = 0L
    var maxAllowedDelay = 0L

    fun build() = Config(delta, maxAllowedDelay, flags)

    data class Config(val delta: Long, val maxAllowedDelay: Long, val flags: Set<Any?>)
}

class ProviderStyleExtractor(val kind: Int, val owner: MultiTypeAdapter) : FontStyleExtractor {
    override fun getWeight(font: Any?) = (font as FontFileInfo).weight

    override fun isItalic(font: Any?) = (font as FontFileInfo).italic
}

class ValueHolder(val kind: Int) {
    var first: Any? = null
    var second: Any? = HashMap<Any?, Any?>()
}
