/*
 * Client and request types for remote calls: a client gives its service object, and a request
 * parcels its Bundle of arguments.
 */
package apiclient

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

interface ApiClient

abstract class BaseApiClient : ApiClient {
    abstract fun getService(): Any
}

/** Holds the request's arguments, which writeToParcel writes. */
class ParcelableRequest(val args: Bundle) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeBundle(args)
}
