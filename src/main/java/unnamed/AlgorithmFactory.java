package unnamed;

import java.security.GeneralSecurityException;
import java.security.Provider;

/**
 * Makes a JCA engine object for an algorithm name; a null provider means the default lookup.
 * Callers use both names: an implementer overrides one and the other forwards to it.
 */
public interface AlgorithmFactory {
    default Object createAlgorithm(String algorithm, Provider provider) throws GeneralSecurityException {
        return createCipher(algorithm, provider);
    }

    default Object createCipher(String algorithm, Provider provider) throws GeneralSecurityException {
        return createAlgorithm(algorithm, provider);
    }
}
