/*
 * Holds a protobuf-style message with a single repeated string field. Values enter through
 * addAllStrings or mergeFrom, and makeImmutable freezes the list. getSerializedSize and writeTo
 * walk the list and handle one field entry per element. Static setup registers the shared empty
 * DEFAULT_INSTANCE, which newBuilder and dynamicMethod build on.
 */
package unnamed;

import java.util.Set;

/** A set of strings: repeated string strings = 1. */
public final class StringSetProto extends Source {
    public static final int STRINGS_FIELD_NUMBER = 1;
    private static final StringSetProto DEFAULT_INSTANCE = new StringSetProto();
    /**
     * Field offset of strings_; ProtoListHelper.ensureMutableList uses it to reach the list that
     * addAllStrings and mergeFrom append to.
     */
    private static final long STRINGS_OFFSET = ProtoFieldAccess.offsetOf(StringSetProto.class, "strings_");
    private ProtoStringList strings_ = ProtoStringList.EMPTY;

    static {
        MessageLite.registerDefaultInstance(StringSetProto.class, DEFAULT_INSTANCE);
    }

    public static BaseWrapper newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static StringSetProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void addAllStrings(StringSetProto message, Set<String> values) {
        ProtoListHelper.ensureMutableList(message, STRINGS_OFFSET).addAll(values);
    }

    public ProtoStringList getStrings() {
        return strings_;
    }

    @Override
    public void makeImmutable() {
        super.makeImmutable();
        // Clears the list's own flag too, so the frozen message's strings can no longer be
        // changed.
        strings_.isMutable = false;
    }

    @Override
    public int getSerializedSize(ObjectCodec schema) {
        // An empty list sizes to 0 and writeTo writes nothing; schema is not consulted.
        int size = 0;
        for (String s : strings_) {
            size += ProtoOutputWriter.fieldSize(STRINGS_FIELD_NUMBER, s);
        }
        return size;
    }

    @Override
    public void writeTo(ProtoOutputWriter out) {
        for (String s : strings_) {
            out.writeField(STRINGS_FIELD_NUMBER, s);
        }
    }

    @Override
    public void mergeFrom(MessageHeader in) throws InvalidMessageException {
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            // Field 1 with wire type 2 (length-delimited) gives tag 10; each such entry appends
            // one string. A tag of 0 ends the loop, and any other tag is skipped.
            if (tag == (STRINGS_FIELD_NUMBER << 3 | 2)) {
                ((ProtoStringList) ProtoListHelper.ensureMutableList(this, STRINGS_OFFSET)).add((String) in.readValue(String.class));
            } else {
                in.skipField(tag);
            }
        }
    }

    @Override
    public Object dynamicMethod(int method) {
        switch (method) {
            case 4:
                return new StringSetProto();
            case 5:
                return new WrapperImpl(DEFAULT_INSTANCE);
            case 6:
                return DEFAULT_INSTANCE;
            default:
                throw new IllegalArgumentException("StringSetProto has no method " + method);
        }
    }
}
