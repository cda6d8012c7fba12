/*
 * Implements KeyHandler over one KeyStore and alias. createKey imports a 256-bit AES key for GCM
 * with no padding and user authentication required. getKey returns the stored key only when it is
 * present and needs no authentication; otherwise it throws with keyErrorCode. Other keystore or
 * crypto failures become AttestationException with unknownErrorCode. Because createKey always asks
 * for authentication, once readKeyInfo succeeds for that key, getKey throws keyErrorCode.
 * Subclasses supply checkEntry, and KeyStoreFactory builds a SecurityLevelChecker over a loaded
 * keystore.
 */
package app.attestation;

import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

/**
 * An AES key under one alias, usable only while the lock screen stays set.
 */
public abstract class SecureKeyManager implements KeyHandler {

    /**
     * Adds nothing to KeyAlias; it is the alias type that KeyStoreFactory hands to
     * SecurityLevelChecker.
     */
    public static class KeySpecConfig extends KeystoreKeyManager.KeyAlias {
        public KeySpecConfig(String alias) {
            super(alias);
        }
    }

    public final KeystoreKeyManager.KeyAlias alias;
    public final KeyStore keyStore;

    public SecureKeyManager(KeystoreKeyManager.KeyAlias alias, KeyStore keyStore) {
        this.alias = alias;
        this.keyStore = keyStore;
    }

    /** True when the alias holds an entry of getEntryClass. */
    public abstract boolean checkEntry() throws KeyStoreException;

    /**
     * The default entry type is a secret key; a subclass may override it.
     */
    public Class<?> getEntryClass() {
        return KeyStore.SecretKeyEntry.class;
    }

    /**
     * Final, so subclasses cannot change the mapping of KeyStoreException to unknownErrorCode.
     */
    public final boolean checkKeyEntry() throws AttestationException {
        try {
            return checkEntry();
        } catch (KeyStoreException e) {
            throw new AttestationException(ResultCodes.unknownErrorCode, e.getMessage(), e);
        }
    }

    /**
     * Only tests that the alias exists, not the entry's type or whether the key can be used.
     */
    public boolean isKeyValid() throws AttestationException {
        return hasKey();
    }

    /**
     * Reads the key with no password and asks a SecretKeyFactory of the keystore's own provider
     * for its KeyInfo. A missing alias gives a null key, whose getAlgorithm throws; that failure
     * is caught and reported as unknownErrorCode.
     */
    public final KeyInfo readKeyInfo() throws AttestationException {
        try {
            SecretKey key = (SecretKey) keyStore.getKey(alias.getAlias(), null);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(key.getAlgorithm(), keyStore.getProvider());
            return (KeyInfo) factory.getKeySpec(key, KeyInfo.class);
        } catch (Exception e) {
            throw new AttestationException(ResultCodes.unknownErrorCode, e.getMessage(), e);
        }
    }

    @Override
    public Key getKey() throws AttestationException {
        Key key;
        try {
            key = keyStore.getKey(alias.getAlias(), null);
        } catch (Exception e) {
            throw new AttestationException(ResultCodes.unknownErrorCode, e.getMessage(), e);
        }
        // A key that needs the user's authentication cannot be used before the device is unlocked.
        if (key == null || readKeyInfo().isUserAuthenticationRequired()) {
            throw new AttestationException(ResultCodes.keyErrorCode, alias.getAlias());
        }
        return key;
    }

    /**
     * True for any entry under the alias, whatever its type.
     */
    @Override
    public boolean hasKey() throws AttestationException {
        try {
            return keyStore.containsAlias(alias.getAlias());
        } catch (KeyStoreException e) {
            throw new AttestationException(ResultCodes.unknownErrorCode, e.getMessage(), e);
        }
    }

    @Override
    public void deleteKey() throws AttestationException {
        try {
            keyStore.deleteEntry(alias.getAlias());
        } catch (KeyStoreException e) {
            throw new AttestationException(ResultCodes.unknownErrorCode, e.getMessage(), e);
        }
    }

    /** Imports a new AES key that needs the user's authentication. */
    @Override
    public void createKey() throws AttestationException {
        try {
            // The key is generated by the default provider and then imported. setEntry replaces
            // any entry already under the alias, so calling this again discards the old key.
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES);
            generator.init(256);
            keyStore.setEntry(alias.getAlias(), new KeyStore.SecretKeyEntry(generator.generateKey()),
                    new KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .setUserAuthenticationRequired(true)
                            .build());
        } catch (Exception e) {
            throw new AttestationException(ResultCodes.unknownErrorCode, e.getMessage(), e);
        }
    }
}
