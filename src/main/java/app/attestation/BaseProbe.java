package app.attestation;

/**
 * Base implementation for probes whose level is kept in the primary slot of the
 * {@link ProbeStateStore}.
 */
public abstract class BaseProbe extends ProbeReporter {
    public static final String STATUS_KEY = StringDecoder.decode("0C4A244CD4");

    public final BitFlags flags;
    public final ProbeStateStore state;

    public BaseProbe(Environment environment, BitFlags flags, ProbeStateStore state) {
        super(environment);
        this.flags = flags;
        this.state = state;
    }

    @Override
    public boolean isEnabled() {
        // Enabled only when the primary level is present and above 2.
        return isAboveThreshold(state.getState().getOne());
    }

    /**
     * Stores the current level, writes the failure flag, records the status and
     * reports or tags the result as the scan result asks for.
     */
    public void runProbe(ScanResult scanResult) {
        // Fixed order: store the level, write the flag, record the status, report on failure, then
        // tag. Failures go through reportIfChanged, so a repeat of the last reported set is
        // dropped.
        state.setLevel(state.getState().getOne());
        // Persist the pass/fail bit.
        setFlag(scanResult.hasFailure());

        recordStatus(STATUS_KEY, scanResult);
        if (scanResult.hasFailure()) {
            reportIfChanged(STATUS_KEY, state.getState().getOne(), false);
        }
        if (scanResult.shouldReport()) {
            state.setLevelWithTag(state.getState().getOne(), STATUS_KEY);
        }
    }

    /**
     * True marks a failed run in the primary result bit.
     */
    public final void setFlag(boolean hasFailed) {
        flags.assignFlag(BitIndex.BitPosition.PRIMARY_RESULT, hasFailed);
    }

    public void addResult(String checksName) {
        // The pair goes to the results buffer and is sent with the next report.
        super.addResultPair(checksName, StringDecoder.decode("1C5D335C"));
    }
}
