/*
 * Main-thread startup task that only calls SoftUpdateInstallCheck.checkAppUpgrade.
 */
package app.startup.task;

import softupdate.check.SoftUpdateInstallCheck;

public class ServiceWarmupTask implements Runnable {

    @Override
    public void run() {
        // 检查是否有空间进行漏洞升级
        SoftUpdateInstallCheck.checkAppUpgrade();
    }
}
