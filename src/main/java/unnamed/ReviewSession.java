package unnamed;

/** The stored review session (vpn_refresh/review_sessions.json); VpnBridgeCodec loads, counts and saves it. */
public final class ReviewSession {
    public final String sessionId;
    public final long startedAtMs;
    public final int qualifyingSessionCount;
    public final String lastCountedSessionId;

    public ReviewSession(String sessionId, long startedAtMs, int qualifyingSessionCount, String lastCountedSessionId) {
        this.sessionId = sessionId;
        this.startedAtMs = startedAtMs;
        this.qualifyingSessionCount = qualifyingSessionCount;
        this.lastCountedSessionId = lastCountedSessionId;
    }

    /** A copy; each bit of mask (1 sessionId, 2 startedAtMs, 4 count, 8 lastCountedSessionId) keeps that field. */
    public static ReviewSession copy$default(ReviewSession session, String sessionId, long startedAtMs, int count, String lastCountedSessionId, int mask) {
        return new ReviewSession((mask & 1) != 0 ? session.sessionId : sessionId, (mask & 2) != 0 ? session.startedAtMs : startedAtMs, (mask & 4) != 0 ? session.qualifyingSessionCount : count, (mask & 8) != 0 ? session.lastCountedSessionId : lastCountedSessionId);
    }
}
