package unnamed;

import kotlin.jvm.functions.Function0;

public final class StagedRecovery {
    /**
     * Up to two rounds of restart, settle and probe while the recovery stays current; HEALTHY on
     * the first good probe, CANCELLED once it is no longer current, else giveUp runs and FAILED.
     */
    public static RecoveryOutcome run(Function0<?> current, Function0<?> restart, Function0<?> probe, Function0<?> settle, Function0<?> giveUp) {
        for (int round = 0; round < 2; round++) {
            if (!(Boolean) current.invoke()) {
                return RecoveryOutcome.CANCELLED;
            }
            restart.invoke();
            settle.invoke();
            if (!(Boolean) current.invoke()) {
                return RecoveryOutcome.CANCELLED;
            }
            if ((Boolean) probe.invoke()) {
                return RecoveryOutcome.HEALTHY;
            }
        }
        giveUp.invoke();
        return RecoveryOutcome.FAILED;
    }
}
