/*
 * Checks that MultiTypeAdapter, over either the datastore or the measurement output stub, encodes
 * every field kind in standard protobuf wire format. write() runs a body of writes against a
 * protobuf-javalite CodedOutputStream over an in-memory buffer and returns a CodedInputStream over
 * the bytes. The reading block then walks the fields in the order written, checking each tag's
 * number and wire type before the value, and finally that nothing is left over. Nested messages
 * and groups go through a schema that writes Inner's one field back through the adapter.
 */
package app.bridge

import androidx.datastore.preferences.protobuf.AbstractMessageLite
import androidx.datastore.preferences.protobuf.CodedOutputStream as DatastoreCodedOutputStream
import androidx.datastore.preferences.protobuf.Schema
import com.google.android.gms.internal.measurement.AbstractMessageLite as MeasurementAbstractMessageLite
import com.google.android.gms.internal.measurement.CodedOutputStream as MeasurementCodedOutputStream
import com.google.android.gms.internal.measurement.MessageLite
import com.google.android.gms.internal.measurement.Schema as MeasurementSchema
import com.google.protobuf.ByteString
import com.google.protobuf.CodedInputStream
import com.google.protobuf.CodedOutputStream
import com.google.protobuf.WireFormat
import com.google.protobuf.WireFormat.WIRETYPE_END_GROUP
import com.google.protobuf.WireFormat.WIRETYPE_FIXED32
import com.google.protobuf.WireFormat.WIRETYPE_FIXED64
import com.google.protobuf.WireFormat.WIRETYPE_LENGTH_DELIMITED
import com.google.protobuf.WireFormat.WIRETYPE_START_GROUP
import com.google.protobuf.WireFormat.WIRETYPE_VARINT
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream

class ProtobufWritersTest {
    /** A message of one int32 field, number 1. */
    class Inner(val value: Int) : AbstractMessageLite, MeasurementAbstractMessageLite {
        /**
         * Must match what the schemas write, since inner() compares the length prefix with the
         * bytes read. For Inner(-13) the negative int32 is sign-extended to a 10-byte varint, plus
         * one tag byte, giving 11.
         */
        override fun getSerializedSize(schema: Schema) = CodedOutputStream.computeInt32Size(1, value)
        override fun getSerializedSize(schema: MeasurementSchema) = CodedOutputStream.computeInt32Size(1, value)
    }

    /**
     * Writes Inner's value as field 1 through the datastore-style writeInt32; a message that is
     * not an Inner fails the cast.
     */
    private val datastoreSchema = object : Schema {
        override fun writeTo(message: AbstractMessageLite, writer: MultiTypeAdapter) = writer.writeInt32(1, (message as Inner).value)
    }
    /**
     * The same through writeInt32Lite, so each test drives only its own output's methods.
     */
    private val measurementSchema = object : MeasurementSchema {
        override fun writeTo(message: MessageLite, writer: MultiTypeAdapter) = writer.writeInt32Lite(1, (message as Inner).value)
    }

    /**
     * makeOutput picks the output type the adapter wraps, and body runs with the adapter as
     * receiver. The flush matters because CodedOutputStream buffers, so unflushed writes would be
     * missing from bytes.
     */
    private fun write(makeOutput: (CodedOutputStream) -> MultiTypeAdapter, body: MultiTypeAdapter.() -> Unit): CodedInputStream {
        val bytes = ByteArrayOutputStream()
        val coded = CodedOutputStream.newInstance(bytes)
        makeOutput(coded).body()
        coded.flush()
        return CodedInputStream.newInstance(bytes.toByteArray())
    }

    /**
     * Fails unless the next tag has this field number and wire type; returns the same stream so
     * reading the value can be chained.
     */
    private fun CodedInputStream.field(number: Int, wireType: Int): CodedInputStream {
        val tag = readTag()
        assertEquals("field", number, WireFormat.getTagFieldNumber(tag))
        assertEquals("wire type of field $number", wireType, WireFormat.getTagWireType(tag))
        return this
    }

    private fun <T> CodedInputStream.expect(number: Int, wireType: Int, value: T, read: CodedInputStream.() -> T) =
        assertEquals(value, field(number, wireType).read())

    /**
     * Passes only if the length prefix, 11 for Inner(-13), equals the bytes consumed by its one
     * field.
     */
    private fun CodedInputStream.inner(number: Int) {
        field(number, WIRETYPE_LENGTH_DELIMITED)
        val length = readRawVarint32()
        val start = totalBytesRead
        assertEquals(-13, field(1, WIRETYPE_VARINT).readInt32())
        assertEquals(length, totalBytesRead - start)
    }

    /**
     * Groups carry no length: the start and end tags share the group's field number, with
     * Inner(14)'s field 1 between them.
     */
    private fun CodedInputStream.group(number: Int) {
        field(number, WIRETYPE_START_GROUP)
        assertEquals(14, field(1, WIRETYPE_VARINT).readInt32())
        field(number, WIRETYPE_END_GROUP)
    }

