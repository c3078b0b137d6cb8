/*
 * Main-thread startup task that only calls ConfigFilePuller.pushInitConfigFiles.
 */
package app.startup.task;

import configfile.pull.ConfigFilePuller;

public class CacheCleanTask implements Runnable {
    @Override
    public void run() {
        ConfigFilePuller.pushInitConfigFiles();
    }
}
