package unnamed;

/** The encryption service CryptoFactory.provideService hands out (EncryptionServices.encryptionService). */
public final class EncryptionService {
}
