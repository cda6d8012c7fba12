package app.attestation;

import java.util.List;

/**
 * What the probes share: the EntryMap of statuses, the config switches, and the receiver of the
 * buffered JSON items.
 */
public interface Environment {
    EntryMap getEntryMap();

    boolean isTracking();

    boolean isStrictMode();

    /** Receives the live buffers, which are cleared as soon as this returns. */
    void writeBatch(String tag, List results, List extras);

    /** Receives copies of the buffers. */
    void writeCopied(String tag, List results, List extras);
}
