/*
 * Logs an app event given as a Bundle.
 */
package eventlog

import android.os.Bundle

interface AppEventLogger {
    fun logAppEvent(bundle: Bundle)
}
