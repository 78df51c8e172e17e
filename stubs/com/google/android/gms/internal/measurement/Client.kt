// Stub: stands in for the measurement SDK's client. The measurement service lives in Google Play
// services and is not rebuilt: the caller hands in a MeasurementApi.
package com.google.android.gms.internal.measurement

import android.os.RemoteException
import listeners.MeasurementEventListener
import java.util.concurrent.Executors
import java.util.concurrent.Future

interface MeasurementApi {
    @Throws(RemoteException::class)
    fun registerOnMeasurementEventListener(listener: ListenerWrapper)
}

class MeasurementSdk(val service: MeasurementApi?) {
    val tag = "FA"

    /** Pairs of a listener and its wrapper. */
    val listeners = ArrayList<Any>()

    private val worker = Executors.newSingleThreadExecutor { Thread(it, tag).apply { isDaemon = true } }

    /** Runs the task on the client's own worker thread. */
    fun execute(task: Runnable): Future<*> = worker.submit(task)
}

/** Wraps a listener for the service. */
class ListenerWrapper(val listener: MeasurementEventListener)

/** The task that registers the wrapper with the service. */
class RegisterListenerTask(private val sdk: MeasurementSdk, private val wrapper: ListenerWrapper, private val kind: Int) : Runnable {
    override fun run() {
        sdk.service?.registerOnMeasurementEventListener(wrapper)
    }
}
