/*
 * Exposes the probe state values and stores a level, with or without a tag.
 */
package app.attestation;

public interface ProbeStateStore {
    Callbacks.Values getState();

    void setLevelWithTag(Integer level, String tag);

    void setLevel(Integer level);
}
