/*
 * Wraps the system KeyguardManager to tell whether the device is secured with a PIN, pattern or
 * password.
 */
package app.attestation;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardChecker {
    public final KeyguardManager keyguard;

    public KeyguardChecker(KeyguardManager keyguard) {
        this.keyguard = keyguard;
    }

    /**
     * Returns null when the service is unavailable, so callers must check for null before calling
     * isSecure.
     */
    public static KeyguardChecker from(Context context) {
        KeyguardManager keyguard = context.getSystemService(KeyguardManager.class);

        if (keyguard != null) {
            return new KeyguardChecker(keyguard);
        }
        return null;
    }

    public boolean isSecure() {
        return checkDeviceSecure();
    }

    public final boolean checkDeviceSecure() {
        return keyguard.isDeviceSecure();
    }
}
