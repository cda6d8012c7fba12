/*
 * Maps string keys to Counters. update either creates a counter for a new key or records the kind
 * into the existing one, and toJson writes each counter's JSON under its key.
 */
package app.attestation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryMap {
    public final Map entries;

    public EntryMap() {
        entries = new HashMap<>(10);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        Iterator iter = entries.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            json.put((String) entry.getKey(), ((Counter) entry.getValue()).toJson());
        }
        return json;
    }

    public final void apply(Counter counter, Counter.Kind kind, Long timestamp) {
        // A null timestamp records without a time; otherwise recordAt uses the given one.
        if (timestamp != null) {
            counter.recordAt(kind, timestamp);
        } else {
            counter.record(kind);
        }
    }

    public void update(String key, Counter.Kind kind, Long timestamp) {
        Counter counter = (Counter) entries.get(key);
        if (counter != null) {
            apply(counter, kind, timestamp);
        } else {
            // A new key's first event goes straight into the Counter constructor, so apply is not
            // called for it.
            Counter counterData = new Counter(kind, timestamp);
            entries.put(key, counterData);
        }
    }
}
