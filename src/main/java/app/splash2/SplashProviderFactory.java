/*
 * Builds splash providers; create returns a new NormeToProvider on each call.
 */
package app.splash2;

import app.normeto.NormeToProvider;

public class SplashProviderFactory {
    /**
     * 创建SplashProvider
     */
    public static SplashProvider create() {
        return new NormeToProvider();
    }

}
