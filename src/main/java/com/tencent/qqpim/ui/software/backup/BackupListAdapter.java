/*
 * Binds backup rows to three row layouts, chosen by each item's state2. BACKUPED items get a plain
 * "already backed up" row, BACKUP_APK and BACKUP_CLOUD items get a checkable selection row, and
 * running, cancelled, failed and succeeded items share one progress row. Each row view keeps a
 * holder in its tag, and the holder's item field records which layout built it. A convert view is
 * reused only when that field matches the wanted layout; otherwise a new view is inflated.
 * Progress-row buttons report their row position through ItemActionListener, while tick state
 * lives in each BackupItem and is changed by onItemClick and selectAll.
 */
package com.tencent.qqpim.ui.software.backup;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.sdk.apps.backup2.SoftRestoreRules;

import java.util.ArrayList;

/**
 * 备份软件列表Adapter
 */
public class BackupListAdapter extends BaseAdapter {

    /**
     * Used to look up colour resources for the progress-row subtitles.
     */
    private Context context;

    private final LayoutInflater inflater;

    /**
     * The list currently shown. It may be null, in which case the count is zero and getView
     * returns null. onFilterResult replaces this reference rather than copying into it.
     */
    private ArrayList<BackupItem> items2;

    /**
     * Receives the row position when a progress-row button is tapped; while it is null, taps are
     * ignored.
     */
    private ItemActionListener listener;

    /**
     * One listener serves every progress-row button. The position comes from the button's tag,
     * which recycleOrInflate resets on every bind, so a reused view reports its current row.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            // recycleOrInflate always tags the button with an Integer, so this cast holds for
            // buttons bound there.
            Integer index = (Integer) obj;
            if (listener != null) {
                listener.onItemAction(index.intValue());
            }
        }
    };

    public BackupListAdapter(Context context, ArrayList<BackupItem> items) {
        this.context = context;
        items2 = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the reference. Callers must call notifyDataSetChanged afterwards, as
     * BackupListController does.
     */
    public void onFilterResult(ArrayList<BackupItem> results) {
        items2 = results;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items2 == null ? 0 : items2.size();
    }

