/*
 * Shows a list of strings as detail rows. Each row has a fixed type label, the string itself and a
 * call button whose tag carries that string. A holder kept in each row's tag lets recycled rows
 * skip view lookups.
 */
package app.contactlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

public class ContactSummaryAdapter extends BaseAdapter {

    public static final String TAG = "b";
    private LayoutInflater inflater;
    private int displayCount;
    private List<String> items;
    private Context context;

    public ContactSummaryAdapter(Context context, List<String> items, int displayCount) {
        this.displayCount = displayCount;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileLog.logInfo(TAG, "getView");
        View view = null;
        ContactSummaryHolder holder = null;
        // A recycled view already has its holder; only a freshly inflated row finds its child
        // views and stores the holder.
        if (null != convertView) {
            view = convertView;
            holder = (ContactSummaryHolder) view.getTag();
        } else {
            holder = new ContactSummaryHolder();
            view = this.inflater.inflate(R.layout.item_contact_summary_detail, parent, false);
            holder.typeText = (TextView) view.findViewById(R.id.contact_summary_type);
            holder.dataText = (TextView) view.findViewById(R.id.contact_summary_data);
            holder.callButton = view.findViewById(R.id.contact_summary_btn_call);
            view.setTag(holder);
        }
        String data = (String) getItem(position);
        FileLog.logInfo(TAG, "data=" + data);
        // The type label is the same default string on every row.
        holder.typeText.setText(R.string.syncinit_preview_type_default);
        holder.dataText.setText(data);
        // The button's tag holds the row's string, so a click handler can read it from the button
        // without knowing the position.
        holder.callButton.setTag(data);
        return view;
    }

    @Override
    public int getCount() {
        FileLog.logInfo(TAG, "getCount");
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        FileLog.logInfo(TAG, "getItem");
        // A null list gives null; an out-of-range position throws from List.get.
        return this.items != null ? this.items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
