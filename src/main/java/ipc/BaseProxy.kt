/*
 * Base for binder proxies, holding the remote binder and interface descriptor.
 */
package ipc

import android.os.IBinder

open class BaseProxy(val remote: IBinder, val descriptor: String)
