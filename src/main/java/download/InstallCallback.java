package download;

/**
 * Told when the shortcut screen's app was installed (result 0) or not.
 */
public interface InstallCallback {

    void onInstallResult(int result, String packageName);
}
