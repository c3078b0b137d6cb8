package com.tencent.belnonor.apps.startreceiver.tasks;

import app.loadcallback.ProgressListener;
import app.loaderimpl.ListenerBinder;
import prefs.SharedPrefsSettings;

public class CheckGameReservateTask extends BgTaskBase {

    public CheckGameReservateTask(int why, Object param) {
        super(why, param);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }

    @Override
    public void run() {
        long check_time = SharedPrefsSettings.getInstance()
                .getLong("C_A_N_S_H_O_W_G_A_M_E_R_E_S_E_R_V_I_O_N_T_M", 0L);
        final long now = System.currentTimeMillis();
        // 21600000 ms is 6 hours between checks. With the stored default of 0, the first run
        // checks at once.
        if (now - check_time > 21600000L) {
            new ListenerBinder().bindListener(new ProgressListener.ProgressCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish(boolean result) {
                    // The stored time is when the check started, not when it finished.
                    SharedPrefsSettings.getInstance().putLong(
                            "C_A_N_S_H_O_W_G_A_M_E_R_E_S_E_R_V_I_O_N_T_M", now);
                    SharedPrefsSettings.getInstance().putBoolean(
                            "C_A_N_S_H_O_W_G_A_M_E_R_E_S_E_R_V_I_O_N", result);
                    // No result is saved when the check is skipped or cancelled.
                    saveResult(null, false);
                }

                @Override
                public void onCancel() {

                }

            });
        }
    }

}
