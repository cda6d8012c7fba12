/*
 * Lazily creates one random UUID string per process; double-checked locking on a volatile field
 * makes concurrent first calls agree on a single value.
 */
package app.attestation;

import java.util.UUID;

public abstract class SessionId {
    public static volatile String sessionId;
    public static String getSessionId() {
        if (sessionId == null) {
            synchronized (SessionId.class) {
                if (sessionId == null) {
                    sessionId = UUID.randomUUID().toString();
                }
            }
        }
        return sessionId;
    }
}
