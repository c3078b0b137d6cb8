/*
 * Binds a linked list of AppItem entries to list rows in one of two modes fixed at construction.
 * In lock mode each row shows a locked or unlocked lock image, and clicks on its block area go to
 * an AppItemClickListener, which reads the row position back from the view tag. In the other mode
 * each row shows a checkbox; a row click toggles it and writes the new state both to
 * AppItem.checked and to the static checkedStates map. Rows are recycled through a view holder
 * kept in the row's tag.
 */
package ui.softlock;

import android.content.Context;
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

import common.display.ScreenUtil;
import lockmodel.AppItem;

import java.util.LinkedList;

/**
 * 软件锁的应用列表适配器
 */
public class SoftLockAppAdapter extends BaseAdapter {
    private Context context;
    private LinkedList<AppItem> apps;
    private boolean lockMode = false;
    private AppItemClickListener clickListener;
    /**
     * Static, so a single map serves all instances; each new adapter replaces it with a fresh map
     * sized to its own list.
     */
    public static SparseBooleanArray checkedStates;


    public SoftLockAppAdapter(Context context, LinkedList<AppItem> apps, AppItemClickListener clickListener, boolean lockMode) {
        this.context = context;
        this.apps = apps;
        this.clickListener = clickListener;
        this.lockMode = lockMode;
        // Every position starts unchecked; the unlock-mode bind then overwrites its entry with the
        // item's own checked flag.
        checkedStates = new SparseBooleanArray(apps.size());
        for (int i = 0; i < apps.size(); i++) {
            checkedStates.put(i, false);
        }
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int i) {
        return apps.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        SoftLockViewHolder holder = null;
        // New rows are inflated and their child views looked up once; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.soft_lock_app_list_item, null);

            holder = new SoftLockViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.soft_lock_app_list_item_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.soft_lock_app_list_item_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.soft_lock_app_list_item_lock);
            holder.lockButton = (ImageButton) convertView.findViewById(R.id.soft_lock_app_list_item_locked);
            holder.blockLayout = (RelativeLayout) convertView.findViewById(R.id.soft_lock_app_list_item_block);

            holder.divider = convertView.findViewById(R.id.soft_lock_app_list_line);

            convertView.setTag(holder);
        } else {
            holder = (SoftLockViewHolder) convertView.getTag();
        }
        // Set on every bind, not only on inflation, because a recycled row may have shown another
        // position and the click listener reads this tag.
        holder.blockLayout.setTag(Integer.valueOf(position));
        // The last row hides its divider and every other row shows it; both cases must be set
        // because rows are recycled.
        if(apps!=null && position == apps.size()-1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.icon.setBackgroundDrawable(apps.get(position).getIcon());
        holder.nameView.setText(apps.get(position).name);
        // Only a starting value; in unlock mode the item's checked flag replaces it a few lines
        // below.
        holder.checkBox.setChecked(checkedStates.get(position));
        // lock mode
        if (lockMode) {

            // The icon becomes 40dp square with 16dp side margins and 12.5dp top and bottom
            // margins, so the icon block is 16+40+16 = 72dp wide and 12.5+40+12.5 = 65dp tall.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtil.dpToPx(40), ScreenUtil.dpToPx(40));
            layoutParams.setMargins(ScreenUtil.dpToPx(16), ScreenUtil.dpToPx(12.5F), ScreenUtil.dpToPx(16), ScreenUtil.dpToPx(12.5F));
            holder.icon.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(1));
            // Starting the divider 72dp from the left places it just past the icon block. A 1dp
            // line placed 64dp from the top ends at 65dp, the icon block's bottom.
            layoutParams1.setMargins(ScreenUtil.dpToPx(72), ScreenUtil.dpToPx(64), 0, 0);
            holder.divider.setLayoutParams(layoutParams1);


            holder.lockButton.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);

            ImageButton imageButton = holder.lockButton;
            // Picks the closed or open lock image from the item's locked flag.
            if (apps.get(position).locked) {
                imageButton.setBackgroundResource(R.drawable.ic_lock_black_b);
            } else {
                imageButton.setBackgroundResource(R.drawable.ic_lock_open_black_off);
            }
            holder.blockLayout.setOnClickListener(clickListener);
        }
        // unlock mode
        else {


            holder.lockButton.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(apps.get(position).checked);
            checkedStates.put(position, holder.checkBox.isChecked());
            final SoftLockViewHolder finalHolder = holder;
            // A new listener is attached on each bind so it captures the current position and
            // holder; the toggle result is mirrored into the item and into checkedStates.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finalHolder.checkBox.toggle();
                    if (finalHolder.checkBox.isChecked()) {
                        apps.get(position).checked = true;
                    } else {
                        apps.get(position).checked = false;
                    }
                    checkedStates.put(position, finalHolder.checkBox.isChecked());
                }
            });
        }
        return convertView;
    }

    /**
     * 软件项点击Listener
     */
    public static abstract class AppItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The view must carry an Integer tag. getView puts the row position on each block
            // layout, so this listener is meant only for those views.
            int positionAtView = (Integer) view.getTag();
            onItemClick(positionAtView, view);
        }

        /**
         * 模拟系统的OnItemClick方法
         *
         * @param positionAtView 软件项的位置
         * @param view           控件本身
         */
        public abstract void onItemClick(int positionAtView, View view);
    }

    /**
     * Caches a row's child views so binding skips repeated findViewById lookups.
     */
    private static class SoftLockViewHolder {
        public ImageView icon;// 软件图标
        public TextView nameView;// 软件名字
        public CheckBox checkBox;
        public ImageButton lockButton;

        public RelativeLayout blockLayout;

        public View divider;
    }


}
