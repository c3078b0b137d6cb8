/*
 * A contact entrance block inflated from a layout, with a title, an action button and an
 * alternative number display. On creation it reads a stored preference flag. If the flag is false,
 * the action button is swapped for the number display straight away. Otherwise the button stays
 * until setOfficeContactNowNumShow is called. Clicks on the contact block go to the listener set
 * through setBtnClickListener and are dropped while no listener is set. setOfficeContactNumTv only
 * changes the number text; the number display becomes visible only through
 * setOfficeContactNowNumShow.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.featureentrance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.tencent.belnonor.R;

import prefs.SharedPrefsSettings;

public class FeatureContactEntranceView extends FrameLayout {

    /**
     * Null until setBtnClickListener is given a non-null listener.
     */
    private ContactEntranceListener listener;
    TextView titleView;
    TextView actionView;

    View nowNumView;
    TextView nowNumText;

    RelativeLayout contactBlock;
    public FeatureContactEntranceView(@NonNull Context context) {
        this(context, null);
    }

    public FeatureContactEntranceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeatureContactEntranceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View root = layoutInflater.inflate(R.layout.sync_main_feature_contact_entrance_layout, this, true);

        titleView = root.findViewById(R.id.feature_entrance_contact_icon);
        actionView = root.findViewById(R.id.feature_entrance_contact_btn);

        nowNumView = root.findViewById(R.id.contact_now_num);
        nowNumText = root.findViewById(R.id.contact_tv_now_num);
        // The flag defaults to true when it is missing, so the action button shows until the
        // stored value becomes false.
        if (!SharedPrefsSettings.getInstance().getBoolean("IS_FIRST_TIME_GO2_OFFICE_CONTACT", true)) {
            setOfficeContactNowNumShow();
        }
        // Inflating with attachToRoot true makes root this view, so looking up from this finds the
        // same child.
        contactBlock = findViewById(R.id.contact_block);
        contactBlock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContactClick();
                }
            }
        });
    }

    public void setUIData1(@StringRes int title, @StringRes int actionBtnTxt) {
        titleView.setText(title);
        actionView.setText(actionBtnTxt);
    }

    /**
     * A null argument is ignored, so once a listener is set it cannot be cleared here.
     */
    public void setBtnClickListener(ContactEntranceListener contactEntranceListener) {
        if (contactEntranceListener != null) {
            this.listener = contactEntranceListener;
        }
    }

    /**
     * Switches from the action button to the number display; nothing in this class switches back.
     */
    public void setOfficeContactNowNumShow() {
        actionView.setVisibility(GONE);
        nowNumView.setVisibility(VISIBLE);
    }

    public void setOfficeContactNumTv(String text) {
        nowNumText.setText(text);
        // Requests a redraw of the enclosing block after the number text changes.
        contactBlock.invalidate();
    }

    public interface ContactEntranceListener {
        void onContactClick();
    }
}
