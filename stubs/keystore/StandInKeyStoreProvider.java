// Stand-in for the Android keystore, which is a device part that Robolectric lacks. It serves a
// KeyStore of the type KeystoreProbe.PROVIDER names that keeps its entries in memory, and an AES
// SecretKeyFactory that gives the KeyInfo of a key it holds, so the key code can run; whoever hosts
// the library registers it with Security.addProvider. Its keys report securityLevel, software
// unless a test sets another.
package keystore;

import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;

import app.attestation.KeystoreProbe;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;

public final class StandInKeyStoreProvider extends Provider {
    public static final String NAME = "StandInKeyStore";

    public final Map<String, Key> keys = new ConcurrentHashMap<>();
    /** The protection each entry was stored with; none for an entry stored with setKeyEntry. */
    public final Map<String, KeyProtection> protections = new ConcurrentHashMap<>();
    /** The security level every KeyInfo reports. */
    public int securityLevel = KeyProperties.SECURITY_LEVEL_SOFTWARE;

    public StandInKeyStoreProvider() {
        super(NAME, "1.0", "In-memory keystore in place of the Android keystore");
        putService(new Service(this, "KeyStore", KeystoreProbe.PROVIDER, Spi.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Spi(keys, protections);
            }
        });
        putService(new Service(this, "SecretKeyFactory", KeyProperties.KEY_ALGORITHM_AES,
                KeyInfoFactory.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new KeyInfoFactory(keys, protections);
            }
        });
    }

    /** Gives the KeyInfo of a key held here, built from its protection, at securityLevel. */
    public final class KeyInfoFactory extends SecretKeyFactorySpi {
        public final Map<String, Key> keys;
        public final Map<String, KeyProtection> protections;

        public KeyInfoFactory(Map<String, Key> keys, Map<String, KeyProtection> protections) {
            this.keys = keys;
            this.protections = protections;
        }

        @Override
        protected KeySpec engineGetKeySpec(SecretKey key, Class<?> keySpec) throws InvalidKeySpecException {
            if (keySpec != KeyInfo.class) {
                throw new InvalidKeySpecException("only KeyInfo is served");
            }
            for (Map.Entry<String, Key> entry : keys.entrySet()) {
                if (entry.getValue().equals(key)) {
                    // An entry stored with setKeyEntry has no protection: it reads as the defaults.
                    KeyProtection protection = protections.getOrDefault(entry.getKey(), new KeyProtection.Builder(0).build());
                    return new KeyInfo(entry.getKey(), false, KeyProperties.ORIGIN_IMPORTED, key.getEncoded().length * 8,
                            protection.getKeyValidityStart(), protection.getKeyValidityForOriginationEnd(),
                            protection.getKeyValidityForConsumptionEnd(), protection.getPurposes(),
                            protection.getEncryptionPaddings(), protection.getSignaturePaddings(),
                            protection.isDigestsSpecified() ? protection.getDigests() : new String[0],
                            protection.getBlockModes(),
                            protection.isUserAuthenticationRequired(),
                            protection.getUserAuthenticationValidityDurationSeconds(),
                            protection.getUserAuthenticationType(), false,
                            protection.isUserAuthenticationValidWhileOnBody(), protection.isUnlockedDeviceRequired(),
                            protection.isUserPresenceRequired(), protection.isInvalidatedByBiometricEnrollment(),
                            protection.isUserConfirmationRequired(), securityLevel,
                            protection.getMaxUsageCount());
                }
            }
            throw new InvalidKeySpecException("not a key of this keystore");
        }

        @Override
        protected SecretKey engineGenerateSecret(KeySpec keySpec) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected SecretKey engineTranslateKey(SecretKey key) {
            throw new UnsupportedOperationException();
        }
    }

    /** Keeps secret keys by alias; certificates are not kept. */
    public static final class Spi extends KeyStoreSpi {
        public final Map<String, Key> keys;
        public final Map<String, KeyProtection> protections;

        public Spi(Map<String, Key> keys, Map<String, KeyProtection> protections) {
            this.keys = keys;
            this.protections = protections;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return keys.get(alias);
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            Key key = keys.get(alias);
            return key instanceof SecretKey ? new KeyStore.SecretKeyEntry((SecretKey) key) : null;
        }

        /** Keeps the KeyProtection the entry is stored with, as the Android keystore does. */
        @Override
        public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protection) {
            keys.put(alias, ((KeyStore.SecretKeyEntry) entry).getSecretKey());
            if (protection instanceof KeyProtection) {
                protections.put(alias, (KeyProtection) protection);
            } else {
                protections.remove(alias);
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            keys.put(alias, key);
            protections.remove(alias);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            keys.remove(alias);
            protections.remove(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // This stub gives null for every alias, whereas the Android keystore returns a date
            // for an entry it holds.
            return null;
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(keys.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return keys.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        /**
         * This stub accepts and ignores any stream, whereas the Android keystore throws
         * UnsupportedOperationException because it cannot be written to a stream.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * This stub ignores its arguments, whereas the Android keystore throws
         * IllegalArgumentException when given a non-null stream.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
