/*
 * Unit tests for the pieces the probe jobs use, each built directly without the client singletons.
 * They cover ProbeReporter's hand-overs through a recording Environment, EntryMap's counting and
 * HashedStorage's fallback to a plain key. They also cover BroadcastNotifier's level filter,
 * KeyStoreFactory's error when no provider is registered, and how LockScreenChecker treats
 * key-lookup error codes, using a KeyHandler that always fails.
 */
package app.attestation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;

import java.security.Key;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules, branches and error paths that the probe jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ProbeRulesTest {
    /**
     * Robolectric's application; its shared preferences and sent broadcasts are inspected through
     * shadows.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /** Keeps each hand-over: the lists as received, and their sizes at that moment. */
    static class RecordingEnvironment implements Environment {
        final EntryMap entries = new EntryMap();
        /**
         * received keeps the list objects themselves, so a later clear by the reporter shows up in
         * them. sizes snapshots each size at hand-over; comparing the two tells a live list from a
         * copy.
         */
        final List<List> received = new ArrayList<>();
        final List<Integer> sizes = new ArrayList<>();

        @Override
        public EntryMap getEntryMap() {
            return entries;
        }

        @Override
        public boolean isTracking() {
            return false;
        }

        @Override
        public boolean isStrictMode() {
            return false;
        }

        @Override
        public void writeBatch(String tag, List results, List extras) {
            received.add(results);
            sizes.add(results.size());
        }

        @Override
        public void writeCopied(String tag, List results, List extras) {
            // Recorded exactly like writeBatch, so tests tell the two apart only by whether the
            // list was emptied afterwards.
            writeBatch(tag, results, extras);
        }
    }

    private static ProbeReporter reporter(Environment environment) {
        // An empty start means only the reporting methods inherited from ProbeReporter run.
        return new ProbeReporter(environment) {
            @Override
            public void start(Context context) {
            }
        };
    }

    @Test
    public void reportIfChangedDropsAnUnchangedSet() {
        RecordingEnvironment environment = new RecordingEnvironment();
        ProbeReporter reporter = reporter(environment);

        reporter.addResultPair("check", "hit");
        reporter.reportIfChanged("tag", 3, false);
        reporter.addResultPair("check", "hit");
        // The second, identical set is not handed over, so received stays at one, yet
        // pendingResults is still emptied.
        reporter.reportIfChanged("tag", 3, false);
        assertEquals(1, environment.received.size());
        assertTrue(reporter.pendingResults.isEmpty());

        reporter.addResultPair("check", "other");
        // A changed value makes the set differ from the last one reported, so it is handed over
        // again.
        reporter.reportIfChanged("tag", 3, false);
        assertEquals(2, environment.received.size());
    }

    @Test
    public void flushResultsHandsOverTheLiveListsAndFlushCopiedCopies() {
        RecordingEnvironment environment = new RecordingEnvironment();
        ProbeReporter reporter = reporter(environment);

        reporter.addResultPair("check", "hit");
        reporter.dispatch("tag", 3, false);
        reporter.addResultPair("check", "hit");
        reporter.flushCopied("tag");

        // Both hand-overs carried one result (sizes [1, 1]). Afterwards the list passed by
        // dispatch is empty because the reporter cleared it, while the copy from flushCopied still
        // holds its entry.
        assertEquals(List.of(1, 1), environment.sizes);
        assertTrue(environment.received.get(0).isEmpty());
        assertEquals(1, environment.received.get(1).size());
    }

    @Test
    public void entryMapCountsRepeatsOfATag() throws Exception {
        EntryMap entries = new EntryMap();
        entries.update("tag", Counter.Kind.PASSED, 5L);
        entries.update("tag", Counter.Kind.FAILED, null);
        entries.update("tag", Counter.Kind.PASSED, 9L);

        // Two PASSED and one FAILED update give counts 2 and 1. The timestamp is 9, from the final
        // update. The key order in the string is asserted as well.
        assertEquals("{\"PASSED\":2,\"FAILED\":1,\"timestamp\":9}", entries.toJson().getJSONObject("tag").toString());
    }

    @Test
    public void hashedStoragePrefersTheHashedEntryOverThePlainOne() {
        // Written under the raw key, where no hashing has been applied.
        context.getSharedPreferences(HashedStorage.STORE_NAME, Context.MODE_PRIVATE).edit()
                .putString("key", "plain").commit();
        HashedStorage storage = new HashedStorage(context);
        // No hashed entry exists yet, so the read falls back to the plain one.
        assertEquals("plain", storage.getString("key"));

        storage.putString("key", "hashed");
        // Once putString writes the hashed entry, it wins over the plain value, which is still
        // stored.
        assertEquals("hashed", storage.getString("key"));
    }

    @Test
    public void broadcastNotifierSendsForLevelOneAndNullOnly() {
        BroadcastNotifier notifier = new BroadcastNotifier(context, null);
        notifier.setLevelWithTag(0, "zero");
        notifier.setLevelWithTag(2, "two");
        notifier.setLevelWithTag(1, "one");
        notifier.setLevelWithTag(null, "none");

        List<String> tags = new ArrayList<>();
        shadowOf(context).getBroadcastIntents()
                .forEach(intent -> tags.add(intent.getStringExtra(BroadcastNotifier.EXTRA_STATUS)));
        // Levels 0 and 2 send nothing. Level 1 and null each send one broadcast, recorded in call
        // order.
        assertEquals(List.of("one", "none"), tags);
    }

    @Test
    public void keyStoreFactoryThrowsWithoutAKeystoreProvider() {
        try {
            // No keystore provider is registered in this test, so creation fails with
            // storeErrorCode.
            KeyStoreFactory.createKeyStoreChecker();
        } catch (AttestationException e) {
            assertEquals(ResultCodes.storeErrorCode, e.getCode());
            return;
        }
        // Reached only when no exception was thrown.
        throw new AssertionError("no AttestationException");
    }

    /** A key lookup that fails with the given code and records whether a key was created. */
    static class FailingKey implements KeyHandler {
        final int code;
        /**
         * hasKey turns true only after createKey, so the checker can see that it created the key.
         */
        boolean created;

        FailingKey(int code) {
            this.code = code;
        }

        @Override
        public Key getKey() throws AttestationException {
            throw new AttestationException(code, "lookup");
        }

        @Override
        public boolean hasKey() {
            return created;
        }

        @Override
        public void deleteKey() {
        }

        @Override
        public void createKey() {
            created = true;
        }
    }

    @Test
    public void onlyCodeMinus7779FromTheKeyLookupVerifiesTheLockScreen() {
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        // The checker's flags live in the IdentityStore preferences that
        // AttestationClientTest.flags reads, so its bit changes are visible there.
        BitFlags flags = new BitIndex(new IdentityStore(context)).getFlags();
        LockScreenChecker checker = new LockScreenChecker(KeyguardChecker.from(context), flags,
                new BroadcastNotifier(context, new DetectionConfig(new i1.ClientConfig(false, null, null, null)).values));

        FailingKey otherError = new FailingKey(ResultCodes.unknownErrorCode);
        checker.verify(otherError);
        assertFalse(otherError.created);
        // An error code other than keyErrorCode is not treated as a missing key: no key is created
        // and RESULT_FLAG stays unset.
        assertFalse(AttestationClientTest.isSet(AttestationClientTest.flags(context), BitIndex.BitPosition.RESULT_FLAG));

        FailingKey missing = new FailingKey(ResultCodes.keyErrorCode);
        checker.verify(missing);
        assertTrue(missing.created);
        // keyErrorCode leads the checker to create the key and set RESULT_FLAG.
        assertTrue(AttestationClientTest.isSet(AttestationClientTest.flags(context), BitIndex.BitPosition.RESULT_FLAG));
    }
}
