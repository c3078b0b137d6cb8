/*
 * Fetch contract whose callback receives an AppRecommendInfo or a failure.
 */
package app.splash2;

public interface SplashProvider {
    void fetch(Callback callback);

    interface Callback {
        void onSuccess(AppRecommendInfo appRecommendInfo);

        void onFailed();
    }
}
