package app.attestation;

/**
 * The indicators that RootDetector looks for.
 */
public final class Constants {
    /** Root and hook manager packages; names that contain one are flagged too. */
    public static final String[] signatures = {
            "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.koushikdutta.superuser",
            "com.noshufou.android.su", "com.thirdparty.superuser", "com.kingroot.kinguser"
    };
    /** The indicator list of the pending (dual mode) scans, which is empty. */
    public static final String[] emptyArray = new String[0];
    /** Files whose presence marks a rooted device. */
    public static final String[] markers = {
            "/system/app/Superuser.apk", "/system/etc/init.d/99SuperSUDaemon", "/system/xbin/daemonsu",
            "/sbin/.magisk", "/data/adb/magisk"
    };
    /** Folders searched for binaries; each ends with its separator. */
    public static final String[] headerNames = {
            "/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/", "/data/local/", "/data/local/bin/",
            "/data/local/xbin/", "/system/sd/xbin/", "/system/bin/failsafe/"
    };
    /** System folders that must not be writable. */
    public static final String[] shortHeaders = {
            "/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin"
    };
    /** Binaries that a rooted device carries. */
    public static final String[] binaryNames = {"su", "busybox", "magisk"};
    /** Commands joined to a binary name to look it up. */
    public static final String[] suffixes = {"/system/bin/which", "/system/xbin/which"};
}
