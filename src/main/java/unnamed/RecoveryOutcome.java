/*
 * Results of StagedRecovery.run: the probe passed, both rounds failed, or the recovery stopped
 * being current.
 */
package unnamed;

public enum RecoveryOutcome {
    HEALTHY,
    FAILED,
    CANCELLED
}
