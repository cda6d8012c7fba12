/*
 * Tests drive AttestationClient end to end under Robolectric. Each test clears the singletons and
 * shapes the device: an installed package, the debuggable flag, a disabled app, the lock-screen
 * state or the in-memory keystore provider. It then calls run, which builds the client and idles
 * the main looper. Finally it reads the returned ClientContext's session data and entry counters,
 * the flag int stored in shared preferences, and the broadcasts the shadow context recorded.
 * tearDown removes the provider so no later test sees it.
 */
package app.attestation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.security.keystore.KeyProperties;

import java.security.Key;
import java.security.KeyStore;
import java.security.Security;

import javax.crypto.spec.SecretKeySpec;

import i1.ClientConfig;
import keystore.StandInKeyStoreProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * One test a job, through AttestationClient as the program joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class AttestationClientTest {
    /**
     * Keys under which the probes file their findings in a status JSON object; they are compared
     * exactly as written.
     */
    public static final String PACKAGES_TAG = "004E356BDC9BF3330465A68A148E9131E6ED2A55801BB2A559830C";
    public static final String DEBUGGABLE_TAG = "015C0749C398EE390B769F8419A39C37E4DB0D5A9103B6AD";
    public static final String ID_MISMATCH_TAG = "0C462278DD90F5350366BF8F348D9138E4FB";

    private Application context;
    private StandInKeyStoreProvider keystore;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // getInstance keeps the first client it builds (see laterCallsReturnTheFirstClient), so
        // both singletons are cleared first; otherwise a client configured by an earlier test
        // would come back.
        AttestationClient.instance = null;
        DetectionConfig.instance = null;
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that never added the provider; removing a
        // provider name that is not installed does nothing.
        Security.removeProvider(StandInKeyStoreProvider.NAME);
    }

    private void addKeystore() {
        // The field keeps the instance so tests can inspect its keys map and change securityLevel
        // after registration.
        keystore = new StandInKeyStoreProvider();
        Security.addProvider(keystore);
    }

    private ClientContext run(String id) {
        // Every call passes enabled true and empty path arrays, so only the id differs between
        // tests.
        AttestationClient client = AttestationClient.getInstance(context,
                new ClientConfig(true, new String[0], new String[0], id));
        // Runs the work the client posted to the main looper before the context is read, so the
        // assertions see finished probe results.
        ShadowLooper.idleMainLooper();
        return client.securityManager.clientContext;
    }

    static int flags(Context context) {
        // Reads the bit flags persisted under IdentityStore's store; 0 when nothing was written,
        // so every bit reads as unset.
        return context.getSharedPreferences(IdentityStore.STORE_NAME, Context.MODE_PRIVATE)
                .getInt(BitFlags.FLAGS_KEY, 0);
    }

    static boolean isSet(int flags, BitIndex.BitPosition position) {
        // Bit i of the stored int belongs to the enum constant with ordinal i; ordinal 2, for
        // example, tests mask 1 << 2 = 4.
        return (flags & (1 << position.ordinal())) != 0;
    }

    private static JSONObject counter(ClientContext flow, String tag) throws Exception {
        // Per-tag counters from the entry map as JSON, with PASSED and FAILED counts keyed by kind
        // name.
        return flow.getEntryMap().toJson().getJSONObject(tag);
    }

    @Test
    public void laterCallsReturnTheFirstClient() {
        AttestationClient first = AttestationClient.getInstance(context, new ClientConfig(false, null, null, "a"));
        // The second config differs in every field, yet the same object comes back, so any config
        // after the first is ignored.
        assertSame(first, AttestationClient.getInstance(context, new ClientConfig(true, null, null, "b")));
    }

    @Test
    public void rootScanReportsAnInstalledRootPackage() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.topjohnwu.magisk";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Registers the package with Robolectric's package manager, so the root scan sees it as
        // installed.
        shadowOf(context.getPackageManager()).installPackage(info);

        ClientContext flow = run("id");

        assertEquals("com.topjohnwu.magisk",
                flow.getSessionData().getJSONObject(ResultReporter.STATUS_KEY).getString(PACKAGES_TAG));
        // One FAILED count under the tag: the finding is counted once.
        assertEquals(1, counter(flow, ResultReporter.STATUS_KEY).getInt("FAILED"));
    }

    @Test
    public void environmentCheckReportsADebuggableApp() throws Exception {
        // Changes the live ApplicationInfo the context hands out, which the environment check
        // reads during run.
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;

        ClientContext flow = run("id");

        assertEquals("1C5D335C", flow.getSessionData().getJSONObject(BaseProbe.STATUS_KEY).getString(DEBUGGABLE_TAG));
        assertEquals(1, counter(flow, BaseProbe.STATUS_KEY).getInt("FAILED"));
        // Besides the finding, a failed environment check sets the PRIMARY_RESULT bit in the
        // stored flags.
        assertTrue(isSet(flags(context), BitIndex.BitPosition.PRIMARY_RESULT));
    }

    @Test
    public void keystoreProbeReportsAnIdThatDiffersFromOneStoredBeforeHashing() throws Exception {
        addKeystore();
        // Written under the plain key, as before HashedStorage hashed its keys.
        context.getSharedPreferences(HashedStorage.STORE_NAME, Context.MODE_PRIVATE).edit()
                .putString(KeyStorage.SIGNATURE_KEY, "old-id").commit();

        // The id differs from the saved value, so the probe must find the old entry through the
        // plain key to report a mismatch.
        ClientContext flow = run("new-id");

        String pair = flow.getSessionData().getJSONObject(AbstractReporter.STATUS_KEY).getString(ID_MISMATCH_TAG);
        // Both ids must appear in the finding; their order is not asserted.
        assertTrue(pair, pair.contains("old-id") && pair.contains("new-id"));
        assertEquals(1, counter(flow, AbstractReporter.STATUS_KEY).getInt("FAILED"));
    }

    @Test
    public void reflectiveAndKeystoreProbesCountUnderTheirSharedTag() throws Exception {
        ClientContext withoutKeystore = run("id");
        assertEquals(1, counter(withoutKeystore, AbstractReporter.STATUS_KEY).getInt("PASSED"));

        // Only the client singleton is reset, so getInstance builds a new client. The provider is
        // added before that run, which lets the keystore probe run too.
        AttestationClient.instance = null;
        addKeystore();
        ClientContext withKeystore = run("id");
        // The first id seen is saved and accepted, so both probes pass.
        assertEquals(2, counter(withKeystore, AbstractReporter.STATUS_KEY).getInt("PASSED"));
    }

    /** Whether a failed result handler broadcast its level-1 tag. */
    private boolean statusBroadcast() {
        boolean broadcast = false;
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            // The value is OR-accumulated, so one matching intent among all recorded broadcasts is
            // enough.
            broadcast |= BroadcastNotifier.ACTION_STATUS.equals(intent.getAction())
                    && AbstractResultHandler.STATUS_KEY.equals(intent.getStringExtra(BroadcastNotifier.EXTRA_STATUS));
        }
        return broadcast;
    }

    @Test
    public void blockedPackageStateBroadcastsTheLevelOneTag() {
        // Disables this app's own package, which is the blocked state under test.
        context.getPackageManager().setApplicationEnabledSetting(context.getPackageName(),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

        run("id");

        assertTrue(statusBroadcast());
        // When the check fails, RESULT_FLAG stays clear.
        assertFalse(isSet(flags(context), BitIndex.BitPosition.RESULT_FLAG));
    }

    @Test
    public void secureLockScreenWithoutAKeyVerifiesAndCreatesTheKey() {
        addKeystore();
        // Reports a secure device, the condition that leads the client into the lock-screen key
        // path.
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);

        run("id");

        assertFalse(statusBroadcast());
        // The key is created under the LOCK_SCREEN alias in the in-memory provider.
        assertTrue(keystore.keys.containsKey(KeystoreKeyManager.KeyAlias.LOCK_SCREEN));
    }

    @Test
    public void secureLockScreenWithAKeyFromAnEarlierStartVerifiesAndRecreatesTheKey() {
        addKeystore();
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        run("id");
        // Kept so the second start can be compared against it by object identity.
        Key earlier = keystore.keys.get(KeystoreKeyManager.KeyAlias.LOCK_SCREEN);

        AttestationClient.instance = null;
        // Both singletons are reset to imitate a new start. The provider and its keys map stay, so
        // the second run finds the earlier key.
        DetectionConfig.instance = null;
        run("id");

        assertFalse(statusBroadcast());
        assertNotNull(keystore.keys.get(KeystoreKeyManager.KeyAlias.LOCK_SCREEN));
        // A different Key object shows the earlier key was replaced rather than reused.
        assertNotSame(earlier, keystore.keys.get(KeystoreKeyManager.KeyAlias.LOCK_SCREEN));
    }

    @Test
    public void secureLockScreenWithAKeyThatNeedsNoAuthenticationFailsTheCheck() throws Exception {
        addKeystore();
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        KeyStore keyStore = KeyStore.getInstance(KeystoreProbe.PROVIDER);
        keyStore.load(null);
        // Stored through setKeyEntry, so the provider records no protection. Its KeyInfo is then
        // built from a default KeyProtection, which does not require user authentication.
        keyStore.setKeyEntry(KeystoreKeyManager.KeyAlias.LOCK_SCREEN, new SecretKeySpec(new byte[32], "AES"), null, null);

        run("id");

        assertTrue(statusBroadcast());
        // The stand-in keystore is software, so the kept key's security level does not pass.
        SecurityLevelChecker checker = (SecurityLevelChecker) KeyStoreFactory.createKeyStoreChecker();
        assertFalse(checker.isKeyValid());
        // Of the two unknown levels, only the secure one passes.
        keystore.securityLevel = KeyProperties.SECURITY_LEVEL_UNKNOWN;
        assertFalse(checker.isKeyValid());
        keystore.securityLevel = KeyProperties.SECURITY_LEVEL_UNKNOWN_SECURE;
        assertTrue(checker.isKeyValid());
    }

    @Test
    public void insecureLockScreenFailsTheCheck() {
        // No setIsDeviceSecure call, so the device stays not secure and the check fails even
        // though a keystore is present.
        addKeystore();

        run("id");

        assertTrue(statusBroadcast());
    }
}
