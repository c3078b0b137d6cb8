/*
 * Two-line status text for a sync screen: a 16sp title above a 28sp subtitle, both inflated from a
 * layout. Most state setters write a fixed pair of string resources, setLastSyncTime writes a
 * formatted date, and the progress setters write a percentage into the subtitle. The only state
 * kept between calls is a SpannableStringBuilder reused for the percentage. Several setters change
 * only the title and leave the subtitle as the last call set it.
 */
package com.tencent.belnonor.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SyncTextView extends LinearLayout {

    private TextView titleText        = null;
    private TextView subtitleText     = null;
    private SpannableStringBuilder progressText = null;

    public SyncTextView(Context context) {
        super(context);
        initView();
    }

    public SyncTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        try {
            View root = LayoutInflater.from(getContext()).inflate(
                    R.layout.mainui_bg_text, this, true);
            if (root != null) {
                // Orientation is set after inflation so the title and subtitle stack vertically.
                setOrientation(VERTICAL);

                titleText    = (TextView) findViewById(R.id.mainui_cloud_tv1);
                subtitleText = (TextView) findViewById(R.id.mainui_cloud_tv2);
                // Sizes are set in code here, replacing any sizes the layout gave these views.
                titleText.setTextSize(16.0f);
                subtitleText.setTextSize(28.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFastSyncText() {
        titleText.setText(R.string.test_a_main_before_fast_sync_text_1);
        subtitleText.setText(R.string.main_ui_before_init_sync_text_2);
    }

    public void setNewUserText() {
        titleText.setText(getContext().getString(R.string.mainui_new_experience));
        subtitleText.setText(getContext().getString(R.string.mainui_new_sync));
    }

    public void setFirstFastSyncText() {
        titleText.setText(R.string.test_a_main_before_fast_sync_text_1);
        subtitleText.setText(R.string.main_ui_before_first_fast_sync_text_2);
    }

    @SuppressLint("SimpleDateFormat")
    public void setLastSyncTime(long lastSyncTime) {
        if (lastSyncTime == 0) {
            this.titleText.setText(null);
            this.subtitleText.setText(null);
        } else {
            this.titleText.setText(R.string.mainui_last_sync);
            final Date time = new Date(lastSyncTime);
            SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy/MM/dd");
            String data = simpleDataFormat.format(time);
            // Only the first character decides. If it maps to the 'n' marker, the text is taken as
            // already readable and shown unchanged. Otherwise every character is converted, and
            // any character other than an Arabic-Indic digit or '/' becomes 'n'.
            if (toAsciiDigit(data.charAt(0)) == 'n') {
                this.subtitleText.setText(data);
            } else {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < data.length(); i++) {
                    sb.append(this.toAsciiDigit(data.charAt(i)));
                }
                this.subtitleText.setText(sb.toString());
            }
        }
    }

    public void setSyncProgress(int progress) {
        setTextProgress(progress);
        // The title changes only at 0, so updates of 0, 30 and 60 set the syncing title once and
        // afterwards change only the subtitle percentage.
        if (progress == 0) {
            titleText.setText(R.string.mainui_syncing);
        }
    }

    public void setSyncImageProgress(int progress) {
        setTextProgress(progress);
        if (progress == 0) {
            titleText.setText(R.string.mainui_syncing_image);
        }
    }

    public void setTextProgress(int str_percent) {
        // Created lazily and reused; clear empties it before each new percentage is appended.
        if (progressText == null) {
            progressText = new SpannableStringBuilder();
        }
        progressText.clear();
        progressText.append(str_percent + "%");
        // Span ranges follow the digit count. 100 gives 100% with spans 0-3 and 3-4, 45 gives 0-2
        // and 2-3, and 7 gives 0-1 and 1-2, so for values 0 to 999 the second span covers the
        // percent sign.
        if (str_percent >= 100) {
            progressText.setSpan(null, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            progressText.setSpan(null, 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (str_percent >= 10) {
            progressText.setSpan(null, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            progressText.setSpan(null, 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            progressText.setSpan(null, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            progressText.setSpan(null, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        try {
            subtitleText.setText(progressText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLocalEmptyState(boolean hasGuide) {
        // hasGuide chooses between two resource pairs for the same empty-local state;
        // setServerEmptyState below follows the same pattern.
        if (hasGuide) {
            titleText.setText(R.string.mainui_local_empty);
            subtitleText.setText(R.string.mainui_sync_recovery);
        } else {
            titleText.setText(R.string.mainui_local_empty2);
            subtitleText.setText(R.string.mainui_sync_recovery2);
        }
    }

    public void setServerEmptyState(boolean hasGuide) {
        if (hasGuide) {
            titleText.setText(R.string.mainui_server_empty);
            subtitleText.setText(R.string.mainui_sync_backup);
        } else {
            titleText.setText(R.string.mainui_server_empty2);
            subtitleText.setText(R.string.mainui_sync_backup2);
        }
    }

    public void setBothEmptyState() {
        titleText.setText(R.string.mainui_both_empty);
        subtitleText.setText(R.string.mainui_add_contact_first);
    }

    /**
     * Title-only setters: the subtitle keeps its current text, such as the last percentage
     * written.
     */
    public void setSyncingContactState() {
        titleText.setText(R.string.mainui_syncing_contact);
    }

    public void setSyncingContactStateAlt() {
        titleText.setText(R.string.mainui_syncing_contact);
    }

    public void setSyncingImageState() {
        titleText.setText(R.string.mainui_syncing_image);
    }

    public void setSyncingBackupSoftState() {
        titleText.setText(R.string.mainui_syncing_backup_soft);
    }

    public void setSyncingCallLogState() {
        titleText.setText(R.string.mainui_syncing_backup_calllog);
    }

    /**
     * Maps Arabic-Indic digits to their ASCII counterparts and keeps '/'. Any other character,
     * including an ASCII digit, returns the marker 'n' that setLastSyncTime tests.
     */
    private char toAsciiDigit(char src) {
        char result = 'n';
        switch (src) {
            case '٠':
                result = '0';
                break;
            case '١':
                result = '1';
                break;
            case '٢':
                result = '2';
                break;
            case '٣':
                result = '3';
                break;
            case '٤':
                result = '4';
                break;
            case '٥':
                result = '5';
                break;
            case '٦':
                result = '6';
                break;
            case '٧':
                result = '7';
                break;
            case '٨':
                result = '8';
                break;
            case '٩':
                result = '9';
                break;
            case '/':
                result = '/';
                break;
            default:
                break;
        }
        return result;
    }
}
