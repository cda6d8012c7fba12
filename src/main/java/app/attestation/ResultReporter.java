/*
 * Base for detectors that turn a ScanResult into flag and state-store updates under one shared
 * status key.
 */
package app.attestation;

public abstract class ResultReporter extends ProbeReporter {
    public static final String STATUS_KEY = StringDecoder.decode("00402952C0");

    public final BitFlags flags;
    public final ProbeStateStore stateStore;

    public ResultReporter(Environment environment, BitFlags flags, ProbeStateStore stateStore) {
        super(environment);
        this.flags = flags;
        this.stateStore = stateStore;
    }

    public final void setReportEnabled(boolean value) {
        flags.assignFlag(BitIndex.BitPosition.REPORT_ENABLED, value);
    }

    /**
     * The level is first reset from the current root flag, then the report flag and status are
     * recorded. A failure is passed to reportIfChanged, and a result that should be reported also
     * stores the level tagged with STATUS_KEY.
     */
    public void reportResult(ScanResult result) {
        stateStore.setLevel(stateStore.getState().getRootFlag());
        setReportEnabled(result.shouldReport());

        recordStatus(STATUS_KEY, result);

        if (result.hasFailure()) {
            reportIfChanged(STATUS_KEY, stateStore.getState().getRootFlag(), false);
        }

        if (result.shouldReport()) {
            stateStore.setLevelWithTag(stateStore.getState().getRootFlag(), STATUS_KEY);
        }
    }
}
