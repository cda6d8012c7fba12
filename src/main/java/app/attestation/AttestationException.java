/*
 * Passes its numeric code, message and optional cause unchanged to CodedException.
 */
package app.attestation;

/**
 * Exception carrying a numeric error code.
 */
public class AttestationException extends CodedException {
    public AttestationException(int code, String message) {
        super(code, message);
    }

    public AttestationException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

}
