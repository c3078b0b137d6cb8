/*
 * Drives an expandable list for choosing what to sync. Groups are PageState entries keyed by page
 * index; the group with index -1 expands into a select-all row followed by one row per
 * SoftwareItem, while groups with other indexes have no children. Tapping group 1, 4 or 16 toggles
 * its loaded flag, but only when its selected index is above zero. Software selection keeps
 * running totals in selectedCount and selectedSize plus an allSelected flag, which the three click
 * listeners and selectAll/deselectAll keep in step. Each change refreshes the list and, when a
 * handler was given, posts a fixed message code; clearSelection resets every group and every
 * software item.
 */
package com.tencent.belnonor.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.belnonor.ui.object.PageState;

import java.util.List;

/**
 * 
 * @Description 多选同步数据容器可适配器
 * @ClassName: SyncDataAdapter
 */
public class SyncDataAdapter extends BaseExpandableListAdapter
{

    /**
     * Sync groups; getGroupView switches on each group's page index to choose the icon and click
     * behavior.
     */
    private List<PageState> groups = null;

    /**
     * Children of the page index -1 group, offset by one in child positions because child 0 is the
     * select-all row.
     */
    private List<SoftwareItem> softwares = null;

    /**
     * True after select-all, or when single picks bring selectedCount up to the list size; any
     * single deselect clears it.
     */
    private boolean allSelected = false;

    private Context context = null;

    /**
     * Sum of getSize() over the selected software. It is public so other code can read the total
     * after a selection message.
     */
    public long selectedSize = 0;
    /**
     * Number of selected software items, shown inside the -1 group's count text.
     */
    private int selectedCount = 0;

    /**
     * May be null, in which case notifySelectionChanged does nothing.
     */
    private final Handler handler;

