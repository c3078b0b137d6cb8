// Stand-in for the secure-download SDK's shortcut-screen install task: installs the downloaded app
// silently through root when allowed, else opens the system installer; once the app is installed
// it is started when the shortcut asks for it.
package com.tencent.securedownload.sdk.ui;

import com.tencent.qqpim.apps.obterel.install.SoftInstaller;

import download.InstallCallback;

class InstallRunnable implements Runnable {

    private final ShortCutActivity activity;
    private final boolean useRootInstall;
    private final String filePath;
    private final boolean launchAfterInstall;
    private final String packageName;

    InstallRunnable(ShortCutActivity activity, boolean useRootInstall, String filePath, boolean launchAfterInstall,
            String packageName) {
        this.activity = activity;
        this.useRootInstall = useRootInstall;
        this.filePath = filePath;
        this.launchAfterInstall = launchAfterInstall;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        activity.installCallback = new InstallCallback() {
            @Override
            public void onInstallResult(int result, String installed) {
                if (result == 0 && launchAfterInstall && packageName.equalsIgnoreCase(installed)) {
                    ShortCutActivity.startApp(activity, installed);
                }
            }
        };
        if (useRootInstall) {
            new SoftInstaller(null).installSilently(packageName, filePath);
        } else {
            SoftInstaller.openApk(activity, filePath);
        }
    }
}
