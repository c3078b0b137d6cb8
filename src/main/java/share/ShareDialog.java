package share;

import android.app.Activity;
import android.content.Intent;

import com.tencent.belnonor.R;
import com.tencent.transfer.tool.Constant;

/**
 * Shares the transfer's download page: the system's share sheet with the page's address, for the
 * app the user picks.
 */
public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * withChooser shows the share sheet even when the user has picked a default app for sharing.
     */
    public void show(boolean withChooser) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, Constant.DOWNLOAD_URL);
        Intent intent = withChooser
                ? Intent.createChooser(send, activity.getString(R.string.follow_us_title)) : send;
        if (intent.resolveActivity(activity.getPackageManager()) != null || withChooser) {
            activity.startActivity(intent);
        }
    }
}
