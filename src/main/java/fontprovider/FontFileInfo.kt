/*
 * A font file by content Uri, with its weight and italic flag.
 */
package fontprovider

import android.net.Uri

class FontFileInfo(val uri: Uri, val weight: Int, val italic: Boolean)
