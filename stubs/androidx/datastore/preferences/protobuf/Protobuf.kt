// Stub: stands in for the datastore library's shaded protobuf (output, ByteString, message, schema);
// protobuf-javalite's CodedOutputStream does the encoding. The library itself is served, but the
// output's writer and its schema-based writeMessage are not open to callers outside its package.
package androidx.datastore.preferences.protobuf

import app.bridge.MultiTypeAdapter
import com.google.protobuf.WireFormat

/**
 * Here this is protobuf-javalite's ByteString itself, where the library has its own shaded class.
 */
typealias ByteString = com.google.protobuf.ByteString

/** A message that gives its encoded size for a schema. */
interface AbstractMessageLite {
    fun getSerializedSize(schema: Schema): Int
}

/** A message schema: writes the message's fields through the writer. */
interface Schema {
    fun writeTo(message: AbstractMessageLite, writer: MultiTypeAdapter)
}

/**
 * Forwards writes to a protobuf-javalite output; the library's class is abstract and made through
 * newInstance.
 */
class CodedOutputStream(private val out: com.google.protobuf.CodedOutputStream) {
    /** The writer over this output. */
    lateinit var wrapper: MultiTypeAdapter

    fun writeBool(field: Int, value: Boolean) = out.writeBool(field, value)
    fun writeBytes(field: Int, value: ByteString) = out.writeBytes(field, value)
    fun writeFixed32(field: Int, value: Int) = out.writeFixed32(field, value)
    fun writeFixed64(field: Int, value: Long) = out.writeFixed64(field, value)
    fun writeUInt32(field: Int, value: Int) = out.writeUInt32(field, value)
    fun writeTag(field: Int, wireType: Int) = out.writeTag(field, wireType)
    fun writeInt32(field: Int, value: Int) = out.writeInt32(field, value)
    fun writeUInt64(field: Int, value: Long) = out.writeUInt64(field, value)

    fun writeMessage(field: Int, message: AbstractMessageLite, schema: Schema) {
        out.writeTag(field, WireFormat.WIRETYPE_LENGTH_DELIMITED)
        out.writeUInt32NoTag(message.getSerializedSize(schema))
        schema.writeTo(message, wrapper)
    }
}
