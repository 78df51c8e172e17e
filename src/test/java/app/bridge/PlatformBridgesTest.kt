/*
 * Tests MultiTypeAdapter's bridges: a window layout listener registered by reflection, proxies
 * over a webview provider factory's handlers, a binder request, and input content accessors.
 * Component keeps added consumers in a set, and Service decodes each transaction into a calls
 * entry of code, flags and Bundle fields.
 */
package app.bridge

import android.app.Activity
import android.content.ClipDescription
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import android.view.inputmethod.InputContentInfo
import apiclient.ParcelableRequest
import callbacks.LayoutInfoCallback
import kotlin.jvm.internal.ClassReference
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import reflection.BoundaryProxies
import remotesvc.ServiceClient
import tasks.TaskResultSource
import java.lang.reflect.InvocationHandler
import java.util.function.Consumer

@RunWith(RobolectricTestRunner::class)
class PlatformBridgesTest {
    /** Stands in for the device's window extensions component. */
    class Component {
        /**
         * A HashSet, so removal depends on the consumer's equals and hashCode.
         */
        val consumers = HashSet<Consumer<Any>>()

        fun addWindowLayoutInfoListener(activity: Activity, consumer: Consumer<Any>) {
            consumers.add(consumer)
        }

        fun removeWindowLayoutInfoListener(consumer: Consumer<Any>) {
            consumers.remove(consumer)
        }
    }

    @Test
    fun windowLayoutListenerReceivesInfosUntilRemoved() {
        val component = Component()
        val received = ArrayList<Any>()
        val callback = object : LayoutInfoCallback {
            override fun onWindowLayoutInfo(info: Any) {
                received.add(info)
            }
        }
        // registerWindowLayoutListener adds one consumer to the component and returns the
        // subscription that removes it.
        val subscription = MultiTypeAdapter(javaClass.classLoader!!)
            .registerWindowLayoutListener(component, String::class as ClassReference, Activity(), callback)
        // Iterates a copy of the set; each accept reaches the callback in order.
        component.consumers.toList().forEach { it.accept("first"); it.accept("second") }
        assertEquals(listOf("first", "second"), received)
        subscription.unsubscribe()
        // unsubscribe removes that same consumer, leaving the set empty.
        assertTrue(component.consumers.isEmpty())
    }

    @Test
    fun webViewProviderProxiesReachFactoryHandlers() {
        val factory = object : WebViewProviderFactoryBoundaryInterface {
            override val supportedFeatures = arrayOf("FEATURE_A", "FEATURE_B")
            override val statics = InvocationHandler { _, method, _ -> "statics.${method.name}" }
            override val webkitToCompatConverter = InvocationHandler { _, method, _ -> "converter.${method.name}" }
        }
        val adapter = MultiTypeAdapter(0, factory)
        assertArrayEquals(arrayOf("FEATURE_A", "FEATURE_B"), adapter.getSupportedFeatures())
        // Each getter wraps a factory handler in a proxy, so toString goes to the handler and
        // answers with the method name.
        assertEquals("statics.toString", adapter.getStatics().toString())
        assertEquals("converter.toString", adapter.getWebkitToCompatConverter().toString())
        // A null handler gives null rather than a proxy.
        assertNull(BoundaryProxies.castToSuppLibClass(Runnable::class.java, null))
    }

    class Service : Binder() {
        val calls = ArrayList<String>()

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            data.enforceInterface("remotesvc.IRemoteService")
            // A leading 1 means a Bundle follows; otherwise the request was null.
            val bundle = if (data.readInt() == 1) data.readBundle(javaClass.classLoader) else null
            calls.add("$code $flags ${bundle?.getString("name")} ${bundle?.getInt("count")}")
            return true
        }
    }

    @Test
    fun sendRequestMakesOneWayTransaction() {
        val service = Service()
        val args = Bundle().apply { putString("name", "sync"); putInt("count", 2) }
        // Runs once with a request and once with null.
        for (request in listOf(ParcelableRequest(args), null)) {
            val completion = TaskResultSource()
            MultiTypeAdapter(0, request).sendRequest(ServiceClient(service), completion)
            assertTrue(completion.task.isComplete)
            // sendRequest completes the source with a null result.
            assertNull(completion.task.result)
        }
        // Both transactions use code 1 and flag 1, which is IBinder.FLAG_ONEWAY, and the null
        // request arrives without a Bundle.
        assertEquals(listOf("1 1 sync 2", "1 1 null null"), service.calls)
    }

    @Test
    fun inputContentGivesInfoAndUris() {
        // The platform InputContentInfo supplies the content Uri, description and link Uri.
        val info = InputContentInfo(Uri.parse("content://x/1"), ClipDescription("image", arrayOf("image/png")), Uri.parse("https://example.com/1"))
        val adapter = MultiTypeAdapter(info as Any)
        assertSame(info, adapter.getInputContent())
        assertEquals(Uri.parse("content://x/1"), adapter.getContentUri())
        assertEquals("image", adapter.getDescription().label)
        assertEquals(Uri.parse("https://example.com/1"), adapter.getLinkUri2())
        // requestPermission2 is checked only for not throwing.
        adapter.requestPermission2()
    }
}
