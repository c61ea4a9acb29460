package unnamed;

/** Where an AppState keeps its sessions. */
public final class SessionStore {
}
