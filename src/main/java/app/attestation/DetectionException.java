/*
 * Passes an error code, message and cause unchanged to CodedException.
 */
package app.attestation;

public class DetectionException extends CodedException {
    public DetectionException(int errorCode, String errorMessage, Throwable cause) {
        super(errorCode, errorMessage, cause);
    }
}
