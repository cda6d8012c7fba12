/*
 * Pushes a scan result into the shared probe state store, recording it under STATUS_KEY at the
 * level taken from the state's root flag.
 */
package app.attestation;

public abstract class AbstractReporter extends ProbeReporter {
    public static final String STATUS_KEY = StringDecoder.decode("1B56354DD699D10A24");

    public final ProbeStateStore stateStore;

    public AbstractReporter(Environment environment, ProbeStateStore stateStore) {
        super(environment);
        this.stateStore = stateStore;
    }

    public void report(ScanResult result) {
        stateStore.setLevel(stateStore.getState().getRootFlag());
        recordStatus(STATUS_KEY, result);

        // The failure check and the report check are independent, so one result can trigger both
        // steps.
        if (result.hasFailure()) {
            reportWithLevel(STATUS_KEY, stateStore.getState().getRootFlag());
        }
        if (result.shouldReport()) {
            stateStore.setLevelWithTag(stateStore.getState().getRootFlag(), STATUS_KEY);
        }
    }

}
