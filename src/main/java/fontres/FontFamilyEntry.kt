/*
 * Font resource families and their files, with weight and italic.
 */
package fontres

class FontFamilyEntry(val entries: Array<FontFileEntry>)

class FontFileEntry(val fileName: String, val resourceId: Int, val weight: Int, val italic: Boolean)
