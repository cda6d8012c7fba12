package app.attestation;

import android.content.Context;

/**
 * A check that ProbeTask runs once per run and that writes its result into the flags.
 */
public interface ResultHandler {
    void runCheck(Context context);

    boolean isSupported();
}
