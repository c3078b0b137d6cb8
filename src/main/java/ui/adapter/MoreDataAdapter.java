/*
 * Binds a caller-supplied list of FunctionItem entries to rows that show an icon, an HTML title, a
 * red dot and badge text. The items are registered with RedPointManager at construction. Each bind
 * stores the row's view holder on its item so red-dot updates can reach the view shown now. One
 * shared click listener reads the row index from a view tag, clears that item's badge and dot, and
 * forwards the index and action type to ItemActionListener. onItemBound is reported on every bind.
 */
package ui.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;

import prefs.SharedPrefsSettings;
import reddot.RedPointManager;

import java.util.ArrayList;
import java.util.List;

public class MoreDataAdapter extends BaseAdapter {

    public static final String TAG = "d";

    /**
     * An item carries either a resource icon (iconRes non-zero) or a URL icon. The URL
     * constructors set iconRes to 0 so getView loads the URL instead.
     */
    public static class FunctionItem {

        public String iconUrl ;
        public int iconRes;
        public String title;
        public Object extra = null;
        public int actionType;
        public String badgeText;
        public boolean hasBadge = true;
        /**
         * Set on each bind. Until the item is first bound it is null, and getRedDot returns null.
         */
        public FunctionViewHolder holder;

        public FunctionItem(int type, String title, int iconRes) {
            this.iconUrl = null;
            this.title = title;
            this.iconRes = iconRes;
            this.actionType = type;
        }
        
        public FunctionItem(int type, String title, int iconRes, boolean hasBadge) {
            this.iconUrl = null;
            this.title = title;
            this.iconRes = iconRes;
            this.actionType = type;
            this.hasBadge = hasBadge;
        }

        public FunctionItem(int type, String title, String iconUrl) {
            this.actionType = type;
            this.title = title;
            this.iconRes = 0;
            this.iconUrl = iconUrl;
        }
        
        public FunctionItem(int type, String title, String iconUrl, boolean hasBadge) {
            this.actionType = type;
            this.title = title;
            this.iconRes = 0;
            this.iconUrl = iconUrl;
            this.hasBadge = hasBadge;
        }

        public void setExtra(Object obj) {
            this.extra = obj;
        }
        
        public View getRedDot() {
            if (holder == null) return null;
            return holder.redDotView;
        }
    }

    public class FunctionViewHolder {

        public ImageView iconView;
        public TextView nameView;
        public ImageView redDotView;      
        public ImageView gamePackageView; // 手游助手图标
        public TextView tipsView;
    }

    /**
     * The list passed to the constructor is used directly, and click handling writes badgeText
     * back into its items.
     */
    private List<FunctionItem> items = new ArrayList<FunctionItem>();
    private ItemActionListener actionListener;

    public MoreDataAdapter(List<FunctionItem> items, ItemActionListener listener) {
        this.items = items;
        this.actionListener = listener;
        // Registers the same list instance with RedPointManager.
        RedPointManager.getInstance().addItems(this.items);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final FunctionItem item = items.get(position);
        FunctionViewHolder holder = null;

        if (convertView == null) {

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_data_function, null);
            holder = new FunctionViewHolder();
            holder.nameView = ((TextView) convertView.findViewById(R.id.more_data_v2_function_name));
            holder.iconView = (ImageView) convertView.findViewById(R.id.more_data_v2_function_icon);
            holder.redDotView = (ImageView) convertView.findViewById(R.id.more_data_v2_red_dot);
            holder.gamePackageView = (ImageView) convertView.findViewById(R.id.more_data_v2_game_package);
            holder.tipsView = (TextView) convertView.findViewById(R.id.tips);
            convertView.setTag(holder);
        } else {

            holder = (FunctionViewHolder) convertView.getTag();
        }
        item.holder = holder; // hold references
        // An iconRes of 0 selects the URL path through Glide.
        if (item.iconRes != 0) {

            holder.iconView.setImageResource(item.iconRes);
        } else {
            // set icon from url
            Glide.with(convertView.getContext()).load(item.iconUrl).into(holder.iconView);
        }
        // Titles are parsed as HTML, so markup in them is rendered.
        holder.nameView.setText(Html.fromHtml(item.title));

        // Badged items with text show it in the tips view through RedPointManager. Badged items
        // without text use the red dot and hide the tips view. Unbadged items hide the tips view.
        // For action type 9 the dot follows a stored flag keyed by title and URL, e.g. title
        // "Tools" with a null URL gives "MORE_TOOLS_Toolsnull".
        if(item.hasBadge) {
                    
            if(!TextUtils.isEmpty(item.badgeText)){
                RedPointManager.getInstance().updateRedPoint(item, holder.tipsView);
                holder.tipsView.setText(item.badgeText);                
            } else {                
                RedPointManager.getInstance().updateRedPoint(item, item.getRedDot());            
                holder.tipsView.setVisibility(View.GONE);
            }
        } else {
            holder.tipsView.setVisibility(View.GONE);
            if (item.actionType == 9) {
                final String key = "MORE_TOOLS_" + item.title + item.iconUrl;
                final boolean hasRedDot = SharedPrefsSettings.getInstance().getBoolean(key, false);
                item.getRedDot().setVisibility(hasRedDot ? View.VISIBLE : View.GONE);
            } else {
                item.getRedDot().setVisibility(View.GONE);
            }
        }

        // The position uses its own tag id, because the default tag already holds the view holder.
        convertView.setTag(R.id.tag_obterel_view_holder, position);
        convertView.setOnClickListener(clickListener);

        // Called on every bind, including rebinds of recycled rows.
        if (actionListener != null) {
            actionListener.onItemBound(position, items.get(position).actionType);
        }
        return convertView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Integer intParam = (Integer) v.getTag(R.id.tag_obterel_view_holder);
            // Clearing badgeText sends the item's next bind down the red-dot branch instead of
            // showing text.
            if (intParam != null) {
                // fire click listener with param
                if (actionListener != null) {
                    FunctionViewHolder holder = (FunctionViewHolder)v.getTag();
                    holder.tipsView.setVisibility(View.GONE);
                    items.get(intParam).badgeText = "";
                    holder.redDotView.setVisibility(View.GONE);
                    actionListener.onClick(intParam, items.get(intParam).actionType);
                }
            }
        }
    };

    public interface ItemActionListener {
        public void onClick(int index, int actionType);

        public void onItemBound(int index, int actionType);
    }
}
