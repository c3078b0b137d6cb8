/*
 * A FrameLayout that shows privilege pack titles as tabs in a three-column grid, with one tab
 * drawn as selected. setData installs a new PackAdapter and click listener and resets the
 * selection to the first tab, and setSelectedIndex moves the highlight and asks the adapter to
 * redraw. The adapter builds each cell in code as a LinearLayout holding one fixed-size TextView.
 * On every getView call it reads selectedIndex and the color and background fields of the outer
 * view.
 */
package vip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import util.DensityUtil;
import app.vip.VipManager;
import com.tencent.belnonor.ui.components.NoScrollGridView;
import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 特权卡包
 */
public class PrivilegePackView2 extends FrameLayout {

    public static final String TAG = "VIP-" + PrivilegePackView2.class.getSimpleName();

    protected Context context;
    private NoScrollGridView gridView;
    private PackAdapter adapter;
    //set颜色
    private String selectedTextColor = "#FFFFDCA1";
    /**
     * Color.parseColor strings in ARGB form: the alpha byte 0x80 (128 of 255) gives roughly
     * half-transparent black for unselected tabs.
     */
    private String normalTextColor = "#80000000";
    private int selectedBackground = R.drawable.selectedBg;
    private int normalBackground = R.drawable.normalBg;
    /**
     * Adapter position drawn as selected; getView compares it with each position, so a value
     * outside the list leaves every tab unselected.
     */
    private int selectedIndex = 0;

    public PrivilegePackView2(@NonNull Context context) {
        super(context);
        // All three constructors end in init, so the grid exists however the view is created.
        init(context);
    }

    public PrivilegePackView2(@NonNull Context context,
                              @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PrivilegePackView2(@NonNull Context context,
                              @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        gridView = new NoScrollGridView(context);
        // A fully transparent selector stops the grid from drawing a press or focus highlight over
        // the cells, leaving the backgrounds chosen in getView as the only sign of selection.
        gridView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
        gridView.setNumColumns(3);
        gridView.setCacheColorHint(VipManager.getInstance().getAppContext().getResources().getColor(
                R.color.cacheColor));
        FrameLayout.LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // dip2px converts density-independent pixels to pixels for this context, giving the grid
        // 16dp vertical and 10dp horizontal margins inside the frame.
        params.bottomMargin = DensityUtil.dip2px(context, 16);
        params.topMargin = DensityUtil.dip2px(context, 16);
        params.leftMargin = DensityUtil.dip2px(context, 10);
        params.rightMargin = DensityUtil.dip2px(context, 10);
        addView(gridView, params);
    }

    /**
     * Replaces the adapter on every call, so all cells are rebuilt from the new list. The listener
     * only receives grid positions and does not move the highlight, so callers call
     * setSelectedIndex for that. setSelectedIndex calls the adapter, so it needs a prior setData.
     */
    public void setData(List<PrivilegePack> packs, AdapterView.OnItemClickListener listener) {
        // New data always starts with the first pack highlighted.
        selectedIndex = 0;
        adapter = new PackAdapter(context, packs);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(listener);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        // notifyDataSetChanged makes the grid run getView again for its cells, so backgrounds and
        // text colors follow the new index.
        adapter.notifyDataSetChanged();
    }

    public class PackAdapter extends BaseAdapter {

        private Context context;
        private List<PrivilegePack> packs = new ArrayList<PrivilegePack>();

        public PackAdapter(Context context, List<PrivilegePack> privilegePacks) {
            this.context = context;
            // The caller's list is kept by reference, so later changes to it show after the next
            // notify.
            this.packs = privilegePacks;
        }

        @Override
        public int getCount() {
            return packs.size();
        }

        @Override
        public Object getItem(int position) {
            // Items carry no object or id here, so AdapterView's getItemAtPosition yields null and
            // click handlers must work from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0l;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup root) {

            final ViewHolder viewHolder;
            // A cell is built in code on first use and later reused through the ViewHolder stored
            // in its tag.
            if (convertView == null) {
                convertView = new LinearLayout(PrivilegePackView2.this.context);

                convertView.setPadding(0, DensityUtil.dip2px(PrivilegePackView2.this.context, 6),
                        0, DensityUtil.dip2px(PrivilegePackView2.this.context, 6));

                ((LinearLayout) convertView).setGravity(Gravity.CENTER);
                TextView textView = new TextView(PrivilegePackView2.this.context);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(14);
                textView.setText(packs.get(position).title);
                textView.setBackgroundDrawable(VipManager.getInstance().getAppContext().
                        getResources().getDrawable(selectedIndex == position ? selectedBackground : normalBackground));
                textView.setTextColor(Color.parseColor(selectedIndex == position ? selectedTextColor : normalTextColor));
                textView.setPadding(DensityUtil.dip2px(PrivilegePackView2.this.context, 10),
                        DensityUtil.dip2px(PrivilegePackView2.this.context, 4),
                        DensityUtil.dip2px(PrivilegePackView2.this.context, 10),
                        DensityUtil.dip2px(PrivilegePackView2.this.context, 4));
                // Fixed 104dp by 28dp tab size; with three columns, the grid starts a new row
                // after every third pack.
                textView.setWidth(DensityUtil.dip2px(PrivilegePackView2.this.context, 104));
                textView.setHeight(DensityUtil.dip2px(PrivilegePackView2.this.context, 28));
                ((LinearLayout) convertView).addView(textView);
                viewHolder = new ViewHolder();
                viewHolder.textView = textView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Runs for both new and recycled cells, because a recycled cell may still show another
            // position's title and selection state.
            viewHolder.textView.setText(packs.get(position).title);
            viewHolder.textView.setBackgroundDrawable(VipManager.getInstance().getAppContext().
                    getResources().getDrawable(selectedIndex == position ? selectedBackground : normalBackground));
            viewHolder.textView.setTextColor(Color.parseColor(selectedIndex == position ? selectedTextColor : normalTextColor));
            return convertView;
        }

    }

    /**
     * Holds the cell's TextView and is stored as the cell's tag, so getView can restyle a recycled
     * cell without searching its children.
     */
    public final class ViewHolder {
        public TextView textView;
    }
}
