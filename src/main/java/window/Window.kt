/*
 * Connects window layout listeners through reflection: ConsumerHandler backs a Consumer proxy
 * whose accept casts the value to consumerClass and passes it to the callback, and
 * ListenerSubscription later calls the stored remove method on obj with that same consumer.
 * Because equals is identity, only the very proxy that was added matches on removal.
 */
package window

import callbacks.LayoutInfoCallback
import kotlin.jvm.internal.ClassReference
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/** Backs a Consumer proxy: accept hands the value to the callback; equals, hashCode and toString answer for the proxy. */
class ConsumerHandler(private val consumerClass: ClassReference, private val callback: LayoutInfoCallback) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? = when (method.name) {
        "accept" -> callback.onWindowLayoutInfo(consumerClass.jClass.cast(args!![0]))
        "equals" -> proxy === args!![0]
        "hashCode" -> System.identityHashCode(proxy)
        "toString" -> "Consumer<${consumerClass.jClass.name}>@" + Integer.toHexString(System.identityHashCode(proxy))
        else -> throw UnsupportedOperationException(method.toString())
    }
}

class ListenerSubscription(private val removeMethod: Method, private val obj: Any, private val consumer: Any) {
    fun unsubscribe() {
        removeMethod.invoke(obj, consumer)
    }
}
