/*
 * Drives an expandable list of data categories. Each category is a SyncOptions group whose
 * getPosition picks how it is drawn: 1, 4 and 16 are single rows with a checkbox image, and -1 is
 * the expandable applications group. Only the applications group has children: a select-all row at
 * child 0 followed by one row per LocalAppInfo, so child n maps to apps index n-1. Clicks reach
 * three listener fields. These flip selection flags on the shared SyncOptions or LocalAppInfo
 * objects, keep selectedSize and selectedCount in step, redraw, and post a message to the handler.
 */
package ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.ui.object.SyncOptions;

import java.util.List;

public class LocalSyncAdapter extends BaseExpandableListAdapter {
    private List<SyncOptions> groups    = null;
    private List<LocalAppInfo> apps     = null;
    /**
     * Set only by the select-all row and cleared by deselecting any single app. Selecting every
     * app one by one leaves it false.
     */
    private boolean            allSelected = false;
    private Context           context = null;
    /**
     * Gets 1, 2 or 3 from groupClickListener when the contacts, SMS or call-log permission check
     * fails, and 1114123 from notifySelectionChanged after each selection change.
     */
    private final Handler handler;
    /**
     * Application selected size.
     */
    public long                 selectedSize = 0;

    /**
     * Count of selected application's.
     */
    private int                 selectedCount = 0;

