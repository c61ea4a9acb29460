package unnamed;

/** The request behind a ResponseWrapper; enabled tells whether it was sent. */
public final class RequestData extends BoolProvider {
    public final boolean enabled;

    public RequestData(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }
}
