/*
 * A themed dialog with a remote background image, a tappable button image and a close control.
 * Callers set the two addresses and the button listener through chained setters, then call init,
 * which inflates the layout, loads the images and wires the clicks; show comes after that. Closing
 * through the close view or through cancel reports the same counter.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.festivallottery;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.report2.SoftUseUploadController;

public class MainPageRecommendDialog extends Dialog {

    private static final String TAG = "MainPageRecommendDialog";

    private ImageView mBg;
    private ImageView mBtn;
    private View mClose;

    private String mBgUrl;
    private String mBtnUrl;
    private View.OnClickListener mOnClickListener;

    public MainPageRecommendDialog(@NonNull Context context) {
        this(context, R.style.custom_dialog_style);
    }

    public MainPageRecommendDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Addresses set after this call are not loaded; calling it again inflates the content anew.
     */
    public void init() {
        setContentView(R.layout.layout_main_page_recommend_dialog);
        mBg = findViewById(R.id.bg);
        mBtn = findViewById(R.id.dialog_btn_block);
        mClose = findViewById(R.id.close_dialog);

        if (!StringUtil.isBlank(mBgUrl)) {
            Glide.with(getContext()).load(mBgUrl)
                    .into(mBg);
        }

        if (!StringUtil.isBlank(mBtnUrl)) {
            Glide.with(getContext()).load(mBtnUrl)
                    .into(mBtn);
        }

        // The close view calls dismiss, which does not go through cancel, so the counter is
        // reported once here and not twice.
        mClose.setOnClickListener(v -> {
            SoftUseUploadController.reportCount(37488, false);
            dismiss();
        });
        // The listener field is read at click time, so a listener set after init still takes
        // effect, and a null one makes the tap do nothing.
        mBtn.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
        });
    }

    /**
     * Cancelling, for example by back press, reports the close counter before the dialog is
     * dismissed.
     */
    @Override
    public void cancel() {
        SoftUseUploadController.reportCount(37488, false);
        super.cancel();
    }

    public MainPageRecommendDialog setBgUrl(String bgUrl) {
        mBgUrl = bgUrl;
        return this;
    }

    public MainPageRecommendDialog setBtnUrl(String btnUrl) {
        mBtnUrl = btnUrl;
        return this;
    }

    public MainPageRecommendDialog setBtnListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }
}
