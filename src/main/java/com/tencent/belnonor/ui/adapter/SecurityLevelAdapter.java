/*
 * Renders security levels from an ItemList model; each row shows a TextFlag's text with a radio
 * button that is checked when that flag is enabled. Every getView call inflates a fresh row,
 * stores the position as the id and tag of both the row and its radio button, and wires both to
 * one shared click listener. The listener can therefore read the position back from the clicked
 * view. While drawing, the adapter also records the last enabled row's position in a static field,
 * which getSelectedLevel returns.
 */
package com.tencent.belnonor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.qqpim.sdk.model.TextFlag;
import com.tencent.belnonor.ui.object.ItemList;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 
 * @Description 安全级别列表适配器
 * @ClassName: SecurityLevelAdapter
 */
public class SecurityLevelAdapter extends BaseAdapter
{

    private ItemList model;

    private Context context;

    private boolean enabled;

    private View.OnClickListener clickListener;

    /**
     * Static, so the value is shared by every instance and outlives any single adapter. It changes
     * only while rows are drawn.
     */
    private static int selectedLevel = 0;

    public SecurityLevelAdapter(Context context, ItemList model, boolean enabled, View.OnClickListener clickListener)
    {
        this.context = context;
        this.model = model;
        this.enabled = enabled;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount()
    {
        if (model == null)
        {
            return 0;
        }
        return model.getSize();
    }

    @Override
    public Object getItem(int position)
    {
        Object getObj = null;
        if (model != null)
        {
            try
            {
                // An out-of-range position is logged and yields null instead of propagating.
                getObj = model.getItem(position);
            }
            catch (IndexOutOfBoundsException e)
            {
                Logger.e("SecurityLevelAdapter", "getItem(), " + e.toString());
            }
            if (getObj == null)
            {
                Logger.d("SecurityLevelAdapter", "item is null");
            }

        }
        return getObj;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is ignored and each call inflates a new row, so nothing carries over from a
        // recycled view.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_security_level, null);
        TextView txtView = (TextView) view.findViewById(R.id.tv_security_level_name);
        RadioButton rdBtn = (RadioButton) view.findViewById(R.id.radiobtn_security_level);
        // The layout's id is replaced by the position so the shared listener can tell the buttons
        // apart.
        rdBtn.setId(position);
        rdBtn.setTag(Integer.valueOf(position));

        Object obj = getItem(position);
        if (obj != null)
        {

            TextFlag textFlag = (TextFlag) obj;
            String text = textFlag.text;
            txtView.setText(text == null ? "" : text);
            Logger.d("SecurityLevelAdapter", "getview :" + text);
            // setChecked is called only when the button's state differs from the flag.
            if (rdBtn.isChecked() != textFlag.enabled)
            {
                rdBtn.setChecked(textFlag.enabled);
            }
            if (textFlag.enabled)
            {
                // If several flags are enabled, the last one drawn wins: with rows 0 and 1 enabled
                // and drawn in order, the value ends as 1.
                selectedLevel = position;
            }
        }
        view.setId(position);
        view.setTag(Integer.valueOf(position));
        // Row 0 gets one icon and every other row gets the second.
        if (position == 0)
        {
            view.findViewById(R.id.security_item_iv).setBackgroundResource(R.drawable.set_icon_record);
        }
        else
        {
            view.findViewById(R.id.security_item_iv).setBackgroundResource(R.drawable.set_icon_wechat);
        }

        // 以上为处理UI数据,以下为赋予属性

        // 是否允许点击，不允许点击则控件整体不显示选中点击效果
        rdBtn.setEnabled(enabled);
        // The constructor's enabled flag applies to all rows alike; when it is false, neither the
        // row nor the button shows press feedback.
        view.setEnabled(enabled);

        // Button and row share one listener and carry the same id and tag, so either can be
        // handled the same way.
        rdBtn.setOnClickListener(clickListener);
        view.setOnClickListener(clickListener);
        return view;
    }

    /**
     * 获取被选中的安全级别
     * 
     * @return 安全级别
     */
    public static int getSelectedLevel()
    {
        return selectedLevel;

    }
}
