package unnamed;

/**
 * Hands a target on to the one who acts on it: the tunnel service a config refresh stops and
 * reloads (VpnTask), or the ProtoOutputWriter a message codec writes to (ObjectCodec.writeTo).
 */
public final class ActionBuilder {
    public final Object service;

    public ActionBuilder(Object service) {
        this.service = service;
    }
}
