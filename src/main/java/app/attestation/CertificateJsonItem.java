/*
 * Turns one X509Certificate into a single-line Base64 string and puts it into a JSONObject under
 * the tag. CertificateListWriter reuses the static encode for each element of its list.
 */
package app.attestation;

import android.util.Base64;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes one certificate, Base64 of its encoded form, under its tag.
 */
public class CertificateJsonItem implements JsonCallback {
    public final String tag;
    public final X509Certificate certificate;

    public CertificateJsonItem(String tag, X509Certificate certificate) {
        this.tag = tag;
        this.certificate = certificate;
    }

    /**
     * NO_WRAP keeps line breaks out of the string. An encoding failure is rethrown as a
     * JSONException with only its message, so JSON writers need to catch one exception type.
     */
    public static String encode(X509Certificate certificate) throws JSONException {
        try {
            return Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP);
        } catch (CertificateEncodingException e) {
            throw new JSONException(e.getMessage());
        }
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        // put replaces any value already held under the same tag.
        json.put(tag, encode(certificate));
    }
}
