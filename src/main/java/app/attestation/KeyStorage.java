/*
 * Keeps the token and the public key in a HashedStorage, so both live under hashed names. The key
 * is saved as its encoded bytes and rebuilt through KeyFactory from an X.509 spec.
 */
package app.attestation;

import android.content.Context;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Stores and retrieves a string value and a public key in a HashedStorage.
 * <p>
 * The public key is stored Base64-encoded.
 */
public class KeyStorage {
    public static final String SIGNATURE_KEY = StringDecoder.decode("0A46285DDA9AE0050B6C9299188C9409EAFA");
    public static final String PUBLIC_KEY_ENTRY = StringDecoder.xorToString(StringDecoder.hexToBytes("0A46285DDA9AE0051A7794871E86AF3DE6E7"));

    public final HashedStorage store;

    public KeyStorage(Context context) {
        this.store = new HashedStorage(context);
    }

    public void saveToken(String token) {
        store.putString(SIGNATURE_KEY, token);
    }

    public void savePublicKey(PublicKey publicKey) {
        String pubString = Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP);
        store.putString(PUBLIC_KEY_ENTRY, pubString);
    }

    public boolean hasToken() {
        return store.contains(SIGNATURE_KEY);
    }

    public String getToken() {
        // An absent token gives null rather than whatever getString would return for a missing
        // key.
        if (store.contains(SIGNATURE_KEY)) {
            return store.getString(SIGNATURE_KEY);
        }
        return null;
    }

    public PublicKey getPublicKey() {
        if (!store.contains(PUBLIC_KEY_ENTRY)) {
            return null;
        }
        String pubBase64 = store.getString(PUBLIC_KEY_ENTRY);
        // Base64.decode throws IllegalArgumentException on malformed text, and because this call
        // sits outside the try below, that exception reaches the caller.
        byte[] pubBytes = Base64.decode(pubBase64, Base64.NO_WRAP);
        try {
            // Failing to get the factory or to parse the bytes returns null, the same as a missing
            // entry.
            return KeyFactory.getInstance(StringDecoder.xorToString(StringDecoder.hexToBytes("3A7C07"))).generatePublic(new X509EncodedKeySpec(pubBytes));
        } catch (Exception e) {
            return null;
        }
    }


}
