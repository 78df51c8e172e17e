// Stub: stands in for the measurement SDK's client. The measurement service lives in Google Play
// services and is not rebuilt: the caller hands in a MeasurementApi.
package com.google.android.gms.internal.measurement

import android.os.RemoteException
import listeners.MeasurementEventListener
import java.util.concurrent.Executors
import java.util.concurrent.Future

interface MeasurementApi {
    @Throws(RemoteException::class)
    fun registerOnMeasurementEventListener(listener: p1_2)
}

class q1_2(val h: MeasurementApi?) {
    val a = "FA"

    /** Pairs of a listener and its wrapper. */
    val e = ArrayList<Any>()

    private val worker = Executors.newSingleThreadExecutor { Thread(it, a).apply { isDaemon = true } }

    /** Runs the task on the client's own worker thread. */
    fun e(task: Runnable): Future<*> = worker.submit(task)
}

/** Wraps a listener for the service. */
class p1_2(val a: MeasurementEventListener)

/** The task that registers the wrapper with the service. */
class w1_2(private val sdk: q1_2, private val wrapper: p1_2, private val kind: Int) : Runnable {
    override fun run() {
        sdk.h?.registerOnMeasurementEventListener(wrapper)
    }
}
