package unnamed;

/** Whether the engine behind a SessionConfig is on. */
public final class EngineStatus extends BoolProvider {
    public final boolean enabled;

    public EngineStatus(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }
}
