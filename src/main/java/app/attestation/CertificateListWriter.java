/*
 * Encodes the list in order through CertificateJsonItem.encode into one JSONArray and puts it
 * under the tag.
 */
package app.attestation;

import java.security.cert.X509Certificate;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a list of certificates as one array of Base64 strings under its tag.
 */
public class CertificateListWriter implements JsonCallback {
    public final String tag;
    public final List certificates;

    public CertificateListWriter(String tag, List certificates) {
        this.tag = tag;
        this.certificates = certificates;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        JSONArray array = new JSONArray();
        // The raw List is cast per element, so a non-certificate element throws
        // ClassCastException, not JSONException. An empty list gives an empty array.
        for (Object certificate : certificates) {
            array.put(CertificateJsonItem.encode((X509Certificate) certificate));
        }
        json.put(tag, array);
    }
}
