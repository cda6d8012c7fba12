/*
 * Stores a boolean check outcome as the RESULT_FLAG bit and mirrors it to the probe state store at
 * the level taken from the state's one flag.
 */
package app.attestation;

public abstract class AbstractResultHandler implements ResultHandler {
    public static final String STATUS_KEY = StringDecoder.decode("2078195BD297EC3F0E5D9D8E0E968439F1FB");

    public final BitFlags flags;
    public final ProbeStateStore stateStore;

    public AbstractResultHandler(BitFlags flags, ProbeStateStore stateStore) {
        this.flags = flags;
        this.stateStore = stateStore;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    public void handleResult(boolean result) {
        stateStore.setLevel(stateStore.getState().getOneFlag());
        saveFlag(result);

        // Only a false result is tagged with STATUS_KEY; a true result stops once the level is set
        // and the bit saved.
        if (!result) {
            stateStore.setLevelWithTag(stateStore.getState().getOneFlag(), STATUS_KEY);
        }
    }

    public final void saveFlag(boolean result) {
        flags.assignFlag(BitIndex.BitPosition.RESULT_FLAG, result);
    }
}
