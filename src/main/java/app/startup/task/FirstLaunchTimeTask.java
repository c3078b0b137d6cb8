/*
 * Stores the current time under L_E_F_P_T, overwriting any earlier value on each run.
 */
package app.startup.task;

import prefs.SharedPrefsSettings;

public class FirstLaunchTimeTask implements Runnable {

    @Override
    public void run() {
        SharedPrefsSettings.getInstance().putLong("L_E_F_P_T", System.currentTimeMillis());
    }
}
