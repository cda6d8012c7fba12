/*
 * Tallies PASSED and FAILED records and keeps the timestamp given to the latest recordAt. The
 * constructor records its first kind, so a new Counter never starts at zero.
 */
package app.attestation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts how often each Kind was recorded under one tag and keeps the latest time.
 */
public class Counter {
    public enum Kind {
        PASSED, FAILED
    }

    public int passed;
    public int failed;
    public Long timestamp;

    public Counter(Kind kind, Long timestamp) {
        recordAt(kind, timestamp);
    }

    /**
     * Leaves the timestamp as it was; only recordAt moves it.
     */
    public void record(Kind kind) {
        if (kind == Kind.PASSED) {
            passed++;
        } else {
            failed++;
        }
    }

    public void recordAt(Kind kind, Long timestamp) {
        record(kind);
        this.timestamp = timestamp;
    }

    /**
     * Keys are the enum names. For example, Counter(FAILED, 5L) then record(PASSED) gives
     * {"PASSED":1,"FAILED":1,"timestamp":5}. A null timestamp drops its key.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(Kind.PASSED.name(), passed);
        json.put(Kind.FAILED.name(), failed);
        json.put("timestamp", timestamp);
        return json;
    }
}
