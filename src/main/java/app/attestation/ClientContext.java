package app.attestation;

import android.content.Context;

import java.util.List;

import i1.ClientConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the probes share: the Environment that keeps what they hand over, the ConfigSource of the
 * report and the ProbeSource of the current id.
 */
public class ClientContext implements Environment, ConfigSource, ProbeSource {
    public final ProbeContainer storage;
    public final ClientConfig config;
    public final Context context;
    public final String source;
    public final EntryMap entryMap = new EntryMap();
    /** One object per tag, holding every item handed over under that tag. */
    public final JSONObject results = new JSONObject();

    public ClientContext(ProbeContainer storage, ClientConfig config, Context context, String source) {
        this.storage = storage;
        this.config = config;
        this.context = context;
        this.source = source;
    }

    public static ClientContext createInstance(ProbeContainer storage, ClientConfig config, Context context,
                                               String source) {
        return new ClientContext(storage, config, context, source);
    }

    @Override
    public EntryMap getEntryMap() {
        return entryMap;
    }

    @Override
    public boolean isTracking() {
        return config.isEnabled();
    }

    @Override
    public boolean isStrictMode() {
        return config.isEnabled();
    }

    /**
     * The items are written at once, because the probe clears the live lists when this returns.
     */
    @Override
    public synchronized void writeBatch(String tag, List results, List extras) {
        try {
            JSONObject items = this.results.optJSONObject(tag);
            if (items == null) {
                items = new JSONObject();
                this.results.put(tag, items);
            }
            for (Object item : results) {
                ((JsonCallback) item).writeTo(items);
            }
            for (Object item : extras) {
                ((JsonCallback) item).writeTo(items);
            }
        } catch (JSONException e) {
            // An item that cannot be written ends this hand-over; what was written before it stays.
        }
    }

    @Override
    public void writeCopied(String tag, List results, List extras) {
        writeBatch(tag, results, extras);
    }

    @Override
    public String getSessionId() {
        return SessionId.getSessionId();
    }

    @Override
    public JSONObject getSessionData() {
        return results;
    }

    /** The value kept in the secondary ValueStore, or null. */
    @Override
    public String getBuildId() {
        return storage.getSecondary().getValue();
    }

    /** The given source, or the caller's id when none was given. */
    @Override
    public String getSource() {
        return source != null ? source : config.getId();
    }

    /**
     * The collected report: what the probes handed over, their statuses, and the packages of the
     * enabled accessibility services.
     */
    public synchronized JSONObject toJson(String event) throws JSONException {
        return new AccessibilityProbe(this, new DeviceInfo(), entryMap,
                AccessibilityProbe.getEnabledServices(context), event, false).toJson();
    }
}
