package remote

import apiclient.ApiClient

interface RemoteRequest {
    fun sendRequest(k: ApiClient, o: Any?)
}
