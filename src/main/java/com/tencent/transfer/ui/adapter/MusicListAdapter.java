/*
 * Binds a list of SingleItem objects to rows that show a file name, its fileFrom text and a
 * checkbox button, with ids resolved by name through ResourceIdUtils. Each new row keeps its child
 * views in a ViewHolder stored as the row's tag, and every bind rewrites the text, the checkbox
 * drawable, the background and the position tags. Two shared click listeners read the position
 * back from the tapped view's tag and pass it with the item to the IListViewAdapterObsv, one for
 * the checkbox and one for the whole row.
 */
package com.tencent.transfer.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.transfer.services.dataprovider.media.dao.FileUtil;
import com.tencent.transfer.tool.ResourceIdUtils;
import com.tencent.transfer.ui.component.SingleItem;

import java.util.List;

public class MusicListAdapter extends BaseAdapter {

    /**
     * Every element must be a SingleItem because getView casts each one, and the list itself must
     * be non-null for getCount.
     */
    private List            urls;

    private Context         mContext;

    private LayoutInflater  inflater;

    /**
     * Receives row and checkbox taps; when it is null, taps are ignored.
     */
    IListViewAdapterObsv    mObsv;

    /**
     * Shared by all checkbox buttons; the Integer tag set in getView identifies the row currently
     * bound to the tapped button.
     */
    private final View.OnClickListener mButtonListener  = new View.OnClickListener() {

                                                            @Override
                                                            @SuppressWarnings("rawtypes")
                                                            public void onClick(View v) {
                                                                int position = (Integer) v.getTag();

                                                                if (null != mObsv) {
                                                                    mObsv.onClickButton(position, v, getItem(position));
                                                                }
                                                            }

                                                        };

    /**
     * Handles taps on the row layout and calls onClick rather than onClickButton, using the same
     * position tag.
     */
    private final View.OnClickListener mListener        = new View.OnClickListener() {

                                                            @Override
                                                            @SuppressWarnings("rawtypes")
                                                            public void onClick(View v) {
                                                                int position = (Integer) v.getTag();
                                                                if (null != mObsv) {
                                                                    mObsv.onClick(position, v, getItem(position));
                                                                }
                                                            }

                                                        };

    public MusicListAdapter(Context context, IListViewAdapterObsv i, List url) {
        mContext = context;
        mObsv = i;
        urls = url;
        // Resolved once and reused for every row inflated in getView.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable if urls is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row and looks up its child views only when nothing is recycled; otherwise the
        // holder comes back from the row tag.
        if (convertView == null) {
            int music = ResourceIdUtils.getLayoutResIDByName(mContext, "transfer_music_list_layout");
            convertView = inflater.inflate(music, null);

            int id1 = ResourceIdUtils.getIdResIDByName(mContext, "music_name");
            int id2 = ResourceIdUtils.getIdResIDByName(mContext, "music_from");
            int id3 = ResourceIdUtils.getIdResIDByName(mContext, "music_choose_btn");
            int id4 = ResourceIdUtils.getIdResIDByName(mContext, "music_item_relative_layout");

            holder = new ViewHolder(this);
            holder.textViewName = (TextView) convertView.findViewById(id1);
            holder.textViewFrom = (TextView) convertView.findViewById(id2);
            holder.button = (ImageButton) convertView.findViewById(id3);
            holder.layout = (RelativeLayout) convertView.findViewById(id4);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The name line shows what FileUtil.getFileNameByPath derives from the stored fileName,
        // while the second line shows fileFrom as stored.
        String imageText = FileUtil.getFileNameByPath(((SingleItem) urls.get(position)).fileName);

        // The drawable is chosen on each bind because a recycled button keeps the image set for
        // its previous item.
        if (((SingleItem) urls.get(position)).isSelected) {
            int checked = ResourceIdUtils.getDrawableResIDByName(mContext, "transfer_checkbox_on");
            holder.button.setImageResource(checked);
        } else {
            int check = ResourceIdUtils.getDrawableResIDByName(mContext, "transfer_checkbox_off");
            holder.button.setImageResource(check);
        }
        int back = ResourceIdUtils.getColorResIDByName(mContext, "transfer_pack_backgroud");

        holder.textViewName.setText(imageText);
        holder.textViewFrom.setText(((SingleItem) urls.get(position)).fileFrom);

        // The position tags are refreshed on every bind so the shared listeners see the row's
        // current position, not the position it was inflated for.
        holder.button.setOnClickListener(mButtonListener);
        holder.button.setTag(position);
        holder.layout.setOnClickListener(mListener);
        holder.layout.setBackgroundColor(convertView.getContext().getResources().getColor(back));
        holder.layout.setTag(position);

        return convertView;
    }

    /**
     * Holds the row's child views found at inflate time; the adapter reference is fixed at
     * construction.
     */
    static class ViewHolder {
        TextView      textViewName;
        TextView      textViewFrom;
        ImageButton   button;
        RelativeLayout layout;
        final MusicListAdapter adapter;

        ViewHolder(MusicListAdapter musiclistadapter) {
            adapter = musiclistadapter;
        }
    }
}
