/*
 * A bottom bar of nine action views, inflated from a layout into this RelativeLayout, which starts
 * hidden along with its collapsing panel. The one- and two-argument constructors chain to the
 * three-argument one, which inflates the layout and looks up each action view by id.
 * setOnClickListener is redirected, so a single listener receives clicks from every action view
 * instead of from the bar itself. Callers can tell the actions apart with the ID_* constants,
 * which hold the same resource ids.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.components.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.belnonor.R;

public class BigPhotoBottomEditView<E> extends RelativeLayout {
    /**
     * These let a shared click listener compare View.getId(); the first and fourth actions have no
     * constant.
     */
    public static final int ID_EIGHTH_ACTION = R.id.action_eighth;
    public static final int ID_EXTRA_ACTION = R.id.action_extra;
    public static final int ID_FIFTH_ACTION = R.id.action_fifth;
    public static final int ID_NINTH_ACTION = R.id.action_ninth;
    public static final int ID_SECOND_ACTION = R.id.action_second;
    public static final int ID_SEVENTH_ACTION = R.id.action_seventh;
    public static final int ID_SIXTH_ACTION = R.id.action_sixth;
    public static final int ID_THIRD_ACTION = R.id.action_third;
    /**
     * Public, unlike the other action views, so callers can reach the first action directly.
     */
    public View actionViewFirst;
    private View actionViewFifth;
    private View actionViewSeventh;
    private View actionViewEighth;
    private View actionViewNinth;
    private View actionViewThird;
    private View actionViewFourth;
    private View actionViewSixth;
    private LinearLayout actionContainer;
    private RelativeLayout collapsingPanel;
    private View actionViewSecond;

    public BigPhotoBottomEditView(Context context) {
        this(context, null);
    }

    public BigPhotoBottomEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BigPhotoBottomEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout's views as children, so the
        // findViewById calls below search that tree.
        LayoutInflater.from(context).inflate(R.layout.big_photo_bottom_edit_view, this);
        this.actionContainer = (LinearLayout) findViewById(R.id.action_container);
        this.collapsingPanel = (RelativeLayout) findViewById(R.id.collapsing_panel);
        // The collapsing panel starts gone, and no method in this class changes that.
        this.collapsingPanel.setVisibility(View.GONE);
        this.actionViewFirst = findViewById(R.id.action_first);
        this.actionViewSecond = findViewById(R.id.action_second);
        this.actionViewThird = findViewById(R.id.action_third);
        this.actionViewFourth = findViewById(R.id.action_fourth);
        this.actionViewFifth = findViewById(R.id.action_fifth);
        this.actionViewSixth = findViewById(R.id.action_sixth);
        this.actionViewSeventh = findViewById(R.id.action_seventh);
        this.actionViewEighth = findViewById(R.id.action_eighth);
        this.actionViewNinth = findViewById(R.id.action_ninth);
        // The whole bar starts hidden, so callers must make it visible to show it.
        setVisibility(GONE);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // super is not called, so taps on the bar's own area do not reach l; all nine action views
        // share the one listener, and passing null clears every one of them.
        this.actionViewFirst.setOnClickListener(l);
        this.actionViewSecond.setOnClickListener(l);
        this.actionViewThird.setOnClickListener(l);
        this.actionViewFourth.setOnClickListener(l);
        this.actionViewFifth.setOnClickListener(l);
        this.actionViewSixth.setOnClickListener(l);
        this.actionViewSeventh.setOnClickListener(l);
        this.actionViewEighth.setOnClickListener(l);
        this.actionViewNinth.setOnClickListener(l);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