    /**
     * 全选按钮点击事件监听器
     */
    View.OnClickListener selectAllListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {

            // Toggles between the two bulk states; deselectAll also clears allSelected on its own.
            if (allSelected)
            {
                // 取消全选
                deselectAll();

                allSelected = false;
            }
            else
            {
                // 点击全选
                selectAll();

                allSelected = true;
            }

            // The first call redraws checkboxes and counts; the second tells the handler that the
            // totals changed.
            notifyDataSetChanged();
            notifySelectionChanged();
        }

    };

    /**
     * 同步项的点击事件监听器
     */
    View.OnClickListener groupClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // getGroupView set this id to the group position, so it indexes groups directly.
            int position = v.getId();

            PageState ps = groups.get(position);

            // Groups whose selected index is 0 or -1 ignore taps; only groups with items to choose
            // can be loaded.
            if (ps != null)
            {
                // 已选中的同步项中，有可选数据项数，点击有效

                if (ps.getSelectedIndex() > 0)
                {
                    // 可以点击
                    if (ps.isLoaded())
                    {
                        // 取消选中同步项
                        ps.setLoaded(false);
                    }
                    else
                    {
                        // 选中同步项
                        ps.setLoaded(true);
                    }

                    notifyDataSetChanged();
                    notifySelectionChanged();
                }

            }
        }

    };

    /**
     * 软件项的点击事件监听器
     */
    View.OnClickListener softwareClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // getChildView set this id to childPosition - 1, which is the index into softwares
            // past the select-all row.
            int position = v.getId();

            SoftwareItem sft = softwares.get(position);

            if (sft != null)
            {
                if (sft.isSelected())
                {
                    // 取消选中
                    sft.setSelected(false);

                    allSelected = false;

                    // The totals move by this item's size: with items of size 2048 and 1024
                    // selected, selectedSize is 3072, and deselecting the first leaves 1024.
                    selectedSize -= sft.getSize();

                    selectedCount--;
                }
                else
                {
                    // 选中
                    sft.setSelected(true);

                    selectedSize += sft.getSize();

                    selectedCount++;

                    // With 3 items, the third selection makes selectedCount 3 and sets
                    // allSelected. This holds only while the counters agree with the items' own
                    // flags.
                    allSelected = selectedCount == softwares.size();
                }
            }

            // Both notifications run even when the item at that index is null.
            notifyDataSetChanged();
            notifySelectionChanged();
        }

    };

    /**
     * 初始化适配器
     * 
     * @param _context
     *            上下文关联对象
     * @param iSelectionHandler
     *            UI操作handler
     */
    public SyncDataAdapter(Context _context, Handler iSelectionHandler)
    {
        context = _context;
        // Receives the selection-changed messages sent by notifySelectionChanged.
        handler = iSelectionHandler;
    }

    /**
     * 设置同步项数据容器
     * 
     * @param groups容器对象
     */
    public void setGroups(List<PageState> groups)
    {
        // Stored without a refresh.
        this.groups = groups;
    }

    /**
     * 设置软件项容器
     * 
     * @param softwares容器对象
     */
    public void setSoftwares(List<SoftwareItem> softwares)
    {
        // Stored without a refresh; selectedCount and selectedSize are not recomputed from the new
        // list's flags.
        this.softwares = softwares;
    }

    /** See {@link ExpandableListAdapter#getGroupCount()} */
    @Override
    public int getGroupCount()
    {
        return groups == null ? 0 : groups.size();
    }

    /** See {@link ExpandableListAdapter#getChildrenCount(int)} */
    @Override
    public int getChildrenCount(int groupPosition)
    {
        // A null groups list gives 0 children for any position.
        if (groups == null)
        {
            return 0;
        }
        else
        {
            PageState ps = groups.get(groupPosition);

            // Only the -1 group has children. softwares.size() + 1 counts the select-all row, so 5
            // apps give 6 children; a null list gives 0, with no select-all row.
            if (ps.getPageIndex() == -1)
            {
                // 软件的子项
                // 头部全选框也属于子项
                return softwares == null ? 0 : softwares.size() + 1;
            }
            else
            {

                return 0;
            }
        }
    }

    /** See {@link ExpandableListAdapter#getGroup(int)} */
    @Override
    public Object getGroup(int groupPosition)
    {
        return groups == null ? null : groups.get(groupPosition);
    }

    /** See {@link ExpandableListAdapter#getChild(int, int)} */
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        if (groups == null)
        {
            return null;
        }
        else
        {
            PageState ps = groups.get(groupPosition);

            // Child 0 is the select-all row and has no item; child n maps to softwares.get(n - 1).
            if (ps.getPageIndex() == -1)
            {
                // 软件的子项
                return softwares == null ? null : ((childPosition == 0) ? null : softwares.get(childPosition - 1));
            }
            else
            {
                return null;
            }
        }
    }

    /** See {@link ExpandableListAdapter#getGroupId(int)} */
    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    /** See {@link ExpandableListAdapter#getChildId(int, int)} */
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    /** See {@link ExpandableListAdapter#hasStableIds()} */
    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    /** See {@link ExpandableListAdapter#getGroupView(int, boolean, View, ViewGroup)} */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {

        // A new row is inflated on every call and convertView is ignored, so ids, listeners and
        // the enabled state set below never leak from one group to another.
        View groupView = LayoutInflater.from(context).inflate(R.layout.item_localsync_data, null);

        // 根据不同的分组显示不同样式的列表
        PageState ps = (PageState) getGroup(groupPosition);

        if (ps != null)
        {
            // UI holder
            GroupViewHolder vh = new GroupViewHolder();

            vh.icon = (ImageView) groupView.findViewById(R.id.local_sync_icon);
            vh.title = (TextView) groupView.findViewById(R.id.tv_localsync_name);
            vh.count = (TextView) groupView.findViewById(R.id.tv_localsync_num);
            vh.indicator = (ImageView) groupView.findViewById(R.id.imageview_localsync_isSelected);

            // set UI content
            vh.title.setText(ps.getTitle());

            // The page index picks the icon and behavior. -1 is the expandable software group with
            // an arrow; 1, 4 and 16 are checkable groups; any other index shows only the title.
            switch (ps.getPageIndex())
            {
                case -1:
                {
                    vh.icon.setVisibility(View.VISIBLE);
                    vh.icon.setImageResource(R.drawable.set_icon_app);

                    // 选中的数据项个数
                    int i = ps.getSelectedIndex();
                    // A selected index of -1 disables the row, 0 shows a zero count, and higher
                    // values show the count, the indicator and the number of selected apps.
                    if (-1 == i)
                    {
                        // 可用性不足
                        groupView.setEnabled(false);
                    }
                    else if (0 == i)
                    {
                        // 选中0个
                        vh.count.setVisibility(View.VISIBLE);
                        vh.count.setText("0");
                    }
                    else
                    {
                        // 选中一至多个
                        String title = context.getString(R.string.str_local_chosed_software);

                        vh.indicator.setVisibility(View.VISIBLE);

                        vh.count.setVisibility(View.VISIBLE);
                        // For example, selected index 5 with 2 apps picked gives "5(" + label +
                        // "2)", where label is the string resource.
                        vh.count.setText(ps.getSelectedIndex() + "" + "(" + title + selectedCount + ")");
                    }

                    // 展开箭头，根据展开状态适配
                    if (isExpanded)
                    {
                        // In this group the indicator shows expansion rather than the loaded flag.
                        vh.indicator.setBackgroundResource(R.drawable.triangle_unfold);
                    }
                    else
                    {
                        vh.indicator.setBackgroundResource(R.drawable.triangle_contract);
                    }
                    break;
                }

                // Cases 1, 4 and 16 differ only in their icon; they share the count logic and draw
                // a checkbox from isLoaded.
                case 1:
                {
                    vh.icon.setVisibility(View.VISIBLE);
                    vh.icon.setImageResource(R.drawable.wechat_left_image);
                    // 选中的数据项个数
                    int i = ps.getSelectedIndex();
                    if (-1 == i)
                    {
                        // 可用性不足
                        groupView.setEnabled(false);
                    }
                    else if (0 == i)
                    {
                        // 选中0个
                        vh.count.setVisibility(View.VISIBLE);
                        vh.count.setText("0");
                    }
                    else
                    {
                        // 选中一至多个
                        vh.indicator.setVisibility(View.VISIBLE);

                        vh.count.setVisibility(View.VISIBLE);
                        vh.count.setText("" + ps.getSelectedIndex());
                    }

                    // 设置选中状态
                    if (ps.isLoaded())
                    {
                        // 选中
                        vh.indicator.setBackgroundResource(R.drawable.list_checkbox_on);
                    }
                    else
                    {
                        // 未选中
                        vh.indicator.setBackgroundResource(R.drawable.list_checkbox_off);
                    }

                    // The id lets groupClickListener find this group. The -1 group gets no
                    // listener, so taps on it are left to the list's default handling.
                    groupView.setId(groupPosition);
                    // 设置点击事件监听器
                    groupView.setOnClickListener(groupClickListener);
                    break;
                }
                case 4:
                {
                    // 短信
                    vh.icon.setVisibility(View.VISIBLE);
                    vh.icon.setImageResource(R.drawable.set_icon_mail_sms);

                    // 选中的数据项个数
                    int i = ps.getSelectedIndex();
                    if (-1 == i)
                    {
                        // 可用性不足
                        groupView.setEnabled(false);
                    }
                    else if (0 == i)
                    {
                        // 选中0个
                        vh.count.setVisibility(View.VISIBLE);
                        vh.count.setText("0");
                    }
                    else
                    {
                        // 选中一至多个
                        vh.indicator.setVisibility(View.VISIBLE);

                        vh.count.setVisibility(View.VISIBLE);
                        vh.count.setText("" + ps.getSelectedIndex());
                    }

                    // 设置选中状态
                    if (ps.isLoaded())
                    {
                        // 选中
                        vh.indicator.setBackgroundResource(R.drawable.list_checkbox_on);
                    }
                    else
                    {
                        // 未选中
                        vh.indicator.setBackgroundResource(R.drawable.list_checkbox_off);
                    }

                    groupView.setId(groupPosition);
                    // 设置点击事件监听器
                    groupView.setOnClickListener(groupClickListener);
                    break;
                }
                case 16:
                {
                    // 通话记录
                    vh.icon.setVisibility(View.VISIBLE);
                    vh.icon.setImageResource(R.drawable.set_icon_callrecords);

                    // 选中的数据项个数
                    int i = ps.getSelectedIndex();
                    if (-1 == i)
                    {
                        // 可用性不足
                        groupView.setEnabled(false);
                    }
                    else if (0 == i)
                    {
                        // 选中0个
                        vh.count.setVisibility(View.VISIBLE);
                        vh.count.setText("0");
                    }
                    else
                    {
                        // 选中一至多个
                        vh.indicator.setVisibility(View.VISIBLE);

                        vh.count.setVisibility(View.VISIBLE);
                        vh.count.setText("" + ps.getSelectedIndex());
                    }

                    // 设置选中状态
                    if (ps.isLoaded())
                    {
                        // 选中
                        vh.indicator.setBackgroundResource(R.drawable.list_checkbox_on);
                    }
                    else
                    {
                        // 未选中
                        vh.indicator.setBackgroundResource(R.drawable.list_checkbox_off);
                    }

                    groupView.setId(groupPosition);
                    // 设置点击事件监听器
                    groupView.setOnClickListener(groupClickListener);
                    break;

                }
            }

        }

        return groupView;
    }

    /** See {@link ExpandableListAdapter#getChildView(int, int, boolean, View, ViewGroup)} */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        View childView = null;

        // Child 0 is the select-all row in any group.
        if (childPosition == 0)
        {
            // 全选
            childView = LayoutInflater.from(context).inflate(R.layout.layout_localsync_software_select_firstline, null);
            ImageView selectAll = (ImageView) childView.findViewById(R.id.imageview_localsync_selected_all);
            // 根据全选状态设置界面显示
            if (allSelected)
            {
                // 全选
                selectAll.setImageResource(R.drawable.list_checkbox_on);
            }
            else
            {
                // 没有全选
                selectAll.setImageResource(R.drawable.list_checkbox_off);
            }

            // 设置点击事件监听器
            childView.setOnClickListener(selectAllListener);
        }
        else
        {
            // 单个软件
            childView = LayoutInflater.from(context).inflate(R.layout.item_localsync_software_select_list, null);

            SoftwareItem sf = (SoftwareItem) getChild(groupPosition, childPosition);

            if (sf != null)
            {
                // UI持有者
                SoftwareViewHolder vh = new SoftwareViewHolder();

                vh.icon = (ImageView) childView.findViewById(R.id.ImageView_software_Photo);
                vh.name = (TextView) childView.findViewById(R.id.tv_software_name);
                vh.version = (TextView) childView.findViewById(R.id.tv_software_version);
                vh.size = (TextView) childView.findViewById(R.id.tv_software_size);
                vh.check = (ImageView) childView.findViewById(R.id.CheckBox_software_isSelected);

                // UI设置显示内容
                vh.icon.setImageDrawable(sf.getIcon());
                vh.name.setText(sf.getName());
                // The size shown next is getSize()/1024 rounded to two decimals and labelled MB;
                // for example, 1536 gives 150/100 = 1.5, shown as "1.5MB".
                vh.version.setText(sf.getVersionName());

                // 软件容量是KB级别，单位是MB
                vh.size.setText((Math.round((float) sf.getSize() / (float) 1024 * 100) / 100.0f + "MB"));

                // 选中状态
                if (sf.isSelected())
                {
                    // 选中状态
                    vh.check.setImageResource(R.drawable.list_checkbox_on);
                }
                else
                {
                    vh.check.setImageResource(R.drawable.list_checkbox_off);
                }

                // The offset by one lets softwareClickListener index softwares directly.
                childView.setId(childPosition - 1);

                // 设置点击事件监听器
                childView.setOnClickListener(softwareClickListener);
            }
        }

        return childView;
    }

    /** See {@link ExpandableListAdapter#isChildSelectable(int, int)} */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Returning true lets the list treat child rows as selectable items.
        return true;
    }

    /**
     * 全选方法，将所有软件设为选中状态。清空选中项个数以及其占用空间的大小累积值，并且将选中项个数设为总的软件项个数
     */
    private void selectAll()
    {

        selectedSize = 0;

        selectedCount = 0;

        if (softwares != null)
        {
            // The count is the full list size, null entries included, while selectedSize below
            // sums only the non-null items.
            selectedCount = softwares.size();

            for (SoftwareItem sft : softwares)
            {
                if (sft != null)
                {
                    sft.setSelected(true);

                    selectedSize += sft.getSize();
                }
            }
        }
    }

    /**
     * 将所有单个软件项取消选中
     */
    private void deselectAll()
    {
        selectedSize = 0;

        selectedCount = 0;

        // Clearing the flag here also unchecks the select-all row when clearSelection runs.
        allSelected = false;

        if (softwares != null)
        {
            for (SoftwareItem sft : softwares)
            {
                // 取消所有软件选中状态
                if (sft != null)
                {
                    sft.setSelected(false);
                }
            }
        }
    }

    /**
     * 清空选中项数据
     */
    public void clearSelection()
    {
        // 同步项
        for (PageState ps : groups)
        {
            if (ps != null)
            {
                // Groups are unloaded, but their selected indexes stay untouched.
                ps.setLoaded(false);
            }
        }

        // 软件
        deselectAll();

        // The list refreshes, but unlike the click listeners this does not notify the handler.
        notifyDataSetChanged();
    }

    /**
     * 通知handler，选中数据项发生改变
     */
    protected void notifySelectionChanged()
    {
        // The message carries only a code; the totals stay on the adapter, where selectedSize is
        // public.
        if (handler != null)
        {
            // 选择改变
            handler.sendEmptyMessage(1114123);
        }
    }

    /**
     * 
     * @Description 单个软件项UI持有者类
     * @ClassName: SoftwareViewHolder
     */
    class SoftwareViewHolder
    {
        /** 软件图标 */
        public ImageView icon = null;
        /** 软件名称 */
        public TextView name = null;
        /** 软件版本 */
        public TextView version = null;
        /** 软件大小 */
        public TextView size = null;
        /** 软件选中标志 */
        public ImageView check = null;
    }

    /**
     * 
     * @Description 同步项分组UI持有者类
     * @ClassName: GroupViewHolder
     */
    class GroupViewHolder
    {
        /** 同步项图标 */
        public ImageView icon = null;
        /** 同步项标题 */
        public TextView title = null;
        /** 同步项数据项个数或者软件容量大小等信息 */
        public TextView count = null;
        /** 标记是否选中的图标 */
        public ImageView indicator = null;
    }
}
