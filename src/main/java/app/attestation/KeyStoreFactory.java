package app.attestation;

import java.security.KeyStore;

/**
 * Opens the Android keystore, named by KeystoreProbe.PROVIDER, for the lock screen key.
 */
public final class KeyStoreFactory {

    /** Throws when the keystore provider is missing or cannot be loaded. */
    public static KeyHandler createKeyStoreChecker() throws AttestationException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeystoreProbe.PROVIDER);
            keyStore.load(null);
            return new SecurityLevelChecker(
                    new SecureKeyManager.KeySpecConfig(KeystoreKeyManager.KeyAlias.LOCK_SCREEN), keyStore);
        } catch (Exception e) {
            throw new AttestationException(ResultCodes.storeErrorCode, e.getMessage(), e);
        }
    }
}
