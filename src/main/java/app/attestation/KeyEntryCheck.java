/*
 * Checks that the keystore holds an entry under the configured alias and that the entry's class is
 * the one the parent manager expects, rethrowing lookup failures as KeyStoreException.
 */
package app.attestation;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;

/**
 * Check the entry of the key in the keystore.
 */
public class KeyEntryCheck extends SecureKeyManager {
    /**
     * Initialize the entry manager.
     *
     * @param alias  The alias of the key.
     * @param keyStore The keystore.
     */
    public KeyEntryCheck(KeystoreKeyManager.KeyAlias alias, KeyStore keyStore) {
        super(alias, keyStore);
    }

    @Override
    public boolean checkEntry() throws KeyStoreException {
        // A null alias or a null keystore is rejected with the same message before any lookup.
        if (alias == null) {
            throw new KeyStoreException(StringDecoder.decode("234A3F4AC79BF53F4A6D84CB1C808976F3FF115A9E1CF3A046C6068CF5B2AE"));
        } else if (keyStore == null) {
            throw new KeyStoreException(StringDecoder.decode("234A3F4AC79BF53F4A6D84CB1C808976F3FF115A9E1CF3A046C6068CF5B2AE"));
        }

        // An absent alias gives a plain false, not an error.
        if (!keyStore.containsAlias(alias.getAlias())) {
            return false;
        }

        try {
            // The entry is read without a protection parameter and its class is compared by
            // identity, so a subclass of the expected class does not match.
            Class<?> entryClass = keyStore.getEntry(alias.getAlias(), null).getClass();
            return entryClass == getEntryClass();
        } catch (NoSuchAlgorithmException | UnrecoverableEntryException e) {
            throw new KeyStoreException(StringDecoder.decode("2D5D3456C1D4E839097784991281D021EBF70F5ED30CBBAC568D0197FEFEE91D48442340C080E8280F2295841991913FEDED435E9D1BA1B01B"));
        } catch (NullPointerException e) {
            // A null entry from getEntry shows up here as a NullPointerException and is rethrown
            // with it as the cause.
            throw new KeyStoreException(StringDecoder.decode("2141325CC19AE6364A6B85980280D03FEDBE1753964FB8AC4C951C96EBBBA0190141225CC1D4E33F1E67959F1281DE"), e);
        }
    }
}
