/*
 * A request sent through an ApiClient, reporting to a result source.
 */
package remote

import apiclient.ApiClient

interface RemoteRequest {
    fun sendRequest(apiClient: ApiClient, resultSource: Any?)
}
