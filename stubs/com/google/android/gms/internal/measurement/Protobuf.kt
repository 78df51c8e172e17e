// Stub: stands in for the measurement SDK's shaded protobuf (output, ByteString, messages, schema);
// protobuf-javalite's CodedOutputStream does the encoding.
package com.google.android.gms.internal.measurement

import app.bridge.MultiTypeAdapter
import com.google.protobuf.ByteString
import com.google.protobuf.CodedOutputStream

typealias l6_2 = ByteString

interface p7_2

/** A message whose a(schema) gives its encoded size. */
interface c6_2 : p7_2 {
    fun a(schema: z7_2): Int
}

/** A message schema: writes the message's fields through the writer. */
interface z7_2 {
    fun f(message: p7_2, writer: MultiTypeAdapter)
}

class n6_2(private val out: CodedOutputStream) {
    /** The writer over this output. */
    lateinit var c: MultiTypeAdapter

    fun I(field: Int, wireType: Int) = out.writeTag(field, wireType)
    fun z(field: Int, value: Long) = out.writeFixed64(field, value)
    fun C(field: Int, value: Int) = out.writeFixed32(field, value)
    fun E(field: Int, value: Int) = out.writeInt32(field, value)
    fun F(field: Int, value: Long) = out.writeUInt64(field, value)
    fun K(field: Int, value: Int) = out.writeUInt32(field, value)
    fun J(value: Int) = out.writeUInt32NoTag(value)
    fun n(value: l6_2) = out.writeBytesNoTag(value)
    fun g(value: Byte) = out.writeRawByte(value)
}
