/*
 * Runs MultiTypeAdapter as a protobuf writer, a big-endian reader and an activity-result
 * forwarder, printing what each produces.
 */
package example

import activityresult.ActivityResultValue
import android.content.Intent
import androidx.datastore.preferences.protobuf.CodedOutputStream as DatastoreCodedOutputStream
import app.bridge.MultiTypeAdapter
import com.google.protobuf.CodedOutputStream
import fragments.Fragment
import fragments.FragmentCoordinator
import fragments.LaunchedFragmentInfo
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** Makes MultiTypeAdapter in three roles and prints what they give. Run: see README. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val bytes = ByteArrayOutputStream()
        val coded = CodedOutputStream.newInstance(bytes)
        val writer = MultiTypeAdapter(DatastoreCodedOutputStream(coded) as DatastoreCodedOutputStream?)
        // Field 1 = 150 gives 08 96 01; field 2 = -3 ZigZag-encodes to 5 and gives 10 05, so the
        // line prints 08 96 01 10 05.
        writer.writeInt32(1, 150)
        writer.writeSInt64(2, -3L)
        // Without the flush the buffered bytes would not yet be in bytes.
        coded.flush()
        println("protobuf fields: " + bytes.toByteArray().joinToString(" ") { "%02x".format(it) })

        // 00 00 01 00 read big-endian is 256.
        val reader = MultiTypeAdapter(ByteBuffer.wrap(byteArrayOf(0, 0, 1, 0)))
        println("unsigned big-endian int: " + reader.readUnsignedInt())

        val coordinator = FragmentCoordinator()
        coordinator.fragmentStore.addFragment(object : Fragment("photo") {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                println("fragment $who got request $requestCode, result $resultCode, data ${data?.action}")
            }
        })
        // Ties request code 42 to the fragment whose who is "photo"; the result passed below
        // carries code -1 and an Intent with action "picked".
        coordinator.launchedFragments.add(LaunchedFragmentInfo("photo", 42))
        MultiTypeAdapter(coordinator).onActivityResult(ActivityResultValue(-1, Intent("picked")))
    }
}
