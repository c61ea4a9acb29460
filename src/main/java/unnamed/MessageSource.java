package unnamed;

/** Where a SessionConfig's messages come from. */
public final class MessageSource {
}
