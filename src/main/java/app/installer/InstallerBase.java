package app.installer;

/**
 * Base of the installers that ThirdInstallerManager tries in turn, one per installer package.
 * startInstall hands the APK at key to the installer; the callbacks tell the installer how the
 * attempt ended so it can report it.
 */
public abstract class InstallerBase {

    /**
     * Logging tag of the concrete installer.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * SYNC: the result of startInstall is final. ASYNC: startInstall only launched the install and
     * the outcome arrives later through ThirdInstallerManager.
     */
    public enum InstallMode {
        SYNC,
        ASYNC
    }

    /**
     * What startInstall returns: how the outcome is known and, for SYNC, whether it succeeded.
     */
    public static class InstallResult {
        public InstallMode mode = InstallMode.SYNC;
        public boolean success = false;
    }

    /**
     * Starts installing the APK whose path is key.
     */
    public abstract InstallResult startInstall(String appName, String packageName, int versionCode, String key, long fileSize);

    /**
     * The installer confirmed that it started the install.
     */
    public abstract void onInstallLaunched(String appName, String packageName, int versionCode, String key, long fileSize);

    /**
     * The package was installed.
     */
    public abstract void onInstallComplete(String appName, String packageName, int versionCode, String key, long fileSize);

    /**
     * No answer came from the installer in time.
     */
    public abstract void onRespTimeout(String appName, String packageName, int versionCode, String key, long fileSize);

    /**
     * A launch confirmation came from another installer than the pending one, or when no attempt
     * was pending any more (it had timed out).
     */
    public abstract void onInstallCancelled(String appName, String packageName, int versionCode, String key, long fileSize);

    /**
     * A failure came from another installer than the pending one, or when no attempt was pending
     * any more (it had timed out).
     */
    public abstract void onInstallSuccess(String appName, String packageName, int versionCode, String key, long fileSize, String errorMessage, int errorCode);

    /**
     * The installer reported that the install failed.
     */
    public abstract void onInstallFailed(String appName, String packageName, int versionCode, String key, long fileSize, String errorMessage, int errorCode);
}
