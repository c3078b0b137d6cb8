/*
 * Shows a list of tips in a RecyclerView, where each row holds a text and an icon picked by the
 * item's numeric type. onCreateViewHolder and onBindViewHolder delegate to the public
 * createTipHolder and bindTip, so the same inflation and binding can also be called directly. The
 * items list is held by reference, so the caller's later changes show only once the adapter is
 * notified.
 */
package com.tencent.belnonor.file.ui.transfercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.R;

import java.util.List;

public class TransferTipsAdapter extends RecyclerView.Adapter<TransferTipsAdapter.TransferTipViewHolder> {

    /**
     * Row data: type picks one of ten icon colours, and text is the title shown.
     */
    public static class TransferTipItem{
        public int type;
        public String text;
    }

    private Context context;
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<TransferTipItem> items;

    public TransferTipsAdapter(Context context, List<TransferTipItem> items){
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public TransferTipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createTipHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull TransferTipViewHolder holder, int position) {
        bindTip(holder, position);
    }

    /**
     * viewType is ignored. Every row inflates item_transfer_tip without attaching it to the
     * parent, as RecyclerView requires.
     */
    public TransferTipViewHolder createTipHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_transfer_tip, parent, false);
        return new TransferTipViewHolder(itemView);
    }

    // Shows the tip text and picks the icon by the tip type
    public void bindTip(@NonNull TransferTipViewHolder holder, int position){
         holder.titleView.setText(items.get(position).text);
         // Types 1 to 10 map to the matching transfer_tip_icon colour resource, e.g. type 3 to
         // transfer_tip_icon_3. Any other type sets no image, so the icon view keeps what it
         // showed before.
         switch (items.get(position).type){
               case 1:
                   holder.iconView.setImageResource(R.color.transfer_tip_icon_1);
                   break;
               case 2:
                   holder.iconView.setImageResource(R.color.transfer_tip_icon_2);
                   break;
               case 3:
                   holder.iconView.setImageResource(R.color.transfer_tip_icon_3);
                   break;
               case 4:
                   holder.iconView.setImageResource(R.color.transfer_tip_icon_4);
                   break;
               case 5:
                   holder.iconView.setImageResource(R.color.transfer_tip_icon_5);
                   break;
               case 6:
                   holder.iconView.setImageResource(R.color.transfer_tip_icon_6);
                   break;
               case 7:
                   holder.iconView.setImageResource(R.color.transfer_tip_icon_7);
                   break;
               case 8:
                   holder.iconView.setImageResource(R.color.transfer_tip_icon_8);
                   break;
               case 9:
                   holder.iconView.setImageResource(R.color.transfer_tip_icon_9);
                   break;
               case 10:
                   holder.iconView.setImageResource(R.color.transfer_tip_icon_10);
                   break;

         }
    }

    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }


    /**
     * A non-static inner class, so it holds a reference to its adapter. Both views are looked up
     * once here and reused on every bind.
     */
    class TransferTipViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;

        public TransferTipViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_transfer_tip);
            iconView = itemView.findViewById(R.id.iv_transfer_tip);
        }
    }


}
