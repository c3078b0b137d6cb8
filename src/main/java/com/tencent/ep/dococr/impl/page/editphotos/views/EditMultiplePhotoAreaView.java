/*
 * Hosts a horizontal thumbnail list and a page slider over the same photos and keeps both in step
 * with a presenter that owns the edit logic. A drag listener on a thumbnail shows a floating copy
 * that follows the finger. In edit mode, each move event shifts the copy, recomputes the drop
 * index and reports it, and lifting the finger reports the drag end. While the copy is past the
 * left or right edge, a handler loop scrolls the list every 100 ms. Photo i sits at adapter
 * position 2i+1, so indices are converted in both directions.
 */
package com.tencent.ep.dococr.impl.page.editphotos.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.ep.dococr.impl.page.editphotos.components.EditPhotoPageSlider;
import com.tencent.ep.dococr.impl.page.editphotos.list.EditPhotoDraggingItem;
import com.tencent.ep.dococr.impl.page.editphotos.list.EditPhotoItemDecoration;
import com.tencent.ep.dococr.impl.page.editphotos.list.EditPhotoListAdapter;
import com.tencent.ep.dococr.impl.page.editphotos.list.EditPhotoRecyclerView;
import com.tencent.ep.dococr.impl.scan.ScanPhotosModel;
import com.tencent.ep.dococr.impl.view.components.BubbleFrameLayout;

import config.FilterConfig;
import contract.EditAreaContract;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;
import editmode.EditPhotoMode;
import appcontext.AppContextHolder;
import presenter.EditAreaPresenter;
import com.tencent.belnonor.R;
import scheduling.DelayedRunnable;
import app.report2.SoftUseUploadController;

import java.util.Date;
import java.util.List;

