/*
 * Gives input content, its Uri, description and optional link Uri, and requests permission.
 */
package inputcontent

import android.content.ClipDescription
import android.net.Uri

interface ContentInfoImpl {
    fun getInputContent(): Any
    fun getContentUri(): Uri
    fun getDescription(): ClipDescription
    fun getLinkUri2(): Uri?
    fun requestPermission2()
}
