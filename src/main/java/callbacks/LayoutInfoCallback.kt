/*
 * Receives each window layout info value handed to a listener.
 */
package callbacks

interface LayoutInfoCallback {
    fun onWindowLayoutInfo(info: Any)
}
