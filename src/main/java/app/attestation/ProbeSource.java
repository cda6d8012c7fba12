package app.attestation;

/**
 * Gives the current id that the keystore probe compares with the saved one.
 */
public interface ProbeSource {
    String getSource();
}
