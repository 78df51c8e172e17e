// Stub: stands in for the measurement SDK's shaded protobuf (output, ByteString, messages, schema);
// protobuf-javalite's CodedOutputStream does the encoding.
package com.google.android.gms.internal.measurement

import app.bridge.MultiTypeAdapter

typealias ByteString = com.google.protobuf.ByteString

interface MessageLite

/** A message that gives its encoded size for a schema. */
interface AbstractMessageLite : MessageLite {
    fun getSerializedSize(schema: Schema): Int
}

/** A message schema: writes the message's fields through the writer. */
interface Schema {
    fun writeTo(message: MessageLite, writer: MultiTypeAdapter)
}

class CodedOutputStream(private val out: com.google.protobuf.CodedOutputStream) {
    /** The writer over this output. */
    lateinit var wrapper: MultiTypeAdapter

    fun writeTag(field: Int, wireType: Int) = out.writeTag(field, wireType)
    fun writeFixed64(field: Int, value: Long) = out.writeFixed64(field, value)
    fun writeFixed32(field: Int, value: Int) = out.writeFixed32(field, value)
    fun writeInt32(field: Int, value: Int) = out.writeInt32(field, value)
    fun writeUInt64(field: Int, value: Long) = out.writeUInt64(field, value)
    fun writeUInt32(field: Int, value: Int) = out.writeUInt32(field, value)
    fun writeUInt32NoTag(value: Int) = out.writeUInt32NoTag(value)
    fun writeBytesNoTag(value: ByteString) = out.writeBytesNoTag(value)
    fun writeRawByte(value: Byte) = out.writeRawByte(value)
}
