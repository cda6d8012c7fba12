package app.attestation;

import android.content.Context;

/**
 * Holds the two stores that are created from a context.
 */
public class ProbeContainer {
    /**
     * Both stores are built once from the same context, and the getters always return these same
     * instances.
     */
    public final IdentityStore primary;
    public final ValueStore secondary;

    public ProbeContainer(Context context) {
        primary = new IdentityStore(context);
        secondary = new ValueStore(context);
    }

    public ValueStore getSecondary() {
        return secondary;
    }

    public IdentityStore getPrimary() {
        return primary;
    }
}
