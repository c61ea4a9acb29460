package unnamed;

/** A session's shared parts; spellCheckHandler is its SpellChecker, or null when none is set. */
public final class SessionData {
    public Object spellCheckHandler;
}
