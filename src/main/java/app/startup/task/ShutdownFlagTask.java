/*
 * Leaves LAST_SHUT_DOWN_SUC false after each run: a true or missing value is overwritten, and a
 * false one is kept.
 */
package app.startup.task;

import prefs.SharedPrefsSettings;

public class ShutdownFlagTask implements Runnable {

    @Override
    public void run() {
        if (SharedPrefsSettings.getInstance().getBoolean("LAST_SHUT_DOWN_SUC", true)) {
            SharedPrefsSettings.getInstance().putBoolean("LAST_SHUT_DOWN_SUC", false);
        }
    }
}
