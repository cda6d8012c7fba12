/*
 * Contract for code that writes its own fields into a supplied JSONObject.
 */
package app.attestation;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonCallback {
    void writeTo(JSONObject object) throws JSONException;
}
