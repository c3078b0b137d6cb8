/*
 * A ListView with a pull-to-refresh header, which is hidden by a negative top padding equal to its
 * measured height. onScroll records the first visible item so that a drag is tracked only while
 * item 0 is showing. Touch events flow through handleDown, handleMove and handleUp, which move a
 * four-value state (normal, pull, release, loading) through setState; setState also swaps the
 * arrow, spinner and tip text. Releasing after pulling past the header height enters loading and
 * calls the listener's onRefresh. The header then stays in loading until resetHeader is called.
 */
package com.tencent.qqpim.UI.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.sdk.core.preference.PreferenceManager;
import com.tencent.qqpim.sdk.interfaces.PrefKey;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private LinearLayout headerContent;
    
    private View headerView;
    
    private ImageView arrowImage;
    
    private ProgressBar headerProgress;
    
    private TextView tipsText;

    private TextView lastUpdatedText;

    private int headerHeight;

    private int headerWidth;

    private RefreshListener refreshListener;

    private RotateAnimation rotateUp;

    private RotateAnimation rotateDown;

    /**
     * True while a gesture that began with item 0 visible is being tracked; handleUp clears it on
     * up or cancel.
     */
    private boolean bDrag = false;

    /**
     * Stays at -1 until the first onScroll call, so no drag can start before the list has reported
     * its position.
     */
    private int firstVisibleItem = -1;

    /**
     * The y coordinate where tracking began; every pull offset is measured from it.
     */
    private int startY = 0;

    private int tempY = 0;

    // 0: normal, 1: pull to refresh, 2: release to refresh, 3: loading
    private int state = 0;

    /**
     * Set when a drag moves back from the release state to the pull state, so that setState(1)
     * plays the arrow's rotate-down animation. setState clears it after use, and handleUp also
     * clears it.
     */
    private boolean bBack = false;

    public RefreshListView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private void init(Context context) {
        addHeader(context);
        setOnScrollListener(this);
    }

    private void addHeader(Context context) {
        headerView = LayoutInflater.from(context).inflate(R.layout.pulldown_refresh_list_header_view, null);
        headerContent = (LinearLayout) headerView.findViewById(R.id.refresh_listview_header_content);
        arrowImage = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
        arrowImage.setMinimumWidth(60);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
        tipsText = (TextView) headerView.findViewById(R.id.head_tipsTextView);
        lastUpdatedText = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);
        // Measuring before layout gives the header's natural height, which is needed to hide it.
        // For example, a height of 80 gives a top padding of -80, which pushes the header fully
        // above the list.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        headerWidth = headerView.getMeasuredWidth();
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerContent.setPadding(0, 0, 0, 0);
        headerView.invalidate();
        // Added as a header that cannot be selected and carries no data, so it sits at position 0
        // ahead of the adapter rows.
        addHeaderView(headerView, null, false);

        // rotateUp turns the arrow from 0 to -180 degrees about its center over 250 ms, and
        // fillAfter keeps it flipped. rotateDown turns it back over 200 ms.
        rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setInterpolator(new LinearInterpolator());
        rotateUp.setDuration(250);
        rotateUp.setFillAfter(true);

        rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setInterpolator(new LinearInterpolator());
        rotateDown.setDuration(200);
        rotateDown.setFillAfter(true);
    }

    /**
     * Measures a view that is not attached yet. The width spec is built from a zero, unspecified
     * parent size, so it stays unconstrained unless the params give a fixed width. The height is
     * exact only for a positive fixed height and otherwise unspecified, so the view reports its
     * natural height.
     */
    private void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height = p.height;
        int childHeightSpec;
        if (height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, childHeightSpec);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Pull tracking runs only once a listener is set. Every event is still passed to ListView, so
     * normal scrolling and clicks keep working.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshListener != null) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleUp(event);
                break;
            default:
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    private void handleDown(MotionEvent event) {
        if (!bDrag && firstVisibleItem == 0) {
            startY = (int) event.getY();
            bDrag = true;
        }
    }

    private void handleMove(MotionEvent event) {
        tempY = (int) event.getY();
        // Starts tracking partway through a gesture: if the down event came while the list was
        // scrolled, reaching item 0 during the move begins the pull from the current point.
        if (!bDrag && firstVisibleItem == 0) {
            startY = (int) event.getY();
            bDrag = true;
        }
        // While loading, the header ignores further pulling until resetHeader returns the state to
        // normal.
        if (!bDrag || state == 3) {
            return;
        }
        // Halving the finger distance moves the header at half the finger's speed; a 200-pixel
        // drag gives an offset of 100.
        int offset = (tempY - startY) / 2;
        switch (state) {
        case 0:
            if (offset > 0) {
                headerView.setPadding(0, offset - headerHeight, 0, 0);
                headerContent.setPadding(0, 0, 0, 0);
                setState(1);
            }
            break;

        case 1:
            setSelection(0);
            // Top padding is offset minus header height. With a height of 80 and an offset of 30,
            // the padding is -50 and 30 pixels of header show. An offset above 80 switches to the
            // release state.
            headerView.setPadding(0, offset - headerHeight, 0, 0);
            headerContent.setPadding(0, 0, 0, 0);
            if (offset < 0) {
                setState(0);
            } else if (offset > headerHeight) {
                setState(2);
            }
            break;

        case 2:
            setSelection(0);
            // In the release state, pull beyond the header height becomes top padding on the
            // content instead: offset 120 with height 80 leaves a 40-pixel gap. Dropping back into
            // the range 0 to the height returns to the pull state and marks bBack.
            headerContent.setPadding(0, offset - headerHeight, 0, 0);
            if (offset >= 0 && offset <= headerHeight) {
                bBack = true;
                setState(1);
            } else if (offset < 0) {
                setState(0);
            }
            break;
        }
    }

    /**
     * Ends tracking. From the pull state it hides the header again and returns to normal. From the
     * release state it shows the whole header, enters loading and notifies the listener. From the
     * normal state it changes nothing.
     */
    private void handleUp(MotionEvent event) {
        bDrag = false;
        bBack = false;
        if (state == 3) {
            return;
        }
        switch (state) {
        case 1:
            headerView.setPadding(0, -1 * headerHeight, 0, 0);
            headerContent.setPadding(0, 0, 0, 0);
            setState(0);
            break;

        case 2:
            headerView.setPadding(0, 0, 0, 0);
            headerContent.setPadding(0, 0, 0, 0);
            setState(3);
            notifyRefresh();
            break;
        }
    }

    /**
     * Applies the visuals for the requested state first and only then stores it. An unknown value
     * returns early and leaves the current state unchanged. The normal state resets only the
     * arrow; the tip text and spinner are reset the next time the pull state is entered.
     */
    private void setState(int state) {
        switch (state) {
        case 0:
            Log.i("RefreshListView", "convert to IListViewState.LVS_NORMAL");
            arrowImage.clearAnimation();
            arrowImage.setImageResource(R.drawable.arrow_down);
            break;

        case 1:
            Log.i("RefreshListView", "convert to IListViewState.LVS_PULL_REFRESH");
            headerProgress.setVisibility(View.GONE);
            arrowImage.setVisibility(View.VISIBLE);
            tipsText.setText(getContext().getString(R.string.list_header_refresh_down));
            arrowImage.clearAnimation();
            // Only a return from the release state animates the arrow back down; entering the pull
            // state from normal shows the arrow with no animation.
            if (bBack) {
                bBack = false;
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateDown);
            }
            break;

        case 2:
            Log.i("RefreshListView", "convert to IListViewState.LVS_RELEASE_REFRESH");
            headerProgress.setVisibility(View.GONE);
            arrowImage.setVisibility(View.VISIBLE);
            tipsText.setText(getContext().getString(R.string.list_header_refresh_release_update));
            arrowImage.clearAnimation();
            arrowImage.startAnimation(rotateUp);
            break;

        case 3:
            Log.i("RefreshListView", "convert to IListViewState.LVS_LOADING");
            headerProgress.setVisibility(View.VISIBLE);
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.GONE);
            tipsText.setText(getContext().getString(R.string.list_header_refresh_updating));
            break;

        default:
            return;
        }
        this.state = state;
    }

    /**
     * Called once a refresh finishes: it hides the header and returns to normal so that new pulls
     * are accepted. The last-updated label shows the stored time formatted as "yyyy-MM-dd HH:mm",
     * or the current time when nothing is stored.
     */
    public void resetHeader() {
        headerContent.setPadding(0, 0, 0, 0);
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        long lastUpdateTime = PreferenceManager.getPreferences().getLong(PrefKey.TIMEMACHINE_LAST_UPDATE, System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        lastUpdatedText.setText(getContext().getString(R.string.list_header_refresh_last_update, format.format(new Date(lastUpdateTime))));
        setState(0);
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }
}
