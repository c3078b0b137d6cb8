/*
 * Shows a vertical, scrollable list of scan task rows, each a TaskItemView inside one vertical
 * container, with a guide line drawn behind them at the icon column. Items and their row views are
 * kept in two parallel lists. Removing a row detaches its view into a reuse pool, drops any queued
 * insert for it, and can report the dismissal to a TaskActionListener. Rows animate themselves:
 * they slide sideways on drag, fling or slideIn, and have a flip step that rebinds deferred
 * content; every step runs frame by frame from dispatchDraw. An animated insert at the top scrolls
 * the container by one row height and eases it back to zero, after which finishRemoval notifies
 * the TaskRemovedListener and applies the next queued insert.
 */
package uilib.components;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.belnonor.R;
import uilib.xComponents.xDialog.DensityUtils;
import helper.ResourceHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ScanTaskListView extends QScrollView implements View.OnClickListener {

    /**
     * Vertical layout that holds the row views. The top-insert animation scrolls this container,
     * not the scroll view itself.
     */
    private QLinearLayout container;

    /**
     * Row callbacks: onDismiss after a row is removed with finishSlideout set, onSwipe when a
     * non-swipeable row is flung, and onSelect when a clickable row is clicked.
     */
    public static interface TaskActionListener {
        void onDismiss(TaskItem item);

        void onSwipe(TaskItem item);

        void onSelect(TaskItem item);
    }

    /**
     * Plain data for one row. type picks the icon, background and text styles, and dark picks
     * between the light and dark variants. Types 0 to 8 are handled; any other value falls back to
     * the default icon and leaves the text styles unchanged.
     */
    public static class TaskItem {

        public int type = 0;

        public boolean dark;

        /**
         * When true, horizontal drags move the row, and a rightward fling or a long enough drag
         * slides it out. When false, a fling reports onSwipe instead.
         */
        public boolean swipeable;

        /**
         * Gates onSelect in onClick; a click on a row with this false is ignored.
         */
        public boolean clickable;

        /**
         * Takes precedence over every type-based icon in resolveIcon.
         */
        public Drawable customIcon;

        public String title;

        public String subtitle;

        public String detail;

        /**
         * Any value other than -1 is applied after the style's color and overrides it; -1 means no
         * override.
         */
        @Deprecated
        public int titleColor = -1;

        /**
         * Same -1 rule as titleColor, applied to the subtitle.
         */
        @Deprecated
        public int subtitleColor = -1;

        /**
         * Same -1 rule as titleColor, applied to the detail text.
         */
        @Deprecated
        public int detailColor = -1;

        /**
         * While true, bind only records the item and leaves the row's texts, background and icon
         * as they were. stepFlip clears this flag and rebinds halfway through the flip.
         */
        public boolean deferred;

    }

    /**
     * Called from finishRemoval with the item of the container's first row once the top-scroll
     * animation has settled.
     */
    public static interface TaskRemovedListener {
        void onRemoved(TaskItem item);
    }

    private TaskActionListener actionListener;

    private TaskRemovedListener removedListener;

    /**
     * items and views are parallel: index i of one belongs to index i of the other. removeItemAt
     * relies on this when it removes the same index from both.
     */
    private List<TaskItem> items = new ArrayList<TaskItem>();

    private List<TaskItemView> views = new ArrayList<TaskItemView>();

    /**
     * Detached row views kept for reuse, filled by removeItemAt and seeded in init.
     */
    private List<TaskItemView> recycledViews = new ArrayList<TaskItemView>();

    /**
     * FIFO queue of inserts; finishRemoval takes one per call, from the front.
     */
    private List<PendingInsert> pendingInserts = new ArrayList<PendingInsert>();

    private boolean showLine = true;

    private Paint linePaint;

    /**
     * Horizontal position of the guide line, centred on the icon column.
     */
    private int lineX;

    /**
     * Cleared when the container empties and whenever finishRemoval runs.
     */
    private boolean scrolling;

    /**
     * Current vertical scroll of the container during the top-insert animation; 0 means no
     * animation step runs.
     */
    private int scrollOffset;

    /**
     * Time of the first animation frame; 0 means it has not been stamped yet.
     */
    private long animStartTime;

    /**
     * Offset the running top-insert animation started from. It grows by one row height per
     * animated top insert and is reset to 0 when the animation ends.
     */
    private int targetScroll;

    private DecelerateInterpolator interpolator;

    /**
     * Row height of 48dp in pixels, used as each row's minimum height and as the distance scrolled
     * per animated top insert.
     */
    private int itemHeight;

    /**
     * Left padding read in init (15dp when unset), stored here because the scroll view's own
     * horizontal padding is zeroed.
     */
    private int leftPadding;

    /**
     * Right padding, defaulted and stored the same way as leftPadding.
     */
    private int rightPadding;

    /**
     * When non-null, insertView shifts every position by one so that rows go below it.
     */
    protected View header;

    public ScanTaskListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(attrs);
    }

    public ScanTaskListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(AttributeSet attrs) {
        // Padding is read before setPadding below zeroes the horizontal parts, so the values
        // survive in the fields and in lineX.
        int mLeftPadding = getPaddingLeft();
        int mRightPadding = getPaddingRight();
        int mTopPadding = getPaddingTop();
        int mBottomPadding = getPaddingBottom();

        if (mLeftPadding == 0)
            mLeftPadding = DensityUtils.dip2px(context, 15);

        if (mRightPadding == 0)
            mRightPadding = DensityUtils.dip2px(context, 15);

        // Keeps only vertical padding on the scroll view. With clipToPadding off, content can
        // scroll into the top and bottom padding areas.
        setPadding(0, mTopPadding, 0, mBottomPadding);
        setClipToPadding(false);

        /*
         * draw line
         */
        Drawable indicator = ResourceHelper.getDrawable(context,
                R.drawable.ICON_DEFAULT);
        // Centres the line on the default icon: half its width, plus the left padding, plus 12dp.
        // For example, a 48px icon, 30px padding and 24px for 12dp give 24 + 30 + 24 = 78.
        lineX = (indicator.getIntrinsicWidth() / 2) + mLeftPadding
                + DensityUtils.dip2px(getContext(), 12);
        linePaint = new Paint();
        int lineColor = ResourceHelper.getColor(context,
                R.color.LINE_COLOR);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(2);

        /*
         * init padding
         */
        this.leftPadding = mLeftPadding;
        this.rightPadding = mRightPadding;
        /*
         * set up scroller
         */
        configureScrollView(this);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        /*
         * set up view container
         */
        container = new QLinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // Full width and wrap-content height let the container grow with its rows, so the scroll
        // view can scroll it.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        addView(container, lp);

        itemHeight = DensityUtils.dip2px(context, 48);

        /*
         * seed view pool
         */
        int count = 0;
        // The pool size is an integer attribute from layout XML in the given namespace. With no
        // attrs, or no such attribute, the pool starts empty.
        if (attrs != null) {
            count = attrs.getAttributeIntValue(
                    "com.tencent.qqpimsecure", "initialPoolSize", 0); //$NON-NLS-1$
        }
        // Prebuilt rows go straight into the reuse pool, not into views, so none of them is shown.
        for (int i = 0; i < count; i++) {
            TaskItemView tiv = new TaskItemView(getContext(), this);
            recycledViews.add(tiv);
        }

        // Factor 0.8 gives a milder ease-out than the factor 2 interpolator the rows use.
        interpolator = new DecelerateInterpolator(0.8f);
    }

    /**
     * Called once from init on this view to switch off over-scroll effects and edge fading.
     */
    private void configureScrollView(View scrollView) {
        /*
         * over scroll mode fix
         */
        if (Build.VERSION.SDK_INT >= 9) {
            // setOverScrollMode is looked up by reflection, and any failure is only logged, so
            // init carries on either way.
            try {
                Method m = scrollView.getClass().getMethod(
                        "setOverScrollMode", new Class[] {
                                int.class
                        });
                m.invoke(scrollView, View.OVER_SCROLL_NEVER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /*
         * other settings
         */
        scrollView.setFadingEdgeLength(0);
    }

    /**
     * indexOf compares with equals. An item not in the list gives -1, which removeItemAt turns
     * into a null result.
     */
    public TaskItem removeItem(TaskItem item, boolean finishSlideout) {
        int index = items.indexOf(item);
        return removeItemAt(index, finishSlideout);
    }

    public TaskItem removeItemAt(int index, boolean finishSlideout) {
        // An out-of-range index, including -1, returns null and changes nothing.
        if (index < 0 || index >= items.size())
            return null;
        TaskItem item = items.remove(index);
        TaskItemView view = views.remove(index);

        // Stops any running view animation before detaching, so the pooled view does not carry it
        // into its next use.
        view.clearAnimation();
        // The view is detached, then any queued insert for it is dropped, then it is pooled. This
        // order keeps finishRemoval from re-adding a view that was already removed.
        container.removeView(view);

        /*
         * check pending view
         */
        removePendingInsert(view);

        /*
         * recycle view
         */
        recycledViews.add(view);

        /*
         * check for more items
         */
        if (container.getChildCount() == 0) {
            // An empty container leaves no row to animate, so the scroll flag is cleared here.
            scrolling = false;
        }

        /*
         * notify item removal
         */
        if (finishSlideout && actionListener != null) {
            // Only removals that finish a slide-out report onDismiss; a row's own stepSlide passes
            // true. The removed item is returned either way.
            actionListener.onDismiss(item);
        }

        return item;

    }

    private void removePendingInsert(TaskItemView view) {
        // The break right after remove is required: continuing a for-each over a list changed
        // inside the loop would throw ConcurrentModificationException. Only the first entry for
        // the view is removed.
        for (PendingInsert pi : pendingInserts) {
            if (pi.view == view) {
                pendingInserts.remove(pi);
                break;
            }
        }
    }

    private void finishRemoval(final TaskItem item) {
        // Runs 200ms after the top-insert scroll animation settles; see dispatchDraw.
        if (removedListener != null)
            removedListener.onRemoved(item);
        scrolling = false;
        // Applies only one queued insert per call. Later ones wait for the next finishRemoval, so
        // queued animated inserts run one after another.
        if (pendingInserts.size() > 0) {
            PendingInsert pi = pendingInserts.remove(0);
            insertView(pi.view, pi.position, pi.animate);
        }
    }

    private void insertView(TaskItemView view, int position, boolean animate) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int where = position;
        // Positions count rows only, so with a header, position 0 becomes child index 1.
        if (header != null) {
            where++;
        }
        container.addView(view, where, lp);
        if (animate) {
            // An animated insert at child index 0 scrolls the container down by one more row
            // height, so the new row starts hidden above the top; dispatchDraw then eases
            // scrollOffset back to 0. Two quick inserts give targetScroll of 2 * itemHeight.
            if (where == 0) {
                scrollOffset += itemHeight;
                targetScroll += itemHeight;
                container.scrollTo(0, scrollOffset);
                scrolling = true;
            } else {
                // At any other position, the new row slides in from the right with no delay.
                view.slideIn(0, false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The cast assumes this listener is only set on TaskItemViews.
        TaskItemView tiv = (TaskItemView) view;
        TaskItem item = tiv.item;
        // Fires onSelect only when there is a listener, a bound item, and item.clickable is true.
        if (actionListener != null && item != null && item.clickable) {
            actionListener.onSelect(tiv.item);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The line is drawn before the children, so rows paint over it. Its span, from scrollY
        // minus the top padding to scrollY plus the height plus the bottom padding, covers the
        // visible area at any scroll position.
        if (showLine) {
            canvas.drawLine(lineX, getScrollY() - getPaddingTop(), lineX,
                    getScrollY() + getHeight() + getPaddingBottom(), linePaint);
        }
        super.dispatchDraw(canvas);
        // Top-insert animation step. Every 200ms of elapsed time moves one row height, with the
        // fractional part eased by the interpolator. With itemHeight 96 and targetScroll 96: at
        // 100ms dur is 0.5, eased to about 0.67, so scrollOffset is 96 - 64 = 32; at 200ms it
        // reaches 0.
        if (scrollOffset != 0) {
            long now = System.currentTimeMillis();
            if (animStartTime == 0)
                animStartTime = now;
            float dur = (float) (now - animStartTime) / 200;
            dur = (int) dur + interpolator.getInterpolation(dur - (int) dur);
            scrollOffset = targetScroll - (int) (dur * itemHeight);
            // dur keeps growing past the end time, so the clamp stops overshoot. Reaching 0 sends
            // the next frame to the settle branch below.
            if (scrollOffset < 0)
                scrollOffset = 0;
            container.scrollTo(0, scrollOffset);
            // invalidate keeps frames coming while the offset is nonzero.
            invalidate();
        } else if (targetScroll != 0) {
            animStartTime = 0;
            targetScroll = 0;
            TaskItemView view = (TaskItemView) this.container.getChildAt(0);
            final TaskItem item = view != null ? view.item : null;
            if (item != null) {
                postDelayed(new Runnable() {
                    public void run() {
                        finishRemoval(item);
                    }
                }, 200);
            }
        }
    }

    /**
     * One queued insertView call: the row view, its position among the rows, and whether to
     * animate.
     */
    private static class PendingInsert {
        public TaskItemView view;

        public int position;

        public boolean animate;
    }

    /**
     * layout animation methods
     */

    @Override
    public void setLayoutAnimation(LayoutAnimationController controller) {
        // Layout-animation calls are forwarded to the container, so they animate the rows rather
        // than the scroll view's single child.
        container.setLayoutAnimation(controller);
    }

    @Override
    public LayoutAnimationController getLayoutAnimation() {
        return container.getLayoutAnimation();
    }

    @Override
    public void startLayoutAnimation() {
        container.startLayoutAnimation();
    }

    @Override
    public void scheduleLayoutAnimation() {
        container.scheduleLayoutAnimation();
    }

    @Override
    public void setLayoutAnimationListener(Animation.AnimationListener animationListener) {
        container.setLayoutAnimationListener(animationListener);
    }

    @Override
    public Animation.AnimationListener getLayoutAnimationListener() {
        return container.getLayoutAnimationListener();
    }

    @Override
    protected boolean canAnimate() {
        // The scroll view animates its layout only while the container has a layout animation
        // listener.
        return container.getLayoutAnimationListener() != null;
    }

    /**
     * TASK ITEM VIEW
     */

    private static class TaskItemView extends QLinearLayout implements
            GestureDetector.OnGestureListener {

        /**
         * The owning list. Rows read its itemHeight, width and actionListener, and ask it to
         * remove them after a slide-out.
         */
        private ScanTaskListView owner;

        /**
         * camera and matrix are reused every frame. matrix is reset at the start of each
         * dispatchDraw, so it stays the identity unless a flip step writes a rotation into it.
         */
        private Camera camera = new Camera();

        private Matrix matrix = new Matrix();

        /**
         * Set by bind. onScroll and onFling read it without a null check.
         */
        private TaskItem item;

        /**
         * running is recomputed each frame as sliding or flipping. While it is true, new drags and
         * flings are ignored.
         */
        private boolean running, sliding, flipping;

        /**
         * flipped marks that the flip passed 90 degrees and the content was rebound. animateSlide
         * records the animate argument of slideIn and slideOut.
         */
        private boolean flipped, animateSlide;

        /**
         * Start times stay 0 until the first animation frame, which stamps them as now plus the
         * delay.
         */
        private long slideStartTime, slideDelay;

        private long flipStartTime, flipDelay;

        /**
         * Horizontal scroll positions of the slide: current, start and target. Negative values
         * shift the content to the right.
         */
        private int slideX, slideStart, slideTarget;

        /**
         * Current flip rotation in degrees, from 0 to 90.
         */
        private int flipAngle;

        private QLinearLayout layout;

        private QRelativeLayout contentLayout;

        private QLinearLayout textLayout;

        private QRotationImageView icon;

        private QTextView textTitle;

        private QTextView textSubtitle;

        private QTextView textDetail;

        private GestureDetector gestureDetector;

        /**
         * Factor 2 ease-out, shared by the slide and flip steps.
         */
        private DecelerateInterpolator interpolator;

        /**
         * Left padding of the content in light rows, 14dp.
         */
        private int leftInset;

        /**
         * Right padding of the content in light rows, 14dp.
         */
        private int rightInset;

        /**
         * Backgrounds for dark rows of types 4 to 7, each loaded on first use and then kept for
         * this view.
         */
        private Drawable bgType4;

        private Drawable bgType5;

        private Drawable bgType6;

        private Drawable bgType7;

        public TaskItemView(Context context, ScanTaskListView owner) {
            super(context);
            this.owner = owner;
            // This row is its own gesture listener.
            gestureDetector = new GestureDetector(this.context, this);
            interpolator = new DecelerateInterpolator(2);
            initViews();
        }

        private void initViews() {

            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);

            layout = new QLinearLayout(context);
            layout.setOrientation(HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            addView(layout, lp);

            contentLayout = new QRelativeLayout(context);
            // contentLayout takes taps and forwards them to the row's performClick. That runs
            // whatever click listener is set on the row, such as the list's onClick.
            contentLayout.setClickable(true);
            contentLayout.setFocusable(true);
            contentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    performClick();
                }
            });
            // Every row is at least one itemHeight tall.
            contentLayout.setMinimumHeight(owner.itemHeight);

            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.addView(contentLayout, lp);

            icon = new QRotationImageView(context);
            // Id 1 is the anchor textLayout uses with RIGHT_OF.
            icon.setId(1);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp2.rightMargin = DensityUtils.dip2px(context, 8.33f);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp2.addRule(RelativeLayout.CENTER_VERTICAL);
            contentLayout.addView(icon, lp2);

            textLayout = new QLinearLayout(context);
            textLayout.setOrientation(VERTICAL);
            lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.RIGHT_OF, 1);
            // The text column sits between the icon and the detail view, which updateDetail gives
            // id 4.
            lp2.addRule(RelativeLayout.LEFT_OF, 4);
            lp2.addRule(RelativeLayout.CENTER_VERTICAL);
            contentLayout.addView(textLayout, lp2);

            // Clipping is disabled so content that is scrolled or rotated past the bounds still
            // draws.
            setClipToPadding(false);
            setClipChildren(false);
            layout.setClipToPadding(false);
            layout.setClipChildren(false);

            leftInset = DensityUtils
                    .dip2px(getContext(), 14);
            rightInset = DensityUtils
                    .dip2px(getContext(), 14);

        }

        public void bind(TaskItem item) {
            // The item is stored even when deferred, so the later flip can rebind it.
            this.item = item;
            if (item.deferred)
                return;
            updateTitle();
            updateSubtitle();
            // An exception while filling the detail is only logged, so the background and icon are
            // still updated.
            try {
                updateDetail();
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateBackground();
            updateIcon();
       
        }

        private void updateBackground() {
            // Dark rows get 5dp vertical padding. Types 4 to 7 get a cached background, set only
            // when it differs from the current one; other dark types have their background
            // cleared.
            if (item.dark) {
                int p = DensityUtils.dip2px(context, 5);
                setPadding(getPaddingLeft(), p, getPaddingRight(), p);
                if (item.type == 6) {
                    if (bgType6 == null)
                        bgType6 = ResourceHelper.getDrawable(context, R.drawable.BG_TYPE6);
                    if (contentLayout.getBackground() != bgType6)
                        contentLayout.setBackgroundDrawable(bgType6);
                } else if (item.type == 4) {
                    if (bgType4 == null)
                        bgType4 = ResourceHelper.getDrawable(context, R.drawable.BG_TYPE4);
                    if (contentLayout.getBackground() != bgType4)
                        contentLayout.setBackgroundDrawable(bgType4);
                } else if (item.type == 5) {
                    if (bgType5 == null)
                        bgType5 = ResourceHelper.getDrawable(context, R.drawable.BG_TYPE5);
                    if (contentLayout.getBackground() != bgType5)
                        contentLayout.setBackgroundDrawable(bgType5);
                } else if (item.type == 7) {
                    if (bgType7 == null)
                        bgType7 = ResourceHelper.getDrawable(context, R.drawable.BG_TYPE7);
                    if (contentLayout.getBackground() != bgType7)
                        contentLayout.setBackgroundDrawable(bgType7);
                } else {
                    contentLayout.setBackgroundDrawable(null);
                }
                
            } else {
                // Light rows drop the vertical padding and background, and use the 14dp content
                // insets instead.
                setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
                contentLayout.setBackgroundDrawable(null);
                contentLayout.setPadding(leftInset, 0, rightInset, 0);
            }
        }

        private void updateIcon() {
            Drawable d = resolveIcon();
            icon.setImageDrawable(d);
            // Only type 1 calls start; every other type calls stop, so a reused view does not keep
            // the state left by a type 1 item.
            if (item.type == 1) {
                icon.start();
            } else {
                icon.stop();
            }
        }

        private void updateTitle() {
            // The title view is created on first need at index 0 of textLayout, so it stays above
            // a subtitle that may have been added earlier. Later binds only toggle its visibility.
            if (item.title != null) {
                if (textTitle == null) {
                    textTitle = new QTextView(context);
                    textTitle.setSingleLine(true);
                    textTitle.setEllipsize(TextUtils.TruncateAt.END);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textLayout.addView(textTitle, 0, lp);
                } else {
                    textTitle.setVisibility(View.VISIBLE);
                }

                textTitle.setText(item.title);
            } else if (textTitle != null && textTitle.getVisibility() != View.GONE) {
                textTitle.setVisibility(View.GONE);
            }

            // Style by type: 0 to 3 are gray; 4 to 6 are white when dark and black when light; 7
            // and 8 are black either way. Other types make no call, so the previous style remains.
            if (item.title != null) {
                if (item.type == 0) {
                    textTitle.applyStyle("c_gray");
                } else if (item.type == 1) {
                    textTitle.applyStyle("c_gray");
                } else if (item.type == 2) {
                    textTitle.applyStyle("c_gray");
                } else if (item.type == 3) {

                    textTitle.applyStyle("c_gray");
                } else if (item.type == 4) {
                    if (item.dark) {

                        textTitle.applyStyle("c_white");
                    } else {

                        textTitle.applyStyle("c_black");
                    }
                } else if (item.type == 5) {
                    if (item.dark) {

                        textTitle.applyStyle("c_white");
                    } else {

                        textTitle.applyStyle("c_black");
                    }
                } else if (item.type == 6) {
                    if (item.dark) {

                        textTitle.applyStyle("c_white");
                    } else {
                        textTitle.applyStyle("c_black");
                    }
                } else if (item.type == 7) {
                    if (item.dark) {
                        textTitle.applyStyle("c_black");
                    } else {

                        textTitle.applyStyle("c_black");

                    }
                } else if (item.type == 8) {
                    if (item.dark) {

                        textTitle.applyStyle("c_black");
                    } else {

                        textTitle.applyStyle("c_black");
                    }
                }
                if (item.titleColor != -1)
                    textTitle.setTextColor(item.titleColor);
            }
        }

        private void updateSubtitle() {
            if (item.subtitle != null) {
                // Appended at the end of textLayout, so it sits below the title.
                if (textSubtitle == null) {
                    textSubtitle = new QTextView(context);
                    textSubtitle.setSingleLine(true);
                    textSubtitle.setEllipsize(TextUtils.TruncateAt.END);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textLayout.addView(textSubtitle, lp);
                } else {
                    textSubtitle.setVisibility(View.VISIBLE);
                }
                textSubtitle.setText(item.subtitle);
            } else if (textSubtitle != null && textSubtitle.getVisibility() != View.GONE) {
                textSubtitle.setVisibility(View.GONE);
            }

            // Style by type: 0 to 3 are gray; 4 to 8 are translucent white when dark and black
            // when light.
            if (item.subtitle != null) {
                if (item.type == 0) {
                    textSubtitle.applyStyle("c_gray");
                } else if (item.type == 1) {
                    textSubtitle.applyStyle("c_gray");
                } else if (item.type == 2) {
           

                    textSubtitle.applyStyle("c_gray");
                } else if (item.type == 3) {

                    textSubtitle.applyStyle("c_gray");
                } else if (item.type == 4) {
                    if (item.dark) {

                        textSubtitle.applyStyle("c_white_translucent");
                    } else {

                        textSubtitle.applyStyle("c_black");
                    }
                } else if (item.type == 5) {
                    if (item.dark) {

                        textSubtitle.applyStyle("c_white_translucent");
                    } else {

                        textSubtitle.applyStyle("c_black");
                    }
                } else if (item.type == 6) {
                    if (item.dark) {

                        textSubtitle.applyStyle("c_white_translucent");
                    } else {

                        textSubtitle.applyStyle("c_black");
                    }
                } else if (item.type == 7) {
                    if (item.dark) {

                        textSubtitle.applyStyle("c_white_translucent");
                    } else {

                        textSubtitle.applyStyle("c_black");
                    }
                } else if (item.type == 8) {
                    if (item.dark) {

                        textSubtitle.applyStyle("c_white_translucent");
                    } else {
                        textSubtitle.applyStyle("c_black");
                    }
                }
                if (item.subtitleColor != -1)
                    textSubtitle.setTextColor(item.subtitleColor);
            }

        }

        private void updateDetail() {
            if (item.detail != null) {
                // The detail view lives in contentLayout, not textLayout. Its id of 4 lets
                // textLayout anchor LEFT_OF it.
                if (textDetail == null) {
                    textDetail = new QTextView(context);
                    textDetail.setId(4);
                    textDetail.setSingleLine(true);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.LEFT_OF, 3);
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    // alignWithParent makes the parent the anchor when no sibling with id 3 is
                    // present, so the detail then sits at the right edge of contentLayout,
                    // vertically centred.
                    lp.alignWithParent = true;
                    contentLayout.addView(textDetail, lp);
                } else {
                    textDetail.setVisibility(View.VISIBLE);
                }
                textDetail.setText(item.detail);
            } else if (textDetail != null && textDetail.getVisibility() != View.GONE) {
                textDetail.setVisibility(View.GONE);
            }

            // Style by type: 0 to 3 are gray; dark rows of types 4 to 6 are white and of types 7
            // and 8 are green; light rows of types 4 to 8 are gray.
            if (item.detail != null) {
                if (item.type == 0) {
                    textDetail.applyStyle("c_gray");
                } else if (item.type == 1) {
                    textDetail.applyStyle("c_gray");
                } else if (item.type == 2) {
       

                    textDetail.applyStyle("c_gray");
                } else if (item.type == 3) {

                    textDetail.applyStyle("c_gray");
                } else if (item.type == 4) {
                    if (item.dark) {

                        textDetail.applyStyle("c_white");
                    } else {

                        textDetail.applyStyle("c_gray");
                    }
                } else if (item.type == 5) {
                    if (item.dark) {

                        textDetail.applyStyle("c_white");
                    } else {

                        textDetail.applyStyle("c_gray");

                    }
                } else if (item.type == 6) {
                    if (item.dark) {

                        textDetail.applyStyle("c_white");
                    } else {

                        textDetail.applyStyle("c_gray");
                    }
                } else if (item.type == 7) {
                    if (item.dark) {
                        textDetail.applyStyle("c_green");
                    } else {
                        textDetail.applyStyle("c_gray");
                    }
                } else if (item.type == 8) {
                    if (item.dark) {
                        textDetail.applyStyle("c_green");
                    } else {

                        textDetail.applyStyle("c_gray");
                    }
                }
                if (item.detailColor != -1)
                    textDetail.setTextColor(item.detailColor);
            }
        }

        /**
         * Looks up a fresh drawable on every bind. customIcon wins, dark rows of types 4 to 6
         * share one dark icon, and unknown types get the default icon.
         */
        private Drawable resolveIcon() {
            if (item.customIcon != null)
                return item.customIcon;
            if (item.type == 0)
                return ResourceHelper.getDrawable(context, R.drawable.ICON_DEFAULT);
            if (item.type == 1)
                return ResourceHelper.getDrawable(context, R.drawable.ICON_TYPE1);
            if (item.type == 2)
                return ResourceHelper.getDrawable(context, R.drawable.ICON_TYPE2);
            if (item.type == 3)
                return ResourceHelper.getDrawable(context, R.drawable.ICON_TYPE3);
            if (item.type == 4) {
                if (item.dark)
                    return ResourceHelper.getDrawable(context, R.drawable.ICON_DARK);
                return ResourceHelper.getDrawable(context, R.drawable.ICON_TYPE4_LIGHT);
            }
            if (item.type == 5) {
                if (item.dark)
                    return ResourceHelper.getDrawable(context, R.drawable.ICON_DARK);
                return ResourceHelper.getDrawable(context, R.drawable.ICON_TYPE5_LIGHT);
            }
            if (item.type == 6) {
                if (item.dark)
                    return ResourceHelper.getDrawable(context, R.drawable.ICON_DARK);
                return ResourceHelper.getDrawable(context, R.drawable.ICON_TYPE6_LIGHT);
            }
            if (item.type == 7)
                return ResourceHelper.getDrawable(context, R.drawable.ICON_TYPE7);
            if (item.type == 8)
                return ResourceHelper.getDrawable(context, R.drawable.ICON_TYPE8);
            return ResourceHelper.getDrawable(context, R.drawable.ICON_DEFAULT);
        }

        /**
         * Starts from wherever the row is scrolled now and targets minus the row width, moving the
         * content off to the right. Reaching that target makes stepSlide ask the owner to remove
         * the row. The delay postpones movement, counted from the first frame.
         */
        public void slideOut(long delay, boolean animate) {
            animateSlide = animate;
            slideDelay = delay;
            slideX = slideStart = getScrollX();
            slideStartTime = 0;
            slideTarget = -getWidth();
            sliding = true;
            running = true;
            if (animateSlide) {
                scrollTo(slideX, 0);
            } else {
                scrollTo(slideX, 0);
            }
            // invalidate starts the frame loop that dispatchDraw drives.
            invalidate();
        }

        /**
         * Starts with the content shifted right by the list's width and moves it back to 0. A zero
         * target means no removal happens at the end.
         */
        public void slideIn(long delay, boolean animate) {
            animateSlide = animate;
            slideDelay = delay;
            slideX = slideStart = -owner.getWidth();
            slideStartTime = 0;
            slideTarget = 0;
            sliding = true;
            running = true;
            if (animateSlide) {
                scrollTo(slideX, 0);
            } else {
                scrollTo(slideX, 0);
            }
            invalidate();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // When the detector consumes an event, the row intercepts it so contentLayout stops
            // getting the gesture. A drag always counts, since onScroll returns true; a fling
            // counts when onFling handles it.
            if (gestureDetector.onTouchEvent(ev))
                return true;
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (gestureDetector.onTouchEvent(event))
                return true;
            int action = event.getAction();
            // On a lift or cancel the detector did not consume, parent interception is re-allowed
            // (onScroll turned it off) and any drag offset settles. On a 720px row the threshold
            // is 120px: released at -150 the row slides out and is removed; at -100 it springs
            // back to 0.
            if (action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_UP) {
                requestDisallowInterceptTouchEvent(false);
                int x = getScrollX();
                if (x != 0 && !sliding) {
                    slideX = x;
                    slideStart = x;
                    slideStartTime = 0;
                    // A positive offset always returns to 0.
                    if (x > 0) {
                        slideTarget = 0;
                        sliding = true;
                    } else if (x < 0) {
                        if (-x > getWidth() / 6) {
                            slideTarget = -getWidth();
                        } else {
                            slideTarget = 0;
                        }
                        sliding = true;
                    } else {
                        slideTarget = 0;
                        sliding = false;
                    }
                    // The settle runs through the same stepSlide path, and returning true keeps
                    // this release from the default touch handling.
                    animateSlide = false;
                    invalidate();
                    return sliding;
                }
            }
            return super.onTouchEvent(event);
        }

        /**
         * Called once per frame while sliding. The start is set to now plus the delay, so for the
         * first delay ms the clamped fraction stays 0 and the row holds still. Over 200ms the
         * fraction eases as 1 - (1 - t)^4; from 0 to -720, at 100ms t = 0.5 eases to 0.9375,
         * giving slideX = -675.
         */
        private void stepSlide() {
            if (slideX != slideTarget) {
                long now = System.currentTimeMillis();
                if (slideStartTime == 0) {
                    slideStartTime = slideDelay + now;
                }
                float f = (float) (now - slideStartTime) / 200.0f;
                if (f > 1)
                    f = 1;
                else if (f < 0)
                    f = 0;
                f = interpolator.getInterpolation(f);
                slideX = (int) (slideStart + f * (slideTarget - slideStart));
                // The clamp keeps rounding from passing the target in either direction.
                if (slideStart > slideTarget) {
                    if (slideX < slideTarget)
                        slideX = slideTarget;
                } else if (slideX > slideTarget) {
                    slideX = slideTarget;
                }
                if (animateSlide) {
                    scrollTo(slideX, 0);
                } else {
                    scrollTo(slideX, 0);
                }
            } else {
                // Target reached: a nonzero target means the row slid out. Removal with
                // finishSlideout true is posted to run after this draw pass; it pools the view and
                // reports onDismiss. The flag clears either way.
                if (slideTarget != 0) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            owner.removeItem(item, true);
                        }
                    });
                }
                sliding = false;
            }
        }

        /**
         * The flip has two 250ms halves. The angle rises from 0 to 90 while not flipped. At
         * exactly 90 the item is undeferred and rebound while the row is edge-on, the clock
         * restarts with no delay, and the angle falls back to 0. The stop check at the top fires
         * on the frame after 0 is reached.
         */
        private void stepFlip() {

            if (flipped && flipAngle == 0) {
                flipping = false;
                return;
            }

            long now = System.currentTimeMillis();
            if (flipStartTime == 0) {
                flipStartTime = flipDelay + now;
            }

            float f = (float) (now - flipStartTime) / 250.0f;
            if (f > 1)
                f = 1;
            else if (f < 0)
                f = 0;
            f = interpolator.getInterpolation(f);
            if (flipped) {
                flipAngle = (int) (90 - f * 90);
            } else {
                flipAngle = (int) (f * 90);
            }

            // (int)(f * 90) reaches 90 only when the clamped, eased fraction is exactly 1, which
            // is after the full 250ms.
            if (flipAngle == 90 && !flipped) {
                flipped = true;
                flipStartTime = now;
                item.deferred = false;
                bind(item);
            }
            applyFlipRotation(flipAngle);
        }

        /**
         * Builds in matrix a rotation about the X axis, centred on the row. The camera rotates
         * about the origin, so the matrix first moves the centre to the origin and afterwards
         * moves it back. save and restore leave the shared camera unrotated.
         */
        private void applyFlipRotation(float angle) {
            float centerX;
            float centerY;

            centerX = getWidth() / 2;
            centerY = getHeight() / 2;

            final Camera camera = this.camera;
            final Matrix matrix = this.matrix;

            camera.save();

            camera.rotateX(angle);

            camera.getMatrix(matrix);
            camera.restore();

            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Reset first, so rows that are not flipping draw untransformed.
            matrix.reset();
            if (sliding)
                stepSlide();
            if (flipping)
                stepFlip();
            // Recomputed after the steps, so a finished animation stops requesting frames.
            running = sliding || flipping;
            if (running)
                invalidate();
            canvas.save();
            // The matrix applies only to the children, which are drawn between save and restore.
            canvas.concat(matrix);
            super.dispatchDraw(canvas);
            canvas.restore();
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Not consuming the down lets it reach contentLayout, so taps still click; the
            // detector keeps tracking the gesture for scroll and fling.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            // Any drag, swipeable or not, stops the parent scroll view from intercepting until a
            // release reaches onTouchEvent. Only rightward movement follows the finger: a dx of 40
            // scrolls to -40, and leftward movement is ignored. Nothing moves while an animation
            // runs.
            requestDisallowInterceptTouchEvent(true);
            if (item.swipeable) {
                int dx = (int) (e2.getX() - e1.getX());
                if (!running) {
                    if (dx >= 0) {
                        scrollTo(-dx, 0);
                    }
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            // A rightward fling on an idle swipeable row slides it out at once. A non-swipeable
            // row reports onSwipe for a fling in any direction when a listener exists. Returning
            // true consumes the lift, so onTouchEvent's settle logic is skipped.
            if (item.swipeable) {
                if (!running) {
                    if (velocityX > 0) {
                        slideOut(0, false);
                        return true;
                    }
                }
            } else {
                if (owner.actionListener != null) {
                    owner.actionListener.onSwipe(item);
                    return true;
                }
            }
            return false;
        }
    }

}