    /**
     * Toggles between selecting and clearing every app. Both helpers rebuild selectedSize and
     * selectedCount from zero instead of adjusting them.
     */
    View.OnClickListener selectAllListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (allSelected) {
                clearAppSelection();
                allSelected = false;
            } else {
                selectAllApps();
                allSelected = true;
            }
            // Redraws first so the checkbox images match the new flags, then tells the handler the
            // totals changed.
            notifyDataSetChanged();
            notifySelectionChanged();
        }
    };

    /**
     * The clicked view's id is the group position set in getGroupView, which is used here to read
     * the group back.
     */
    View.OnClickListener groupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = v.getId();
            SyncOptions group = groups.get(position);
            if (group == null)
                return;

            // getIndex is the group's item count as drawn in getGroupView: -1 means disabled and 0
            // means no data. Only groups with data toggle, and isVisible is the flag drawn as the
            // checkbox image.
            if (group.getIndex() > 0) {
                // the group has data: toggle its selection
                if(group.isVisible()){
                    group.setVisible(false);
                }else{
                    group.setVisible(true);
                }
                notifyDataSetChanged();
                notifySelectionChanged();
            } else {
                // no data yet: ask for the missing permission
                switch (group.getPosition()) {
                // Each case sends its message only while its permission is still missing: 1 for
                // READ_CONTACTS, 2 for READ_SMS, 3 for READ_CALL_LOG. Any other position does
                // nothing.
                case 1:
                    // contact group
                    if (!PermissionChecker.checkPermission("android.permission.READ_CONTACTS")) {
                        handler.sendEmptyMessage(1);
                    }
                    break;
                case 4:
                    // SMS group
                    if (!PermissionChecker.checkPermission("android.permission.READ_SMS")) {
                        handler.sendEmptyMessage(2);
                    }
                    break;
                case 16:
                    // call log group
                    if(!PermissionChecker.checkPermission("android.permission.READ_CALL_LOG")){
                        handler.sendEmptyMessage(3);
                    }
                    break;
                }
            }
        }
    };

    /**
     * The view id is childPosition minus one from getChildView, which is the index into apps.
     */
    View.OnClickListener appClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = v.getId();
            LocalAppInfo info = apps.get(position);
            if (info != null) {
                // Totals change in steps. Example: two selected apps of size 10 and 5 give
                // selectedSize 15 and selectedCount 2; deselecting the second leaves 10 and 1 and
                // clears allSelected.
                if (info.isSelected()) {
                    // deselect.
                    info.setSelected(false);
                    allSelected = false;
                    selectedSize = selectedSize - info.getSize();
                    selectedCount = selectedCount - 1;
                } else {
                    // select.
                    info.setSelected(true);
                    selectedSize = selectedSize + info.getSize();
                    selectedCount = selectedCount + 1;
                }
            }
            // Runs even when the entry is null; that redraws and notifies with unchanged totals.
            notifyDataSetChanged();
            notifySelectionChanged();
        }
    };


    /**
     * Constructor.
     * 
     * @param context
     * @param handler
     */
    public LocalSyncAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Set group list.
     * 
     * @param groups
     */
    public void setGroups(List<SyncOptions> groups) {
        this.groups = groups;
    }

    /**
     * Set list of apps to adapter.
     * 
     * @param apps
     */
    public void setApps(List<LocalAppInfo> apps) {
        this.apps = apps;
    }

    @Override
    public int getGroupCount() {
        if (groups == null)
            return 0;
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The apps group gets one extra child for the select-all row. With no app list it has no
        // children at all, and every other group never expands.
        if (groups != null && groups.get(groupPosition).getPosition() == -1) {
            // "-1" means application's group.
            if (apps == null) {
                return 0;
            }
            return apps.size() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groups == null)
            return null;
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child 0 is the select-all row, which has no data object, so it returns null. Child n
        // returns apps entry n-1.
        if (groups != null && groups.get(groupPosition).getPosition() == -1) {
            // "-1" means application's group.
            if (apps == null) {
                return null;
            } else if (childPosition == 0) {
                return null;
            } else {
                return apps.get(childPosition - 1);
            }
        } else {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, 
            ViewGroup parent) {
        // convertView is ignored and a new row is inflated each call, so no visibility set for one
        // group can carry over to another. The holder is also rebuilt each time.
        LayoutInflater inflater = LayoutInflater.from(context);
        convertView = inflater.inflate(R.layout.item_localsync_data, null);

        SyncOptions group = (SyncOptions) getGroup(groupPosition);
        // Returned unbound when groups is null or holds a null at this position.
        if (group == null)
            return convertView;
        GroupViewHolder viewHolder = new GroupViewHolder();
        viewHolder.icon = (ImageView) convertView.findViewById(R.id.local_sync_icon);
        viewHolder.name = (TextView) convertView.findViewById(R.id.tv_localsync_name);
        viewHolder.count = (TextView) convertView.findViewById(R.id.tv_localsync_num);
        viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.imageview_localsync_isSelected);
        viewHolder.name.setText(group.getLabel());

        // Each case sets its icon and then one of three states from getIndex. -1 disables the row.
        // 0 shows either "0" or the click_to_authorize prompt. A positive count shows the number
        // and the checkbox image. Positions other than 1, 4, 16 and -1 leave only the label.
        switch (group.getPosition()) {
        case 1:
        	// for contacts options.
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(R.drawable.wechat_left_image);
            if (group.getIndex() == -1) {
                // disable, do nothing.
                convertView.setEnabled(false);
            } else if (group.getIndex() == 0) {
                // No data for contacts, need check authority.
                viewHolder.count.setVisibility(View.VISIBLE);
                // With isChecked the empty group shows "0"; otherwise it shows the prompt. Tapping
                // it reaches the permission branch of groupClickListener because getIndex is 0.
                if (group.isChecked()) {
                    viewHolder.count.setText("0");
                } else {
                	// click to check again
                    viewHolder.count.setText(R.string.click_to_authorize);
                }
            } else {
                // show the contacts count.
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.count.setVisibility(View.VISIBLE);
                viewHolder.count.setText(String.valueOf(group.getIndex()));
            }
            // The checkbox background follows isVisible, the flag groupClickListener toggles. The
            // image itself becomes visible only in the positive-count branch.
            if (group.isVisible()) {
            	// open, chosen 
                viewHolder.checkBox.setBackgroundResource(R.drawable.pimui_list_checkbox_on);
            } else {
            	// unchosen
                viewHolder.checkBox.setBackgroundResource(R.drawable.pimui_list_checkbox_off);
            }
            // The id gives groupClickListener the position it uses to look up the group.
            convertView.setId(groupPosition);

            convertView.setOnClickListener(groupClickListener);
            break;
        case 4:
        	// SMS option
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(R.drawable.set_icon_mail_sms);

            if (group.getIndex() == -1) {
                // disable.
                convertView.setEnabled(false);
            } else if (group.getIndex() == 0) {
                // No data for SMS.
                viewHolder.count.setVisibility(View.VISIBLE);
                if (group.isChecked()) {
                    viewHolder.count.setText("0");
                } else {
                    // click to check again
                    viewHolder.count.setText(R.string.click_to_authorize);
                }
            } else {
                // show the SMS count.
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.count.setVisibility(View.VISIBLE);
                viewHolder.count.setText(String.valueOf(group.getIndex()));
            }

            if (group.isVisible()) {
            	// open, chosen 
                viewHolder.checkBox.setBackgroundResource(R.drawable.pimui_list_checkbox_on);
            } else {
            	// unchosen
                viewHolder.checkBox.setBackgroundResource(R.drawable.pimui_list_checkbox_off);
            }
            convertView.setId(groupPosition);

            convertView.setOnClickListener(groupClickListener);

            break;
        case 16:
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(R.drawable.set_icon_callrecords);

            if (group.getIndex() == -1) {
                //disable. 
                convertView.setEnabled(false);
            } else if (group.getIndex() == 0){
                // No data for call log.
                viewHolder.count.setVisibility(View.VISIBLE);
                if (group.isChecked()) {
                    viewHolder.count.setText("0");
                } else {
                    // click to check again.
                    viewHolder.count.setText(R.string.click_to_authorize);
                }
            } else {
                // show the call log count.
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.count.setVisibility(View.VISIBLE);
                viewHolder.count.setText(String.valueOf(group.getIndex()));
            }

            if (group.isVisible()) {
            	// open, chosen
                viewHolder.checkBox.setBackgroundResource(R.drawable.pimui_list_checkbox_on);
            } else {
            	// unchosen
                viewHolder.checkBox.setBackgroundResource(R.drawable.pimui_list_checkbox_off);
            }

            convertView.setId(groupPosition);

            convertView.setOnClickListener(groupClickListener);
            break;
        // No click listener is set on the apps header. Its image shows the expand state through
        // the triangle drawables instead of a checked state.
        case -1: // apps
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(R.drawable.set_icon_app);
            if (group.getIndex() == -1) {
                //disable. 
                convertView.setEnabled(false);
            } else if (group.getIndex() == 0){
                viewHolder.count.setVisibility(View.VISIBLE);
                viewHolder.count.setText("0");
            } else {
                String appWithCount = context.getString(R.string.str_local_chosed_software);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.count.setVisibility(View.VISIBLE);
                // Example: index 12 with 3 apps selected shows "12(" plus the
                // str_local_chosed_software text plus "3)". The number stays current because every
                // selection change calls notifyDataSetChanged, which also redraws group rows.
                viewHolder.count.setText(String.valueOf(group.getIndex())+ "("+appWithCount+selectedCount+")");
            }

            if (isExpanded) {
                viewHolder.checkBox.setBackgroundResource(R.drawable.triangle_unfold);
            } else {
                viewHolder.checkBox.setBackgroundResource(R.drawable.triangle_contract);
            }
            break;
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, 
            ViewGroup parent) {
        // Child 0 is the select-all row, and its checkbox mirrors allSelected.
        if (childPosition == 0) {
        	// application group's selectAll option
            LayoutInflater inflater = 
                LayoutInflater.from(context);
            convertView = inflater.inflate(
                    R.layout.layout_localsync_software_select_firstline, null);
            ImageView checkBox = (ImageView) convertView
                    .findViewById(R.id.imageview_localsync_selected_all);
            if (allSelected) {
                checkBox.setImageResource(R.drawable.pimui_list_checkbox_on);
            } else {
                checkBox.setImageResource(R.drawable.pimui_list_checkbox_off);
            }
            convertView.setOnClickListener(selectAllListener);

        } else {
        	// application info
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(
                    R.layout.item_localsync_software_select_list, null);
            LocalAppInfo appInfo = (LocalAppInfo) getChild(groupPosition,
                    childPosition);
            // A null app leaves a blank row with no id or listener.
            if (appInfo == null)
                return convertView;

            AppViewHolder viewHolder = new AppViewHolder();
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.ImageView_software_Photo);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.tv_software_name);
            viewHolder.version = (TextView) convertView
                    .findViewById(R.id.tv_software_version);
            viewHolder.checkBox = (ImageView) convertView
                    .findViewById(R.id.CheckBox_software_isSelected);

            // Load application data.
            viewHolder.icon.setImageDrawable(appInfo.getIcon());
            viewHolder.name.setText(appInfo.getAppName());
            // The second text line shows getSignature.
            viewHolder.version.setText(appInfo.getSignature());

            if (appInfo.isSelected()) {
                viewHolder.checkBox
                        .setImageResource(R.drawable.pimui_list_checkbox_on);
            } else {
                viewHolder.checkBox
                        .setImageResource(R.drawable.pimui_list_checkbox_off);
            }

            // Stores the apps index, which is the child position minus the select-all row, for
            // appClickListener.
            convertView.setId(childPosition - 1);

            convertView.setOnClickListener(appClickListener);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Select all application's in list.
     */
    private void selectAllApps() {
        // Totals restart from zero, so repeated select-all cannot double count. selectedCount
        // takes the full list size, null entries included, while selectedSize adds only non-null
        // apps. Example: sizes 10 and 20 plus one null entry give count 3 and size 30.
        selectedSize = 0; // Clear size.
        selectedCount = 0;
        if (apps == null) {
            return;
        }
        selectedCount = apps.size();
        for (LocalAppInfo appItem : apps) {
            if (appItem == null)
                continue;
            appItem.setSelected(true);
            selectedSize += appItem.getSize();
        }
    }

    /**
     * Clears the selection of all apps.
     */
    private void clearAppSelection() {
        // Totals and allSelected are reset before the null check, so a missing app list still ends
        // in the zero state.
        selectedSize = 0;
        selectedCount = 0;
        allSelected = false;
        if (apps == null) {
            return;
        }
        for (LocalAppInfo appItem : apps) {
            if (appItem == null)
                continue;
            appItem.setSelected(false);
        }
    }

    /**
     * groups must be set before calling because it is iterated directly. Unticks every group and
     * app, then redraws without posting the selection-changed message.
     */
    public void clearSelection(){
        for(SyncOptions sync : groups){
            if(sync!=null){
                sync.setVisible(false);
            }
        }
        clearAppSelection();
        notifyDataSetChanged();

    }

    /**
     * Call this method while apps' selected is changed.
     */
    protected void notifySelectionChanged() {
        if (handler != null) {
            // Posts the fixed code 1114123 so the owner can read the new selectedSize and
            // selectedCount.
            handler.sendEmptyMessage(1114123);
        }
    }

    /**
     * Holds one group row's view lookups. It is rebuilt in getGroupView on every call and never
     * stored on the row.
     */
    class GroupViewHolder {
        public ImageView icon = null;
        public TextView  name = null;
        public TextView  count = null;
        public ImageView checkBox = null; // A imageview, not checkbox
    }

    /**
     * Holds one app row's view lookups, built per call in getChildView.
     */
    class AppViewHolder {
        public ImageView icon = null;
        public TextView  name = null;
        public TextView  version = null;
        public ImageView checkBox = null;
    }
}
