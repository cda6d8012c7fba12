package app.attestation;

/**
 * Names the keys that are kept in the keystore.
 */
public abstract class KeystoreKeyManager {

    public static class KeyAlias {
        /** The key that is bound to the lock screen. */
        public static final String LOCK_SCREEN = "lock_screen_key";

        public final String alias;

        public KeyAlias(String alias) {
            this.alias = alias;
        }

        public String getAlias() {
            return alias;
        }
    }
}
