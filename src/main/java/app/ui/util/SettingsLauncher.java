/*
 * Opens the system settings screen from the given context; if starting it throws, for example when
 * no activity handles the settings action, an alert with a failure title, an unsupported-operation
 * message and a plain OK button is shown instead.
 */
package app.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.tencent.belnonor.R;

public class SettingsLauncher {
    public static void openSettings(final Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        } catch (Exception e) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.str_fail))
                    .setMessage(context.getString(R.string.str_operation_cannot_support))
                    .setPositiveButton(R.string.str_OK, null)
                    .create().show();
        }
    }
}
