/*
 * A FrameLayout that inflates the contact_block layout into itself and lets a presenter do three
 * things with it: set the number text, set the title from a string resource, and show or hide a
 * loading indicator. ContactBlockPresenter makes all of these calls from the UI thread.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.contactblock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.tencent.belnonor.R;

public class ContactBlock extends FrameLayout {

    private Context context;

    private TextView numView;
    private TextView titleView;
    private ImageView loadingView;

    public ContactBlock(@NonNull Context context) {
        this(context, null);
    }

    public ContactBlock(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the number, title and loading views are looked up before any
     * setter can be called.
     */
    public ContactBlock(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        initView();
    }

    private void initView() {
        View contactView = LayoutInflater.from(getContext()).inflate(R.layout.contact_block, this, true);
        numView = contactView.findViewById(R.id.contact_block_num);
        titleView = contactView.findViewById(R.id.contact_block_title);
        loadingView = contactView.findViewById(R.id.contact_block_loading);

    }

    /**
     * The second setText replaces the first, so the visible title is titleResId; num is shown as
     * given, including an empty string.
     */
    public void setContactNumText(String num, @StringRes int titleResId) {

        titleView.setText(R.string.new_sync_manage_number_title);

        titleView.setText(titleResId);

        numView.setText(num);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
     */
    public void setLoadingViewVisible(boolean visible) {
        if (visible) {
            loadingView.setVisibility(VISIBLE);
        } else {
            loadingView.setVisibility(GONE);
        }
    }
}
