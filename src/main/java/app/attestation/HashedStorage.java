/*
 * Preference-backed flag store that hashes keys on write: each key is digested, Base64-encoded and
 * stored under that name. Reads try the hashed name first and then the plain name, so entries
 * written under plain names stay readable. Each construction deletes a legacy file from the app's
 * data directory and removes the hashed entry of one fixed key.
 */
package app.attestation;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

public class HashedStorage extends PrefFlagStore {
    public static final String STORE_NAME = StringDecoder.decode("29670451DAA3DE161948B3B93384B26EF3D9215C853F978A00AE29CCEEF5F02D115C3E6CF6BBEF6B0970CED6");
    public static final String STORE_SUFFIX = StringDecoder.xorToString(StringDecoder.hexToBytes("3C4E2A4AD697D8093A"));

    public HashedStorage(Context context) {
        // ALLOWED_KEYS is declared lower in the class, but as a static field it is already filled
        // before this constructor runs.
        super(context, STORE_NAME, ALLOWED_KEYS);
        deleteLegacyFile(context);
        // The fixed key is hashed before removal, so only its hashed entry is removed, not an
        // entry under the plain name.
        remove(hashKey(StringDecoder.decode("204E3551D690D8370365848A038094")));
    }

    /**
     * Returns the Base64 digest of the key, or the key itself if hashing fails.
     */
    public static String hashKey(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance(StringDecoder.decode("3B67071481C1B1"));
            // Taking the key's UTF-8 bytes makes the digest, and so the stored name, independent
            // of the platform default charset.
            byte[] hash = md.digest(str.getBytes(kotlin.text.Charsets.UTF_8));
            // NO_WRAP keeps the encoded digest on one line, so the stored name contains no
            // newline.
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            // If the digest cannot be computed, the plain key is used, so writes and reads still
            // resolve to the same name.
            return str;
        }
    }

    @Override
    public void putString(String key, String value) {
        // Only the key is hashed; the value is stored exactly as given.
        super.putString(hashKey(key), value);
    }

    @Override
    public boolean contains(String key) {
        // Uses getString, so a key counts as present when a value exists under either its hashed
        // or its plain name.
        return getString(key) != null;
    }

    // Prefers the hashed entry and falls back to the plain key.
    @Override
    public String getString(String key) {
        String hashed = hashKey(key);
        // The hashed name is checked directly in prefs, so a hashed entry wins even when a plain
        // entry also exists.
        if (prefs.contains(hashed)) {
            return super.getString(hashed);
        }
        return super.getString(key);
    }

    public final void deleteLegacyFile(Context context) {
        // Any failure while locating or deleting the file is caught, so construction continues.
        try {
            // The parent of getFilesDir is the app's data directory; MARKER_DIR sits between it
            // and the file name built from STORE_SUFFIX and a decoded suffix.
            String dataDirPath = context.getFilesDir().getParent();
            String xmlName = STORE_SUFFIX + StringDecoder.decode("46572B55");
            File legacyFile = new File(dataDirPath + MARKER_DIR + xmlName);

            if (legacyFile.exists()) {
                // From API 26, Files.delete throws on failure and lands in the catch below; older
                // levels check the boolean returned by delete instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Files.delete(legacyFile.toPath());
                } else {
                    if (!legacyFile.delete()) {
                        new AttestationException(ResultCodes.storeErrorCode, StringDecoder.decode("2B403355D79AA02E4A66938712919576ECF2071B831DB6AF50940D97FABBA01D014323"));
                    }
                }
            }
        } catch (Exception e) {
            new AttestationException(ResultCodes.storeErrorCode, StringDecoder.decode("2D57255CC380EE350422929E058C9E31A3F10F5FD31FA1AC53831A9CF7BDE508485D2354DC82E63644"), e);
        }
    }

    /**
     * Handed to the PrefFlagStore constructor; every entry is decoded once, when the class is
     * loaded.
     */
    public static final String[] ALLOWED_KEYS = new String[]{
            StringDecoder.xorToString(StringDecoder.hexToBytes("0B402B08")), StringDecoder.xorToString(StringDecoder.hexToBytes("2B402B08")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("0B602B08")), StringDecoder.xorToString(StringDecoder.hexToBytes("2B602B08")), StringDecoder.xorToString(StringDecoder.hexToBytes("0B400B08")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("2B400B08")), StringDecoder.xorToString(StringDecoder.hexToBytes("0B600B08")), StringDecoder.xorToString(StringDecoder.hexToBytes("2B600B08")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("2B600B08")), StringDecoder.xorToString(StringDecoder.hexToBytes("0B402B0B")), StringDecoder.xorToString(StringDecoder.hexToBytes("2B402B0B")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("0B602B0B")), StringDecoder.xorToString(StringDecoder.hexToBytes("2B602B0B")), StringDecoder.xorToString(StringDecoder.hexToBytes("0B400B0B")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("2B400B0B")), StringDecoder.xorToString(StringDecoder.hexToBytes("0B600B0B")), StringDecoder.xorToString(StringDecoder.hexToBytes("2B600B0B")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("2B600B0B")), StringDecoder.xorToString(StringDecoder.hexToBytes("0B402B0A")), StringDecoder.xorToString(StringDecoder.hexToBytes("2B402B0A")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("0B602B0A")), StringDecoder.xorToString(StringDecoder.hexToBytes("2B602B0A")), StringDecoder.xorToString(StringDecoder.hexToBytes("0B400B0A")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("2B400B0A")), StringDecoder.xorToString(StringDecoder.hexToBytes("0B600B0A")), StringDecoder.xorToString(StringDecoder.hexToBytes("2B600B0A")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("2B600B0A")), StringDecoder.xorToString(StringDecoder.hexToBytes("0B402B0D")), StringDecoder.xorToString(StringDecoder.hexToBytes("2B402B0D")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("0B602B0D")), StringDecoder.xorToString(StringDecoder.hexToBytes("2B602B0D")), StringDecoder.xorToString(StringDecoder.hexToBytes("0B400B0D")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("2B400B0D")), StringDecoder.xorToString(StringDecoder.hexToBytes("0B600B0D")), StringDecoder.xorToString(StringDecoder.hexToBytes("2B600B0D")),
            StringDecoder.xorToString(StringDecoder.hexToBytes("2B600B0D"))
    };
}
