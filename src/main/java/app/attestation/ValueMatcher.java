package app.attestation;

public abstract class ValueMatcher {

    /**
     * Checks whether the decoded key equals the expected value.
     */
    public static boolean matches(String key, String expected) {
        // The key is hex-decoded and then xor-decoded before the comparison, but expected is
        // compared as given. A null expected therefore throws.
        String decoded = StringDecoder.xorToString(StringDecoder.hexToBytes(key));
        return expected.equals(decoded);
    }
}
