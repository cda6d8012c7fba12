package app.attestation;

import android.security.keystore.KeyProperties;

import java.security.KeyStore;

public class SecurityLevelChecker extends KeyEntryCheck {
    public SecurityLevelChecker(SecureKeyManager.KeySpecConfig keySpec, KeyStore keyStore) {
        super(keySpec, keyStore);
    }

    /**
     * Secure unknown, trusted-environment and StrongBox levels pass, while software, plain unknown
     * and any other level fail. An AttestationException from reading the key info reaches the
     * caller.
     */
    @Override
    public boolean isKeyValid() throws AttestationException {
        int attestedSecurityLevel = super.readKeyInfo().getSecurityLevel();
        switch (attestedSecurityLevel) {
            case KeyProperties.SECURITY_LEVEL_UNKNOWN_SECURE:
            case KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT:
            case KeyProperties.SECURITY_LEVEL_STRONGBOX:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean hasKey() throws AttestationException {
        return checkKeyEntry();
    }
}
