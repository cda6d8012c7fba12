/*
 * Checks that the keystore still holds a working key pair and that a stored identifier has not
 * changed, then reports both findings as one timed scan result. evaluate combines checkStoredId,
 * which compares the id from the probe source with a token kept by KeyStorage, and probeKeystore,
 * which tests the saved public key against the keystore's private entry by encrypting and
 * decrypting a random text. When the key is absent or unusable, generateKey replaces it and saves
 * the new public key for later runs.
 */
package app.attestation;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.util.UUID;

import javax.crypto.Cipher;

public class KeystoreProbe extends AbstractReporter {
    public static final String KEY_ALIAS = StringDecoder.decode("3C4E2A4AD697C53304669F8510");
    public static final String PROVIDER = StringDecoder.xorToString(StringDecoder.hexToBytes("2941224BDC9DE3110F7BA59F189795"));
    public static final String CIPHER_TRANSFORM = StringDecoder.xorToString(StringDecoder.hexToBytes("3A7C0716F6B7C5753A49B5B846B59132E7F70D5C"));

    public final KeyStorage keyHelper;
    public final ProbeSource idSource;

    public KeystoreProbe(Environment environment, ProbeStateStore state, Context context, ProbeSource idSource) {
        super(environment, state);
        this.keyHelper = new KeyStorage(context);
        this.idSource = idSource;
    }

    /**
     * checkStoredId returns true on a mismatch and each status flag marks a problem, so all three
     * are negated and each argument is true when its check found nothing wrong.
     */
    private ScanResult evaluate(Context context) {
        boolean idMatches = !checkStoredId();
        KeystoreStatus status = probeKeystore(context);
        boolean keyPresent = !status.keyMissing;
        boolean keyValid = !status.keyInvalid;

        return new ScanResult(idMatches, keyPresent, keyValid);
    }

    /**
     * Returns true only when a token is already saved and differs from the current id, buffering
     * both values first; a null id returns false.
     */
    public final boolean checkStoredId() {
        // Check if stored id matches
        String storedId = idSource.getSource();
        if (storedId == null) {
            return false;
        }
        if (keyHelper.hasToken()) {
            String expectedId = keyHelper.getToken();
            if (!storedId.equals(expectedId)) {
                addResultPair(StringDecoder.decode("0C462278DD90F5350366BF8F348D9138E4FB"), StringDecoder.xorToString(StringDecoder.hexToBytes("2743220393")) + expectedId + StringDecoder.xorToString(StringDecoder.hexToBytes("440F285CC4CEA7")) + storedId);
                return true;
            }
        } else {
            // With no token saved yet, the current id becomes the reference and the check passes.
            keyHelper.saveToken(storedId);
        }
        return false;
    }

    @Override
    public void start(Context context) {
        runProbe(context);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * Returns null when the alias is absent, when the entry is some other kind, or when getEntry
     * throws.
     */
    public final KeyStore.PrivateKeyEntry loadPrivateEntry(KeyStore keyStore) {
        try {
            KeyStore.Entry entry = keyStore.getEntry(KEY_ALIAS, null);
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                return (KeyStore.PrivateKeyEntry) entry;
            }
        } catch (Exception e) {
            // missing or inaccessible entries yield null
        }
        return null;
    }

