package config;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * Server constants for sync package or some others release api.
 *
 */
final class EnvServers {

    // A base 64 encoded public key, used for sync internal messages encryption
    static String getRsaPublicKeyForSync() {
        // Chooses one of two base64 X.509 public keys by releaseEnv. The flag is read on each
        // call, so a mode switch during init changes the result.
        FileLog.logInfo("SyncEngineConfigInner", "getRsaPublicKeyForSync ConfigParamsInner.RELEASE_ENVIRONMENT=" + EnvFlags.releaseEnv);
        return EnvFlags.releaseEnv ?
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8v86X6YUym59KFdbTb0Vq3W1T4lXgeI7dkPa15SqvAyKqKTF/C59dK+7J6rxnV0BxFxKsDm3bO3p8k26fdrjJfy0K/94jeamIxkaZ82XUkxcc46HlBEajLROoXnbqOyzHgYmh4qTay1NDmgIgqCVbOESCGNHKmI6vaT7hxDF8EwIDAQAB"
                : "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDlG9sVib1VMX48rLBHg/gAcPet54DJUj5gHRdIUB51+ilPglp26jwIYFaF+v+XeleSJm7iLu1fpXcU/RBBioMbGD4U+tU3sSvp6AvWstj2EFr93Bj0bILMvGouvyQslY7Kf31KkjPRQ5+71fS9Pj4iYHZTTbMMuWIHra4ADvXntwIDAQAB";
    }

    // Http server host for sync
    static String getSyncHost() {
        return EnvFlags.releaseEnv ? "sync.example" : "synctest.example";
    }

    static boolean isSyncHostTest() {
        return !EnvFlags.releaseEnv;
    }

    /**
     * The addresses and ports below don't depend on the environment.
     */
    static String getFirstServerIp() {
        return "203.0.113.1";
    }

    static String getSecondServerIp() {
        return "203.0.113.2";
    }

    static String getThirdServerIp() {
        return "203.0.113.3";
    }

    static String getFourthServerIp() {
        return "203.0.113.4";
    }


    // Sync server port number
    static int getServerPort() {
        return 8080;
    }

    static int getServerPortSecure() {
        return 14000;
    }

}
