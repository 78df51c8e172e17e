/*
 * Robolectric tests of the analytics paths reached through MultiTypeAdapter: session start and
 * timeout over a SessionManager, listener registration over a MeasurementSdk, and app events over
 * an EventConnectorImpl. Each test checks the outcome in the manager's preferences and recorder.
 * Session calls run on a single worker thread through offMain, because the manager rejects calls
 * from the main looper.
 */
package app.bridge

import analytics.EventRecorder
import analytics.MeasurementService
import analytics.SessionManager
import android.os.Bundle
import android.os.RemoteException
import com.google.android.gms.internal.measurement.ListenerWrapper
import com.google.android.gms.internal.measurement.MeasurementApi
import com.google.android.gms.internal.measurement.MeasurementSdk
import connector.EventConnectorImpl
import listeners.MeasurementEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private var enabled = true
    /**
     * Built on first use; isEnabled reads enabled at each call, so a test can switch the service
     * off before starting a session.
     */
    private val manager by lazy {
        SessionManager(RuntimeEnvironment.getApplication(), object : MeasurementService {
            override fun isEnabled() = enabled
        })
    }
    private val adapter by lazy { MultiTypeAdapter(manager) }
    private val prefs by lazy { manager.getPreferences() }
    private val recorder by lazy { manager.getEventRecorder() }
    private val worker = Executors.newSingleThreadExecutor()

    private fun offMain(block: () -> Unit) {
        try {
            worker.submit(block).get()
        } catch (e: ExecutionException) {
            // Rethrows the worker's own exception, so assertThrows sees IllegalStateException and
            // not ExecutionException.
            throw e.cause!!
        }
    }

    private fun eventNames() = recorder.events.map { it.name }

    @Test
    fun startSessionRecordsSessionAndRollouts() {
        // Stored first so the start records it as the _ffr param of the _ssr event.
        prefs.featureFlagRollouts.set("rollout-1")
        offMain { adapter.startSession(12345678L) }
        val sid = recorder.userProperties.getValue("_sid")
        // Expects session id 12345 from timestamp 12345678 ms, which is 12345 whole seconds.
        assertEquals(listOf<Any?>("auto", 12345L, 12345678L), listOf(sid.origin, sid.value, sid.timestamp))
        assertEquals(listOf("_s", "_ssr"), eventNames())
        val start = recorder.events[0]
        assertEquals(listOf<Any?>("auto", 12345678L, 12345L), listOf(start.origin, start.timestamp, start.params.getLong("_sid")))
        assertEquals("rollout-1", recorder.events[1].params.getString("_ffr"))
        assertEquals(12345L, prefs.sessionId.get())
        assertEquals(12345678L, prefs.lastSessionTimestamp.get())
        // After a start the id and time are stored and startNewSession is cleared.
        assertFalse(prefs.startNewSession.get())
    }

    @Test
    fun disabledServiceRecordsNothing() {
        enabled = false
        prefs.startNewSession.set(true)
        offMain { adapter.startSession(12345678L) }
        // With isEnabled false nothing is recorded and the startNewSession flag stays set.
        assertTrue(recorder.events.isEmpty() && recorder.userProperties.isEmpty())
        assertTrue(prefs.startNewSession.get())
    }

    @Test
    fun handleSessionTimeoutStartsSessionAfterThirtyMinutes() {
        // handleSessionTimeout needs an initialized manager, unlike startSession.
        manager.initialize()
        val last = 1_000_000L
        prefs.lastSessionTimestamp.set(last)
        recorder.logEvent(last, Bundle(), "app", "old")
        val thirtyMinutes = 30 * 60 * 1000L
        // Exactly 1,800,000 ms after the last start is not past the timeout, so nothing changes.
        offMain { adapter.handleSessionTimeout(last + thirtyMinutes, false) }
        assertEquals(listOf("old"), eventNames())
        // 4,600,001 is more than 30 minutes past both 1,000,000 and 2,800,000, so the old
        // session's events are dropped and _s is logged.
        offMain { adapter.handleSessionTimeout(last + 2 * thirtyMinutes + 1, false) }
        assertEquals(listOf("_s"), eventNames())
        prefs.startNewSession.set(true)
        // One millisecond later is no timeout, yet the set flag starts another session, and this
        // time the earlier _s is kept.
        offMain { adapter.handleSessionTimeout(last + 2 * thirtyMinutes + 2, false) }
        assertEquals(listOf("_s", "_s"), eventNames())
    }

    @Test
    fun startSessionIfForegroundStartsTimedOutSession() {
        // A fresh store has lastSessionTimestamp 0, so the current time is far past the timeout.
        offMain { adapter.startSessionIfForeground() }
        assertEquals(listOf("_s"), eventNames())
        assertFalse(prefs.startNewSession.get())
    }

    @Test
    fun sessionCallsNeedWorkerThreadAndInitializedManager() {
        // On the test thread the worker-thread check fails, even for startSession.
        assertThrows(IllegalStateException::class.java) { adapter.startSession(1L) }
        assertThrows(IllegalStateException::class.java) { adapter.handleSessionTimeout(1L, false) }
        // On the worker only the initialization check is left to fail.
        assertThrows(IllegalStateException::class.java) { offMain { adapter.handleSessionTimeout(1L, false) } }
        assertTrue(recorder.events.isEmpty())
    }

    class Service(private var failures: Int) : MeasurementApi {
        val received = ArrayList<ListenerWrapper>()
        val threads = ArrayList<Thread>()

        override fun registerOnMeasurementEventListener(listener: ListenerWrapper) {
            threads.add(Thread.currentThread())
            // Post-decrement: Service(1) throws on the first call and accepts the second.
            if (failures-- > 0) throw RemoteException("unavailable")
            received.add(listener)
        }
    }

    private val listener = object : MeasurementEventListener {}

    @Test
    fun addEventListenerRegistersEachListenerOnce() {
        val service = Service(0)
        val sdk = MeasurementSdk(service)
        MultiTypeAdapter(0, sdk).addEventListener(listener)
        MultiTypeAdapter(0, sdk).addEventListener(listener)
        // Two adapters adding the same listener leave one sdk entry and one registration.
        assertEquals(1, sdk.listeners.size)
        assertSame(listener, service.received.single().listener)
    }

    @Test
    fun addEventListenerFallsBackToWorkerThread() {
        val service = Service(1)
        val sdk = MeasurementSdk(service)
        MultiTypeAdapter(0, sdk).addEventListener(listener)
        // Waits on a task from the sdk's executor before checking the retried registration.
        sdk.execute {}.get()
        assertSame(listener, service.received.single().listener)
        // threads[1] is the retry, made off the test thread.
        assertNotSame(Thread.currentThread(), service.threads[1])

        val noService = MeasurementSdk(null)
        MultiTypeAdapter(0, noService).addEventListener(listener)
        noService.execute {}.get()
        // Without a service the listener is still kept in the sdk's list.
        assertEquals(1, noService.listeners.size)

        val broken = MeasurementSdk(object : MeasurementApi {
            override fun registerOnMeasurementEventListener(listener: ListenerWrapper) = throw IOException("broken")
        })
        // Exceptions other than RemoteException reach the caller.
        assertThrows(IOException::class.java) { MultiTypeAdapter(0, broken).addEventListener(listener) }
    }

    @Test
    fun logAppEventReachesRecorder() {
        val recorder = EventRecorder()
        MultiTypeAdapter(0, EventConnectorImpl(recorder)).logAppEvent(Bundle().apply { putString("k", "v") })
        val event = recorder.events.single()
        // logAppEvent logs event _ae with origin clx and the caller's Bundle.
        assertEquals(listOf("clx", "_ae", "v"), listOf(event.origin, event.name, event.params.getString("k")))
    }
}
