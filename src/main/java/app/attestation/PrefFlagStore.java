package app.attestation;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file with the key set that its subclass allows. HashedStorage writes
 * hashed keys and ValueStore reads its property key, so the set refuses no read or write here.
 */
public class PrefFlagStore {
    /** Both separators around the preferences folder, as HashedStorage joins it. */
    public static final String MARKER_DIR = "/shared_prefs/";

    public final SharedPreferences prefs;
    public final String[] allowedKeys;

    public PrefFlagStore(Context context, String name, String[] allowedKeys) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.allowedKeys = allowedKeys;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
