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
    public final ClientContext flow;
    public final SharedPreferences primaryStore;

    public SecurityManager(Context context, BitFlags flags, SharedPreferences primaryStore, ClientContext flow,
                           Callbacks values) {
        this(context, flags, primaryStore, flow, new BroadcastNotifier(context, values.getValues()),
                KeyguardChecker.from(context));
    }

    public SecurityManager(Context context, BitFlags flags, SharedPreferences primaryStore, ClientContext flow,
                           ProbeStateStore state, KeyguardChecker keyguard) {
        super(new EnvironmentChecker(flow, flags, state),
                new RootDetector(flow, flags, state),
                new ReflectiveProbe(flow, state),
                keyguard == null ? null : new LockScreenChecker(keyguard, flags, state),
                new KeystoreProbe(flow, state, context, flow),
                new StateChecker(context, flags, state),
                new CheckState(flow, context));
        this.flow = flow;
        this.primaryStore = primaryStore;
        new Handler(Looper.getMainLooper()).post(new ProbeTask(this, context));
    }
}
