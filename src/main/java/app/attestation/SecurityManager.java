/*
 * Builds the probes over one ClientContext, BitFlags and ProbeStateStore, and keeps the context
 * and the primary preferences. As the constructor's last step it posts a ProbeTask for itself to
 * the main looper. The post comes after every field is set, so the task sees a complete object.
 * The task runs only when the main looper next handles messages, which the example forces with
 * idleMainLooper.
 */
package app.attestation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Creates the probes over the shared ClientContext, flags and a BroadcastNotifier, and runs them
 * once on the main looper.
 */
public class SecurityManager extends SdkComponents {
    public final ClientContext clientContext;
    public final SharedPreferences primaryStore;

    public SecurityManager(Context context, BitFlags flags, SharedPreferences primaryStore, ClientContext clientContext,
                           Callbacks detectionConfig) {
        // The BroadcastNotifier, built from the config values, serves as the ProbeStateStore that
        // every probe shares.
        this(context, flags, primaryStore, clientContext, new BroadcastNotifier(context, detectionConfig.getValues()),
                KeyguardChecker.from(context));
    }

    public SecurityManager(Context context, BitFlags flags, SharedPreferences primaryStore, ClientContext clientContext,
                           ProbeStateStore state, KeyguardChecker keyguard) {
        // One ClientContext fills the Environment and ProbeSource roles for the probes. A null
        // keyguard leaves lockScreenChecker null.
        super(new EnvironmentChecker(clientContext, flags, state),
                new RootDetector(clientContext, flags, state),
                new ReflectiveProbe(clientContext, state),
                keyguard == null ? null : new LockScreenChecker(keyguard, flags, state),
                new KeystoreProbe(clientContext, state, context, clientContext),
                new StateChecker(context, flags, state),
                new CheckState(clientContext, context));
        this.clientContext = clientContext;
        this.primaryStore = primaryStore;
        // Each construction posts another task, so building a second manager runs the probes
        // again.
        new Handler(Looper.getMainLooper()).post(new ProbeTask(this, context));
    }
}
