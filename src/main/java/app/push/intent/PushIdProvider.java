package app.push.intent;

public interface PushIdProvider {
    /**
     * Derives an id from the action id, the push id and the hash code.
     */
    public int nextId(int actionId, int pushId, long hashCode);
}
