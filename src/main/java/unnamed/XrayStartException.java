package unnamed;

/** Xray refused to start, for example on a broken config; the message is Xray's error. */
public final class XrayStartException extends Exception {
    public XrayStartException(String message) {
        super(message);
    }
}
