/*
 * Carries an activity's result code and optional Intent to result callbacks.
 */
package activityresult

import android.content.Intent

interface ActivityResultHost

class ActivityResultValue(val resultCode: Int, val data: Intent?)

interface ResultCallback {
    fun onActivityResult(value: Any?)
}
