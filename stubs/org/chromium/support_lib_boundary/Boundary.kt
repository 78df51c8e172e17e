// Stub: stands in for the WebView provider's boundary interfaces; the provider is the device's.
package org.chromium.support_lib_boundary

import java.lang.reflect.InvocationHandler

/**
 * Declares fewer members than the library's interface, which also creates WebViews.
 */
interface WebViewProviderFactoryBoundaryInterface {
    val supportedFeatures: Array<String>
    val statics: InvocationHandler?
    val webkitToCompatConverter: InvocationHandler?
}

interface StaticsBoundaryInterface

interface WebkitToCompatConverterBoundaryInterface
