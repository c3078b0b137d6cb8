package app.lottie.config;

import app.config2.ConfigResult;

/**
 * Start and end stay 0 when the config omits them.
 */
public class LottieConfig extends ConfigResult {
    public long startTime;
    public long endTime;
    public String lottieFile;

}
