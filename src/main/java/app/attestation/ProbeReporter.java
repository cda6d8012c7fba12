package app.attestation;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Base class for probes that time their run, record a status per probe and
 * buffer JSON items that are handed to the {@link Environment}.
 *
 * <ul>
 *     <li>Records a status per probe through {@link EntryMap}.</li>
 *     <li>Buffers JSON items emitted during execution and hands them over in
 *     batches.</li>
 *     <li>Remembers the previously reported set so an unchanged set is not
 *     reported again.</li>
 *     <li>A level of 3 hands the buffers over directly, lower levels hand over
 *     copies of them.</li>
 * </ul>
 *
 * <p>The probe lifecycle is therefore:
 * create → {@link #measure(ResultProducer)} (collect data) →
 * {@link #recordStatus(String, ScanResult)} (record the pass/fail status) →
 * {@link #dispatch(String, Integer, boolean)} (hand over the buffered items).
 */
public abstract class ProbeReporter implements Probe {
    public static final String TAG = StringDecoder.decode("21412550D791E92E266D91");

    public final Environment sink;
    /** Used to record the status of each probe. */
    public final EntryMap entryMap;
    /** Buffered JSON items handed over when the probe reports. */
    public final List pendingResults = new ArrayList<>();
    /**
     * This buffer holds pairs, string arrays and certificate lists. pendingResults holds
     * certificates, JSON objects and result pairs. Both are sent together and cleared together.
     */
    public final List pendingExtras = new ArrayList<>();
    /** The last set of pending JSON entries, used to skip repeated reports. */
    public List lastSnapshot = null;
    /** Notified of the level before buffered items are handed over. */
    public final ResultListener listener;

    /**
     * Produces the result of a probe run.
     */
    public interface ResultProducer {
        ScanResult run();
    }

    /**
     * Creates a reporter bound to the supplied environment.
     */
    public ProbeReporter(Environment environment) {
        sink = environment;
        entryMap = environment.getEntryMap();
        // The listener does nothing, so listener.onStatus has no effect here.
        listener = new NoOpListener();
    }

    /**
     * Wraps the execution of {@code producer}, automatically stamping the
     * {@link ScanResult} with the elapsed time in milliseconds.
     */
    public ScanResult measure(ResultProducer producer) {
        // nanoTime is monotonic, so wall-clock changes do not skew the duration. Each end is cut
        // to whole milliseconds first: a run from 1.9 to 2.1 ms records 1, and one from 2.1 to 2.9
        // ms records 0.
        long startMillis = System.nanoTime() / 1_000_000L;
        ScanResult result = producer.run();
        long stopMillis = System.nanoTime() / 1_000_000L;

        result.setTimestamp(stopMillis - startMillis);
        return result;
    }

    /**
     * Hands all buffered JSON items to the environment and clears the buffers.
     */
    public final void flushResults(String tag) {
        // Nothing is sent when both buffers are empty.
        if (!pendingResults.isEmpty() || !pendingExtras.isEmpty()) {
            sink.writeBatch(tag, pendingResults, pendingExtras);

            // The environment receives the live lists, and they are emptied as soon as it returns.
            // Anything it keeps ends up empty.
            pendingResults.clear();
            pendingExtras.clear();
        }
    }

    /**
     * Records the latest status under {@code tag}.
     */
    public final void writeRecord(String tag, Counter.Kind status, Long timestamp) {
        entryMap.update(tag, status, timestamp);
    }

    /**
     * Translates the failure flag of the {@link ScanResult} into an
     * {@link Counter.Kind} and records it with the result's duration.
     */
    public void recordStatus(String tag, ScanResult scanResult) {
        // Only hasFailure decides the status. shouldReport plays no part.
        Counter.Kind status = !scanResult.hasFailure() ? Counter.Kind.PASSED : Counter.Kind.FAILED;

        writeRecord(tag, status, scanResult.getTimestamp());
    }

    public void reportWithLevel(String tag, Integer severity) {
        // Never gated, so a non-null level is used as given.
        reportIfChanged(tag, severity, false);
    }

    /**
     * Passes the buffered items to {@link #dispatch(String, Integer, boolean)}
     * unless they are the same set as the one reported last time, in which case
     * they are dropped.
     */
    public void reportIfChanged(String tag, Integer severity, boolean gate) {
        // Results, then extras, are merged into one snapshot of the current buffers.
        int capacity = pendingResults.size() + pendingExtras.size();
        ArrayList latest = new ArrayList(capacity);
        latest.addAll(pendingResults);
        latest.addAll(pendingExtras);

        List previous = lastSnapshot;
        // The first call always dispatches, even when the buffers are empty.
        if (previous == null) {
            lastSnapshot = latest;
            dispatch(tag, severity, gate);
            return;
        }

        // The comparison ignores order and relies on item equals. With equal sizes, [a, a, b] and
        // [a, b, b] count as unchanged.
        boolean unchanged = previous.size() == latest.size()
                && previous.containsAll(latest);
        if (unchanged) {
            // The same set was already reported; drop it.
            pendingResults.clear();
            pendingExtras.clear();
            return;
        }

        // Store the latest snapshot before dispatching so later runs can tell
        // whether anything changed.
        lastSnapshot = latest;
        dispatch(tag, severity, gate);
    }

    public void noteEvent(String tag, String detail) {
    }

    public void addCertificate(String tag, X509Certificate certificate) {
        if (ValueMatcher.matches("0C4A244CD4", StringDecoder.decode("1A4A2A5CD287E2"))) {
            StringDecoder.xorToString(StringDecoder.hexToBytes("21412550D791E92E266D91"));
            StringDecoder.xorToString(StringDecoder.hexToBytes("2B47235AD8BAE6370F38D6"));
            StringDecoder.xorToString(StringDecoder.hexToBytes("440F2F57D59BBD7A"));

            certificate.toString();
        }
        pendingResults.add(new CertificateJsonItem(tag, certificate));
    }

    public void addPendingPair(String tag, String value) {
        if (ValueMatcher.matches("0C4A244CD4", StringDecoder.decode("1A4A2A5CD287E2"))) {
            StringDecoder.xorToString(StringDecoder.hexToBytes("21412550D791E92E266D91"));
            StringDecoder.xorToString(StringDecoder.hexToBytes("2E4A274DC686E27A1E67859F1E8B9776E0F606589821B2A450DC48"));
            StringDecoder.xorToString(StringDecoder.hexToBytes("440F2F57D59BBD7A"));
        }
        // Pairs added here go to the extras buffer, unlike addResultPair.
        pendingExtras.add(new JsonPair(tag, value));
    }

    public void addJson(String tag, JSONObject jsonObject) {
        if (ValueMatcher.matches("0C4A244CD4", StringDecoder.decode("1A4A2A5CD287E2"))) {
            StringDecoder.xorToString(StringDecoder.hexToBytes("21412550D791E92E266D91"));
            StringDecoder.xorToString(StringDecoder.hexToBytes("2B47235AD8BAE6370F38D6"));
            StringDecoder.xorToString(StringDecoder.hexToBytes("440F2F57D59BBD7A"));

            jsonObject.toString();
        }

        pendingResults.add(new JsonEntry(tag, jsonObject));
    }

    public void addPendingItems(String tag, List items) {
        if (ValueMatcher.matches("0C4A244CD4", StringDecoder.decode("1A4A2A5CD287E2"))) {
            StringDecoder.xorToString(StringDecoder.hexToBytes("21412550D791E92E266D91"));
            StringDecoder.xorToString(StringDecoder.hexToBytes("2E4A274DC686E27A1E67859F1E8B9776E0F606589821B2A450DC48"));
            StringDecoder.xorToString(StringDecoder.hexToBytes("440F2F57D59BBD7A"));

            Objects.toString(items);
        }
        pendingExtras.add(new JsonStringArrayField(tag, items));
    }

    public void addPendingList(String tag, List certificates) {
        if (ValueMatcher.matches("0C4A244CD4", StringDecoder.decode("1A4A2A5CD287E2"))) {
            StringDecoder.xorToString(StringDecoder.hexToBytes("21412550D791E92E266D91"));
            StringDecoder.xorToString(StringDecoder.hexToBytes("2E4A274DC686E27A1E67859F1E8B9776E0F606589821B2A450DC48"));
            StringDecoder.xorToString(StringDecoder.hexToBytes("440F2F57D59BBD7A"));

            Objects.toString(certificates);
        }
        pendingExtras.add(new CertificateListWriter(tag, certificates));
    }

    /**
     * Null counts as not above. Levels 3 and higher pass.
     */
    public boolean isAboveThreshold(Integer level) {
        return level != null && level > 2;
    }

    public void addResultPair(String tag, String detail) {
        if (ValueMatcher.matches("0C4A244CD4", StringDecoder.decode("1A4A2A5CD287E2"))) {
            StringDecoder.xorToString(StringDecoder.hexToBytes("21412550D791E92E266D91"));
            StringDecoder.xorToString(StringDecoder.hexToBytes("2B47235AD8BAE6370F38D6"));
            StringDecoder.xorToString(StringDecoder.hexToBytes("440F2F57D59BBD7A"));
        }
        // This goes to the results buffer, unlike addPendingPair.
        pendingResults.add(new JsonPair(tag, detail));
    }

    public void flushCopied(String tag) {
        if (!pendingResults.isEmpty() || !pendingExtras.isEmpty()) {
            // Copies are taken before the buffers are cleared, so the environment keeps populated
            // lists.
            ArrayList copiedResults = new ArrayList(pendingResults.size());
            copiedResults.addAll(pendingResults);

            ArrayList copiedExtras = new ArrayList(pendingExtras.size());
            copiedExtras.addAll(pendingExtras);

            sink.writeCopied(tag, copiedResults, copiedExtras);

            pendingResults.clear();
            pendingExtras.clear();
        }
    }

    public void reportDefault(String tag, Integer severity) {
        // Skips the change check, so every call hands the buffers over.
        dispatch(tag, severity, false);
    }

    public void dispatch(String tag, Integer severity, boolean gate) {
        // When this check holds, the buffers go straight to flushResults and skip the level
        // handling and the listener.
        if (ValueMatcher.matches("0A4E3550D0", StringDecoder.decode("0A4E3550D0"))) {
            flushResults(tag);
            return;
        }

        // A gate of true overrides any level that was passed in.
        if (gate || severity == null) {
            // A forced or missing level is treated as level 3.
            severity = 3;
        }

        // The listener sees the final level, after the default has been applied.
        listener.onStatus(severity);

        // The Integer is unboxed for the comparison. Any other level, including 4 or more, takes
        // the copy path.
        if (severity == 3) {
            // Level 3 hands the buffers over directly.
            flushResults(tag);
            return;
        }

        // Lower levels hand over copies of the buffers.
        flushCopied(tag);
    }
}
