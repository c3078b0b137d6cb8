/*
 * Renders each entry of levelSource as a row with an icon, a label and a radio button. Each row
 * and its radio button carry the position as both view id and Integer tag. Both share one click
 * listener, which can read the position back from either clicked view. The adapter-wide enabled
 * flag switches every row and radio button on or off together.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.object.ItemList;
import com.tencent.wscl.wslib.platform.FileLog;

import cloud.quavavex.GalroDorOption;

/**
 * A radio-button row per GalroDorOption: key is the label, enabled is the checked state.
 */
public class SecurityLevelAdapter extends BaseAdapter {
    private Context             context;
    private View.OnClickListener clickListener;
    private ItemList          levelSource = null;
    private boolean             enabled;
    /**
     * Static, so the value is shared by every instance and read through getCurrentLevel.
     */
    private static int          currentLevel = 0;

    @Override
    public int getCount() {
        if (levelSource == null)
            return 0;
        else
            return levelSource.getSize();
    }

    @Override
    public Object getItem(int position) {
        if (levelSource == null)
            return null;

        GalroDorOption item = null;
        // An out-of-range position is logged and yields null instead of throwing. getView then
        // leaves that row's label and radio state unset.
        try {
            item = levelSource.getItem(position);
        }
        catch (IndexOutOfBoundsException e) {
            FileLog.logError("SecurityLevelAdapter", "getItem(), "
                    + e.toString());
        }

        if (item == null) {
            FileLog.logInfo("SecurityLevelAdapter", "item is null");
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a fresh row is inflated on every call.
        LayoutInflater inflater = LayoutInflater.from(context);
        convertView = inflater.inflate(
                R.layout.list_item_security_level, null);
        TextView tvLevelName =
                (TextView) convertView.findViewById(R.id.tv_security_level_name);
        RadioButton radioBtn =
                (RadioButton) convertView.findViewById(R.id.radiobtn_security_level);

        // use position as the id of the radiobtn
        radioBtn.setId(position);
        radioBtn.setTag(Integer.valueOf(position));
        GalroDorOption item = (GalroDorOption) getItem(position);
        if (item != null) {
            tvLevelName.setText(item.key == null ? "" : item.key);
            FileLog.logInfo("SecurityLevelAdapter", "getview :" + item.key);
            // setChecked is called only when the state differs from the option's enabled field.
            if (radioBtn.isChecked() != item.enabled) {
                radioBtn.setChecked(item.enabled);
            }
        }

        convertView.setId(position);
        convertView.setTag(Integer.valueOf(position));

        // The first row gets one icon, and every later row gets the other.
        if (position == 0) {
            int iconID =
                    R.drawable.set_icon_record;
            convertView.findViewById(R.id.security_item_iv).setBackgroundResource(
                    iconID);
        } else {
            int iconID = R.drawable.set_icon_wechat;
            convertView.findViewById(R.id.security_item_iv).setBackgroundResource(
                    iconID);
        }

        // Row and radio button share the listener, so a tap on either reaches it with the same id
        // and tag.
        radioBtn.setEnabled(enabled);
        convertView.setEnabled(enabled);
        radioBtn.setOnClickListener(clickListener);
        convertView.setOnClickListener(clickListener);
        return convertView;
    } 
    
    public static int getCurrentLevel(){
        return currentLevel;
    }

}
