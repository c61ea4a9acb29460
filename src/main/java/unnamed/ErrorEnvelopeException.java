package unnamed;

/** An error reply read from an envelope: its code, message and details. */
public final class ErrorEnvelopeException extends RuntimeException {
    public final String code;
    public final Object details;

    public ErrorEnvelopeException(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
