/*
 * RecyclerView adapter for a ranked list of names with counts. setItems copies the caller's list.
 * bindRank gives positions 0 to 3 white text and their own backgrounds, and gives the other rows a
 * white background with dark text. Each bind tags the row with its position, and the row's click
 * listener reads that tag to find the item, report it and open ArrangementActivity for its name.
 * Binding a row also reports two counters each time.
 */
package com.tencent.belnonor.file.ui.arrangement;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.R;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;

import app.report2.SoftUseUploadController;

class RankAdapter extends RecyclerView.Adapter {
    /**
     * Stays null until setItems is called, and getItemCount treats that as an empty list.
     */
    private ArrayList<RankItem> items;

    /**
     * The context is used only in bindRank to look up drawables and colours.
     */
    public RankAdapter( Context context ) {
        this.context = context;
    }

    class RankViewHolder extends RecyclerView.ViewHolder{

        final RelativeLayout container;
        final TextView nameView;
        final TextView countView;
        final ImageView iconView;

        RankViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById( R.id.rank_sub_item_container );
            nameView = itemView.findViewById( R.id.rank_sub_item_name );
            countView = itemView.findViewById( R.id.rank_sub_item_count );
            iconView = itemView.findViewById( R.id.rank_sub_item_icon );
            // Field initializers run after super() and before the rest of the constructor body, so
            // itemClickListener is already set here even though it is declared below.
            itemView.setOnClickListener( itemClickListener );
        }
        final View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The tag is the position stored by the latest bindRank for this row.
                int position = (int) v.getTag();
                RankItem rankItem = items.get( position );

                if ( rankItem == null ) return;
                SoftUseUploadController.reportStringParams( 36264, false, new String[]{ StringUtil.nullToEmpty( rankItem.name ) } );

                SoftUseUploadController.reportStringParams( 36266, false, new String[]{ StringUtil.nullToEmpty( rankItem.name ) } );

                SoftUseUploadController.reportCount(35850, false);
                ArrangementActivity.start( v.getContext(),rankItem.name, false ,0 );
            }
        };

    }
    class RankItem{
        String name;
        int count;
    }

    private Context context;

    public void setItems( ArrayList<RankItem> items ) {
        // Copying means later changes to the caller's list do not change the adapter's items.
        this.items = new ArrayList<>( items );
    }

    @NonNull
    @Override
    public RankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.rank_sub_item_adapter_layout, parent, false );
        return new RankViewHolder( view );
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates RankViewHolder instances.
        bindRank( (RankViewHolder) holder,  position );
    }

    @Override
    public int getItemCount() {
        if (  items == null ) {
            return 0;
        }
        return items.size();
    }

    public void bindRank( @NonNull RankViewHolder holder , int position) {

        RankItem rankItem = items.get( position );

        if ( rankItem == null ) return;
        // position <= 3 covers the first four rows. For example, position 2 gets rank_third_bg,
        // while position 4 falls through to the plain styling.
        if (  position <= 3  ) {
            holder.nameView.setTextColor( Color.WHITE );
            holder.countView.setTextColor( Color.WHITE );
            holder.iconView.setImageDrawable( context.getResources().getDrawable( R.drawable.icon_rank_arrow_white ) );
            switch (position){
                case 0:
                    holder.container.setBackgroundResource( R.drawable.rank_first_bg );
                    break;
                case 1:
                    holder.container.setBackgroundResource( R.drawable.rank_second_bg );
                    break;
                case 2:
                    holder.container.setBackgroundResource( R.drawable.rank_third_bg );
                    break;
                case 3:
                    holder.container.setBackgroundResource( R.drawable.rank_forth_bg );
                    break;
            }

        } else {
            // Background, text colours and icon are all reset here because recycled holders may
            // still carry the top-four styling.
            holder.container.setBackgroundResource( R.drawable.white );
            holder.nameView.setTextColor( Color.BLACK );
            holder.countView.setTextColor( context.getResources().getColor( R.color.font_grey_color ) );
            holder.iconView.setImageDrawable( context.getResources().getDrawable( R.drawable.icon_rank_arrow_grey ) );
        }

        holder.nameView.setText( rankItem.name );
        holder.countView.setText( Integer.toString( rankItem.count ) );
        holder.itemView.setTag( position );
        // These reports fire on every bind, so scrolling a row back into view reports it again.
        SoftUseUploadController.reportStringParams( 36263, false, new String[]{ StringUtil.nullToEmpty( rankItem.name ) } );
        SoftUseUploadController.reportStringParams( 36265, false, new String[]{ StringUtil.nullToEmpty( rankItem.name ) } );
    }
}
