// Stub: stands in for the datastore library's shaded protobuf (output, ByteString, message, schema);
// protobuf-javalite's CodedOutputStream does the encoding.
package androidx.datastore.preferences.protobuf

import app.bridge.MultiTypeAdapter
import com.google.protobuf.ByteString
import com.google.protobuf.CodedOutputStream

typealias i_2 = ByteString

/** A message that gives its encoded size for a schema. */
interface b_2 {
    fun a(schema: j1_2): Int
}

/** A message schema: writes the message's fields through the writer. */
interface j1_2 {
    fun i(message: b_2, writer: MultiTypeAdapter)
}

class p_2(private val out: CodedOutputStream) {
    /** The writer over this output. */
    lateinit var c: MultiTypeAdapter

    fun I(field: Int, value: Boolean) = out.writeBool(field, value)
    fun K(field: Int, value: i_2) = out.writeBytes(field, value)
    fun M(field: Int, value: Int) = out.writeFixed32(field, value)
    fun O(field: Int, value: Long) = out.writeFixed64(field, value)
    fun Q(field: Int, value: Int) = out.writeUInt32(field, value)
    fun W(field: Int, wireType: Int) = out.writeTag(field, wireType)
    fun X(field: Int, value: Int) = out.writeInt32(field, value)
    fun Z(field: Int, value: Long) = out.writeUInt64(field, value)

    fun S(field: Int, message: b_2, schema: j1_2) {
        out.writeTag(field, 2)
        out.writeUInt32NoTag(message.a(schema))
        schema.i(message, c)
    }
}
