package unnamed;

/**
 * The JSON message codec that Flutter's settings channel names. The stand-in channels hand
 * messages over as objects, so no bytes are encoded here.
 */
public final class JsonCodec {
    public static final JsonCodec INSTANCE = new JsonCodec();
}
