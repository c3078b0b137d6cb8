/*
 * Shows a long toast at the bottom center, offset 60 pixels up, from any thread: the work goes
 * through MainThread2.runOnMainThread, and any error while building or showing it is caught and
 * printed.
 */
package app.util4;

import android.view.Gravity;
import android.widget.Toast;

import app.AppContext;

public class ToastHelper {

    public static void showToast(final String message) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast localToast = Toast.makeText(AppContext.context, "",
                            Toast.LENGTH_LONG);
                    localToast.setText(message);
                    localToast.setDuration(Toast.LENGTH_LONG);
                    localToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 60);
                    localToast.show();
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        });

    }
}
