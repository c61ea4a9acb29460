/*
 * Immutable bundle of an engine, session data, a message source and a priority. It exposes the
 * priority and returns the engine as its status source.
 */
package unnamed;

public final class SessionConfig extends EmptyMarker {
    public final EngineStatus engine;
    public final SessionData settings;
    public final MessageSource messageSource;
    public final Integer priority;

    public SessionConfig(EngineStatus engine, SessionData settings, MessageSource messageSource, Integer priority) {
        super();
        this.engine = engine;
        this.settings = settings;
        this.messageSource = messageSource;
        this.priority = priority;
    }

    @Override
    public final Integer getPriority() {
        return this.priority;
    }

    @Override
    public final BoolProvider getStatusSource() {
        // The engine is returned as a BoolProvider, so EngineStatus must be a BoolProvider
        // subtype.
        return this.engine;
    }
}
