/*
 * Stores one oneof value as a case number plus an Object, so setting any field replaces whichever
 * was set before. A getter returns the value only when valueCase_ matches its field, and the
 * field's default otherwise. Serialization writes just the set field through
 * ProtoOutputWriter.writeField, which picks the encoding from the value's runtime class. mergeFrom
 * uses CASE_TYPES to check each field's wire type and to choose the Java type to read.
 */
package unnamed;

/**
 * One preference value, a oneof: boolean = 1, float = 2, integer = 3, long = 4, string = 5,
 * string_set = 6, double = 7, bytes = 8. valueCase_ is the set field's number, 0 for none.
 */
public final class PreferenceValueProto extends Source {
    /**
     * Indexed by field number; slot 0 is null because case 0 means unset. Each class sets both the
     * wire type mergeFrom expects and the type readValue returns.
     */
    private static final Class<?>[] CASE_TYPES = {null, Boolean.class, Float.class, Integer.class, Long.class, String.class, StringSetProto.class, Double.class, ByteString.class};
    private static final PreferenceValueProto DEFAULT_INSTANCE = new PreferenceValueProto();
    private int valueCase_;
    private Object value_;

    static {
        MessageLite.registerDefaultInstance(PreferenceValueProto.class, DEFAULT_INSTANCE);
    }

    public static BaseWrapper newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static PreferenceValueProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns unset whenever a different case, or none, is set.
     */
    private Object valueOf(int valueCase, Object unset) {
        return valueCase_ == valueCase ? value_ : unset;
    }

    private static void set(PreferenceValueProto message, int valueCase, Object value) {
        // Throws NullPointerException on a null value before anything changes, so the old case
        // survives a failed set.
        value.getClass();
        message.valueCase_ = valueCase;
        message.value_ = value;
    }

    public int getValueCase() {
        return valueCase_;
    }

    public boolean getBoolean() {
        // After setInteger(m, 5), getBoolean(m) is false and getInteger(m) is 5.
        return (Boolean) valueOf(1, false);
    }

    public float getFloat() {
        return (Float) valueOf(2, 0f);
    }

    public int getInteger() {
        return (Integer) valueOf(3, 0);
    }

    public long getLong() {
        return (Long) valueOf(4, 0L);
    }

    public String getString() {
        return (String) valueOf(5, "");
    }

    public StringSetProto getStringSet() {
        // Gives the default StringSetProto rather than null when another case is set.
        return valueCase_ == 6 ? (StringSetProto) value_ : StringSetProto.getDefaultInstance();
    }

    public double getDouble() {
        return (Double) valueOf(7, 0d);
    }

    public ByteString getBytes() {
        return (ByteString) valueOf(8, ByteString.EMPTY);
    }

    public static void setBoolean(PreferenceValueProto message, boolean value) {
        set(message, 1, value);
    }

    public static void setFloat(PreferenceValueProto message, float value) {
        set(message, 2, value);
    }

    public static void setInteger(PreferenceValueProto message, int value) {
        set(message, 3, value);
    }

    public static void setLong(PreferenceValueProto message, long value) {
        set(message, 4, value);
    }

    public static void setString(PreferenceValueProto message, String value) {
        set(message, 5, value);
    }

    public static void setStringSet(PreferenceValueProto message, StringSetProto value) {
        set(message, 6, value);
    }

    public static void setDouble(PreferenceValueProto message, double value) {
        set(message, 7, value);
    }

    public static void setBytes(PreferenceValueProto message, ByteString value) {
        set(message, 8, value);
    }

    // The set field is written even at its default value.
    @Override
    public int getSerializedSize(ObjectCodec schema) {
        // Example: after setInteger(m, 300) this is 3 bytes, 1 for tag 24 and 2 for the varint
        // 300. A set boolean false still costs 2 bytes.
        return valueCase_ == 0 ? 0 : ProtoOutputWriter.fieldSize(valueCase_, value_);
    }

    @Override
    public void writeTo(ProtoOutputWriter out) {
        if (valueCase_ != 0) {
            out.writeField(valueCase_, value_);
        }
    }

    @Override
    public void mergeFrom(MessageHeader in) throws InvalidMessageException {
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            int number = tag >>> 3;
            // A number past 8 or a mismatched wire type is skipped and leaves the current value.
            // When several oneof fields appear, the last one read wins.
            if (number < CASE_TYPES.length && (tag & 7) == MessageHeader.wireType(CASE_TYPES[number])) {
                set(this, number, in.readValue(CASE_TYPES[number]));
            } else {
                in.skipField(tag);
            }
        }
    }

    @Override
    public Object dynamicMethod(int method) {
        switch (method) {
            case 4:
                return new PreferenceValueProto();
            case 5:
                return new WrapperImpl(DEFAULT_INSTANCE);
            case 6:
                return DEFAULT_INSTANCE;
            default:
                throw new IllegalArgumentException("PreferenceValueProto has no method " + method);
        }
    }
}
