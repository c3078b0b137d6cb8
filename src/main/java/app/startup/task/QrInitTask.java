/*
 * Main-thread task that only starts SoftUpdateInstallCheck's asynchronous update check.
 */
package app.startup.task;

import softupdate.check.SoftUpdateInstallCheck;

public class QrInitTask implements Runnable {

    @Override
    public void run() {
        SoftUpdateInstallCheck.checkSoftUpdateAsync();
    }
}
