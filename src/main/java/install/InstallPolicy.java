package install;

/**
 * Whether a downloaded app can be installed without the user: silently through root, or when the
 * caller forces it.
 */
public interface InstallPolicy {

    /** Whether hasRootPermission may ask for root (true) or only checks a grant seen before. */
    void setAskForRoot(boolean askForRoot);

    boolean hasRootPermission();

    void setForceInstall(boolean forceInstall);

    boolean canInstall();
}
