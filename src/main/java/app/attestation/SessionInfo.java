package app.attestation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The items the probes handed over in this session, one object per tag.
 */
public class SessionInfo {
    public final JSONObject data;

    public SessionInfo(JSONObject data) {
        this.data = data;
    }

    /** A copy, so later items do not change a built report. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject(data.toString());
    }
}
