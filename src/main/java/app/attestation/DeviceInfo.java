/*
 * Reads brand, device and SDK level from android.os.Build at each call into a new object. A null
 * brand or device is left out by put.
 */
package app.attestation;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device details beside the values of HardwareInfo.
 */
public final class DeviceInfo {
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("brand", Build.BRAND);
        obj.put("device", Build.DEVICE);
        obj.put("sdk", Build.VERSION.SDK_INT);
        return obj;
    }
}
