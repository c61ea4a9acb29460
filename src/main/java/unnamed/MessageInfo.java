/*
 * Builds the schema by reflection in the constructor, pairing each named field with a field
 * number, then serves it through ObjectCodec. writeTo and computeSize walk the same fields and
 * skip the same default values, so the computed size matches the bytes written. writeMessage goes
 * the other way, matching each incoming tag to a field by number and wire type. equalsValue and
 * write work on values alone: the one compares encoded bytes, the other copies set fields between
 * messages.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * A message's schema, read off the fields that objects names: each is numbered by its class's
 * NAME_FIELD_NUMBER constant (else by its place, from 1) and encoded by its Java type; values
 * at their defaults are not written. The info string is not read.
 */
public final class MessageInfo implements ObjectCodec {
    private final MessageLite defaultInstance;
    private final Field[] fields;
    private final int[] numbers;

    public MessageInfo(MessageLite defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        Class<?> cls = defaultInstance.getClass();
        fields = new Field[objects.length];
        numbers = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            String name = (String) objects[i];
            // For name userId_ the underscore is dropped, userId becomes user_Id, then USER_ID, so
            // the constant looked up is USER_ID_FIELD_NUMBER.
            String constant = name.replace("_", "").replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase(Locale.ROOT) + "_FIELD_NUMBER";
            try {
                // getDeclaredField finds only a field declared on this class itself, and
                // setAccessible lets a private field be read and set.
                fields[i] = cls.getDeclaredField(name);
                fields[i].setAccessible(true);
                // getField finds only a public constant, and getInt(null) needs it static; a
                // missing field or constant ends in IllegalArgumentException.
                numbers[i] = cls.getField(constant).getInt(null);
            } catch (NoSuchFieldException e) {
                throw new IllegalArgumentException("No field " + name + " or " + constant + " in " + cls.getName());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private Object get(Object message, int i) {
        try {
            return fields[i].get(message);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void set(Object message, int i, Object value) {
        try {
            fields[i].set(message, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isDefault(Object value) {
        if (value instanceof Float) {
            // Raw bits make -0.0 count as set: its bits are not 0, so it is written while +0.0 is
            // not.
            return Float.floatToRawIntBits((Float) value) == 0;
        } else if (value instanceof Double) {
            return Double.doubleToRawLongBits((Double) value) == 0;
        } else if (value instanceof Number) {
            return ((Number) value).longValue() == 0;
        } else if (value instanceof String) {
            return ((String) value).isEmpty();
        } else if (value instanceof ByteString) {
            return ((ByteString) value).size() == 0;
        }
        // Booleans default to false; any other object, such as a nested message, counts as default
        // only when null.
        return value == null || Boolean.FALSE.equals(value);
    }

    /** Copies source's set fields onto target. */
    @Override
    public void write(Object target, Object source) {
        // A default in source leaves target's field as it was, so this merges rather than
        // overwrites the whole message.
        for (int i = 0; i < fields.length; i++) {
            Object value = get(source, i);
            if (!isDefault(value)) {
                set(target, i, value);
            }
        }
    }

    @Override
    public void release(Object message) {
        ((MessageLite) message).makeImmutable();
    }

    @Override
    public boolean isReady(Object message) {
        // Method 1 is the memoized isInitialized, returned as a Byte where 1 means ready.
        return (Byte) ((MessageLite) message).dynamicMethod(1) == 1;
    }

    @Override
    public Object create() {
        return defaultInstance.dynamicMethod(4);
    }

    /** Writes the set fields to the ProtoOutputWriter the builder hands on. */
    @Override
    public void writeTo(Object message, ActionBuilder builder) {
        // The builder must carry a ProtoOutputWriter, as MessageLite.writeTo supplies; fields go
        // out in the order names were given.
        ProtoOutputWriter out = (ProtoOutputWriter) builder.service;
        for (int i = 0; i < fields.length; i++) {
            Object value = get(message, i);
            if (!isDefault(value)) {
                out.writeField(numbers[i], value);
            }
        }
    }

    @Override
    public int computeSize(Payload message) {
        int size = 0;
        for (int i = 0; i < fields.length; i++) {
            Object value = get(message, i);
            if (!isDefault(value)) {
                size += ProtoOutputWriter.fieldSize(numbers[i], value);
            }
        }
        return size;
    }

    /** Reads fields into message to the reader's end; unknown fields are skipped. */
    @Override
    public void writeMessage(Object message, MessageHeader in, WriteContext context) {
        try {
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                // Scans from the last field back, so if two fields share a number the later one
                // wins.
                int i = fields.length - 1;
                while (i >= 0 && numbers[i] != tag >>> 3) {
                    i--;
                }
                // A known number arriving with another wire type is skipped, not misread: a field
                // declared int (wire 0) sent length-delimited (wire 2) is passed over. A repeated
                // number is set again, so its last value stays.
                if (i < 0 || (tag & 7) != MessageHeader.wireType(fields[i].getType())) {
                    in.skipField(tag);
                } else {
                    set(message, i, in.readValue(fields[i].getType()));
                }
            }
        } catch (InvalidMessageException e) {
            // ObjectCodec's writeMessage declares no checked exception, so the parse error is
            // rethrown unchecked.
            throw MessageLite.sneaky(e);
        }
    }

    /** The size of message written length-delimited: its length prefix and its bytes. */
    @Override
    public int computeLength(Payload message) {
        return ProtoOutputWriter.lengthDelimitedSize(computeSize(message));
    }

    @Override
    public void writeBytes(Object message, byte[] data, int offset, int limit, ByteSink sink) {
        // The context passed on is null and the sink is not used.
        writeMessage(message, new MessageHeader(data, offset, limit), null);
    }

    @Override
    public boolean equalsValue(Payload first, Payload second) {
        // Because default values are never encoded, a field left unset and one set to its default
        // compare equal.
        return first.getClass() == second.getClass() && ((MessageLite) first).toByteString().equals(((MessageLite) second).toByteString());
    }
}
