package app.attestation;

import android.content.Context;

/**
 * A probe that ProbeTask starts once per run.
 */
public interface Probe {
    void start(Context context);

    /**
     * Fixed at false for every probe that does not override it.
     */
    default boolean isEnabled() {
        return false;
    }
}
