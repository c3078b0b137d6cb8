/*
 * Shows a list of ItemData in a QDialog in one of two ways, chosen by mIsListFixed when data is
 * set. One is a non-scrolling LinearLayout of item views built by ListItemFactory; the other is a
 * QListView fed by a QListAdapter. Each of the three data setters stores the list and rebuilds the
 * content the same way, so setListFixed must be called before them to take effect. The title is
 * centered and the divider is always hidden.
 */
package uilib.components;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import model.ItemData;

import util.ListItemFactory;

import java.util.ArrayList;
import java.util.List;

import uilib.components.list.QListAdapter;
import uilib.components.list.QListView;

public class QListDialog extends QDialog
{
    private static final String TAG = "QListDialog";
    
    private Context mContext;
    
    private List<? extends ItemData> listData;
    
    private QListView listView;
    
    private QListAdapter adapter;
    
    /**
     * 是不是禁止滚动的列表
     */
    private boolean mIsListFixed = true;
    
    private ArrayList<View> mFixedListView;
    
    public QListDialog(Context context)
    {
        super(context);
        
        mContext = context;
        listData = new ArrayList<ItemData>();
        setTitlePosition(Gravity.CENTER);
    }
    
    /**
     * 设置是不是禁止滚动的列表
     * 
     * @param isFixed
     */
    public void setListFixed(boolean isFixed)
    {
        mIsListFixed = isFixed;
    }
    
    /**
     * 设置文本列表数据
     * 
     * @param list
     */
    public void setTextListData(List<Object> list)
    {
        // The raw cast checks nothing; an element that is not ItemData fails only when it is read
        // as ItemData.
        this.listData = (List<? extends ItemData>) (List) list;
        
        if (mIsListFixed)
        {
            initFixedListData();
        }
        else
        {
            initListData();
        }
    }
    
    /**
     * 设置带Radio部件的列表数据
     * 
     * @param list
     */
    public void setRadioListData(List<Object> list)
    {
        this.listData = (List<? extends ItemData>) (List) list;
        
        if (mIsListFixed)
        {
            initFixedListData();
        }
        else
        {
            initListData();
        }
    }
    
    /**
     * 设置带复选框的列表数据
     * 
     * @param list
     */
    public void setCheckBoxListData(List<Object> list)
    {
        this.listData = (List<? extends ItemData>) (List) list;
        
        if (mIsListFixed)
        {
            initFixedListData();
        }
        else
        {
            initListData();
        }
    }
    
    public int findPosition(ItemData itemData)
    {
        // Uses equals on the current list and returns -1 when the item is absent.
        return listData.indexOf(itemData);
    }
    
    private void initListData()
    {
        // The list view and adapter are created once and reused, so later calls only swap the
        // adapter's data.
        if (listView == null)
        {
            listView = new QListView(mContext);
            disableOverScroll(listView);
        }
        if (adapter == null)
        {
            adapter = new QListAdapter(mContext, null, null);
        }
        adapter.setData((List) listData);
        listView.setAdapter(adapter);
        
        LinearLayout.LayoutParams listParam =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setContentView(listView, listParam, true);
    }

    private void disableOverScroll(View v) {
        if (Build.VERSION.SDK_INT >= 9) {
            try {
                // The value 2 is the platform's never-over-scroll mode, set by reflection from API
                // level 9. Any failure is printed, and the fading edge is still cleared.
                v.getClass().getMethod("setOverScrollMode", int.class).invoke(v, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        v.setFadingEdgeLength(0);
    }
    
    private void initFixedListData()
    {
        // Only the fixed path turns off the default content background.
        setNeedDefaultContentBg(false);
        if (mFixedListView == null)
        {
            mFixedListView = new ArrayList<View>();
        }
        else
        {
            // The list of item views is cleared and rebuilt on each call, matching the current
            // items one to one.
            mFixedListView.clear();
        }
        
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        
        View itemView = null;
        
        for (int i = 0; i < listData.size(); i++)
        {
            ItemData item = listData.get(i);
            itemView = ListItemFactory.createItemView(mContext, item);
            mFixedListView.add(itemView);
            linearLayout.addView(itemView);
        }
        
        LinearLayout.LayoutParams fixedListParam =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(linearLayout, fixedListParam, true);
    }
    
    @Override
    protected void showDividerView(boolean isShow)
    {
        // Ignores the requested value, so the divider stays hidden.
        super.showDividerView(false);
    }
    
    public QListView getListView() {
        // Null until data is set while the list is not fixed.
        return listView;
    }
}
