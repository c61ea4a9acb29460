/*
 * Decodes protobuf wire format by moving a position forward from offset, never past limit. A
 * caller takes readTag, then either readValue for a field it knows or skipField for one it
 * doesn't, until readTag gives 0. Every byte comes through readByte, so a truncated field throws
 * InvalidMessageException rather than reading beyond limit. A length-delimited payload is copied
 * out, and a nested message is parsed by a fresh reader over that copy.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Reads the protobuf wire format from data[offset, limit). */
public final class MessageHeader {
    private final byte[] data;
    private int position;
    private final int limit;

    public MessageHeader(byte[] data, int offset, int limit) {
        this.data = data;
        this.position = offset;
        this.limit = limit;
    }

    /** The next field's tag, 0 at the end. */
    public int readTag() throws InvalidMessageException {
        // Returning 0 only at the exact limit is unambiguous, because a real tag with field number
        // 0 is rejected below.
        if (position == limit) {
            return 0;
        }
        int tag = (int) readVarint();
        // The low three bits are the wire type and the rest the field number: tag 8 is field 1,
        // wire type 0, and any tag below 8 names field 0.
        if ((tag >>> 3) == 0) {
            throw new InvalidMessageException("Field number 0 in tag " + tag);
        }
        return tag;
    }

    public long readVarint() throws InvalidMessageException {
        long value = 0;
        // Shifts 0, 7 up to 63 give ten passes, enough for a full 64-bit value; bytes 0xAC 0x02
        // give 44 | 2 << 7 = 300.
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new InvalidMessageException("Varint longer than 10 bytes");
    }

    /** count bytes, little-endian. */
    public long readFixed(int count) throws InvalidMessageException {
        long value = 0;
        for (int i = 0; i < count; i++) {
            // Byte i lands at bits 8*i, so bytes 01 00 00 00 read with count 4 give 1.
            value |= (long) (readByte() & 0xFF) << (8 * i);
        }
        return value;
    }

    public byte[] readLengthDelimited() throws InvalidMessageException {
        long length = readVarint();
        // A length past the bytes left, or negative from a varint with its top bit set, is
        // rejected before position moves.
        if (length < 0 || length > limit - position) {
            throw new InvalidMessageException("Length " + length + " runs past the end");
        }
        // Position advances first, then the copy takes the range just passed over.
        position += (int) length;
        return Arrays.copyOfRange(data, position - (int) length, position);
    }

    private byte readByte() throws InvalidMessageException {
        if (position >= limit) {
            throw new InvalidMessageException("Message ends in the middle of a field");
        }
        return data[position++];
    }

    /** Reads past a field this reader's caller doesn't know. */
    public void skipField(int tag) throws InvalidMessageException {
        // Group wire types 3 and 4, and the unused 6 and 7, fall to the default and throw.
        switch (tag & 7) {
            case 0:
                readVarint();
                break;
            case 1:
                readFixed(8);
                break;
            case 2:
                readLengthDelimited();
                break;
            case 5:
                readFixed(4);
                break;
            default:
                throw new InvalidMessageException("Wire type " + (tag & 7) + " not supported");
        }
    }

    /** The wire type a value of this Java type is written with (see ProtoOutputWriter.writeField). */
    public static int wireType(Class<?> type) {
        if (type == float.class || type == Float.class) {
            return 5;
        } else if (type == double.class || type == Double.class) {
            return 1;
        } else if (type == String.class || ByteString.class.isAssignableFrom(type) || MessageLite.class.isAssignableFrom(type)) {
            return 2;
        }
        // Ints, longs, booleans and any other type read here as varints.
        return 0;
    }

    /** Reads one value of the given Java type; a message type is parsed through its default instance. */
    public Object readValue(Class<?> type) throws InvalidMessageException {
        if (type == int.class || type == Integer.class) {
            // The int cast keeps the varint's low 32 bits.
            return (int) readVarint();
        } else if (type == long.class || type == Long.class) {
            return readVarint();
        } else if (type == boolean.class || type == Boolean.class) {
            return readVarint() != 0;
        } else if (type == float.class || type == Float.class) {
            // The fixed bytes are the float's raw IEEE bits, so the value is exact.
            return Float.intBitsToFloat((int) readFixed(4));
        } else if (type == double.class || type == Double.class) {
            return Double.longBitsToDouble(readFixed(8));
        }
        // Past the fixed-width types every value is length-delimited: a string, a ByteString or a
        // nested message.
        byte[] bytes = readLengthDelimited();
        if (type == String.class) {
            return new String(bytes, StandardCharsets.UTF_8);
        } else if (ByteString.class.isAssignableFrom(type)) {
            return new LiteralByteString(bytes);
        }
        // newInstanceOf loads the class so its default instance is registered, and the nested
        // reader is bounded to the payload, so it stops at the payload's end.
        MessageLite message = MessageLite.newInstanceOf(type);
        message.mergeFrom(new MessageHeader(bytes, 0, bytes.length));
        message.makeImmutable();
        return message;
    }
}
