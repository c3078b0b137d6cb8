/*
 * Binds a list of AppItem entries to rows, plus one trailing row that opens more apps. Two view
 * types keep the two row layouts from being recycled into each other. App rows either work in lock
 * mode, which shows a lock image and sends block-area clicks to a ListItemClickListener with the
 * position from the view tag, or in checkbox mode, where a row click toggles the item's checked
 * flag and this adapter's checkedStates. setLockMode changes the mode for rows bound afterwards,
 * and icons come from the item or, failing that, from a LocalAppScanner lookup by package name.
 */
package ui.softlock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.software.LocalAppScanner;

import common.display.ScreenUtil;
import lockmodel.AppItem;

import java.util.List;

public class SoftLockListAdapter extends BaseAdapter {
    private Context context;
    private List<AppItem> items;
    private boolean lockMode = false;
    private ListItemClickListener itemClickListener;
    /**
     * Per instance; it mirrors the checkbox state of each app position as rows are bound or
     * clicked.
     */
    public SparseBooleanArray checkedStates;
    private MoreClickListener moreClickListener;

    /**
     * The count shown on the trailing row; -1 hides the number.
     */
    private int moreCount;

    private LocalAppScanner softwareIconLoader;
    /**
     * @param moreCount         -1 hides the count of more apps
     */
    public SoftLockListAdapter(Context context, List<AppItem> items, ListItemClickListener itemClickListener, boolean lockMode, MoreClickListener moreClickListener, int moreCount) {
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.lockMode = lockMode;
        this.moreClickListener = moreClickListener;

        this.moreCount = moreCount;

        checkedStates = new SparseBooleanArray(items.size());
        for (int i = 0; i < items.size(); i++) {
            checkedStates.put(i, false);
        }
        // Created once per adapter and used by getAppIcon only when an item has no icon of its
        // own.
        softwareIconLoader = new LocalAppScanner(this.context.getApplicationContext());
    }

    /**
     * With 3 items the count is 4, and position 3 is the more row.
     */
    @Override
    public int getCount() {
        //length增加1用于显示更多应用。

        return items.size() + 1;
    }

    /**
     * Only valid for app positions; for the trailing row at position items.size(), the list lookup
     * throws.
     */
    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * Two types keep the app-row layout and the more-row layout in separate recycling pools, so
     * getView never receives a view of the other kind.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Rows already on screen keep their old mode until they are bound again.
     */
    public void setLockMode(boolean lockMode) {
        this.lockMode = lockMode;
    }

    /**
     * Type 1 marks only the position just past the last item; every app position is type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == items.size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {


        if (getItemViewType(position) == 0) {

            ListViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.soft_lock_app_list_item, null);

                holder = new ListViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.soft_lock_app_list_item_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.soft_lock_app_list_item_name);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.soft_lock_app_list_item_lock);
                holder.lockButton = (ImageButton) convertView.findViewById(R.id.soft_lock_app_list_item_locked);
                holder.blockLayout = (RelativeLayout) convertView.findViewById(R.id.soft_lock_app_list_item_block);

                holder.divider = convertView.findViewById(R.id.soft_lock_app_list_line);

                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }
            // recycled rows must report their current position
            holder.blockLayout.setTag(Integer.valueOf(position));
            // The last app row hides its divider, since the more row follows it.
            if (items != null && position == items.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            // getAppIcon can return null, which leaves the icon without a background.
            holder.icon.setBackgroundDrawable(getAppIcon(position));
            holder.nameView.setText(items.get(position).name);
            holder.checkBox.setChecked(checkedStates.get(position));
            // lock mode
            if (lockMode) {

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtil.dpToPx(40), ScreenUtil.dpToPx(40));
                layoutParams.setMargins(ScreenUtil.dpToPx(16), ScreenUtil.dpToPx(12.5F), ScreenUtil.dpToPx(16), ScreenUtil.dpToPx(12.5F));
                holder.icon.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(1));
                layoutParams1.setMargins(ScreenUtil.dpToPx(72), ScreenUtil.dpToPx(64), 0, 0);
                holder.divider.setLayoutParams(layoutParams1);

                holder.lockButton.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                ImageButton imageButton = holder.lockButton;
                if (items.get(position).locked) {
                    imageButton.setBackgroundResource(R.drawable.ic_lock_black_b);
                } else {
                    imageButton.setBackgroundResource(R.drawable.ic_lock_open_black_off);
                }
                holder.blockLayout.setOnClickListener(itemClickListener);
                // A recycled row may still carry the toggle listener from checkbox mode, so that
                // listener is removed. setOnClickListener marks the view clickable even when given
                // null, hence the explicit setClickable(false).
                convertView.setOnClickListener(null);
                convertView.setClickable(false);
            }
            // unlock mode
            else {

                holder.lockButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(items.get(position).checked);
                checkedStates.put(position, holder.checkBox.isChecked());
                // Likewise, the block layout drops any lock-mode listener, so taps fall through to
                // the row's toggle listener.
                holder.blockLayout.setOnClickListener(null);
                holder.blockLayout.setClickable(false);
                final ListViewHolder finalHolder = holder;
                // Attached anew on each bind to capture the current position and holder; the
                // toggle result goes to checkedStates and to the item's checked flag.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finalHolder.checkBox.toggle();
                        checkedStates.put(position, finalHolder.checkBox.isChecked());
                        items.get(position).checked = finalHolder.checkBox.isChecked();

                    }
                });
            }
            return convertView;
        } else if (getItemViewType(position) == 1) {
            // The more row is inflated once, and only its count text is updated on later binds.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.software_lock_more_software_item, null);
            }

            TextView numOfMore = (TextView) convertView.findViewById(R.id.num_of_more_app);

            // With moreCount 12 the row shows "12"; with -1 the number is hidden, but the row
            // still takes clicks.
            if (moreCount == -1) {
                numOfMore.setVisibility(View.GONE);
            } else {
                numOfMore.setVisibility(View.VISIBLE);
                numOfMore.setText(String.valueOf(moreCount));
            }

            convertView.setOnClickListener(moreClickListener);

            return convertView;

        }

        // getItemViewType returns only 0 or 1, so this line is not reached.
        return null;
    }

    /**
     * Prefers the item's own icon and asks the loader by package name only when that icon is null;
     * any exception is printed and yields null.
     */
    private Drawable getAppIcon(int index) {
        try {
            Drawable d = items.get(index).getIcon();
            if (d == null) {
                d = softwareIconLoader.getAppIcon(items.get(index).packageName);
            }
            return d;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 软件项点击Listener
     */
    public static abstract class ListItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Expects the Integer position tag that getView puts on each block layout.
            onItemClick((Integer) view.getTag(), view);
        }

        /**
         * 模拟系统的OnItemClick方法
         *
         * @param positionAtView  软件项的位置
         * @param clickedItemView 用户点击的控件
         */
        public abstract void onItemClick(int positionAtView, View clickedItemView);
    }

    /**
     * Receives clicks on the trailing more row and hands the clicked view to onMoreClick.
     */
    public static abstract class MoreClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onMoreClick(v);
        }

        public abstract void onMoreClick(View view);
    }

    /**
     * Holds one app row's child views so rebinding a recycled row needs no lookups.
     */
    private static class ListViewHolder {
        public ImageView icon;// 软件图标
        public TextView nameView;// 软件名字
        public CheckBox checkBox;
        public ImageButton lockButton;

        public RelativeLayout blockLayout;
        public View divider;
    }
}
