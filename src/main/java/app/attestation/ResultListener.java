package app.attestation;

/**
 * Told the level before buffered items are handed over.
 */
public interface ResultListener {
    void onStatus(int value);
}
