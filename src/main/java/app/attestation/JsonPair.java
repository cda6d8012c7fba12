/*
 * Immutable key/value pair that writes itself into a JSONObject and compares by both fields.
 */
package app.attestation;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPair implements JsonCallback {

    public final String key;
    public final String value;

    public JsonPair(String key, String value) {
        this.key = key;
        // A null value is swapped for a fixed string here, so value is never null. writeTo never
        // puts null, and equals and hashCode see the swapped string.
        if (value == null) this.value = (StringDecoder.decode("065A2A55"));
        else this.value = value;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put(key, value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        JsonPair jsonPair = (JsonPair) o;
        return Objects.equals(key, jsonPair.key) && Objects.equals(value, jsonPair.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }
}
