package unnamed;

/** The encryption service CryptoFactory.provideService hands out (IntMath.encryptionService). */
public final class EncryptionService {
}
