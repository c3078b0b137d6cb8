/*
 * Shows parsed contacts as a RecyclerView list in which each row carries an initial, a display
 * name and one number picked from the contact. Taps are reported to an optional listener along
 * with the tapped ExcelContactLine. The list passed to the constructor is held by reference and
 * read on every bind and click.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.importandexport.ExcelContactLine;
import com.tencent.wscl.wslib.platform.StringUtil;
import app.util4.CollectionUtils;

import java.util.List;

/**
 * 解析后，预览解析的联系人列表的Adapter
 */
public class ContactPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<ExcelContactLine> lines;
    OnContactClickListener listener;

    public ContactPreviewAdapter(List<ExcelContactLine> lines) {
        this.lines = lines;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_contact_pre_view_item, parent, false);
        return new ContactViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ExcelContactLine line = lines.get(position);
        final ContactViewHolder viewHolder = (ContactViewHolder) holder;
        String contactName = "未命名";
        String contactNum = "";
        // The shown number is the first non-blank choice among the first home mobile, the first
        // home phone, work mobile, the first other mobile, work phone, home fax and work fax; if
        // none qualifies, the number stays empty.
        if (!CollectionUtils.isCollectionEmpty(line.e) && !StringUtil.isBlank(line.e.get(0)))
            contactNum = line.e.get(0);
        else if (!CollectionUtils.isCollectionEmpty(line.h) && !StringUtil.isBlank(line.h.get(0)))
            contactNum = line.h.get(0);
        else if (!StringUtil.isBlank(line.f))
            contactNum = line.f;
        else if (!CollectionUtils.isCollectionEmpty(line.g) && !StringUtil.isBlank(line.g.get(0)))
            contactNum = line.g.get(0);
        else if (!StringUtil.isBlank(line.i))
            contactNum = line.i;
        else if (!StringUtil.isBlank(line.k))
            contactNum = line.k;
        else if (!StringUtil.isBlank(line.l))
            contactNum = line.l;

        // The name prefers last name, then first name, then nickname, and falls back to 未命名.
        if (!StringUtil.isBlank(line.a)) {
            contactName = line.a;
        } else if (!StringUtil.isBlank(line.b)) {
            contactName = line.b;
        } else if (!StringUtil.isBlank(line.c)) {
            contactName = line.c;
        }

        // The avatar takes the first character of the same field the name uses, or 未 when all
        // three are blank.
        if (!StringUtil.isBlank(line.a) && line.a.length() >= 1) {
            viewHolder.avatarText.setText(line.a.substring(0, 1));
        } else if (!StringUtil.isBlank(line.b) && line.b.length() >= 1) {
            viewHolder.avatarText.setText(line.b.substring(0, 1));
        } else if (!StringUtil.isBlank(line.c) && line.c.length() >= 1) {
            viewHolder.avatarText.setText(line.c.substring(0, 1));
        } else {
            viewHolder.avatarText.setText("未");
        }

        viewHolder.nameText.setText(contactName);
        viewHolder.numberText.setText(contactNum);
        // A new listener is set on each bind and looks up the position at click time, so the
        // contact reported follows the holder's current adapter position rather than the one it
        // was bound at.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until setOnContactClickListener supplies a listener.
                if (listener != null)
                    listener.onClick(lines.get(viewHolder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A missing or empty list shows no rows.
        if (CollectionUtils.isCollectionEmpty(lines)) return 0;
        return lines.size();
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        TextView avatarText;
        TextView nameText;
        TextView numberText;

        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            // The avatar view is a TextView that shows a single character.
            avatarText = itemView.findViewById(R.id.iv_pre_view_head);
            nameText = itemView.findViewById(R.id.tv_contact_name);
            numberText = itemView.findViewById(R.id.tv_contact_num);
        }
    }

    public void setOnContactClickListener(OnContactClickListener listener) {
        this.listener = listener;
    }

    public interface OnContactClickListener {
        public void onClick(ExcelContactLine line);
    }
}
