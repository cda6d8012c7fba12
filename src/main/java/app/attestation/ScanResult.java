package app.attestation;

/**
 * The outcome of one probe run: three pass flags and the run's duration in milliseconds.
 */
public class ScanResult {
    public final boolean firstPassed;
    public final boolean secondPassed;
    public final boolean thirdPassed;
    public Long timestamp;

    public ScanResult(boolean firstPassed, boolean secondPassed, boolean thirdPassed) {
        this.firstPassed = firstPassed;
        this.secondPassed = secondPassed;
        this.thirdPassed = thirdPassed;
    }

    /** Any flag that did not pass is a failure. */
    public boolean hasFailure() {
        return !(firstPassed && secondPassed && thirdPassed);
    }

    /** Only the first, main check of a probe asks for the tagged level. */
    public boolean shouldReport() {
        return !firstPassed;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
