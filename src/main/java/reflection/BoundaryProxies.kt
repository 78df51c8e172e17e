/*
 * Wraps reflection handlers as typed objects through java.lang.reflect.Proxy; clazz must be an
 * interface, or newProxyInstance throws IllegalArgumentException.
 */
package reflection

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

object BoundaryProxies {
    /** A proxy of [clazz] that sends each call to [handler]; null for a null handler. */
    fun <T> castToSuppLibClass(clazz: Class<T>, handler: InvocationHandler?): T? =
        if (handler == null) null else clazz.cast(Proxy.newProxyInstance(clazz.classLoader, arrayOf(clazz), handler))
}
