package app.attestation;

/**
 * Names the result bits and gives the BitFlags that keep them in the primary IdentityStore.
 */
public class BitIndex {
    /** Each position is the bit of its ordinal. */
    public enum BitPosition {
        RESULT_FLAG, PRIMARY_RESULT, SECONDARY_RESULT, SECONDARY_EXTRA, TERTIARY_RESULT, REPORT_ENABLED
    }

    public final BitFlags flags;

    public BitIndex(IdentityStore store) {
        this.flags = new BitFlags(store.getStore());
    }

    public BitFlags getFlags() {
        return flags;
    }
}
