/*
 * Tests MultiTypeAdapter(1) as a typeface loader. It checks that the loader chooses the font entry
 * or file closest to a style, caches the Typeface under its resource key and keeps the family in
 * its target map. It also checks that empty or unreadable input gives null and that no temporary
 * files are left in the cache directory.
 */
package app.bridge

import android.net.Uri
import fontprovider.FontFileInfo
import fontres.FontFamilyEntry
import fontres.FontFileEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import typeface.TypefaceLoader

@RunWith(RobolectricTestRunner::class)
class TypefacesTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val context by lazy { RuntimeEnvironment.getApplication() }
    private val adapter = MultiTypeAdapter(1)
    private val regular = FontFileEntry("regular", android.R.drawable.ic_delete, 400, false)
    private val bold = FontFileEntry("bold", android.R.drawable.ic_input_add, 700, false)
    private val boldItalic = FontFileEntry("bold-italic", android.R.drawable.ic_menu_add, 700, true)

    /**
     * Cache directory names; expected empty after every load, so temporary font copies must be
     * deleted.
     */
    private fun tempFiles() = context.cacheDir.list()!!.toList()

    @Test
    fun createFromFontInfoCachesClosestEntry() {
        val family = FontFamilyEntry(arrayOf(regular, bold, boldItalic))
        // Style 3 (bold italic) must pick the 700 italic entry and style 0 the 400 upright one;
        // each lands in the cache under its resource uid.
        for ((style, entry) in listOf(3 to boldItalic, 0 to regular)) {
            val typeface = adapter.createFromFontInfo(context, family, context.resources, style)
            val key = TypefaceLoader.createResourceUid(context.resources, entry.resourceId, entry.fileName, 0, style)
            assertSame(typeface!!, TypefaceLoader.cache.get(key))
        }
        assertSame(family, (adapter.target as Map<*, *>).values.first())
        assertNull(adapter.createFromFontInfo(context, FontFamilyEntry(arrayOf()), context.resources, 0))
        assertEquals(emptyList<String>(), tempFiles())
    }

    @Test
    fun createFromFontFilesReadsBestFont() {
        // This file is never created, so reading it fails.
        val missing = FontFileInfo(Uri.fromFile(folder.root.resolve("missing.ttf")), 400, false)
        val boldFile = folder.newFile("bold.ttf").apply {
            writeBytes(context.resources.openRawResource(android.R.drawable.ic_delete).readBytes())
        }
        val fonts = arrayOf(missing, FontFileInfo(Uri.fromFile(boldFile), 700, false))
        // Style 1 picks the existing 700 file; style 0 picks the missing 400 file and gets null,
        // with no fallback.
        assertNotNull(adapter.createFromFontFiles(context, fonts, 1))
        assertNull(adapter.createFromFontFiles(context, fonts, 0))
        assertNull(adapter.createFromFontFiles(context, arrayOf(), 0))
        assertEquals(emptyList<String>(), tempFiles())
    }

    @Test
    fun selectClosestFontWeighsBoldAndItalic() {
        val extractor = ResourceStyleExtractor(5, adapter)
        val plain = FontFileEntry("plain", 0, 400, false)
        val italic = FontFileEntry("italic", 0, 400, true)
        val heavy = FontFileEntry("heavy", 0, 900, false)
        val fonts = arrayOf(plain, italic, bold, regular, heavy)
        // plain and regular tie at 400 upright, and the earlier one, plain, wins. No entry is bold
        // italic, so at style 3 the 700 upright bold beats the 400 italic: here a 300 weight gap
        // costs more than an italic mismatch.
        assertSame(plain, MultiTypeAdapter.selectClosestFont(fonts, 0, extractor))
        assertSame(italic, MultiTypeAdapter.selectClosestFont(fonts, 2, extractor))
        assertSame(bold, MultiTypeAdapter.selectClosestFont(fonts, 1, extractor))
        assertSame(bold, MultiTypeAdapter.selectClosestFont(fonts, 3, extractor))
    }
}
