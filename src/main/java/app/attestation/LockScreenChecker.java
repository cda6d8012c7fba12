package app.attestation;

import android.content.Context;

public final class LockScreenChecker extends AbstractResultHandler {

    public final KeyguardChecker keyguardChecker;

    public LockScreenChecker(KeyguardChecker keyguardChecker, BitFlags flags, ProbeStateStore stateStore) {
        super(flags, stateStore);
        this.keyguardChecker = keyguardChecker;
    }

    @Override
    public void runCheck(Context context) {
        checkLock();
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    /**
     * Without a secure lock screen the result is false and no key is touched. Otherwise, a -7779
     * from getKey counts as verified and the key is recreated; an error during recreation keeps
     * the true result. Any other AttestationException leaves it false. handleResult runs exactly once
     * either way.
     */
    public void verify(KeyHandler keyHandler) {
        boolean verified = false;

        if (!keyguardChecker.isSecure()) {
            handleResult(false);
            return;
        }

        try {
            verified = runProbe(keyHandler);
            if (verified) {
                recreateKey(keyHandler);
            }
        } catch (AttestationException e) {
        }
        handleResult(verified);
    }

    // Treats error code -7779 from the key lookup as a positive result.
    public final boolean runProbe(KeyHandler keyHandler) throws AttestationException {
        try {
            keyHandler.getKey();
        } catch (AttestationException e) {
            if (e.getCode() == ResultCodes.keyErrorCode) {
                return true;
            }
            throw e;
        }
        return false;
    }

    public void checkLock() {
        boolean secure = keyguardChecker.isSecure();
        saveFlag(secure);
    }

    /**
     * Deletes an existing key first so that createKeyIfMissing always creates a fresh one.
     */
    public final void recreateKey(KeyHandler keyHandler) throws AttestationException {
        if (keyHandler.hasKey()) {
            keyHandler.deleteKey();
        }
        createKeyIfMissing(keyHandler);
    }

    public void createKeyIfMissing(KeyHandler keyHandler) {
        // Errors here are swallowed, so a failed creation leaves no key behind and does not throw.
        try {
            if (!keyHandler.hasKey()) {
                keyHandler.createKey();
            }
        } catch (AttestationException e) {
            // Ignore
        }
    }
}
