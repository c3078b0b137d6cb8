/*
 * Hooks from create to destroy, passed to BannerView2.attach together with the banner views.
 */
package app.view2;

public interface ViewLifecycle {
    void onCreate();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
