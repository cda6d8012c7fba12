package app.attestation;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The state of this app's package as the package manager keeps it.
 */
public class ProbeState {
    public enum State {
        READY, ACTIVE, BLOCKED, MISSING
    }

    public final Context context;

    public ProbeState(Context context) {
        this.context = context;
    }

    /**
     * The default setting is READY and an explicit enable ACTIVE. Any disabled setting is BLOCKED,
     * and a package the manager does not know is MISSING.
     */
    public State getState() {
        try {
            switch (context.getPackageManager().getApplicationEnabledSetting(context.getPackageName())) {
                case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                    return State.READY;
                case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                    return State.ACTIVE;
                default:
                    return State.BLOCKED;
            }
        } catch (IllegalArgumentException e) {
            return State.MISSING;
        }
    }
}
