/*
 * Bottom bar for the PDF detail screen, built by inflating one layout into this RelativeLayout and
 * caching its child views in fields during construction. Callers attach click listeners to the
 * word-conversion, password and page-change rows and to the VIP button text, and call setIsVip to
 * switch between the member and non-member look. Because the class is a
 * StateCallbacks.StateListener, a caller can push sync progress into updateSyncStatus, which swaps
 * the status text and icon. All setters dereference fields that are only assigned in initViews, so
 * they work only on a fully constructed instance.
 */
package com.tencent.ep.dococr.impl.page.pdfdetail.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

import appcontext.AppContextHolder;

import gh.StateCallbacks;

public class PdfDetailBottomNavigation extends RelativeLayout implements StateCallbacks.StateListener {

    private ImageView vipIconFirst;
    private ImageView vipIconSecond;
    private ImageView normalIcon;
    private ImageView syncIcon;

    private LinearLayout conversionLayout;
    private LinearLayout passwordLayout;
    private LinearLayout pageChangeLayout;

    private TextView syncText;
    private TextView vipButtonText;

    public PdfDetailBottomNavigation(Context context) {
        this(context, null);
    }

    public PdfDetailBottomNavigation(Context context,
        AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PdfDetailBottomNavigation(Context context,
        AttributeSet attrs,
        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * One flag drives all four views: true hides both VIP badges and the normal icon and shows the
     * VIP text, while false shows all three icons and the descriptive text instead.
     */
    public void setIsVip(boolean isVip) {
        vipIconFirst.setVisibility(isVip ? View.GONE : View.VISIBLE);
        vipIconSecond.setVisibility(isVip ? View.GONE : View.VISIBLE);
        normalIcon.setVisibility(isVip ? View.GONE : View.VISIBLE);
        vipButtonText.setText(isVip ? R.string.cos_ocr_pdf_vip_text : R.string.cos_ocr_pdf_vip_des);
    }

    /**
     * Each listener setter replaces the listener on its container view, so a later call overrides
     * an earlier one and null removes it.
     */
    public void setOnConversionWordListener(OnClickListener onClickListener) {
        conversionLayout.setOnClickListener(onClickListener);
    }

    public void setOnSetPasswordListener(OnClickListener onClickListener) {
        passwordLayout.setOnClickListener(onClickListener);
    }

    public void setOnPageChangeListener(OnClickListener onClickListener) {
        pageChangeLayout.setOnClickListener(onClickListener);
    }

    public void setOnBtnClickListener(OnClickListener onClickListener) {
        vipButtonText.setOnClickListener(onClickListener);
    }

    private void initViews() {
        // The inflater comes from the app-wide holder rather than the constructor's context;
        // attachToRoot true puts the inflated views directly under this layout so findViewById
        // below can reach them.
        LayoutInflater layoutInflater = AppContextHolder.getInstance().getLayoutInflater();
        layoutInflater.inflate(R.layout.cos_ocr_pdf_detail_bottom_navigation, this, true);

        vipIconFirst = findViewById(R.id.vip_icon_left_iv);
        vipIconSecond = findViewById(R.id.vip_icon_extra_iv);
        normalIcon = findViewById(R.id.pdf_edit_bottom_nomarl_icon_iv);
        syncIcon = findViewById(R.id.pdf_edit_bottom_sync_bg_iv);

        conversionLayout = findViewById(R.id.pdf_word_container_ll);
        passwordLayout = findViewById(R.id.pdf_set_pwd_ll);
        pageChangeLayout = findViewById(R.id.pdf_change_page_ll);

        syncText = findViewById(R.id.pdf_detail_sync_status_tv);
        vipButtonText = findViewById(R.id.bottom_vip_open_tv);
        // Starts every instance in the non-member state, so badges are visible until a caller
        // passes true.
        setIsVip(false);
    }

    /**
     * The text and icon are switched together on the same flag, so they always agree: syncing text
     * with the in-progress icon, otherwise the synced text with the done icon.
     */
    @Override
    public void updateSyncStatus(boolean isSyncing) {
        syncText.setText(isSyncing ? R.string.cos_ocr_pdf_syncing :
            R.string.cos_ocr_pdf_have_sync);
        syncIcon.setImageResource(isSyncing ? R.drawable.cos_ocr_pdf_sync_ing :
            R.drawable.cos_ocr_pdf_sync_ed);
    }
}
