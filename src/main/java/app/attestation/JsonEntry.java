/*
 * Puts the held JSONObject under the tag without copying it, so later changes to it show in the
 * target. A same-tag entry replaces the previous one.
 */
package app.attestation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes one JSON object under its tag.
 */
public class JsonEntry implements JsonCallback {
    public final String tag;
    public final JSONObject value;

    public JsonEntry(String tag, JSONObject value) {
        this.tag = tag;
        this.value = value;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put(tag, value);
    }
}
