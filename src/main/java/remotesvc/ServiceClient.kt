/*
 * Wraps a service binder; each getService call builds a new proxy carrying the
 * remotesvc.IRemoteService descriptor.
 */
package remotesvc

import android.os.IBinder
import apiclient.BaseApiClient
import ipc.BaseProxy

/** A client over the binder of the connected service; binding to it is the host's part. */
class ServiceClient(private val binder: IBinder) : BaseApiClient() {
    override fun getService() = ServiceProxy(binder)
}

class ServiceProxy(remote: IBinder) : BaseProxy(remote, "remotesvc.IRemoteService")
