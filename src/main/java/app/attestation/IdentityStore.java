package app.attestation;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The primary store: the preferences that keep the BitIndex flag bits.
 */
public class IdentityStore {
    public static final String STORE_NAME = "attestation_identity";

    public final SharedPreferences store;

    public IdentityStore(Context context) {
        this.store = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getStore() {
        return store;
    }
}
