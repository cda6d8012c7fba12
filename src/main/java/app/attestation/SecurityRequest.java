/*
 * Takes the object that ReportBuilder.toJson returns and adds three keys to it. Same-named keys
 * from the base are replaced. isTrusted goes only to the base constructor.
 */
package app.attestation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The report: the ReportBuilder values, the device details, the status per probe and the event.
 */
public class SecurityRequest extends ReportBuilder {
    public static final String DEVICE_KEY = "device";
    public static final String STATUS_KEY = "status";
    public static final String EVENT_KEY = "event";

    public final DeviceInfo deviceInfo;
    public final EntryMap entries;
    public final String event;

    public SecurityRequest(ConfigSource source, DeviceInfo deviceInfo, EntryMap entries, String event,
                           boolean isTrusted) {
        super(source, isTrusted);
        this.deviceInfo = deviceInfo;
        this.entries = entries;
        this.event = event;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();
        // Device details and statuses are rebuilt at each call, so the report shows the values at
        // call time.
        obj.put(DEVICE_KEY, deviceInfo.toJson());
        obj.put(STATUS_KEY, entries.toJson());
        // A null event leaves the event key out.
        obj.put(EVENT_KEY, event);
        return obj;
    }
}
