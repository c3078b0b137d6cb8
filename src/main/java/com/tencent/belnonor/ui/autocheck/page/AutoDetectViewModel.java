package com.tencent.belnonor.ui.autocheck.page;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.autocheck.DetContent;
import com.tencent.belnonor.ui.autocheck.DetRate;

import app.AppContext;

/**
 * State of the automatic-detection page: the rate and content texts, whether detection is on
 * (detecting) and whether every chosen item can be read (finished). Changes are stored through
 * AutoCheckManager.
 */
public class AutoDetectViewModel extends ViewModel {

    public final MutableLiveData<String> rateText = new MutableLiveData<>();
    public final MutableLiveData<String> contentText = new MutableLiveData<>();
    public final MutableLiveData<Boolean> detecting = new MutableLiveData<>();
    public final MutableLiveData<Boolean> finished = new MutableLiveData<>();

    /** Reads the stored settings into the texts and states. */
    public void load() {
        rateText.setValue(rateText(AutoCheckManager.getInstance().getRateValue()));
        contentText.setValue(contentText(AutoCheckManager.getInstance().getContentFlags()));
        refresh();
    }

    /** Re-reads whether detection is on and whether its permissions are there. */
    public void refresh() {
        detecting.setValue(AutoCheckManager.getInstance().isAutoDetOn());
        finished.setValue(AutoCheckManager.getInstance().isPermissionGranted());
    }

    public void setRate(int rate) {
        AutoCheckManager.getInstance().setRateValue(rate);
        rateText.setValue(rateText(rate));
    }

    public void setContent(int flags) {
        AutoCheckManager.getInstance().setContentFlags(flags);
        contentText.setValue(contentText(flags));
        finished.setValue(AutoCheckManager.getInstance().isPermissionGranted());
    }

    public void setAutoDetect(boolean on) {
        AutoCheckManager.getInstance().setAutoDetOn(on);
        detecting.setValue(on);
    }

    static String rateText(int rate) {
        switch (rate) {
            case DetRate.every_days:
                return AppContext.context.getString(R.string.str_auto_det_rate_every_day);
            case DetRate._14_days:
                return AppContext.context.getString(R.string.str_auto_det_rate_14_days);
            default:
                return AppContext.context.getString(R.string.str_auto_det_rate_7_days);
        }
    }

    static String contentText(int flags) {
        StringBuilder text = new StringBuilder();
        int[] items = {DetContent.contact, DetContent.sms, DetContent.file};
        int[] names = {R.string.str_auto_det_content_contact, R.string.str_auto_det_content_sms,
                R.string.str_auto_det_content_file};
        for (int i = 0; i < items.length; i++) {
            if ((flags & items[i]) == items[i]) {
                if (text.length() > 0) {
                    text.append('、');
                }
                text.append(AppContext.context.getString(names[i]));
            }
        }
        return text.length() == 0 ? AppContext.context.getString(R.string.str_auto_det_content_none) : text.toString();
    }
}
