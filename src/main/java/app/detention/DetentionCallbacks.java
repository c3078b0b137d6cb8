/*
 * Wraps one nested callback interface that delivers an integer code together with a
 * DetentionConfig.
 */
package app.detention;

public class DetentionCallbacks {
    public interface DetentionCallback {
        void onDetention(int code, DetentionConfig config);
    }
}
