/*
 * Holds the current session id: a random UUID while active, and the literal inactive otherwise.
 */
package dralerex;

import java.util.UUID;

/**
 * @brief 管理会话Id
 *
 * 持有 SESSION_ID, 管理SessionId开始和结束
 * getSessionId()方法表示当前SessionId
 */
public class SessionIdHolder {
    private static class Holder {
        private static SessionIdHolder instance = new SessionIdHolder();
    }

    public static SessionIdHolder getInstance() {
        return Holder.instance;
    }

    private String sessionId;

    public SessionIdHolder() {
        sessionId = "inactive";
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Every true call makes a new UUID even when already active, so calling setActive(true) twice
     * starts two sessions; false always resets the id to the inactive marker.
     */
    public void setActive(boolean active) {
        if (active) {
            sessionId = UUID.randomUUID().toString();
        } else {
            sessionId = "inactive";
        }
    }
}
