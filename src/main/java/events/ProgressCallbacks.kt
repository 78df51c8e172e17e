/*
 * Callbacks for progress values, failure codes and per-id float changes.
 */
package events

interface ProgressCallbacks {
    fun onProgress(value: Int)
    fun onFailure(code: Int)
    fun onFloatChanged(id: Int, value: Float)
}
