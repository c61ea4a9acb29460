package unnamed;

public final class IntMath {
    /** The one shared EncryptionService. */
    public static final EncryptionService encryptionService = new EncryptionService();
}
