/*
 * Lists problem contacts as rows that show the uppercased first character of the display name, the
 * name itself and a delete control. The delete click listener is attached once per inflated row
 * and reads the row position from the delete view's tag, which getView refreshes on every bind, so
 * a recycled row reports its current position to OnContactDeleteListener. The adapter only reads
 * the list it is given; removing the entry and refreshing are left to the listener's owner.
 */
package com.tencent.belnonor.ui.newsync.syncresult;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.transfer.BackupItem;

import com.tencent.belnonor.R;

import contact.vcard.ContactHelper;

import app.report2.SoftUseUploadController;

import java.util.List;

/**
 * 问题联系人列表的Adapter
 */
public class ProblemContactAdapter extends BaseAdapter {

    /**
     * Receives the adapter position of the row whose delete control was tapped.
     */
    public interface OnContactDeleteListener {
        void onDelete(int position);
    }

    private final OnContactDeleteListener deleteListener;
    private final List<BackupItem> contacts;
    private final Context context;

    public ProblemContactAdapter(Context context, List<BackupItem> contacts, OnContactDeleteListener deleteListener) {
        this.contacts = contacts;
        this.context = context;
        this.deleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem then returns null, which bindContact skips.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts == null ? null : contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_problem_contacts, null);
            holder = new ViewHolder();
            holder.firstCharView = convertView.findViewById(R.id.problem_contact_first_char);
            holder.nameView = convertView.findViewById(R.id.problem_contact_name);
            holder.deleteView = convertView.findViewById(R.id.problem_contact_delete);
            convertView.setTag(holder);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A usage count is reported before the listener call; without a listener the
                    // tap only reports.
                    SoftUseUploadController.reportCount(33806, false);
                    if (deleteListener != null) {
                        // The tag holds the position last bound to this recycled row, because
                        // getView sets it before returning on every call.
                        deleteListener.onDelete((Integer) v.getTag());
                    }
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 复用的视图需记录当前位置
        holder.deleteView.setTag(position);
        bindContact(holder, (BackupItem) getItem(position));
        return convertView;
    }

    private void bindContact(ViewHolder holder, BackupItem item) {
        if (item == null) {
            return;
        }
        String name = ContactHelper.getDisplayName(item);
        if (TextUtils.isEmpty(name)) {
            name = "未命名";
        }
        // Uppercases the whole name and takes its first char, so "bob" shows "B"; an empty name
        // was already replaced by the placeholder, so charAt(0) always has a character to read.
        holder.firstCharView.setText(String.valueOf(name.toUpperCase().charAt(0)));
        holder.nameView.setText(name);
    }

    private class ViewHolder {
        TextView firstCharView;
        TextView nameView;
        View deleteView;
    }
}