    @Override
    public Object getItem(int arg0) {
        // The position is not range-checked here, so an out-of-range position throws from
        // ArrayList.get.
        return items2 == null ? null : items2.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Ids are just positions, so they do not stay with an item when the list changes.
        return arg0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        // A null list or an out-of-range position yields null instead of throwing, and so does a
        // state with no case in the switch below.
        if (items2 == null){
            return null;
        }
        if(items2.size() <= arg0){
            return null;
        }

        View view = null;
        BackupItem item = items2.get(arg0);
        // BACKUPED gets the static row and the two candidate states get the checkable row. The
        // four progress states share one layout but are bound by different methods.
        switch (item.state2) {
            case BACKUPED:
                view = bindBackupedItem(arg0, arg1, arg2, item);
                break;
            case BACKUP_APK:
            case BACKUP_CLOUD:
                view = bindSelectItem(arg0, arg1, arg2, item);
                break;
            case BACKUPING:
                view = bindBackupingItem(arg0, arg1, arg2, item);
                break;
            case BACKUP_CANCEL:
                view = bindCancelItem(arg0, arg1, arg2, item);
                break;
            case BACKUP_FAILED:
                view = bindFailedItem(arg0, arg1, arg2, item);
                break;
            case BACKUP_SUCC:
                view = bindSuccItem(arg0, arg1, arg2, item);
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * Cancelled row: red cancel label, success icon hidden, button relabelled as retry, and both
     * progress values reset to zero.
     */
    private View bindCancelItem(int position, View convertView, ViewGroup parent, BackupItem item) {
        View view = recycleOrInflate(position, convertView);

        BackupItemHolder holder = (BackupItemHolder) view.getTag();
        // Setting this lets recycleOrInflate later reuse the view for any of the four progress
        // states.
        holder.item = BackupState.BACKUP_CANCEL;

        holder.icon.setImageDrawable(item.icon);
        holder.title.setText(item.name);
        holder.subtitle.setText(R.string.str_CANCEL);
        holder.subtitle.setTextColor(Color.RED);

        holder.statusIcon.setVisibility(View.GONE);

        // 已取消
        holder.button.setVisibility(View.VISIBLE);
        holder.button.setText(R.string.str_retry);
        holder.button.setBackgroundResource(R.drawable.s_btn_blue);
        holder.progressBar.setProgress(0);
        holder.progressBar.setSecondaryProgress(0);

        return view;
    }

    /**
     * The success row shows the tick icon and hides both the button and the progress bar, so no
     * action can be started from it.
     */
    private View bindSuccItem(int position, View convertView, ViewGroup parent, BackupItem item) {
        View view = recycleOrInflate(position, convertView);

        BackupItemHolder holder = (BackupItemHolder) view.getTag();
        holder.item = BackupState.BACKUP_SUCC;

        holder.icon.setImageDrawable(item.icon);
        holder.title.setText(item.name);
        holder.subtitle.setText(R.string.str_log_result_succ);
        holder.subtitle.setTextColor(context.getResources().getColor(R.color.topbar_bg));

        holder.statusIcon.setVisibility(View.VISIBLE);

        holder.button.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);

        return view;
    }

    /**
     * Matches the cancelled row except for the subtitle text and colour. Its retry button also
     * goes through ItemActionListener.
     */
    private View bindFailedItem(int position, View convertView, ViewGroup parent, BackupItem item) {
        View view = recycleOrInflate(position, convertView);

        BackupItemHolder holder = (BackupItemHolder) view.getTag();
        holder.item = BackupState.BACKUP_FAILED;

        holder.icon.setImageDrawable(item.icon);
        holder.title.setText(item.name);
        holder.subtitle.setText(R.string.str_fail);
        holder.subtitle.setTextColor(context.getResources().getColor(R.color.soft_back_fail));

        holder.statusIcon.setVisibility(View.GONE);

        holder.button.setVisibility(View.VISIBLE);
        holder.button.setText(R.string.str_retry);
        holder.button.setBackgroundResource(R.drawable.s_btn_blue);
        holder.progressBar.setProgress(0);
        holder.progressBar.setSecondaryProgress(0);

        return view;
    }

    /**
     * item.size is reused as a 0–100 percentage, because the bar's max is set to 100 when the view
     * is inflated. For example, size 40 fills the bar to 40 and shows "40%".
     */
    private View bindBackupingItem(int position, View convertView, ViewGroup parent, BackupItem item) {
        View view = recycleOrInflate(position, convertView);

        BackupItemHolder holder = (BackupItemHolder) view.getTag();
        holder.item = BackupState.BACKUPING;

        holder.icon.setImageDrawable(item.icon);
        holder.title.setText(item.name);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setProgress(item.size);
        holder.progressBar.setSecondaryProgress(item.size);

        holder.subtitle.setTextColor(context.getResources().getColor(R.color.soft_back_select));
        holder.subtitle.setText(item.size + "%");
        holder.statusIcon.setVisibility(View.GONE);

        holder.button.setVisibility(View.VISIBLE);
        holder.button.setText(R.string.str_CANCEL);

        return view;
    }

    /**
     * Returns a progress-row view, reusing convertView only when its holder was built for one of
     * the four progress states. A view with no holder, or a holder from the backed-up or selection
     * layout, forces a new inflation. A new holder leaves item unset, so callers must set
     * holder.item right after; the next reuse check depends on it.
     */
    private View recycleOrInflate(int position, View convertView) {
        View view = null;
        BackupItemHolder holder = null;

        if (convertView != null) {
            holder = (BackupItemHolder) convertView.getTag();
        }

        if (convertView == null || holder == null
                || (holder != null
                && (holder.item != BackupState.BACKUPING
                && holder.item != BackupState.BACKUP_CANCEL
                && holder.item != BackupState.BACKUP_FAILED
                && holder.item != BackupState.BACKUP_SUCC))) {
            view = inflater.inflate(R.layout.soft_backuping_list_item, null,
                    false);

            holder = new BackupItemHolder();

            holder.icon = (ImageView) view
                    .findViewById(R.id.soft_backuping_list_item_soft_icon);
            holder.title = (TextView) view
                    .findViewById(R.id.soft_backuping_list_item_name);
            holder.subtitle = (TextView) view
                    .findViewById(R.id.soft_backuping_list_item_state_tv);
            holder.progressBar = (ProgressBar) view
                    .findViewById(R.id.soft_backuping_list_item_progress_bar);
            // Progress values passed to this bar are treated as percentages.
            holder.progressBar.setMax(100);
            holder.statusIcon = (ImageView) view
                    .findViewById(R.id.soft_backuping_list_item_succ_image);
            holder.button = (Button) view
                    .findViewById(R.id.soft_backuping_list_item_btn);
            // The listener is attached once per inflated view, and reused views keep it.
            holder.button.setOnClickListener(clickListener);

            view.setTag(holder);
        } else {
            view = convertView;
        }

        // Done for both new and reused views, so the button always reports the position being
        // bound now.
        holder.button.setTag(Integer.valueOf(position));

        return view;
    }

    /**
     * Backed-up rows use their own layout and are reused only when the old holder was built for
     * BACKUPED. The subtitle is a fixed label rather than item data.
     */
    private View bindBackupedItem(int position, View convertView, ViewGroup parent, BackupItem item) {
        View view = null;

        BackupItemHolder holder = null;
        if (convertView != null) {
            holder = (BackupItemHolder) convertView.getTag();
        }

        if ((holder != null && holder.item == BackupState.BACKUPED)
                && convertView != null && holder != null) {
            view = convertView;
        } else {
            view = inflater.inflate(R.layout.soft_backup_item_backuped, null,
                    false);
            holder = new BackupItemHolder();
            holder.item = BackupState.BACKUPED;
            holder.icon = (ImageView) view.findViewById(R.id.soft_backuped_icon);
            holder.title = (TextView) view
                    .findViewById(R.id.soft_backuped_name);
            holder.subtitle = (TextView) view
                    .findViewById(R.id.soft_select_version);
            view.setTag(holder);
        }

        holder.icon.setImageDrawable(item.icon);
        holder.title.setText(item.name);
        holder.subtitle.setText(R.string.str_backuped);

        return view;
    }

    /**
     * Selection row for BACKUP_APK and BACKUP_CLOUD items. A new holder is tagged BACKUP_APK in
     * both cases, and the reuse check accepts either value, so one layout serves both.
     */
    private View bindSelectItem(int position, View convertView, ViewGroup parent, BackupItem item) {
        View view = null;

        BackupItemHolder holder = null;
        if (convertView != null) {
            holder = (BackupItemHolder) convertView.getTag();
        }

        if ((holder != null && (holder.item == BackupState.BACKUP_APK || holder.item == BackupState.BACKUP_CLOUD))
                && convertView != null && holder != null) {
            view = convertView;
        } else {
            // Unlike the other layouts, this one is inflated against parent without attaching, so
            // the parent's layout params apply to its root.
            view = inflater.inflate(R.layout.soft_backup_item_select, parent, false);
            holder = new BackupItemHolder();
            holder.item = BackupState.BACKUP_APK;
            holder.icon = (ImageView) view.findViewById(R.id.soft_select_icon);
            holder.title = (TextView) view.findViewById(R.id.soft_select_name);
            holder.subtitle = (TextView) view
                    .findViewById(R.id.soft_select_version);
            holder.checkBox = (CheckBox) view.findViewById(R.id.soft_check);
            view.setTag(holder);
        }

        // The tick is restored from the item on every bind, so a recycled row never keeps another
        // item's tick.
        holder.checkBox.setChecked(item.checked);
        holder.icon.setImageDrawable(item.icon);
        holder.title.setText(item.name);
        // The subtitle follows item.state, the inherited field, not state2. When SoftRestoreRules
        // flags it, a red risk warning replaces the package name.
        if (SoftRestoreRules.isRetryNeeded(item.state)) {
            holder.subtitle.setTextColor(Color.RED);
            holder.subtitle.setText(R.string.str_soft_risk_tip);
        } else {
            holder.subtitle.setTextColor(view.getResources().getColor(
                    R.color.soft_back_select));
            holder.subtitle.setText(item.packageName);
        }

        return view;
    }

    /**
     * Toggles both the visible checkbox and the item's checked flag, for selectable rows only.
     * arg2 indexes items2 directly, and arg1 must be a row built by bindSelectItem so that
     * soft_check exists.
     */
    public void onItemClick(ListView arg0, View arg1, int arg2, long arg3) {
        BackupItem item = items2.get(arg2);
        if (item.state2 == BackupState.BACKUP_APK
                || item.state2 == BackupState.BACKUP_CLOUD) {
            CheckBox checkBox = (CheckBox) arg1.findViewById(R.id.soft_check);
            checkBox.toggle();
            item.checked = !item.checked;
        }
    }

    /**
     * Changes only BACKUP_APK and BACKUP_CLOUD rows, then redraws. A null list does nothing, not
     * even a redraw.
     */
    public void selectAll(boolean select) {
        if (items2 != null) {
            for (BackupItem item : items2) {
                if (item.state2 == BackupState.BACKUP_APK
                        || item.state2 == BackupState.BACKUP_CLOUD) {
                    item.checked = select;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns true when the current list has at least one entry, and false when it is null or
     * empty.
     */
    public boolean clearSearch() {
        return !(items2 == null || items2.isEmpty());
    }

    /**
     * index is the row position in the adapter's current list.
     */
    public interface ItemActionListener {

        void onItemAction(int index);
    }

    /**
     * True when every item is BACKUPED, which includes an empty list. False for a null list, or as
     * soon as any other state is found.
     */
    public boolean noneBackuped() {
        if (items2 != null) {
            for (BackupItem item: items2) {
                if (item.state2 != BackupState.BACKUPED) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

}
