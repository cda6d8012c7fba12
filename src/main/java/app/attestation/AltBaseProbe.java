package app.attestation;

/**
 * Probe flow like {@link BaseProbe} that reads and stores its level in the
 * secondary slot of the {@link ProbeStateStore}.
 */
public abstract class AltBaseProbe extends ProbeReporter {
    public static final String LEVEL_TAG = StringDecoder.decode("1C4E2B49D686");
    public static final String STATUS_KEY = StringDecoder.xorToString(StringDecoder.hexToBytes("095F3670DD80E23D186B8292"));

    public final BitFlags flags;
    public final ProbeStateStore state;

    public AltBaseProbe(Environment environment, BitFlags flags, ProbeStateStore state) {
        super(environment);
        this.flags = flags;
        this.state = state;
    }

    @Override
    public boolean isEnabled() {
        // Enabled only when the secondary level is present and above 2.
        return isAboveThreshold(state.getState().getSpecialFlag());
    }

    /**
     * Records the outcome using the secondary state slot.
     */
    public void runProbe(ScanResult scanResult) {
        // Unlike BaseProbe, runProbe writes no result flag here. Failures call dispatch directly,
        // so an unchanged set is reported again every time.
        state.setLevel(state.getState().getSpecialFlag());

        recordStatus(STATUS_KEY, scanResult);
        if (scanResult.hasFailure()) {
            dispatch(STATUS_KEY, state.getState().getSpecialFlag(), false);
        }
        if (scanResult.shouldReport()) {
            // Store the level together with the probe's tag.
            state.setLevelWithTag(state.getState().getSpecialFlag(), LEVEL_TAG);
        }
    }

    /**
     * setFlag and setOtherFlag write separate bits, and runProbe calls neither.
     */
    public void setFlag(boolean value) {
        flags.assignFlag(BitIndex.BitPosition.SECONDARY_RESULT, value);
    }

    public void setOtherFlag(boolean value) {
        flags.assignFlag(BitIndex.BitPosition.SECONDARY_EXTRA, value);
    }
}
