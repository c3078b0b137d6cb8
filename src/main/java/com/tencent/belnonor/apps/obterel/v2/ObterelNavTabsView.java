/*
 * A FrameLayout for the software box's two navigation tabs. The constructors chain into the
 * three-argument one, which loads the two tab labels from string resources. It also holds per-tab
 * red-spot image views that setRedSpots can reveal by index.
 */
package com.tencent.belnonor.apps.obterel.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.List;

import app.AppContext;

public class ObterelNavTabsView extends FrameLayout {
    private Context context;
    private List<String> tabLabels;
    /**
     * Both tab indexes start at 0, the first label.
     */
    private int currentTab = 0, lastTab = 0;
    private List<ImageView> tabRedSpots = new ArrayList<ImageView>(2);

    public ObterelNavTabsView(Context context) {
        this(context, null);
    }

    public ObterelNavTabsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The labels are read from the application context, not the constructor's context, in the
     * fixed order recommend first and mine second.
     */
    public ObterelNavTabsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.tabLabels = new ArrayList<String>(2);
        tabLabels.add(AppContext.context.getString(R.string.software_box_recommend_nav_label));
        tabLabels.add(AppContext.context.getString(R.string.software_box_mine_nav_label));
    }

    /**
     * An index outside the spot list's current bounds is ignored instead of throwing, so the call
     * is a no-op when the list has no entry for that tab.
     */
    public void setRedSpots(int index) {
        if (index < 0 || index >= tabRedSpots.size()) {
            return;
        }
        ImageView view = tabRedSpots.get(index);
        view.setVisibility(VISIBLE);
    }
}
