package unnamed;

public final class EncryptionServices {
    /** The one shared EncryptionService. */
    public static final EncryptionService encryptionService = new EncryptionService();
}
