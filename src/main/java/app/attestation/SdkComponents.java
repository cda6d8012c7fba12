/*
 * Holds seven probe objects as final fields set once in the constructor. SecurityManager fills
 * them and then posts a ProbeTask built on itself.
 */
package app.attestation;

/**
 * The probes that ProbeTask runs. lockScreenChecker is null where the device has no keyguard.
 */
public class SdkComponents {
    public final EnvironmentChecker environmentChecker;
    public final RootDetector rootDetector;
    public final ReflectiveProbe reflectiveProbe;
    /**
     * Null when SecurityManager was given no KeyguardChecker, so readers must check before use.
     */
    public final LockScreenChecker lockScreenChecker;
    public final KeystoreProbe keystoreProbe;
    public final StateChecker stateChecker;
    public final CheckState checkState;

    /**
     * Stores each argument as given, with no null checks.
     */
    public SdkComponents(EnvironmentChecker environmentChecker, RootDetector rootDetector, ReflectiveProbe reflectiveProbe,
                         LockScreenChecker lockScreenChecker, KeystoreProbe keystoreProbe, StateChecker stateChecker,
                         CheckState checkState) {
        this.environmentChecker = environmentChecker;
        this.rootDetector = rootDetector;
        this.reflectiveProbe = reflectiveProbe;
        this.lockScreenChecker = lockScreenChecker;
        this.keystoreProbe = keystoreProbe;
        this.stateChecker = stateChecker;
        this.checkState = checkState;
    }
}
