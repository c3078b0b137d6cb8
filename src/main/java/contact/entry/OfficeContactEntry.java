/*
 * Task entry point that opens the office contact feature and reports server time as progress.
 * start picks the main screen when a stored boolean preference is set and the guide screen
 * otherwise, and launches it from the application context. setProgressListener fetches the server
 * time and forwards it to the listener, or forwards 0 on failure; a null listener receives
 * nothing.
 */
package contact.entry;

import android.content.Intent;

import com.tencent.belnonor.officecontact.mainpage.ui.OfficeContactMainActivity;
import com.tencent.belnonor.officecontact.mainpage.ui.guide.OfficeContactGuideActivity;

import app.AppContext;
import app.progress.ProgressListener;
import app.task2.TaskRunner;
import prefs.SharedPrefsSettings;
import cloud.ServerTimeFetcher;
import cloud.ServerTimeSource;

public class OfficeContactEntry implements TaskRunner {

    public OfficeContactEntry() {
    }

    @Override
    public void start() {
        Intent intent;
        // The preference defaults to false, so if it is missing the guide screen opens.
        if (SharedPrefsSettings.getInstance().getBoolean("O_G_H_C_S", false)) {
            intent = new Intent(AppContext.context, OfficeContactMainActivity.class);
        } else {
            intent = new Intent(AppContext.context, OfficeContactGuideActivity.class);
        }
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context,
        // not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.context.startActivity(intent);
    }

    @Override
    public void setProgressListener(final ProgressListener listener) {
        ServerTimeFetcher fetcher = new ServerTimeFetcher();
        fetcher.fetchServerTime(new ServerTimeSource.TimeCallback() {
            @Override
            public void onTime(long timestamp) {
                if (listener != null) {
                    listener.onProgress(timestamp);
                }
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onProgress(0L);
                }
            }
        });
    }
}