public class EditMultiplePhotoAreaView extends RelativeLayout implements EditAreaContract.EditAreaView {
    private BubbleFrameLayout bubbleView;
    private View contentView;
    private final Context context;
    /**
     * Floating copy of the pressed thumbnail; it is moved by touch deltas, not set to the finger
     * position.
     */
    private EditPhotoDraggingItem draggingItem;
    private final int edgeThreshold;
    private LinearLayoutManager layoutManager;
    /**
     * The touch listener handles a drag only while both isItemPressed and isDraggingItemShown are
     * true; lifting the finger clears both.
     */
    private boolean isItemPressed = false;
    private boolean isDraggingItemShown = false;
    /**
     * Last touch point in content-view coordinates; null means the next event produces a zero
     * delta.
     */
    private Integer lastTouchX = null;
    private Integer lastTouchY = null;
    /**
     * pressedPosition is the photo index where the drag began; dropPosition is the latest computed
     * drop index, -1 when there is none.
     */
    private int pressedPosition = -1;
    private int dropPosition = -1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScrollDirection scrollDirection = ScrollDirection.IDLE;
    private EditAreaPresenter presenter = null;
    /**
     * After 500 ms the task posts a slider refresh to the main looper, so the slider is touched
     * only on the main thread; cancelPageSelect cancels it.
     */
    private final DelayedRunnable pageSelectDebouncer = DelayedRunnable.create(new Runnable() {
        @Override
        public void run() {
            EditMultiplePhotoAreaView.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (EditMultiplePhotoAreaView.this.pageSlider != null) {
                        EditMultiplePhotoAreaView.this.pageSlider.refresh();
                    }
                }
            });
        }
    }, 500L);
    private EditPhotoRecyclerView recyclerView;
    private EditPhotoListAdapter photoListAdapter;
    private EditPhotoPageSlider pageSlider;
    /**
     * Set only by initPhotoList, which creates the adapter that updatePhotoMode relies on.
     */
    private boolean hasPhotoList = false;
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Converts recycler-local event coordinates to content-view coordinates; with the
            // recycler at screen (0, 900), the content at (0, 100) and the event at (40, 30), the
            // point is (40, 830).
            int[] viewLocation = EditMultiplePhotoAreaView.this.getScreenLocation(EditMultiplePhotoAreaView.this.recyclerView);
            int[] contentViewLocation = EditMultiplePhotoAreaView.this.getScreenLocation(EditMultiplePhotoAreaView.this.contentView);
            int currentX = (((int) event.getX()) + viewLocation[0]) - contentViewLocation[0];
            int currentY = (((int) event.getY()) + viewLocation[1]) - contentViewLocation[1];
            int deltaX = 0;
            int deltaY = 0;
            // Deltas and the stored point are updated before the mode check, so the baseline stays
            // current even for events that are not part of a drag.
            if (EditMultiplePhotoAreaView.this.lastTouchX != null && EditMultiplePhotoAreaView.this.lastTouchY != null) {
                deltaX = currentX - EditMultiplePhotoAreaView.this.lastTouchX.intValue();
                deltaY = currentY - EditMultiplePhotoAreaView.this.lastTouchY.intValue();
            }
            EditMultiplePhotoAreaView.this.lastTouchX = Integer.valueOf(currentX);
            EditMultiplePhotoAreaView.this.lastTouchY = Integer.valueOf(currentY);
            // Outside edit mode, or without a shown and pressed item, returns false so the
            // RecyclerView scrolls normally.
            if (EditMultiplePhotoAreaView.this.photoListAdapter.getEditMode() != EditPhotoMode.EditMode.EDIT || !EditMultiplePhotoAreaView.this.isDraggingItemShown || !EditMultiplePhotoAreaView.this.isItemPressed) {
                return false;
            }
            switch (event.getAction()) {
                // Action 1 is finger up: stop any auto-scroll, report the drag end with the
                // starting index, hide the copy (8 is GONE) and reset the drag state; false lets
                // the list still see the up event.
                case 1:
                    EditMultiplePhotoAreaView.this.stopAutoScroll();
                    EditMultiplePhotoAreaView.this.presenter.onDragEnd(EditMultiplePhotoAreaView.this.pressedPosition);
                    EditMultiplePhotoAreaView.this.draggingItem.setVisibility(8);
                    EditMultiplePhotoAreaView.this.dropPosition = -1;
                    EditMultiplePhotoAreaView.this.isItemPressed = false;
                    EditMultiplePhotoAreaView.this.isDraggingItemShown = false;
                    EditMultiplePhotoAreaView.this.lastTouchX = null;
                    EditMultiplePhotoAreaView.this.lastTouchY = null;
                    return false;
                // Action 2 is a move: shift the copy by the delta, check the edges, recompute and
                // report the drop index, then return true so the list does not scroll under the
                // finger.
                case 2:
                    if (EditMultiplePhotoAreaView.this.isDraggingItemShown) {
                        EditMultiplePhotoAreaView.this.draggingItem.setX(EditMultiplePhotoAreaView.this.draggingItem.getX() + deltaX);
                        EditMultiplePhotoAreaView.this.draggingItem.setY(EditMultiplePhotoAreaView.this.draggingItem.getY() + deltaY);
                        EditMultiplePhotoAreaView.this.startAutoScrollIfNeeded();
                        EditMultiplePhotoAreaView.this.dropPosition = EditMultiplePhotoAreaView.this.computeDropIndex();
                        EditMultiplePhotoAreaView.this.presenter.onDragPositionChanged(EditMultiplePhotoAreaView.this.dropPosition);
                    }
                    return true;
                default:
                    return false;
            }
        }
    };
    /**
     * Reschedules itself every 100 ms while the direction is LEFT or RIGHT; IDLE ends the loop.
     * Each tick scrolls by getScrollX() plus or minus one pixel and recomputes dropPosition, which
     * reaches the presenter only on the next move event.
     */
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            switch (EditMultiplePhotoAreaView.this.scrollDirection) {
                case LEFT:
                    EditMultiplePhotoAreaView.this.recyclerView.scrollBy(EditMultiplePhotoAreaView.this.recyclerView.getScrollX() + 1, 0);
                    EditMultiplePhotoAreaView.this.dropPosition = EditMultiplePhotoAreaView.this.computeDropIndex();
                    EditMultiplePhotoAreaView.this.handler.postDelayed(this, 100L);
                    return;
                case RIGHT:
                    EditMultiplePhotoAreaView.this.recyclerView.scrollBy(EditMultiplePhotoAreaView.this.recyclerView.getScrollX() - 1, 0);
                    EditMultiplePhotoAreaView.this.dropPosition = EditMultiplePhotoAreaView.this.computeDropIndex();
                    EditMultiplePhotoAreaView.this.handler.postDelayed(this, 100L);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * LEFT is set when the copy passes the right edge and RIGHT when it passes the left edge; IDLE
     * means no loop is pending.
     */
    enum ScrollDirection {
        IDLE,
        LEFT,
        RIGHT
    }

    public EditMultiplePhotoAreaView(Context context) {
        this(context, null);
    }

    public EditMultiplePhotoAreaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditMultiplePhotoAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(AppContextHolder.getInstance().getContext(), attrs, defStyleAttr);
        this.edgeThreshold = 100;
        // The passed context is kept for the layout manager, adapter, scroller and dp conversion,
        // while the superclass uses the AppContextHolder context.
        this.context = context;
        initViews();
    }

    @Override
    public void showBubbleIfNeeded() {
        // 7776000000 ms is 90 days (90 × 24 × 3600 × 1000). The timestamp is saved before showing,
        // so the bubble appears at most once in that span.
        long lastTime = FilterConfig.getInstance().getLong("EDIT_PHOTO_BUBBLE");
        Date now = new Date();
        if (now.getTime() - lastTime > 7776000000L) {
            FilterConfig.getInstance().setLong("EDIT_PHOTO_BUBBLE", Long.valueOf(new Date().getTime()));
            this.bubbleView.setVisibility(0);
            // After 5 s the bubble fades out, but only if it is still visible (0 is VISIBLE).
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (EditMultiplePhotoAreaView.this.bubbleView.getVisibility() == 0) {
                        EditMultiplePhotoAreaView.this.bubbleView.fadeOut();
                    }
                }
            }, 5000L);
        }
    }

    @Override
    public void setPresenterToEditArea(EditAreaPresenter presenter) {
        this.presenter = presenter;
        this.pageSlider.setPresenter(presenter);
    }

    @Override
    public void setPhotoListEditMode(EditPhotoMode.EditMode editMode) {
        this.photoListAdapter.setEditMode(editMode);
    }

    @Override
    public void initPhotoList(List<ScanPhotosModel.PhotoData> photoDataList, EditPhotoMode.EditMode mode, EditPhotoMode.EditAction defaultAction, int currentPosition) {
        this.hasPhotoList = true;
        this.layoutManager = new LinearLayoutManager(this.context);
        this.layoutManager.setOrientation(0);
        this.photoListAdapter = new EditPhotoListAdapter(this.context, this.layoutManager, photoDataList, currentPosition, mode, defaultAction);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.photoListAdapter);
        EditPhotoItemDecoration decoration = new EditPhotoItemDecoration(this.context);
        this.recyclerView.addItemDecoration(decoration);
        scrollToPhoto(currentPosition);
        RecyclerView.ItemAnimator itemAnimator = this.recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            // A zero change duration makes item refreshes redraw at once instead of cross-fading.
            itemAnimator.setChangeDuration(0L);
        }
        this.photoListAdapter.setOnItemDragListener(new EditPhotoListAdapter.OnItemDragListener() {
            @Override
            public void onItemDrag(View itemView, int position, EditPhotoMode.EditAction actionType) {
                EditMultiplePhotoAreaView.this.isItemPressed = true;
                EditMultiplePhotoAreaView.this.pressedPosition = position;
                int[] viewLocation = EditMultiplePhotoAreaView.this.getScreenLocation(itemView);
                int[] recyclerViewLocation = EditMultiplePhotoAreaView.this.getScreenLocation(EditMultiplePhotoAreaView.this.recyclerView);
                int x = viewLocation[0] - recyclerViewLocation[0];
                int y = viewLocation[1] - recyclerViewLocation[1];
                EditMultiplePhotoAreaView.this.isDraggingItemShown = EditMultiplePhotoAreaView.this.showDraggingItem(position, actionType);
                // Arguments are downTime 0, eventTime 0, action 2 (move), x, y and metaState 0.
                MotionEvent event = MotionEvent.obtain(0L, 0L, 2, x, y, 0);
                EditMultiplePhotoAreaView.this.recyclerView.dispatchTouchEvent(event);
                EditMultiplePhotoAreaView.this.presenter.setEditMode(EditPhotoMode.EditMode.EDIT);
            }
        });
        this.photoListAdapter.setOnItemClickListener(new EditPhotoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                EditMultiplePhotoAreaView.this.presenter.onPhotoClicked(position, false);
            }
        });
        this.photoListAdapter.setOnItemActionListener(new EditPhotoListAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(int position) {
                // Reports a usage count before passing the position to the presenter.
                SoftUseUploadController.reportCount(39149, false);
                EditMultiplePhotoAreaView.this.presenter.onPhotoActionClicked(position);
            }
        });
        // The slider is bound to the same list and start position; selecting a page scrolls the
        // thumbnail list to match.
        this.pageSlider.bindPhotos(photoDataList, currentPosition, defaultAction);
        this.pageSlider.setOnPageSelectedListener(new EditPhotoPageSlider.PageSelectedListener() {
            @Override
            public void onPageSelected2(int position) {
                EditMultiplePhotoAreaView.this.scrollToPhoto(position);
            }
        });
    }

    @Override
    public void setPhotoList(List<ScanPhotosModel.PhotoData> photos, boolean clearExisting) {
        if (clearExisting) {
            this.photoListAdapter.setPhotos(photos);
        } else {
            this.photoListAdapter.appendPhotos(photos);
        }
        this.pageSlider.setPhotoPageList(photos);
    }

    @Override
    public void setPhotoListSelectedIndex(int index) {
        this.photoListAdapter.setSelectedIndex(index);
        this.pageSlider.setSelectedIndex(index);
    }

    @Override
    public void setPhotoDataListInsertPosition(int insertPosition) {
        this.photoListAdapter.setInsertPosition(insertPosition);
    }

    @Override
    public void updatePhotoItems(int originalPosition, int updatePosition) {
        this.photoListAdapter.setInsertPosition(originalPosition);
        this.photoListAdapter.updateItem(originalPosition);
        this.photoListAdapter.updateItem(updatePosition);
    }

    @Override
    public void setPhotoListWithSelection(List<ScanPhotosModel.PhotoData> photos, int selection, int innerSelection) {
        this.photoListAdapter.setSelectedIndex(selection);
        this.photoListAdapter.appendPhotos(photos);
        this.pageSlider.setSelectedIndex(selection);
        this.pageSlider.setPhotoPageList(photos);
    }

    @Override
    public void removePhotoAt(int index, EditPhotoMode.EditAction action) {
        this.photoListAdapter.refreshItem(index);
        this.pageSlider.refresh();
    }

    @Override
    public void refreshPhotoItem(int index, EditPhotoMode.EditAction action) {
        this.photoListAdapter.refreshItem(index);
    }

    @Override
    public void selectPhotoAndRefresh(int position, int refreshPosition) {
        this.photoListAdapter.setSelectedIndex(position);
        this.pageSlider.setSelectedIndex(position);
        this.photoListAdapter.refreshItem(position);
        this.photoListAdapter.refreshItem(refreshPosition);
    }

    @Override
    public void cancelPageSelect() {
        this.pageSelectDebouncer.cancel();
    }

    @Override
    public void updatePhotoMode(EditPhotoMode.EditAction action) {
        if (!this.hasPhotoList) {
            return;
        }
        this.photoListAdapter.setEditAction(action);
        this.pageSlider.setActionType(action);
    }

    @Override
    public void refreshPhotoItemAt(int index) {
        this.photoListAdapter.refreshItem(index);
    }

    private void initViews() {
        // With attachToRoot true, inflate returns the root, so contentView is this view itself.
        // The touch listener is attached here, before any list exists.
        this.contentView = AppContextHolder.getInstance().getLayoutInflater().inflate(R.layout.EDIT_MULTIPLE_PHOTO_AREA, this, true);
        this.recyclerView = (EditPhotoRecyclerView) findViewById(R.id.PHOTO_RECYCLER_VIEW);
        this.recyclerView.setOnTouchListener(this.touchListener);
        this.pageSlider = (EditPhotoPageSlider) findViewById(R.id.PAGE_SLIDER);
        this.draggingItem = (EditPhotoDraggingItem) findViewById(R.id.DRAGGING_ITEM);
        this.bubbleView = (BubbleFrameLayout) findViewById(R.id.BUBBLE_VIEW);
    }

    /**
     * Speed is 80 / densityDpi ms per pixel, so at 480 dpi it is about 0.167 ms per pixel. Photo
     * index 3 maps to adapter position 7, and negative indices do not scroll.
     */
    private void scrollToPhoto(int index) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(this.context) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 80.0f / displayMetrics.densityDpi;
            }
        };
        // Photo items sit at odd adapter positions.
        if (index >= 0) {
            index = (index * 2) + 1;
        }
        if (index >= 0) {
            linearSmoothScroller.setTargetPosition(index);
            this.layoutManager.startSmoothScroll(linearSmoothScroller);
        }
    }

    /**
     * Returns false when the photo's holder is not a laid-out PhotoViewHolder, and then no drag is
     * shown. Otherwise the copy is placed 5 dp up and left of the thumbnail in this view's
     * coordinates. lastTouchX/Y are cleared so the next event yields a zero delta.
     */
    private boolean showDraggingItem(int position, EditPhotoMode.EditAction action) {
        RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForAdapterPosition((position * 2) + 1);
        if (viewHolder instanceof EditPhotoListAdapter.PhotoViewHolder) {
            View itemView = ((EditPhotoListAdapter.PhotoViewHolder) viewHolder).photoView;
            int[] itemLocation = getScreenLocation(itemView);
            int[] windowLocation = getScreenLocation(this);
            int offset = DisplayUtil.dpToPx(this.context, 5.0f);
            this.draggingItem.setX((itemLocation[0] - windowLocation[0]) - offset);
            this.draggingItem.setY((itemLocation[1] - windowLocation[1]) - offset);
            this.draggingItem.setImageBitmapAndCropRect(this.photoListAdapter.getPhotos().get(position), action);
            this.draggingItem.setVisibility(0);
            this.lastTouchX = null;
            this.lastTouchY = null;
            return true;
        }
        return false;
    }

    /**
     * Compares the copy's screen position with this view and the recycler. Example: with the
     * recycler 800 px below this view and a copy 100 px high, a copy at screen y 650 or above
     * stops scrolling. Otherwise crossing the right edge selects LEFT and crossing the left edge
     * selects RIGHT. The runnable is posted only when leaving IDLE, so only one loop runs at a
     * time.
     */
    private void startAutoScrollIfNeeded() {
        int[] draggingItemLocation = new int[2];
        this.draggingItem.getLocationOnScreen(draggingItemLocation);
        int[] windowLocation = new int[2];
        getLocationOnScreen(windowLocation);
        int[] recyclerViewLocation = new int[2];
        this.recyclerView.getLocationOnScreen(recyclerViewLocation);
        int draggingItemWidth = this.draggingItem.getWidth();
        int draggingItemHeight = this.draggingItem.getHeight();
        int realWidth = getWidth();
        if (recyclerViewLocation[1] - windowLocation[1] - (draggingItemHeight * 1.5d) >= draggingItemLocation[1]) {
            stopAutoScroll();
        } else if (draggingItemWidth + draggingItemLocation[0] - windowLocation[0] - realWidth > 0) {
            if (this.scrollDirection == ScrollDirection.IDLE) {
                this.handler.postDelayed(this.autoScrollRunnable, 100L);
            }
            this.scrollDirection = ScrollDirection.LEFT;
        } else if (draggingItemLocation[0] < windowLocation[0] - 0) {
            if (this.scrollDirection == ScrollDirection.IDLE) {
                this.handler.postDelayed(this.autoScrollRunnable, 100L);
            }
            this.scrollDirection = ScrollDirection.RIGHT;
        } else {
            stopAutoScroll();
        }
    }

    /**
     * Scans the visible adapter positions and tests only photo holders. A copy whose x is past a
     * quarter of its width into an item, but before left plus its width, yields i + 1. On adapter
     * position 1, being more than a third of a width to the left yields 0. Later matches overwrite
     * earlier ones.
     */
    private int computeDropIndex() {
        int first = this.layoutManager.findFirstVisibleItemPosition();
        int last = this.layoutManager.findLastVisibleItemPosition();
        int result = -1;
        for (int i = first; i <= last; i++) {
            RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder instanceof EditPhotoListAdapter.PhotoViewHolder) {
                View itemView = ((EditPhotoListAdapter.PhotoViewHolder) viewHolder).photoView;
                int[] itemLocation = new int[2];
                itemView.getLocationOnScreen(itemLocation);
                int[] windowLocation = new int[2];
                getLocationOnScreen(windowLocation);
                int left = itemLocation[0] - windowLocation[0];
                int top = itemLocation[1] - windowLocation[1];
                int[] draggingItemLocation = new int[2];
                this.draggingItem.getLocationOnScreen(draggingItemLocation);
                int draggingX = draggingItemLocation[0];
                int draggingY = draggingItemLocation[1];
                int draggingItemWidth = this.draggingItem.getWidth();
                int draggingItemHeight = this.draggingItem.getHeight();
                int right = left + draggingItemWidth;
                // An item counts only if its left edge plus the copy's width is at least zero.
                if (right >= 0) {
                    // The vertical test passes when the copy's screen y is below the item's top
                    // minus 1.5 copy heights.
                    boolean isDraggingTopReachBottom = draggingY > ((double) top) - (((double) draggingItemHeight) * 1.5d);
                    if (i == 1 && draggingX < left - (draggingItemWidth / 3) && isDraggingTopReachBottom) {
                        result = 0;
                    }
                    boolean isDraggingOverThreshold = draggingX > left + (draggingItemWidth / 4) && draggingX < right;
                    if (isDraggingOverThreshold && isDraggingTopReachBottom) {
                        result = i + 1;
                    }
                }
            }
        }
        // Maps the adapter result to a photo gap: a match on adapter position 5 (photo 2) gives 6,
        // and floor(6 / 2) = 3, the slot after photo 2. The values -1 (none) and 0 (before the
        // first photo) pass through unchanged.
        return (result == -1 || result == 0) ? result : (int) Math.floor(result / 2.0f);
    }

    /**
     * Setting IDLE and removing pending callbacks ends the scroll loop at once; a tick already
     * running sees IDLE and does not reschedule.
     */
    private void stopAutoScroll() {
        this.scrollDirection = ScrollDirection.IDLE;
        this.handler.removeCallbacks(this.autoScrollRunnable);
    }

    private int[] getScreenLocation(View view) {
        int[] vision = new int[2];
        view.getLocationOnScreen(vision);
        return vision;
    }
}
