package app.attestation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a list of strings as one array under its tag.
 */
public class JsonStringArrayField implements JsonCallback {
    public final String tag;
    public final List items;

    public JsonStringArrayField(String tag, List items) {
        this.tag = tag;
        this.items = items;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put(tag, new JSONArray(items));
    }
}
