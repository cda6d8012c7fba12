package i1;

/**
 * The caller's configuration. enabled turns on the debuggable flags and strict mode, hosts and
 * keys are the binary and file paths, and id is the caller's id.
 */
public class ClientConfig {
    public final boolean enabled;
    public final String[] hosts;
    public final String[] keys;
    public final String id;

    public ClientConfig(boolean enabled, String[] hosts, String[] keys, String id) {
        this.enabled = enabled;
        this.hosts = hosts;
        this.keys = keys;
        this.id = id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String[] getHosts() {
        return hosts;
    }

    public String[] getKeys() {
        return keys;
    }

    public String getId() {
        return id;
    }
}
