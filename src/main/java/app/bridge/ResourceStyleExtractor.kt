/*
 * Reads weight and italic from FontFileEntry fonts; a font of another type fails the cast with
 * ClassCastException.
 */
package app.bridge

import fontres.FontFileEntry
import typeface.FontStyleExtractor

class ResourceStyleExtractor(val kind: Int, val owner: MultiTypeAdapter) : FontStyleExtractor {
    override fun getWeight(font: Any?) = (font as FontFileEntry).weight

    override fun isItalic(font: Any?) = (font as FontFileEntry).italic
}
