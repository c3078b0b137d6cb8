/*
 * Shows description text with an expand/collapse control, plus two rows that open a permission URL
 * in a web view and a privacy URL in a picture dialog. setText stores the text and requests
 * layout. onLayout runs once per request, guarded by layoutDone, and measures the full text's line
 * count. It then either hides the control or posts ToggleTextRunnable, which switches between a
 * 1000-line truncated view and the full text. A click on the layout clears layoutDone and requests
 * layout, so each click reaches onLayout again and, for long text, toggles the state.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.ui.BigPicureDialogActivity;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.wscl.wslib.platform.FileLog;

public class CollapsibleTextViewButtonLayout extends LinearLayout implements View.OnClickListener {

    /**
     * SINGLE_LINE means the text fits the 1000-line limit and no control shows; COLLAPSED and
     * EXPANDED are switched by ToggleTextRunnable.
     */
    private static final int STATE_SINGLE_LINE = 0;
    private static final int STATE_COLLAPSED = 1;
    private static final int STATE_EXPANDED = 2;

    private String expandLabel;

    private String collapseLabel;

    private String permissionUrl;

    private String privacyUrl;

    private boolean layoutDone = false;
    private TextView contentView;
    private CharSequence contentText;
    private LinearLayout moreLayout;
    private ImageView operIcon;
    private TextView operText;
    /**
     * -1 until the first layout after setText measures it; kept across toggles because the view
     * may then hold truncated text.
     */
    private int originalLineCount = -1;
    private int viewState;
    private Drawable closedIcon;
    private Drawable openedIcon;
    private View permissionLayout;
    private View privacyLayout;

    public CollapsibleTextViewButtonLayout(Context context) {
        this(context, null);
    }

    public CollapsibleTextViewButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        expandLabel = context.getResources().getString(R.string.detail_desciption_expand);
        collapseLabel = context.getResources().getString(R.string.detail_desciption_collapse);
        openedIcon = context.getResources().getDrawable(R.drawable.ar_li_appmgr_opened);
        closedIcon = context.getResources().getDrawable(R.drawable.ar_li_appmgr_closed);
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.swdetail_collapsible_textview_button_layout, this);
        linearLayout.setPadding(0, -1, 0, 0);
        contentView = (TextView) linearLayout.findViewById(R.id.tool_desciption);
        moreLayout = (LinearLayout) linearLayout.findViewById(R.id.tool_desciption_more);
        operIcon = (ImageView) linearLayout.findViewById(R.id.desciption_oper_icon);
        operText = (TextView) linearLayout.findViewById(R.id.desciption_oper_text);
        permissionLayout = linearLayout.findViewById(R.id.permission_layout);
        permissionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Nothing opens while no URL is set; the web view is started with the application
                // context rather than this view's context.
                if (!TextUtils.isEmpty(permissionUrl)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", permissionUrl);
                    BelnoNorWebViewActivity.jumpToMe(context.getApplicationContext(), bundle);
                }
            }
        });

        privacyLayout=linearLayout.findViewById(R.id.privacy_layout);
        privacyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(privacyUrl)){
                    BigPicureDialogActivity.jumpToMe(context,privacyUrl);
                }
            }
        });

        setOnClickListener(this);
    }

    public final void setText(CharSequence text) {
        layoutDone = false;
        originalLineCount = -1;
        contentText = text;
        contentView.setText(contentText);
        // Starts as EXPANDED so that the first toggle on long text collapses it to 1000 lines.
        viewState = STATE_EXPANDED;
        requestLayout();
    }

    public void setTextColor(int color) {
        contentView.setTextColor(color);
        operText.setTextColor(color);
    }

    @Override
    public void onClick(View paramView) {
        layoutDone = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!layoutDone) {
            layoutDone = true;
            // Measured only once per setText, while the full text is still in the TextView.
            if (originalLineCount == -1) {
                originalLineCount = contentView.getLineCount();
                FileLog.logDebug("CollapsibleTextViewButtonLayout", "mOriginalLineCount = " + originalLineCount);
            }
            // Text of up to 1000 lines is shown whole, the control is hidden, and clicks then
            // change nothing.
            if (originalLineCount <= 1000) {
                viewState = STATE_SINGLE_LINE;
                moreLayout.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                contentView.setMaxLines(1001);
            } else {
                // Posted so the view changes run after this layout pass has finished rather than
                // inside it.
                post(new ToggleTextRunnable());
            }
        }
    }

    public void setPermissionURL(String permissionUrl) {
        this.permissionUrl = permissionUrl;
    }

    public void setPrivacyURL(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    class ToggleTextRunnable implements Runnable {
        @Override
        public void run() {
            if (viewState == STATE_EXPANDED) {
                // Truncation needs the layout of the 1000-line TextView, so it waits for the next
                // global layout and removes itself first to run only once.
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        if (originalLineCount > 1000) {
                            int maxLineLen = contentView.getLayout().getLineEnd(999);
                            if (maxLineLen > 3 && contentText.length() > maxLineLen - 3) {
                                CharSequence shortText = contentText.subSequence(0, maxLineLen - 3) + "...";
                                contentView.setText(shortText);
                            } else {
                                contentView.setText(contentText);
                            }
                        } else {
                            contentView.setText(contentText);
                        }
                    }
                });
                contentView.setMaxLines(1000);
                contentView.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.VISIBLE);
                operText.setText(expandLabel);
                operIcon.setImageDrawable(closedIcon);
                viewState = STATE_COLLAPSED;
            } else if (viewState == STATE_COLLAPSED) {
                contentView.setVisibility(View.VISIBLE);
                // Expanding lifts the line limit and restores the full text that collapsing
                // replaced.
                contentView.setMaxLines(Integer.MAX_VALUE);
                contentView.setText(contentText);
                moreLayout.setVisibility(View.VISIBLE);
                operText.setText(collapseLabel);
                operIcon.setImageDrawable(openedIcon);
                viewState = STATE_EXPANDED;
            }
        }
    }
}
