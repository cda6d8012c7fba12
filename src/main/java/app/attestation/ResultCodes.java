package app.attestation;

/**
 * Error codes carried by CodedException. HashedStorage reports a storage failure as -7774 and
 * KeyHandler.getKey gives -7779 for a missing key or one that needs the user's authentication,
 * which LockScreenChecker reads as verified.
 */
public final class ResultCodes {
    public static final int timeoutErrorCode = -7770;
    public static final int sdkErrorCode = -7771;
    public static final int certErrorCode = -7772;
    public static final int networkErrorCode = -7773;
    public static final int storeErrorCode = -7774;
    public static final int signatureErrorCode = -7775;
    public static final int unknownErrorCode = -7776;
    public static final int keyErrorCode = -7779;
}
