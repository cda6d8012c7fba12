// Stand-in for the string decoder, which is not part of this project. It decodes nothing: every
// hidden string stays as its own hex text (its token), so both spellings of one hidden string give
// the same token and ValueMatcher.matches(x, decode(x)) holds.
package app.attestation;

public final class StringDecoder {

    /** Parses hex text into bytes. */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Gives the bytes back as the same upper-case hex text. */
    public static String xorToString(byte[] bytes) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }

    public static String decode(String hex) {
        return xorToString(hexToBytes(hex));
    }
}
