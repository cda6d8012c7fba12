package app.attestation;

import org.json.JSONObject;

/**
 * The values a report is built from.
 */
public interface ConfigSource {
    String getSessionId();

    JSONObject getSessionData();

    String getBuildId();
}
