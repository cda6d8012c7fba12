/*
 * Preference-backed flag store with a fixed store name and a key list passed to PrefFlagStore.
 * getValue returns the string under PROPERTY_KEY, or null when that key is absent. Unlike
 * HashedStorage, keys are used as given and not hashed.
 */
package app.attestation;

import android.content.Context;

public class ValueStore extends PrefFlagStore {
    public static final String STORE_NAME = StringDecoder.decode("3C4E2A4AD697D81F1276939919849C");
    /**
     * The key that getValue checks and reads.
     */
    public static final String PROPERTY_KEY = StringDecoder.xorToString(StringDecoder.hexToBytes("0D57325CC19AE636356B92"));

    public ValueStore(Context context) {
        // CANDIDATE_KEYS is declared below, but static initialisation finishes before any instance
        // is built, so the array is already filled here.
        super(context, STORE_NAME, CANDIDATE_KEYS);
    }

    public String getValue() {
        // The contains check makes an absent key return null rather than whatever getString would
        // give for a missing key.
        if (contains(PROPERTY_KEY)) {
            return getString(PROPERTY_KEY);
        }
        return null;
    }
    /**
     * Each entry is decoded once, when the class is loaded, and the array is shared by every
     * instance.
     */
    public static final String[] CANDIDATE_KEYS = new String[]{
            StringDecoder.xorToString(StringDecoder.hexToBytes("247F120C")), StringDecoder.xorToString(StringDecoder.hexToBytes("045F320F")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("245F320F")), StringDecoder.xorToString(StringDecoder.hexToBytes("047F320F")), StringDecoder.xorToString(StringDecoder.hexToBytes("247F320F")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("045F120F")), StringDecoder.xorToString(StringDecoder.hexToBytes("245F120F")), StringDecoder.xorToString(StringDecoder.hexToBytes("047F120F")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("247F120F")), StringDecoder.xorToString(StringDecoder.hexToBytes("247F120F")), StringDecoder.xorToString(StringDecoder.hexToBytes("045F320E")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("245F320E")), StringDecoder.xorToString(StringDecoder.hexToBytes("047F320E")), StringDecoder.xorToString(StringDecoder.hexToBytes("247F320E")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("045F120E")), StringDecoder.xorToString(StringDecoder.hexToBytes("245F120E")), StringDecoder.xorToString(StringDecoder.hexToBytes("047F120E")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("247F120E")), StringDecoder.xorToString(StringDecoder.hexToBytes("247F120E")), StringDecoder.xorToString(StringDecoder.hexToBytes("045F3201")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("245F3201")), StringDecoder.xorToString(StringDecoder.hexToBytes("047F3201")), StringDecoder.xorToString(StringDecoder.hexToBytes("247F3201")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("045F1201")), StringDecoder.xorToString(StringDecoder.hexToBytes("245F1201")), StringDecoder.xorToString(StringDecoder.hexToBytes("047F1201")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("247F1201")), StringDecoder.xorToString(StringDecoder.hexToBytes("247F1201")), StringDecoder.xorToString(StringDecoder.hexToBytes("045F3200")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("245F3200")), StringDecoder.xorToString(StringDecoder.hexToBytes("047F3200")), StringDecoder.xorToString(StringDecoder.hexToBytes("247F3200")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("045F1200")), StringDecoder.xorToString(StringDecoder.hexToBytes("245F1200")), StringDecoder.xorToString(StringDecoder.hexToBytes("047F1200")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("247F1200")), StringDecoder.xorToString(StringDecoder.hexToBytes("247F1200"))
    };
}
