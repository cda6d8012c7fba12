package app.attestation;

/**
 * Variant of {@link BaseProbe} that reads and stores its level in the tertiary
 * slot of the {@link ProbeStateStore}.
 */
public abstract class CountBaseProbe extends ProbeReporter {
    public static final String LEVEL_TAG = StringDecoder.decode("1D41324BC687F33F0E4B989803849C3AE2EA0A549D3CBCBC47850D");
    public static final String STATUS_KEY = StringDecoder.xorToString(StringDecoder.hexToBytes("1D41295FD59DE4330B6EA59F189795"));

    public final BitFlags flags;
    public final ProbeStateStore state;

    public CountBaseProbe(Environment environment, BitFlags flags, ProbeStateStore state) {
        super(environment);
        this.flags = flags;
        this.state = state;
    }

    @Override
    public boolean isEnabled() {
        // Enabled only when the tertiary level is present and above 2.
        return isAboveThreshold(state.getState().getSecureFlag());
    }

    /**
     * Mirrors {@link BaseProbe#runProbe(ScanResult)} but operates on the tertiary
     * state slot.
     */
    public void runProbe(ScanResult scanResult) {
        // runProbe writes no result flag here. Failures go through reportDefault, which passes
        // gate false and skips the change check. A null level still becomes 3.
        state.setLevel(state.getState().getSecureFlag());

        recordStatus(STATUS_KEY, scanResult);
        if (scanResult.hasFailure()) {
            reportDefault(STATUS_KEY, state.getState().getSecureFlag());
        }
        if (scanResult.shouldReport()) {
            state.setLevelWithTag(state.getState().getSecureFlag(), LEVEL_TAG);
        }
    }

    /**
     * Writes the tertiary result bit. runProbe does not call it.
     */
    public void setFlag(boolean value) {
        flags.assignFlag(BitIndex.BitPosition.TERTIARY_RESULT, value);
    }
}
