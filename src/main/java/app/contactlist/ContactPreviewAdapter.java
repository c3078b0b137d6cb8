/*
 * Feeds a list of contact summaries to an Android list view, one row per contact with the name and
 * its first letter. When the last row is bound, it calls NextPageListener.endOfThisPage so more
 * contacts can be loaded. The list reference is kept as passed in, so changes to it show after
 * notifyDataSetChanged.
 */
package app.contactlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import protocol.ContactSummary;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.previewcontacts.ContactSummaries;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

public class ContactPreviewAdapter extends BaseAdapter {

    public static final String TAG = "h";
    private LayoutInflater inflater;
    private List<ContactSummary> contacts;
    private NextPageListener listener;

    public ContactPreviewAdapter(Context context, NextPageListener listener, List<ContactSummary> contacts) {
        this.contacts = contacts;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getItem(int i) {
        // A null or empty list yields null; otherwise an out-of-range index throws from List.get.
        return !(contacts == null || contacts.size() == 0) ? this.contacts.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getCount() {
        return this.contacts == null ? 0 : this.contacts.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FileLog.logInfo(TAG, "getView()");
        ContactPreviewHolder holder = null;
        View retval;
        if (view != null) {
            retval = view;
            holder = (ContactPreviewHolder) view.getTag();
        } else {
            view = this.inflater.inflate(R.layout.item_preview_contacts, viewGroup, false);
            holder = new ContactPreviewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.contact_name);
            holder.avatar = (ImageView) view.findViewById(R.id.contact_avatar);
            holder.lastNameText = (TextView) view.findViewById(R.id.contact_last_name);
            retval = view;
        }
        ContactSummary contact = this.contacts.get(i);
        holder.nameText.setText(contact.name);
        String lastName = ContactSummaries.firstLetterOf(contact.name);
        if (lastName != null) {
            holder.lastNameText.setText(lastName);
        } else {
            holder.lastNameText.setText("");
        }
        retval.setTag(holder);
        // Fires every time the last row is bound, including when scrolling back to it, so the
        // listener can get repeated calls for the same page.
        if (i == this.contacts.size() - 1) {
            FileLog.logInfo(TAG, "mira position==mData.size() - 1");
            listener.endOfThisPage();
        }
        return retval;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
