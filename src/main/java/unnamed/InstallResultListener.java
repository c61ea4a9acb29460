package unnamed;

/** Told how a profile install went (CryptoFactory logs it). */
public interface InstallResultListener {
    void logCompressedDiagnostic();

    /** message is the Throwable for the error results 6, 7 and 8. */
    void logResult(int result, Object message);
}
