/*
 * Runnable that performs one of several network-recovery actions for a VPN service, chosen by
 * caseId, using a captured network and callback generation. Case 0 probes health up to twice and
 * calls onNetworkAvailable again when both probes fail. Case 1 runs a staged recovery and then
 * releases the generation. Case 2 restarts the tunnel connections while keeping the VPN interface.
 * Other ids pass the generation and network to a NetworkMonitor callback. Checked exceptions,
 * including InterruptedException from the sleep, leave run unwrapped through sneakyThrow.
 */
package unnamed;

import android.net.Network;
import android.util.Log;

import com.tarasovmobile.ccvpn.CCVpnService;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function0;

public final class VpnRecoveryTask implements Runnable {
    /**
     * Picks the branch in run. The four-argument constructor sets it, and the three-argument
     * constructor fixes it at 2.
     */
    public final int caseId;
    public final Object target;
    public final Object network;
    /**
     * Generation captured at creation; it is passed to the service's currency checks and the
     * recovery steps.
     */
    public final int generation;

    public VpnRecoveryTask(CCVpnService service, Network network, int generation) {
        this.caseId = 2;
        this.target = service;
        this.network = network;
        this.generation = generation;
    }

    @Override
    public final void run() {
        try {
            switch (this.caseId) {
                case 0: {
                    CCVpnService service = (CCVpnService) this.target;
                    Network n = (Network) this.network;
                    if (service.callbackGeneration.get() != this.generation) {
                        Function0 stillCurrent = new RecoveryStep(service, n, this.generation, 0);
                        Function0 probe = new HealthProbe(service, 0);
                        // Counts finished probes; reaching 2 ends the loop with FAILED.
                        int attempt = 0;
                        RecoveryOutcome failed;
                        RecoveryOutcome outcome;
                        // up to two probes, one second apart, while the network stays current
                        while (true) {
                            failed = RecoveryOutcome.FAILED;
                            if (attempt >= 2) {
                                outcome = failed;
                                break;
                            }
                            // stillCurrent is checked before and after each probe, so a change
                            // during a probe gives CANCELLED instead of a result.
                            boolean current = (Boolean) stillCurrent.invoke();
                            outcome = RecoveryOutcome.CANCELLED;
                            if (!current) {
                                break;
                            }
                            boolean healthy = false;
                            try {
                                // A probe that throws counts as unhealthy.
                                healthy = (Boolean) probe.invoke();
                            } catch (Exception ignored) {
                            }
                            if (!(Boolean) stillCurrent.invoke()) {
                                break;
                            }
                            if (healthy) {
                                outcome = RecoveryOutcome.HEALTHY;
                                break;
                            }
                            if (attempt == 0) {
                                // Sleeps only after the first unhealthy probe. Trace: attempt 0
                                // fails and sleeps, attempt 1 fails, and the top of the loop with
                                // attempt 2 returns FAILED without waiting again.
                                Thread.sleep(1000L);
                            }
                            attempt++;
                        }
                        String message = "VPN resume health check: " + outcome;
                        Log.i("", message);
                        service.diagLog.log("INFO", message);
                        // Only FAILED restarts network handling; HEALTHY and CANCELLED are only
                        // logged.
                        if (outcome == failed) {
                            service.onNetworkAvailable(n, this.generation);
                        }
                        return;
                    }
                    return;
                }
                case 1: {
                    CCVpnService service = (CCVpnService) this.target;
                    AtomicInteger callbackGeneration = service.callbackGeneration;
                    Network n = (Network) this.network;
                    try {
                        // StagedRecovery.run receives the recovery steps and probes as functions,
                        // and its result is logged.
                        String message = "VPN staged recovery: " + StagedRecovery.run(new RecoveryStep(service, n, this.generation, 1),
                                new RecoveryStep(service, n, this.generation, 2), new HealthProbe(service, 1), new StepProbe(0),
                                new RecoveryStep(service, n, this.generation, 3));
                        Log.i("", message);
                        service.diagLog.log("INFO", message);
                    } finally {
                        // Runs even if recovery throws, and sets -1 only if the generation still
                        // equals this task's, so a newer generation set meanwhile is kept.
                        callbackGeneration.compareAndSet(this.generation, -1);
                    }
                    return;
                }
                case 2: {
                    CCVpnService service = (CCVpnService) this.target;
                    Network n = (Network) this.network;
                    // Does nothing when the network or generation is no longer current.
                    if (service.isNetworkCurrent(n, this.generation)) {
                        Log.i("", "VPN recovery: restarting Xray connections and tun2socks; keeping VPN interface");
                        service.diagLog.log("INFO", "VPN recovery: restarting Xray connections and tun2socks; keeping VPN interface");
                        // Resets connections, stops the tunnel and then starts it again; the VPN
                        // interface itself stays open.
                        XrayBridge.reset();
                        Tun2SocksController.stopTunnel();
                        service.startTun2Socks();
                    }
                    return;
                }
                default:
                    ((NetworkMonitor) this.target).callback.logResult(this.generation, this.network);
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * General constructor; target and network must match the types that the chosen case casts them
     * to.
     */
    public VpnRecoveryTask(int generation, int caseId, Object target, Object network) {
        this.caseId = caseId;
        this.target = target;
        this.generation = generation;
        this.network = network;
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is not checked at runtime, so any Throwable passes through. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...), and no
        // value is ever returned.
        throw (T) thrown;
    }
}
