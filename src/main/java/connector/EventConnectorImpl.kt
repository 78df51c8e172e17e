/*
 * Forwards events to an EventRecorder, stamping each with the wall-clock time of the call.
 */
package connector

import analytics.EventRecorder
import android.os.Bundle

/** Hands events to the analytics event recorder. */
class EventConnectorImpl(private val recorder: EventRecorder) {
    fun logEvent(origin: String, name: String, params: Bundle) =
        recorder.logEvent(System.currentTimeMillis(), params, origin, name)
}
