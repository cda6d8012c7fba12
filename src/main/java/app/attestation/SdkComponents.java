package app.attestation;

/**
 * The probes that ProbeTask runs. playerSession is null where the device has no keyguard.
 */
public class SdkComponents {
    public final EnvironmentChecker eventLogger;
    public final RootDetector batchUploader;
    public final ReflectiveProbe sessionTracker;
    public final LockScreenChecker playerSession;
    public final KeystoreProbe deviceSession;
    public final StateChecker pushHandler;
    public final CheckState attributeStore;

    public SdkComponents(EnvironmentChecker eventLogger, RootDetector batchUploader, ReflectiveProbe sessionTracker,
                         LockScreenChecker playerSession, KeystoreProbe deviceSession, StateChecker pushHandler,
                         CheckState attributeStore) {
        this.eventLogger = eventLogger;
        this.batchUploader = batchUploader;
        this.sessionTracker = sessionTracker;
        this.playerSession = playerSession;
        this.deviceSession = deviceSession;
        this.pushHandler = pushHandler;
        this.attributeStore = attributeStore;
    }
}