    @Test
    fun datastoreWriterWritesEveryKind() {
        // The cast to the nullable output type selects the datastore constructor; nullOutputThrows
        // uses the same cast with null.
        with(write({ MultiTypeAdapter(DatastoreCodedOutputStream(it) as DatastoreCodedOutputStream?) }) {
            writeBool(1, true)
            writeBytes(2, ByteString.copyFromUtf8("hi"))
            writeDouble(3, -1.5)
            writeFloat(4, -2.5f)
            writeFixed32(5, -3)
            writeFixed64(6, -4L)
            writeSFixed32(7, -5)
            writeSFixed64(8, -6L)
            writeInt32(9, -7)
            writeInt64(10, -8L)
            // A negative value through UInt32 keeps its 32 bits, so readUInt32 returns -9 again.
            writeUInt32(11, -9)
            writeUInt64(12, -10L)
            // ZigZag: -11 becomes (-11 shl 1) xor (-11 shr 31) = 21, one varint byte, which
            // readSInt32 maps back.
            writeSInt32(13, -11)
            writeSInt64(14, -12L)
            writeEnum(15, 3)
            writeMessage(16, datastoreSchema, Inner(-13))
            writeGroup(17, datastoreSchema, Inner(14))
        }) {
            expect(1, WIRETYPE_VARINT, true) { readBool() }
            expect(2, WIRETYPE_LENGTH_DELIMITED, "hi") { readStringRequireUtf8() }
            expect(3, WIRETYPE_FIXED64, -1.5) { readDouble() }
            expect(4, WIRETYPE_FIXED32, -2.5f) { readFloat() }
            expect(5, WIRETYPE_FIXED32, -3) { readFixed32() }
            expect(6, WIRETYPE_FIXED64, -4L) { readFixed64() }
            expect(7, WIRETYPE_FIXED32, -5) { readSFixed32() }
            expect(8, WIRETYPE_FIXED64, -6L) { readSFixed64() }
            expect(9, WIRETYPE_VARINT, -7) { readInt32() }
            expect(10, WIRETYPE_VARINT, -8L) { readInt64() }
            expect(11, WIRETYPE_VARINT, -9) { readUInt32() }
            expect(12, WIRETYPE_VARINT, -10L) { readUInt64() }
            expect(13, WIRETYPE_VARINT, -11) { readSInt32() }
            expect(14, WIRETYPE_VARINT, -12L) { readSInt64() }
            expect(15, WIRETYPE_VARINT, 3) { readEnum() }
            inner(16)
            group(17)
            assertTrue(isAtEnd)
        }
    }

    @Test
    fun measurementWriterWritesEveryKind() {
        with(write({ MultiTypeAdapter(MeasurementCodedOutputStream(it) as MeasurementCodedOutputStream?) }) {
            writeInt32Lite(1, -1)
            writeInt64Lite(2, -2L)
            writeUInt32Lite(3, 3)
            writeSInt32Lite(4, -4)
            writeSInt64Lite(5, -5L)
            writeFixed32Lite(6, -6)
            writeFixed64Lite(7, -7L)
            writeSFixed32Lite(8, -8)
            writeDoubleLite(9, -9.5)
            writeFloatLite(10, -10.5f)
            writeBoolLite(11, true)
            // The ByteString comes back as length-delimited field 12, read as the UTF-8 string it
            // holds.
            writeMessageLite(12, ByteString.copyFromUtf8("hi"))
            // Takes the double's raw bits; reading field 13 as a double gives -13.5, so the bits
            // go out unchanged.
            writeDoubleField(13, java.lang.Double.doubleToRawLongBits(-13.5))
            writeFixed64Field(14, -14L)
            writeSFixed32Field(15, -15)
            writeMessageWithSize(16, measurementSchema, Inner(-13))
            writeGroupLite(17, measurementSchema, Inner(14))
            // An empty group: the start and end tags of field 18 must arrive back to back.
            writeStartGroup(18)
            writeEndGroup(18)
        }) {
            expect(1, WIRETYPE_VARINT, -1) { readInt32() }
            expect(2, WIRETYPE_VARINT, -2L) { readInt64() }
            expect(3, WIRETYPE_VARINT, 3) { readUInt32() }
            expect(4, WIRETYPE_VARINT, -4) { readSInt32() }
            expect(5, WIRETYPE_VARINT, -5L) { readSInt64() }
            expect(6, WIRETYPE_FIXED32, -6) { readFixed32() }
            expect(7, WIRETYPE_FIXED64, -7L) { readFixed64() }
            expect(8, WIRETYPE_FIXED32, -8) { readSFixed32() }
            expect(9, WIRETYPE_FIXED64, -9.5) { readDouble() }
            expect(10, WIRETYPE_FIXED32, -10.5f) { readFloat() }
            expect(11, WIRETYPE_VARINT, true) { readBool() }
            expect(12, WIRETYPE_LENGTH_DELIMITED, "hi") { readStringRequireUtf8() }
            expect(13, WIRETYPE_FIXED64, -13.5) { readDouble() }
            expect(14, WIRETYPE_FIXED64, -14L) { readFixed64() }
            expect(15, WIRETYPE_FIXED32, -15) { readSFixed32() }
            inner(16)
            group(17)
            field(18, WIRETYPE_START_GROUP).field(18, WIRETYPE_END_GROUP)
            assertTrue(isAtEnd)
        }
    }

    @Test
    fun nullOutputThrows() {
        // Both constructors reject null with a NullPointerException whose message is exactly
        // "output".
        assertEquals("output", assertThrows(NullPointerException::class.java) { MultiTypeAdapter(null as DatastoreCodedOutputStream?) }.message)
        assertEquals("output", assertThrows(NullPointerException::class.java) { MultiTypeAdapter(null as MeasurementCodedOutputStream?) }.message)
    }
}
