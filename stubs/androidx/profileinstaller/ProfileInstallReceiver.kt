// Stub: stands in for the profile installer's receiver; installing a profile is the device's part.
package androidx.profileinstaller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

open class ProfileInstallReceiver : BroadcastReceiver() {
    /**
     * Ignores every intent, where the library's receiver installs or skips profiles on request.
     */
    override fun onReceive(context: Context, intent: Intent) {}
}
