/*
 * Main-thread startup task that only calls NewsScanManager.fetchAndSaveNewsScan.
 */
package app.startup.task;

import app.news.NewsScanManager;

public class KjInitTask implements Runnable {

    @Override
    public void run() {
        NewsScanManager.fetchAndSaveNewsScan();
    }
}
