/*
 * Holds the preferences as an insertion-ordered map and converts them to and from protobuf wire
 * bytes. Each entry is written as field 1, wire type 2. Its payload is a nested message holding
 * the key as field 1 and a PreferenceValueProto as field 2. getSerializedSize and writeTo both
 * measure entries with entrySize, so the size and the length prefixes agree. mergeFrom reads
 * entries back and skips other fields; dynamicMethod supplies MessageLite with new instances,
 * builders and the default instance.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The preferences file: map<string, PreferenceValueProto> preferences = 1, each entry a
 * message of key = 1 and value = 2.
 */
public final class PreferenceMapProto extends Source {
    public static final int PREFERENCES_FIELD_NUMBER = 1;
    private static final PreferenceMapProto DEFAULT_INSTANCE = new PreferenceMapProto();
    private final LinkedHashMap<String, PreferenceValueProto> preferences_ = new LinkedHashMap<>();

    static {
        MessageLite.registerDefaultInstance(PreferenceMapProto.class, DEFAULT_INSTANCE);
    }

    public static BaseWrapper newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static PreferenceMapProto parseFrom(InputStream input) throws IOException {
        // Reads the stream to its end before parsing and passes no registry.
        return (PreferenceMapProto) MessageLite.parseMessage(DEFAULT_INSTANCE, new LiteralByteString(input.readAllBytes()), null);
    }

    public Map<String, PreferenceValueProto> getPreferences() {
        // A read-only view; it reflects later changes made through mutablePreferences.
        return Collections.unmodifiableMap(preferences_);
    }

    /** The map itself, for a builder's instance after copyOnWrite. */
    public static Map<String, PreferenceValueProto> mutablePreferences(PreferenceMapProto message) {
        return message.preferences_;
    }

    private static int entrySize(Map.Entry<String, PreferenceValueProto> entry) {
        return ProtoOutputWriter.fieldSize(1, entry.getKey()) + ProtoOutputWriter.fieldSize(2, entry.getValue());
    }

    @Override
    public int getSerializedSize(ObjectCodec schema) {
        int size = 0;
        for (Map.Entry<String, PreferenceValueProto> entry : preferences_.entrySet()) {
            // Example: key "a" with boolean true gives entrySize 3 + 4 = 7. That is "a" as 1 tag +
            // 1 length + 1 byte, and the value as 1 tag + 1 length + 2 bytes. The entry then costs
            // 1 tag byte + 1 length byte + 7 = 9.
            size += ProtoOutputWriter.varintSize(PREFERENCES_FIELD_NUMBER << 3) + ProtoOutputWriter.lengthDelimitedSize(entrySize(entry));
        }
        return size;
    }

    @Override
    public void writeTo(ProtoOutputWriter out) {
        for (Map.Entry<String, PreferenceValueProto> entry : preferences_.entrySet()) {
            // Tag (1 << 3) | 2 = 10, the same value mergeFrom accepts.
            out.writeTag(PREFERENCES_FIELD_NUMBER, 2);
            // This prefix must equal the bytes the two writeField calls then produce, so entrySize
            // and ProtoOutputWriter.fieldSize must match writeField.
            out.writeVarint(entrySize(entry));
            out.writeField(1, entry.getKey());
            out.writeField(2, entry.getValue());
        }
    }

    @Override
    public void mergeFrom(MessageHeader in) throws InvalidMessageException {
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            // Any other field, including field 1 with a different wire type, is skipped.
            if (tag != (PREFERENCES_FIELD_NUMBER << 3 | 2)) {
                in.skipField(tag);
                continue;
            }
            byte[] bytes = in.readLengthDelimited();
            MessageHeader entry = new MessageHeader(bytes, 0, bytes.length);
            // An entry with no key or no value falls back to the empty string or the default
            // value.
            String key = "";
            PreferenceValueProto value = PreferenceValueProto.getDefaultInstance();
            // Inner fields may come in any order; if one repeats, the last read wins.
            for (int t = entry.readTag(); t != 0; t = entry.readTag()) {
                if (t == (1 << 3 | 2)) {
                    key = (String) entry.readValue(String.class);
                } else if (t == (2 << 3 | 2)) {
                    value = (PreferenceValueProto) entry.readValue(PreferenceValueProto.class);
                } else {
                    entry.skipField(t);
                }
            }
            // A repeated key replaces the earlier value but keeps the key's first position in the
            // map.
            preferences_.put(key, value);
        }
    }

    @Override
    public Object dynamicMethod(int method) {
        // 4 makes an empty message, 5 a builder over the default instance and 6 the default
        // instance; any other number throws.
        switch (method) {
            case 4:
                return new PreferenceMapProto();
            case 5:
                return new WrapperImpl(DEFAULT_INSTANCE);
            case 6:
                return DEFAULT_INSTANCE;
            default:
                throw new IllegalArgumentException("PreferenceMapProto has no method " + method);
        }
    }
}
