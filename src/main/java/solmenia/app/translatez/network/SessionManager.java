/*
 * Holds one random session id for the process until reset replaces it.
 */
package solmenia.app.translatez.network;

import java.util.UUID;

/**
 * The session id sent with each translation request.
 */
public final class SessionManager {
    /**
     * A fresh random UUID is created when the class loads, so every process run starts with its
     * own session.
     */
    private static String sessionId = UUID.randomUUID().toString();

    public static synchronized void reset() {
        sessionId = UUID.randomUUID().toString();
    }

    static synchronized String getSessionId() {
        return sessionId;
    }
}
