/*
 * Pull-to-refresh header with an arrow, a loading spinner and a title. During a pull the owner
 * calls updateArrow, which hides the spinner and rotates the arrow up or down as the pull crosses
 * the refresh point. showLoadingText swaps the arrow for the running spinner, and showDone hides
 * both and resets the header. refreshState records the arrow direction so each rotation runs only
 * on a change, and the refreshing flag, which this class never sets, forces the arrow back down.
 */
package com.tencent.belnonor.apps.news.ui.components;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class WifiRefreshHeader extends LinearLayout {

    private ImageView arrowView;
    /**
     * Used to load strings and drawables.
     */
    private Context context;

    private RotateAnimation rotateUpAnim;
    private RotateAnimation rotateDownAnim;

    private TextView titleView;
    private QCustomLoadingView loadingView;

    /**
     * 0 means the arrow is at rest and 1 means it was turned by rotateUpAnim; within this class
     * only initViews, updateArrow and resetHeader change it.
     */
    public int refreshState = 0;
    /**
     * Never written in this class; read by updateArrow and updateTitle.
     */
    public boolean refreshing = false;

    /**
     * A value for callers that this class never reads itself; access goes through the synchronized
     * setState and getState.
     */
    private int state;

    public WifiRefreshHeader(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated without a parent, so the layout params given to addView below are the ones that
        // apply.
        LinearLayout headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_wifi_list_dropdown_refesh_header, null);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(headerView, params);

        arrowView = headerView.findViewById(R.id.arrow_view);
        // Minimum sizes are in pixels.
        arrowView.setMinimumWidth(70);
        arrowView.setMinimumHeight(30);

        loadingView = headerView.findViewById(R.id.progress_view);
        loadingView.setLoadingImgResId(R.drawable.wiif_refresh_loading_img);

        titleView = headerView.findViewById(R.id.title_view);
        titleView.setText(context.getString(R.string.wifi_list_push_loading_text_down_refresh));

        // Both animations rotate around the view centre: up goes from 0 to -180 degrees over 250
        // ms, down goes from 180 to 0 over 100 ms, and fillAfter keeps the final angle once the
        // animation ends.
        rotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnim.setInterpolator(new LinearInterpolator());
        rotateUpAnim.setDuration(250);
        rotateUpAnim.setFillAfter(true);
        rotateDownAnim = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnim.setInterpolator(new LinearInterpolator());
        rotateDownAnim.setDuration(100);
        rotateDownAnim.setFillAfter(true);
        refreshState = 0;

        state = 0;
    }

    public void updateArrow(boolean canRefresh, boolean needRefresh, String content) {
        // The spinner is hidden and stopped on every pull update, so a pull after loading always
        // starts from the arrow.
        if (loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
        loadingView.stopLoading();
        if (arrowView.getVisibility() != View.VISIBLE) {
            arrowView.setVisibility(View.VISIBLE);
        }
        // Rotates only when needRefresh is set. refreshing forces the arrow down; otherwise it
        // flips up when canRefresh first becomes true and down when it turns false. Calls with
        // canRefresh false, true, true, false give no change, up, no change, down.
        if (needRefresh) {
            if (refreshing) {
                arrowView.clearAnimation();
                arrowView.startAnimation(rotateDownAnim);
                refreshState = 0;
            } else if (canRefresh && refreshState == 0) {
                arrowView.clearAnimation();
                arrowView.startAnimation(rotateUpAnim);
                refreshState = 1;
            } else if (!canRefresh && refreshState == 1) {
                arrowView.clearAnimation();
                arrowView.startAnimation(rotateDownAnim);
                refreshState = 0;
            }
        }

        updateTitle(content, canRefresh, needRefresh);
    }

    public void showLoadingText(String loadingText) {
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loadingView.startLoading();

        // The arrow becomes INVISIBLE rather than GONE, so it keeps its layout space.
        arrowView.clearAnimation();
        if (arrowView.getVisibility() != View.INVISIBLE) {
            arrowView.setVisibility(View.INVISIBLE);
        }

        titleView.setText(loadingText);
    }

    public void resetHeader() {
        arrowView.clearAnimation();
        loadingView.stopLoading();
        refreshState = 0;
        // Visibility is left unchanged here; callers such as showDone set it.
        arrowView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_refresh));
    }

    private void updateTitle(String content, boolean canRefresh, boolean needRefresh) {
        // The open-refresh text shows only when canRefresh or needRefresh is set and refreshing is
        // false; every other case shows the pull-down text.
        if (canRefresh || needRefresh || refreshing) {
            if (refreshing) {
                titleView.setText(context.getString(R.string.wifi_list_push_loading_text_down_refresh));
            } else {
                titleView.setText(context.getString(R.string.wifi_list_open_refresh));
            }
        } else {
            titleView.setText(context.getString(R.string.wifi_list_push_loading_text_down_refresh));
        }
    }

    public void showDone(String doneText) {
        if (loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
        if (arrowView.getVisibility() != View.GONE) {
            arrowView.setVisibility(View.GONE);
        }
        // Runs after hiding so the arrow image is restored for the next pull, while the arrow
        // stays hidden until updateArrow shows it again.
        resetHeader();
        titleView.setText(doneText);
    }

    /**
     * synchronized so that a state written on one thread is seen by getState on another.
     */
    synchronized public void setState(int state) {
        this.state = state;
    }

    synchronized public int getState() {
        return state;
    }
}
