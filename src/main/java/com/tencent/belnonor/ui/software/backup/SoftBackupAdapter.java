/*
 * Binds a list of SoftBackupItem rows to three row layouts, picked by each item's BackupState. The
 * first is a progress row shared by backing-up, cancelled, failed and succeeded items, the second
 * a check-box row for items that can still be selected, and the third a plain row for items
 * already backed up. getView dispatches on the state to one builder per state. Each builder reuses
 * the recycled row only when its ViewHolder tag records a state from the same layout family, and
 * otherwise inflates a fresh row. The progress row's button reports its position to an
 * OnItemButtonClickListener, while selection lives in each item's selected flag, changed through
 * toggleRow and selectAllSelectable.
 */
package com.tencent.belnonor.ui.software.backup;

import android.content.Context;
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

import com.tencent.belnonor.R;

import java.util.ArrayList;

import app.pridano.RecoverVersionCheck;

/**
 * Keeps the item list by reference, so state changes made by the owner show after
 * notifyDataSetChanged; setItems swaps in another list, such as search matches.
 */
public class SoftBackupAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<SoftBackupItem> items;

    private final LayoutInflater inflater;

    /**
     * Receives the row position of a tapped progress-row button; while it is null, taps are
     * ignored.
     */
    private OnItemButtonClickListener clickListener;

    public SoftBackupAdapter(Context context, ArrayList<SoftBackupItem> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (items == null) {
            return;
        }
    }

    /**
     * Replaces the list without notifying; the caller must call notifyDataSetChanged for the rows
     * to redraw.
     */
    public void setItems(ArrayList<SoftBackupItem> items) {
        this.items = items;
    }

    public void setButtonListener(OnItemButtonClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows.
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null) return null;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id refers to whatever item sits at that position in the
        // current list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null) return null;
        if (items.size() <= position) {
            return null;
        }

        final SoftBackupItem item = items.get(position);

        // BACKUP_APK and BACKUP_CLOUD share the selectable row; the four progress-family states
        // each have a builder, and all four builders share one layout through obtainHolder.
        switch (item.state) {
            case BACKUP_SUCC: {
                convertView = succView(position, convertView, parent, item);
                break;
            }

            case BACKUPING: {
                convertView = backupingView(position, convertView, parent, item);
                break;
            }

            case BACKUP_FAILED: {
                convertView = failedView(position, convertView, parent, item);
                break;
            }

            case BACKUP_CANCEL: {
                convertView = cancelView(position, convertView, parent, item);
                break;
            }

            case BACKUP_APK:
            case BACKUP_CLOUD: {
                convertView = selectView(position, convertView, parent, item);
                break;
            }

            case BACKUPED: {
                convertView = backupedView(position, convertView, parent, item);
                break;
            }
        }

        return convertView;
    }

    /**
     * Shows a cancelled row in red (-65536 is opaque red, 0xFFFF0000) with a retry button; both
     * progress levels go back to 0 so the bar is empty.
     */
    private View cancelView(int position, View convertView, ViewGroup parent, final SoftBackupItem item) {
        convertView = obtainHolder(position, convertView);

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.state = BackupState.BACKUP_CANCEL;

        holder.icon.setImageDrawable(item.icon);
        holder.name.setText(item.name);
        holder.detail.setText(R.string.str_CANCEL);
        holder.detail.setTextColor(-65536);
        holder.succImage.setVisibility(View.GONE);
        holder.button.setVisibility(View.VISIBLE);
        holder.button.setText(R.string.str_retry);
        holder.button.setBackgroundResource(R.drawable.pimui_btn_green);
        holder.progressBar.setProgress(0);
        holder.progressBar.setSecondaryProgress(0);
        return convertView;
    }

    /**
     * Hides the button and progress bar and shows the tick image, so a finished row offers no
     * action.
     */
    private View succView(int position, View convertView, ViewGroup parent, final SoftBackupItem item) {
        convertView = obtainHolder(position, convertView);

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.state = BackupState.BACKUP_SUCC;

        holder.icon.setImageDrawable(item.icon);
        holder.name.setText(item.name);
        holder.detail.setText(R.string.str_log_result_succ);
        holder.detail.setTextColor(this.context.getResources().getColor(R.color.topbar_bg));
        holder.succImage.setVisibility(View.VISIBLE);
        holder.button.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Like cancelView but with the failure text and colour; its retry button is what
     * OnListViewButtonClick turns back into a backing-up row.
     */
    private View failedView(int position, View convertView, ViewGroup parent, final SoftBackupItem item) {
        convertView = obtainHolder(position, convertView);

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.state = BackupState.BACKUP_FAILED;

        holder.icon.setImageDrawable(item.icon);
        holder.name.setText(item.name);
        holder.detail.setText(R.string.str_fail);
        holder.detail.setTextColor(this.context.getResources().getColor(R.color.soft_back_fail));
        holder.succImage.setVisibility(View.GONE);
        holder.button.setVisibility(View.VISIBLE);
        holder.button.setText(R.string.str_retry);
        holder.button.setBackgroundResource(R.drawable.pimui_btn_green);
        holder.progressBar.setProgress(0);
        holder.progressBar.setSecondaryProgress(0);
        return convertView;
    }

    /**
     * Draws item.progress, a percent matching the bar maximum of 100 set in obtainHolder, on both
     * bar levels and as text, so 42 shows as "42%"; the button reads cancel.
     */
    private View backupingView(int position, View convertView, ViewGroup parent, SoftBackupItem item) {
        convertView = obtainHolder(position, convertView);

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.state = BackupState.BACKUPING;

        holder.icon.setImageDrawable(item.icon);
        holder.name.setText(item.name);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setProgress(item.progress);
        holder.progressBar.setSecondaryProgress(item.progress);
        holder.detail.setTextColor(this.context.getResources().getColor(R.color.soft_back_select));
        holder.detail.setText(item.progress + "%");
        holder.succImage.setVisibility(View.GONE);
        holder.button.setVisibility(View.VISIBLE);
        holder.button.setText(R.string.str_CANCEL);
        return convertView;
    }

    /**
     * Returns a progress-family row, reusing convertView only when its holder state is BACKUPING,
     * BACKUP_CANCEL, BACKUP_FAILED or BACKUP_SUCC. A fresh holder has a null state, so the calling
     * builder must set holder.state right away, or the row would be inflated again on its next
     * bind.
     */
    private View obtainHolder(int position, View convertView) {
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        // 不是备份列表行时重新创建
        if (convertView == null ||
                (holder == null ||
                        (holder != null && holder.state != BackupState.BACKUPING
                                && holder.state != BackupState.BACKUP_CANCEL
                                && holder.state != BackupState.BACKUP_FAILED
                                && holder.state != BackupState.BACKUP_SUCC))) {
            convertView = inflater.inflate(R.layout.soft_backuping_list_item, null, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.soft_backuping_list_item_soft_icon);
            holder.name = (TextView) convertView.findViewById(R.id.soft_backuping_list_item_name);
            holder.detail = (TextView) convertView.findViewById(R.id.soft_backuping_list_item_state_tv);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.soft_backuping_list_item_progress_bar);
            // Progress values are percents, so the bar's maximum is 100.
            holder.progressBar.setMax(100);
            holder.succImage = (ImageView) convertView.findViewById(R.id.soft_backuping_list_item_succ_image);
            holder.button = (Button) convertView.findViewById(R.id.soft_backuping_list_item_btn);
            // One shared listener serves every row's button; it tells rows apart by the button tag
            // set below.
            holder.button.setOnClickListener(itemClickListener);
            convertView.setTag(holder);
        }
        // Set on every bind, not only on inflation, because a recycled row may now show a
        // different position.
        holder.button.setTag(position);
        return convertView;
    }

    /**
     * Builds the plain row for already backed-up items, with no button or progress bar, reusing
     * convertView only if its holder was made here with state BACKUPED.
     */
    private View backupedView(int position, View convertView, ViewGroup parent, SoftBackupItem item) {
        // 动态加载列表行
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }

        if (
        // 之前holder不是已备份类型
        (holder != null && holder.state != BackupState.BACKUPED) ||
        // 需要重新创建实例
                convertView == null || holder == null) {
            convertView = inflater.inflate(R.layout.soft_backup_item_backuped, null, false);
            holder = new ViewHolder();
            holder.state = BackupState.BACKUPED;
            holder.icon = (ImageView) convertView.findViewById(R.id.soft_backuped_icon);
            holder.name = (TextView) convertView.findViewById(R.id.soft_backuped_name);
            holder.detail = (TextView) convertView.findViewById(R.id.soft_select_version);
            convertView.setTag(holder);
        }

        holder.icon.setImageDrawable(item.icon);
        holder.name.setText(item.name);
        holder.detail.setText(R.string.str_backuped);
        return convertView;
    }

    /**
     * Builds the check-box row for items that can still be backed up. Reuse accepts a holder
     * marked BACKUP_APK or BACKUP_CLOUD; new holders are always marked BACKUP_APK, which still
     * passes that test for cloud items.
     */
    private View selectView(int position, View convertView, ViewGroup parent, SoftBackupItem item) {
        // 动态加载列表行
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }

        if
        // 之前holder不是可选择类型
                ((holder != null && holder.state != BackupState.BACKUP_APK
                        && holder.state != BackupState.BACKUP_CLOUD) ||
                // 需要重新创建实例
                        convertView == null || holder == null) {
            // Inflating against parent without attaching lets the row's root layout parameters
            // come from the list.
            convertView = inflater.inflate(R.layout.soft_backup_item_select, parent, false);

            holder = new ViewHolder();
            holder.state = BackupState.BACKUP_APK;
            holder.icon = (ImageView) convertView.findViewById(R.id.soft_select_icon);
            holder.name = (TextView) convertView.findViewById(R.id.soft_select_name);
            holder.detail = (TextView) convertView.findViewById(R.id.soft_select_version);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.soft_check);

            convertView.setTag(holder);
        }

        // The check box is set from the model on every bind, so a recycled row never keeps the
        // previous item's tick.
        holder.checkBox.setChecked(item.selected);
        holder.icon.setImageDrawable(item.icon);
        holder.name.setText(item.name);
        // 有风险时显示红色提示
        if (RecoverVersionCheck.isNewerProtocol(item.size)) {
            // 0xffff0000 is the same opaque red that cancelView sets as -65536.
            holder.detail.setTextColor(0xffff0000);
            holder.detail.setText(R.string.str_soft_risk_tip);
        } else {
            holder.detail.setTextColor(convertView.getResources().getColor(R.color.soft_back_select));
            holder.detail.setText(item.versionName);
        }
        return convertView;
    }

    /**
     * Flips the check box in the tapped row and the item's selected flag together, keeping view
     * and model in step; rows in any other state ignore the tap.
     */
    public void toggleRow(ListView listView, View view, int position, long id) {
        final SoftBackupItem item = items.get(position);
        if (item.state == BackupState.BACKUP_APK || item.state == BackupState.BACKUP_CLOUD) {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.soft_check);
            checkBox.toggle();
            item.selected = !item.selected;
        }
    }

    /**
     * Sets selected on every BACKUP_APK or BACKUP_CLOUD item and leaves the rest alone, then
     * redraws so the check boxes follow the model; a null list is a no-op.
     */
    public void selectAllSelectable(boolean sel) {
        if (items == null) {
            return;
        }

        for (final SoftBackupItem item : this.items) {
            if (item.state == BackupState.BACKUP_APK
                    || item.state == BackupState.BACKUP_CLOUD) {
                item.selected = sel;
            }
        }
        notifyDataSetChanged();
    }

    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    /**
     * True only when each item is BACKUPED; a null list gives false, but an empty list gives true
     * because the loop finds nothing to reject.
     */
    public boolean allBackuped() {
        if (items == null) {
            return false;
        }

        for (final SoftBackupItem item : items) {
            if (item.state != BackupState.BACKUPED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns a button tap into the position that obtainHolder stored on the button's tag.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer tag = (Integer) v.getTag();
            if (clickListener != null) {
                clickListener.OnListViewButtonClick(tag);
            }
        }
    };

    /**
     * SoftBackupingActivity implements this to cancel or retry the item at the given position.
     */
    public interface OnItemButtonClickListener {
        public void OnListViewButtonClick(int position);
    }
}
