/*
 * Builds a bottom bar of five action children plus a text view for the wide action. One click
 * listener is fanned out to all five actions, and the public id constants let that listener tell
 * them apart. The narrow and wide actions take turns: setWideActionVisible always leaves exactly
 * one of them visible, while download visibility and the first action's read-only state are
 * toggled on their own.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

/**
 * 底部操作栏
 */
public class ConciseBottomActionBar extends RelativeLayout {

    /**
     * These ids let one shared listener tell the actions apart by View.getId(). NARROW_ACTION_ID
     * holds the narrow action's id.
     */
    public static final int FIRST_ACTION_ID = R.id.concise_first_action;
    public static final int NARROW_ACTION_ID = R.id.concise_narrow_action;
    public static final int THIRD_ACTION_ID = R.id.concise_third_action;
    public static final int WIDE_ACTION_ID = R.id.concise_wide_action;

    /**
     * All five are found in initView; every constructor chains to the three-argument one, so they
     * are set before any public method runs.
     */
    private RelativeLayout firstAction;
    private RelativeLayout downloadAction;
    private RelativeLayout thirdAction;
    private RelativeLayout narrowAction;
    private RelativeLayout wideAction;

    private TextView wideText;

    public ConciseBottomActionBar(Context context) {
        this(context, null);
    }

    public ConciseBottomActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConciseBottomActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated children to the bar itself.
        LayoutInflater.from(context).inflate(R.layout.concise_bottom_action_bar, this);
        firstAction = (RelativeLayout) findViewById(R.id.concise_first_action);
        downloadAction = (RelativeLayout) findViewById(R.id.concise_download_action);
        thirdAction = (RelativeLayout) findViewById(R.id.concise_third_action);
        narrowAction = (RelativeLayout) findViewById(R.id.concise_narrow_action);
        wideAction = (RelativeLayout) findViewById(R.id.concise_wide_action);
        wideText = (TextView) findViewById(R.id.concise_wide_text);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * For example, true makes narrow INVISIBLE and wide VISIBLE. Using INVISIBLE keeps the hidden
     * action's space, so neighbouring actions do not shift.
     */
    public void setWideActionVisible(boolean visible) {
        if (visible) {
            narrowAction.setVisibility(View.INVISIBLE);
            wideAction.setVisibility(View.VISIBLE);
        } else {
            narrowAction.setVisibility(View.VISIBLE);
            wideAction.setVisibility(View.INVISIBLE);
        }
    }

    public void setDownloadShow(boolean show) {
        // GONE removes the download action's space entirely, unlike the narrow/wide swap.
        downloadAction.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setWideText(String text) {
        wideText.setText(text);
    }

    /**
     * The listener goes to the five child actions, not to the bar itself.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // The download action has no public id constant; a listener tells it apart by
        // R.id.concise_download_action. Passing null clears all five.
        firstAction.setOnClickListener(l);
        downloadAction.setOnClickListener(l);
        thirdAction.setOnClickListener(l);
        narrowAction.setOnClickListener(l);
        wideAction.setOnClickListener(l);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Only the first action is affected. Once disabled it no longer delivers clicks, and alpha 0.3
     * dims it against the full 1.0 of its enabled state.
     */
    public void setReadOnlyMode(boolean dimmed) {
        if (dimmed) {
            firstAction.setEnabled(false);
            firstAction.setAlpha(0.3f);
        } else {
            firstAction.setEnabled(true);
            firstAction.setAlpha(1.0f);
        }
    }
}
