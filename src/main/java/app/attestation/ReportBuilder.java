/*
 * Builds the JSON report. The session id, build id and session data come from the ConfigSource,
 * and hardware details come from a fresh HardwareInfo. Two fixed decoded strings fill the KEY_OS
 * and KEY_SERIAL entries, isTrusted is stored as given, and a DATE_PATTERN timestamp is added
 * last.
 */
package app.attestation;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportBuilder {
    public static final String KEY_SESSION = StringDecoder.decode("0141354DD29AE43F2366");
    public static final String KEY_OS = StringDecoder.xorToString(StringDecoder.hexToBytes("1B4B2D6FD686F433056C"));
    public static final String KEY_HARDWARE = StringDecoder.xorToString(StringDecoder.hexToBytes("0C4A3050D091CE340C6D"));
    public static final String KEY_DEVICE = StringDecoder.xorToString(StringDecoder.hexToBytes("0C4A3050D091CE3E"));
    public static final String KEY_SERIAL = StringDecoder.xorToString(StringDecoder.hexToBytes("1843274DD59BF537"));
    public static final String KEY_TIMESTAMP = StringDecoder.xorToString(StringDecoder.hexToBytes("074C254CC191E9390F"));
    public static final String KEY_BUILD = StringDecoder.xorToString(StringDecoder.hexToBytes("0D57325CC19AE6362366"));
    public static final String KEY_EXTRA = StringDecoder.xorToString(StringDecoder.hexToBytes("0440215EDA9AE009196EA682198B9938E4"));
    public static final String DATE_PATTERN = StringDecoder.xorToString(StringDecoder.hexToBytes("11563F409EB9CA770E66D1BF50ADB86CEEF359488041809A66B53BAAC3"));

    public final ConfigSource source;
    public final boolean isTrusted;

    public ReportBuilder(ConfigSource source, boolean isTrusted) {
        this.source = source;
        this.isTrusted = isTrusted;
    }

    public final String formatDate() {
        Calendar cal = Calendar.getInstance();
        // Formatting in English keeps month and day names independent of the device locale; the
        // Calendar carries the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
        return sdf.format(cal.getTime());
    }

    public final String formatInstant() {
        // DateTimeFormatter needs an explicit zone to format an Instant, so the system default is
        // attached, giving the same local time as formatDate.
        return DateTimeFormatter.ofPattern(DATE_PATTERN).withLocale(Locale.ENGLISH).withZone(ZoneId.systemDefault()).format(Instant.now());
    }

    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        SessionInfo sessionInfo;
        HardwareInfo hardwareInfo;

        result.put(KEY_SESSION, source.getSessionId());
        result.put(KEY_OS, StringDecoder.xorToString(StringDecoder.hexToBytes("5101701783")));
        result.put(KEY_SERIAL, StringDecoder.xorToString(StringDecoder.hexToBytes("2941224BDC9DE3")));
        hardwareInfo = new HardwareInfo();
        result.put(KEY_HARDWARE, hardwareInfo.toJson());
        sessionInfo = new SessionInfo(source.getSessionData());
        result.put(KEY_DEVICE, sessionInfo.toJson());
        result.put(KEY_EXTRA, isTrusted);

        String build = source.getBuildId();
        // A null build id leaves the key out instead of storing a null value.
        if (build != null) {
            result.put(KEY_BUILD, build);
        }

        // java.time exists only from API 26, so older devices use SimpleDateFormat with the same
        // pattern.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result.put(KEY_TIMESTAMP, formatInstant());
        } else {
            result.put(KEY_TIMESTAMP, formatDate());
        }
        return result;
    }
}
