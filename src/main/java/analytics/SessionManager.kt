/*
 * Keeps analytics session state: SessionManager owns session preferences in a private
 * SharedPreferences file, a logger and an in-memory EventRecorder, and returns the same recorder
 * as both the session store and the event recorder. Session work is guarded by checkOnWorkerThread
 * and verifyInitialized, which throw IllegalStateException on the main looper or before initialize
 * has run. Each preference is a StoredValue that reads its key or a default and writes with a
 * typed put.
 */
package analytics

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Looper
import android.util.Log

interface MeasurementHost

interface MeasurementService {
    fun isEnabled(): Boolean
}

class SessionManager(context: Context, val service: MeasurementService) : MeasurementHost {
    private val preferences = SessionPreferences(context.getSharedPreferences("analytics.session", Context.MODE_PRIVATE))
    private val recorder = EventRecorder()
    private val logger = SessionLogger()
    private var initialized = false

    fun initialize() {
        initialized = true
    }

    fun checkOnWorkerThread() = check(Looper.myLooper() != Looper.getMainLooper()) { "Call expected from worker thread" }

    fun verifyInitialized() = check(initialized) { "Not initialized" }

    fun getPreferences() = preferences

    /** The session store is the recorder, whose reset() drops the events of the ended session. */
    fun getSessionStore() = recorder

    fun getLogger() = logger

    fun getEventRecorder() = recorder
}

class SessionPreferences(prefs: SharedPreferences) {
    val startNewSession = StoredValue(prefs, "startNewSession", false)
    val lastSessionTimestamp = StoredValue(prefs, "lastSessionTimestamp", 0L)
    val sessionId = StoredValue(prefs, "sessionId", 0L)
    val featureFlagRollouts = StoredValue<String?>(prefs, "featureFlagRollouts", null)

    /**
     * The timeout holds only when more than 1,800,000 ms passed since lastSessionTimestamp; with
     * last 1,000,000, a time of 2,800,000 is not timed out but 2,800,001 is.
     */
    fun isSessionTimedOut(timestampMillis: Long) = timestampMillis - lastSessionTimestamp.get() > SESSION_TIMEOUT_MILLIS

    companion object {
        const val SESSION_TIMEOUT_MILLIS = 30 * 60 * 1000L
    }
}

class StoredValue<T>(private val prefs: SharedPreferences, private val key: String, private val default: T) {
    @Suppress("UNCHECKED_CAST")
    fun get(): T = (prefs.all[key] ?: default) as T

    fun set(value: T) {
        val editor = prefs.edit()
        // Boolean and Long values get typed puts; everything else, including null, is written as a
        // String.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value as String?)
        }
        // apply updates the in-memory map at once and writes to disk later, so an immediate get
        // sees the new value.
        editor.apply()
    }
}

class SessionLogger {
    val verbose: SessionLogger get() = this

    fun log(message: String) = Log.v(TAG, message)

    fun logValue(message: String, value: Any?) = Log.v(TAG, "$message: $value")

    companion object {
        const val TAG = "Analytics"
    }
}

/** Keeps what is recorded; the upload to an analytics server is not rebuilt. */
class EventRecorder {
    class Event(val timestamp: Long, val params: Bundle, val origin: String, val name: String)
    class UserProperty(val origin: String, val value: Any?, val timestamp: Long)

    val events = ArrayList<Event>()
    val userProperties = HashMap<String, UserProperty>()

    @Synchronized
    fun setUserProperty(origin: String, name: String, value: Any?, timestamp: Long) {
        userProperties[name] = UserProperty(origin, value, timestamp)
    }

    @Synchronized
    fun logEvent(timestamp: Long, params: Bundle, origin: String, name: String) {
        events.add(Event(timestamp, params, origin, name))
    }

    @Synchronized
    fun reset() = events.clear()
}
