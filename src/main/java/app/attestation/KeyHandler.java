package app.attestation;

import java.security.Key;

/**
 * One key in the keystore, as LockScreenChecker uses it.
 */
public interface KeyHandler {
    /**
     * Throws with code ResultCodes.keyErrorCode when there is no key, or when the key needs the
     * user's authentication.
     */
    Key getKey() throws AttestationException;

    boolean hasKey() throws AttestationException;

    void deleteKey() throws AttestationException;

    void createKey() throws AttestationException;
}
