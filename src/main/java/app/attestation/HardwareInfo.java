/*
 * Builds a JSON object holding the device's OS release string, manufacturer and model, read from
 * the Android Build constants.
 */
package app.attestation;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OS release, maker and model of the device.
 */
public final class HardwareInfo {
    public static final String KEY_RELEASE = StringDecoder.decode("075C105CC187EE3504");
    public static final String KEY_MANUFACTURER = StringDecoder.xorToString(StringDecoder.hexToBytes("054E284CD595E42E1F709399"));
    public static final String KEY_MODEL = StringDecoder.xorToString(StringDecoder.hexToBytes("0540225CDF"));

    /**
     * Each call reads the Build fields again and returns a new object under three fixed decoded
     * keys.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put(KEY_RELEASE, Build.VERSION.RELEASE);
        obj.put(KEY_MANUFACTURER, Build.MANUFACTURER);
        obj.put(KEY_MODEL, Build.MODEL);

        return obj;
    }
}
