package unnamed;

/**
 * The standard (binary) method codec that Flutter's restoration channel names. The stand-in
 * MethodChannel hands calls over as objects, so no bytes are encoded here.
 */
public final class StandardCodec {
    public static final StandardCodec INSTANCE = new StandardCodec();
}
