package core;

import com.tencent.qqpim.apps.obterel.install.SoftInstaller;

import install.InstallPolicy;

/**
 * The install policy of the download screens: root as SoftInstaller knows it.
 */
public class DefaultInstallPolicy implements InstallPolicy {

    private boolean askForRoot;
    private boolean forceInstall;

    @Override
    public void setAskForRoot(boolean askForRoot) {
        this.askForRoot = askForRoot;
    }

    @Override
    public boolean hasRootPermission() {
        return askForRoot ? SoftInstaller.isRootAvailable() : SoftInstaller.isRootGranted();
    }

    @Override
    public void setForceInstall(boolean forceInstall) {
        this.forceInstall = forceInstall;
    }

    @Override
    public boolean canInstall() {
        return forceInstall || hasRootPermission();
    }
}
