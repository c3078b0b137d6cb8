/*
 * Contract for one asynchronous check step that reports pass or fail through Next.
 */
package healthsync;

public interface Interceptor {
    void intercept(Next next);

    interface Next {
        void onResult(boolean success);
    }
}
