package app.attestation;

import android.content.SharedPreferences;

/**
 * Result bits kept as one int under FLAGS_KEY.
 */
public class BitFlags {
    public static final String FLAGS_KEY = "flags";

    public final SharedPreferences store;

    public BitFlags(SharedPreferences store) {
        this.store = store;
    }

    /** Sets the position's bit for true and clears it for false. */
    public synchronized void assignFlag(BitIndex.BitPosition position, boolean value) {
        int bit = 1 << position.ordinal();
        int bits = store.getInt(FLAGS_KEY, 0);
        store.edit().putInt(FLAGS_KEY, value ? bits | bit : bits & ~bit).apply();
    }
}
