/*
 * Shows a list of NewsExtraInfo entries in a RecyclerView, collapsed to the first two entries plus
 * a footer button that toggles between showing all entries and showing two. getItemCount and
 * getItemViewType work out from items, visibleLimit and expanded which positions are entries and
 * which is the footer. onCreateViewHolder inflates one layout per type and onBindViewHolder fills
 * it in. A red dot marks checked entries until the entry is clicked; the click stores a preference
 * flag per entry and app version so the dot stays hidden. Bind and click events go to the optional
 * ItemClickListener.
 */
package com.tencent.belnonor.apps.news.ui.components;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.news.object.NewsExtraInfo;

import app.AppContext;
import app.device.DeviceInfoFacade;
import app.ui.util.ImageLoader;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

import java.util.List;

public class NewsHelpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, which getItemCount treats as zero entries; the constructor keeps the given list
     * as is, without copying it.
     */
    private List<NewsExtraInfo> items;
    /**
     * Optional; every use checks it for null.
     */
    private ItemClickListener itemClickListener;
    /**
     * Also the threshold above which the footer button row exists, in both collapsed and expanded
     * states.
     */
    private final int visibleLimit = 2; // 初始展示条数
    /**
     * Flipped only by the footer click; while true, every entry is shown before the footer.
     */
    private boolean expanded = false;  // 展开状态

    // itemView类型：1=普通item，2=加载更多按钮，3=单条导航item
    public NewsHelpAdapter(List<NewsExtraInfo> items, ItemClickListener itemClickListener) {
        // Neither argument is checked or copied here.
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        // Types match getItemViewType: 1 is a regular entry, 3 is a lone entry shown with the
        // navigation layout, and any other type (2) is the footer button.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_news_help, parent, false);
            holder = new HelpViewHolder(view);
        } else if (viewType == 3) {
            View naviView = inflater.inflate(R.layout.news_navi_one_item, parent, false);
            holder = new NaviViewHolder(naviView);
        } else {
            View footer = inflater.inflate(R.layout.item_news_help_more_btn, parent, false);
            // The listener is attached once per created footer. It flips expanded, reports a usage
            // count with one id for expanding and another for collapsing, swaps the label and
            // arrow icon, then refreshes the list.
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView tv = view.findViewById(R.id.news_help_more_btn);
                    ImageView iv = view.findViewById(R.id.news_help_more_img);
                    expanded = !expanded;
                    if (expanded) {
                        SoftUseUploadController.reportCount(33210, false);
                        tv.setText(R.string.news_help_no_more_btn);
                        iv.setImageResource(R.drawable.news_service_shou);
                    } else {
                        SoftUseUploadController.reportCount(33215, false);
                        tv.setText(R.string.news_help_more_btn);
                        iv.setImageResource(R.drawable.news_service_more);
                    }
                    // A full refresh is needed because both the row count and the footer position
                    // change; with 5 entries, for example, the list goes from 3 rows to 6.
                    notifyDataSetChanged();
                }
            });
            holder = new MoreButtonViewHolder(footer);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows (type 2) get no binding here; their label and icon are only set in the
        // footer click handler.
        int type = getItemViewType(position);
        if (type == 1) {
            final HelpViewHolder helpHolder = (HelpViewHolder) holder;
            // For entry rows, the position is also the index into items, because the footer is
            // always the last row.
            final NewsExtraInfo info = items.get(position);
            helpHolder.titleView.setText(info.name);
            // Hides the second line when the link is empty, but still sets its text.
            if (TextUtils.isEmpty(info.link)) {
                helpHolder.descView.setVisibility(View.GONE);
            } else {
                helpHolder.descView.setVisibility(View.VISIBLE);
            }
            helpHolder.descView.setText(info.link);
            // info.value is passed to the image loader as the logo source.
            ImageLoader.getInstance(helpHolder.titleView.getContext()).display(helpHolder.logoView, info.value);
            // The red-dot flag key is name + position + app version code, so a checked entry shows
            // its dot again after a version change until it is clicked; name "Foo" at position 1
            // with version code 30 gives the key "Foo130".
            if (info.checked && !SharedPrefsSettings.getInstance().getBoolean(info.name + position + DeviceInfoFacade.getVersionCode(AppContext.context), false)) {
                helpHolder.redDotView.setVisibility(View.VISIBLE);
            } else {
                helpHolder.redDotView.setVisibility(View.GONE);
            }

            if (itemClickListener != null) {
                // Runs on every bind, so it fires again each time a row is rebound after scrolling
                // or a refresh.
                itemClickListener.onItemBound(info.name, info.link, position);
            }

            // Shows the right divider on even positions unless that entry is the last one in
            // items; with 3 items, position 0 shows it and positions 1 and 2 do not. The check
            // uses items.size, not the visible count.
            if (position % 2 == 0 && position + 1 != items.size()) {
                // 奇数位显示分割线
                helpHolder.rightLineView.setVisibility(View.VISIBLE);
            } else {
                helpHolder.rightLineView.setVisibility(View.GONE);
            }

            // A new listener is set on each bind and captures this entry and position; the flag is
            // re-checked so it is written only once, then the dot in the clicked view is hidden.
            helpHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (info.checked && !SharedPrefsSettings.getInstance().getBoolean(info.name + position + DeviceInfoFacade.getVersionCode(AppContext.context), false)) {
                        // Storing true keeps the dot hidden on later binds of this entry at this
                        // position.
                        SharedPrefsSettings.getInstance().putBoolean(info.name + position + DeviceInfoFacade.getVersionCode(AppContext.context), true);
                        view.findViewById(R.id.news_help__red_dot).setVisibility(View.GONE);
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onClick(info.name, info.link, info.desc, position);
                    }
                }
            });
        } else if (type == 3) {
            // Lone-entry row: same binding as type 1, except that the description stays visible
            // even when empty and there is no divider.
            final NaviViewHolder naviHolder = (NaviViewHolder) holder;
            final NewsExtraInfo info = items.get(position);
            naviHolder.titleView.setText(info.name);
            naviHolder.descView.setText(info.link);
            ImageLoader.getInstance(naviHolder.titleView.getContext()).display(naviHolder.logoView, info.value);
            if (info.checked && !SharedPrefsSettings.getInstance().getBoolean(info.name + position + DeviceInfoFacade.getVersionCode(AppContext.context), false)) {
                naviHolder.redDotView.setVisibility(View.VISIBLE);
            } else {
                naviHolder.redDotView.setVisibility(View.GONE);
            }

            if (itemClickListener != null) {
                itemClickListener.onItemBound(info.name, info.link, position);
            }

            naviHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (info.checked && !SharedPrefsSettings.getInstance().getBoolean(info.name + position + DeviceInfoFacade.getVersionCode(AppContext.context), false)) {
                        SharedPrefsSettings.getInstance().putBoolean(info.name + position + DeviceInfoFacade.getVersionCode(AppContext.context), true);
                        view.findViewById(R.id.news_help__red_dot).setVisibility(View.GONE);
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onClick(info.name, info.link, info.desc, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Null items count as zero. While collapsed, at most visibleLimit entries show; a footer
        // row is added whenever items has more than visibleLimit entries. For example, 5 items
        // give 2+1=3 collapsed and 5+1=6 expanded, while 2 items give 2 with no footer.
        int count = items == null ? 0 : items.size();
        if (!expanded && count > visibleLimit) {
            count = visibleLimit;
        }
        // 加上“加载更多”按钮
        return items != null && items.size() > visibleLimit ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // A count of visibleLimit or less means there is no footer, since a footer only exists
        // with 3 or more items, which makes the count at least 3; a single entry uses type 3.
        if (getItemCount() <= visibleLimit) {
            if (getItemCount() == 1) {
                return 3;
            }
            return 1;
        }
        // Otherwise the last position is always the footer.
        return getItemCount() - 1 == position ? 2 : 1;
    }

    /**
     * Row callbacks: the adapter passes the entry's name and link, plus desc on clicks, together
     * with its adapter position.
     */
    public interface ItemClickListener {
        void onClick(String key, String name, String link, int position);

        void onItemBound(String key, String name, int position);
    }

    /**
     * Views of a regular entry row, looked up by id once when the holder is created.
     */
    class HelpViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView descView;
        ImageView logoView;
        ImageView redDotView;
        View rightLineView;

        public HelpViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.new_help_title);
            descView = itemView.findViewById(R.id.new_help_desc);
            logoView = itemView.findViewById(R.id.news_help_logo);
            redDotView = itemView.findViewById(R.id.news_help__red_dot);
            rightLineView = itemView.findViewById(R.id.rightLine);
        }
    }

    /**
     * Same view ids as HelpViewHolder, without the divider, for the lone-entry layout.
     */
    class NaviViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView descView;
        ImageView logoView;
        ImageView redDotView;

        public NaviViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.new_help_title);
            descView = itemView.findViewById(R.id.new_help_desc);
            logoView = itemView.findViewById(R.id.news_help_logo);
            redDotView = itemView.findViewById(R.id.news_help__red_dot);
        }
    }

    /**
     * Footer row holding the expand/collapse label.
     */
    class MoreButtonViewHolder extends RecyclerView.ViewHolder {
        TextView moreButton;

        public MoreButtonViewHolder(View itemView) {
            super(itemView);
            moreButton = itemView.findViewById(R.id.news_help_more_btn);
        }
    }

}
