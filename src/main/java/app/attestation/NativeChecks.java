package app.attestation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Hook framework checks: their manager packages, their installed APKs, and their libraries in this
 * process.
 */
public final class NativeChecks {
    public static final String[] HOOK_PACKAGES = {
            "de.robv.android.xposed.installer", "org.lsposed.manager", "io.github.lsposed.manager"
    };
    public static final String[] HOOK_LIBRARIES = {"frida", "xposed", "substrate"};
    public static final String MAPS_FILE = "/proc/self/maps";

    public static String[] getPackageNames() {
        return HOOK_PACKAGES;
    }

    /** True when any of the APK paths exists. */
    public static boolean checkNativePaths(String[] paths) {
        for (String path : paths) {
            if (path != null && new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** True when a hook library is mapped into this process. An unreadable map counts as none. */
    public static boolean isNativeFlagSet() {
        try (BufferedReader reader = new BufferedReader(new FileReader(MAPS_FILE))) {
            String line;
            while ((line = reader.readLine()) != null) {
                for (String library : HOOK_LIBRARIES) {
                    if (line.contains(library)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
