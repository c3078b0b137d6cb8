/*
 * Shows call-log entries in a RecyclerView as rows inflated from call_log_item. Each row shows the
 * location, a shortened name or number, the time and an icon for the call type. The adapter reads
 * the list passed to its constructor directly, so the item count and rows follow that list.
 * Tapping a row hands the entry's number to the listener set through setItemClickListener.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;

import calllog.history.CallLogItem;
import com.tencent.belnonor.R;

public class ContactAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<CallLogItem> contacts;
    private ItemClickListener listener;

    public ContactAdapter(Context context, List<CallLogItem> contacts){
        this.contacts = contacts;
        this.context = context;
    }

    public void setItemClickListener(ItemClickListener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter binds was created by newViewHolder.
        bindContact((ContactViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @NonNull
    public ContactViewHolder newViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.call_log_item, parent, false);
        return new ContactViewHolder(view);
    }

    public void bindContact(@NonNull final ContactViewHolder holder, int position) {
        final CallLogItem item = contacts.get(position);
        // Visibility is set in both branches because a recycled holder may still be hidden or
        // shown from its previous item.
        if(StringUtil.isBlank(item.location)){
            holder.titleView.setVisibility(View.GONE);
        }else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(item.location);
        }
        String name;
        // Without a name the number is shown. A number longer than 16 characters is cut to its
        // first 15 plus "...", so a 17-digit number shows 15 digits and "...", while a 16-digit
        // number is shown whole. A name longer than 7 characters is cut to 6 plus "...", so an
        // 8-character name shows 6 characters and "...".
        if(StringUtil.isBlank(item.name)){
            if(item.number.length() > 16){
                name = item.number.substring(0,15) + "...";
            }else{
                name = item.number;
            }
        }else{
            if(item.name.length() > 7){
                name = item.name.substring(0,6)+"...";
            }else{
                name = item.name;
            }
        }
        holder.nameView.setText(name);

        holder.dateView.setText(StringUtil.nullToEmpty(item.time));

        // The listener field is read when the row is clicked, so a listener set after binding
        // still receives clicks. With no listener set, clicks do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(item.number);
                }
            }
        });

        // Only call types 0, 1 and 2 set an icon. Any other value leaves whatever image the
        // recycled holder showed before.
        switch (item.callType){
            case 0:
                holder.avatarView.setImageResource(R.drawable.ic_call_type_0);

                break;
            case 1:
                holder.avatarView.setImageResource(R.drawable.ic_call_type_1);

                break;
            case 2:
                holder.avatarView.setImageResource(R.drawable.ic_call_type_2);

                break;

        }
}

    public interface ItemClickListener{
        void onItemClick(String number);
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does no findViewById
     * calls.
     */
    static class ContactViewHolder extends RecyclerView.ViewHolder{

        TextView nameView;
        ImageView avatarView;
        TextView titleView;
        TextView dateView;
        View infoView;
        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.name_text);
            this.avatarView = itemView.findViewById(R.id.avatar_image);
            this.titleView = itemView.findViewById(R.id.title_text);
            this.dateView = itemView.findViewById(R.id.date_text);
            this.infoView = itemView.findViewById(R.id.info_view);
        }
    }

}
