/*
 * Probe reporter that holds per-check state: a seen set, a pending list, a last-time stamp and an
 * enabled field, plus the environment's tracking setting. start does nothing and isEnabled returns
 * false.
 */
package app.attestation;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CheckState extends ProbeReporter {
    public static final String NAME_KEY = StringDecoder.decode("0759234BDF95FE");
    public static final String VALUE_KEY = StringDecoder.xorToString(StringDecoder.hexToBytes("0941224BDC9DE3741A6784861E96833FECF04D68AA3C878C78B929B5DC8CD4243F66087DFCA3"));

    public final boolean tracking;
    public final Context context;

    public Set seen = new HashSet<>();
    public long lastTime = 0;
    public List pending = new ArrayList<>();
    public boolean enabled = true;

    public CheckState(Environment environment, Context context) {
        super(environment);
        this.context = context;
        // tracking is read once here, so later changes in the environment are not picked up.
        this.tracking = environment.isTracking();
    }

    @Override
    public void start(Context context) {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

}