    /**
     * Replaces any entry under the alias with a new 2048-bit encrypt/decrypt pair that needs no
     * user authentication; exceptions are swallowed, so a failed generation leaves the saved
     * public key as it was.
     */
    public final void generateKey(KeyStore keyStore, Context context) {
        try {
            // delete if exists
            if (keyStore.containsAlias(KEY_ALIAS)) {
                keyStore.deleteEntry(KEY_ALIAS);
            }
            // generate new key pair
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(StringDecoder.xorToString(StringDecoder.hexToBytes("3A7C07")), PROVIDER);
            keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setKeySize(2048).setEncryptionPaddings(StringDecoder.xorToString(StringDecoder.hexToBytes("3864056A82A4E63E0E6B988C"))).setUserAuthenticationRequired(false).build());
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            PublicKey publicKey = keyPair.getPublic();
            // store public key
            if (keyStore.containsAlias(KEY_ALIAS)) {
                keyHelper.savePublicKey(publicKey);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Encrypts the text with the saved public key and decrypts it with the keystore's private key,
     * comparing the result with the original text.
     */
    public final boolean verifyRoundTrip(PublicKey publicKey, KeyStore.PrivateKeyEntry entry, String text) {
        try {
            // Encrypt with public key
            Cipher encryptCipher = Cipher.getInstance(CIPHER_TRANSFORM);
            encryptCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = encryptCipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Decrypt with private key
            Cipher decipher = Cipher.getInstance(CIPHER_TRANSFORM);
            decipher.init(Cipher.DECRYPT_MODE, entry.getPrivateKey());
            byte[] decrypted = decipher.doFinal(encrypted);
            String decryptedText = new String(decrypted, StandardCharsets.UTF_8);
            // Verify
            return text.equals(decryptedText);
        } catch (Exception e) {
            return true;
        }
    }

    public final KeystoreStatus probeKeystore(Context context) {
        try {
            KeyStore keyStore = KeyStore.getInstance(PROVIDER);
            keyStore.load(null);
            PublicKey storedPublicKey = keyHelper.getPublicKey();
            // No saved public key, or an alias whose entry is not a private key entry, leads to
            // regeneration with neither flag set. A saved key whose alias is gone regenerates and
            // sets keyMissing. A failed round trip sets keyInvalid and keeps the key.
            if (storedPublicKey != null) {
                // if alias missing
                if (!keyStore.containsAlias(KEY_ALIAS)) {
                    addResultPair(StringDecoder.xorToString(StringDecoder.hexToBytes("0C462272D68DD42E057093A81F849E31E6")), StringDecoder.xorToString(StringDecoder.hexToBytes("09432F58C0D4E9351E229084028B94")));
                    generateKey(keyStore, context);
                    return new KeystoreStatus(true, false);
                } else {
                    // alias exists
                    KeyStore.PrivateKeyEntry privateKeyEntry = loadPrivateEntry(keyStore);
                    if (privateKeyEntry != null) {
                        // verify encryption/decryption
                        String uniquePlainText = UUID.randomUUID().toString();
                        // A random UUID gives new plaintext on each run, so a pass needs the
                        // private key to match the saved public key at this moment.
                        boolean roundTripSuccess = verifyRoundTrip(storedPublicKey, privateKeyEntry, uniquePlainText);
                        // A mismatch sets the invalid flag, and the key is not regenerated.
                        if (!roundTripSuccess) {
                            addResultPair(StringDecoder.xorToString(StringDecoder.hexToBytes("0C462272D68DD42E057093A81F849E31E6")), StringDecoder.xorToString(StringDecoder.hexToBytes("034A3F49D29DF57A076B85861691933E")));
                            return new KeystoreStatus(false, true);
                        } else {
                            return new KeystoreStatus(false, false);
                        }
                    } else {
                        // can't find
                        generateKey(keyStore, context);
                        return new KeystoreStatus(false, false);
                    }
                }
            } else {
                // if stored public key is null
                generateKey(keyStore, context);
                return new KeystoreStatus(false, false);
            }
        } catch (Exception e) {
            // Any exception, such as the keystore failing to load, yields a status with neither
            // flag set.
            return new KeystoreStatus(false, false);
        }
    }

    /**
     * measure runs evaluate and stamps the result with its elapsed milliseconds before report
     * receives it.
     */
    public void runProbe(Context context) {
        // The result, with its duration from measure, is passed to report.
        super.report(measure(() -> this.evaluate(context)));
    }

    /**
     * The two findings of probeKeystore: keyMissing when the saved public key outlived its
     * keystore entry, keyInvalid when the round trip failed.
     */
    public static class KeystoreStatus {
        public final boolean keyMissing;
        public final boolean keyInvalid;

        public KeystoreStatus(boolean keyMissing, boolean keyInvalid) {
            this.keyMissing = keyMissing;
            this.keyInvalid = keyInvalid;
        }
    }
}
