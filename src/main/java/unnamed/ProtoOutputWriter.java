/*
 * Encodes protobuf fields into a fixed-size buffer and passes it to the OutputSink whenever it
 * fills and on flush. The last bytes stay buffered until flush is called. Callers pair sizes from
 * fieldSize and lengthDelimitedSize with bytes from writeField, writeTag and writeVarint, as
 * PreferenceMapProto does for its length prefixes, so both sides must encode each type the same
 * way. Nested messages are written inline through their own writeTo.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

/**
 * Writes the protobuf wire format into a buffer of a fixed size, which goes to the sink whenever
 * it fills and on flush.
 */
public final class ProtoOutputWriter {
    public static final Logger LOGGER = Logger.getLogger(ProtoOutputWriter.class.getName());
    private final OutputSink out;
    private final byte[] buffer;
    public int position;

    public ProtoOutputWriter(OutputSink out, int bufferSize) {
        this.out = out;
        this.buffer = new byte[bufferSize];
    }

    /**
     * Counts 7-bit groups. For example, 127 takes 1 byte and 300 takes 2; any negative value takes
     * 10 because the shift is unsigned.
     */
    public static int varintSize(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    /** A length prefix and the length bytes after it. */
    public static int lengthDelimitedSize(int length) {
        return varintSize(length) + length;
    }

    /**
     * The size of one field as writeField writes it: Boolean, Integer and Long as varints, Float
     * and Double fixed, String, ByteString and messages length-delimited.
     */
    public static int fieldSize(int number, Object value) {
        // The tag's wire-type bits are left out, which can't change its varint size since they sit
        // inside the lowest 7-bit group.
        int tag = varintSize(number << 3);
        // Float and Double are tested before the general Number case because they are Numbers too
        // but use a fixed width.
        if (value instanceof Float) {
            return tag + 4;
        } else if (value instanceof Double) {
            return tag + 8;
        } else if (value instanceof Boolean) {
            return tag + 1;
        } else if (value instanceof Number) {
            // Integer and Long are sized through longValue, so a negative int costs 10 bytes,
            // matching writeVarint.
            return tag + varintSize(((Number) value).longValue());
        } else if (value instanceof String) {
            return tag + lengthDelimitedSize(((String) value).getBytes(StandardCharsets.UTF_8).length);
        } else if (value instanceof ByteString) {
            return tag + lengthDelimitedSize(((ByteString) value).size());
        }
        // Any other value is treated as a MessageLite; a different type throws ClassCastException.
        return tag + lengthDelimitedSize(((MessageLite) value).getSerializedSize(null));
    }

    public void writeField(int number, Object value) {
        if (value instanceof Float) {
            writeTag(number, 5);
            writeFixed(Float.floatToRawIntBits((Float) value), 4);
        } else if (value instanceof Double) {
            writeTag(number, 1);
            writeFixed(Double.doubleToRawLongBits((Double) value), 8);
        } else if (value instanceof Boolean) {
            writeTag(number, 0);
            writeVarint((Boolean) value ? 1 : 0);
        } else if (value instanceof Number) {
            writeTag(number, 0);
            writeVarint(((Number) value).longValue());
        } else if (value instanceof MessageLite) {
            writeTag(number, 2);
            // The nested message's size is computed again here, so its writeTo must produce
            // exactly that many bytes.
            writeVarint(((MessageLite) value).getSerializedSize(null));
            ((MessageLite) value).writeTo(this);
        } else {
            // Strings go out as UTF-8, matching fieldSize; for example, "é" is written as tag,
            // length 2, then its two bytes.
            byte[] bytes = value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : ((ByteString) value).toByteArray();
            writeTag(number, 2);
            writeVarint(bytes.length);
            writeBytes(bytes);
        }
    }

    public void writeTag(int number, int wireType) {
        writeVarint((number << 3) | wireType);
    }

    public void writeVarint(long value) {
        while ((value & ~0x7FL) != 0) {
            // Each byte carries the low 7 bits with the high bit set while more follow; for
            // example, 300 goes out as 0xAC 0x02.
            writeByte((byte) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        writeByte((byte) value);
    }

    /** The low count bytes of value, little-endian. */
    public void writeFixed(long value, int count) {
        for (int i = 0; i < count; i++) {
            // For example, 1.0f has raw bits 0x3F800000 and goes out as 00 00 80 3F.
            writeByte((byte) (value >>> (8 * i)));
        }
    }

    public void writeBytes(byte[] bytes) {
        for (byte b : bytes) {
            writeByte(b);
        }
    }

    private void writeByte(byte b) {
        // The buffer is emptied only when full and another byte must fit, so each sink write
        // carries a whole buffer except the final flush.
        if (position == buffer.length) {
            flush();
        }
        buffer[position++] = b;
    }

    /** Sends the buffered bytes to the sink. */
    public void flush() {
        try {
            out.write(buffer, 0, position);
            out.flush();
        } catch (IOException e) {
            // The IOException goes through MessageLite.sneaky and the result is thrown, so the
            // write methods declare no IOException.
            throw MessageLite.sneaky(e);
        }
        // Reached only after a successful write, so a failed flush leaves the bytes buffered.
        position = 0;
    }
}
