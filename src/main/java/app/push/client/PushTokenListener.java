package app.push.client;

/**
 * Adds token and enabled-state notifications on top of listener management.
 */
public interface PushTokenListener extends PushStateListener{
    public void onToken(String token);
    public void onEnabled(boolean isEnable);
}
