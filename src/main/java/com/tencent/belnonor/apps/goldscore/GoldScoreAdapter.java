/*
 * Shows gold-score download tasks in a RecyclerView, one row per GoldScoreItem, with an icon, the
 * package name, the reward score and a button whose text and style follow the item's state.
 * inflateViewHolder creates rows. bindItem then stores the row position as a view tag, loads the
 * icon, applies updateItemState, attaches the click handler and reports the bind to the listener.
 * Clicks read that tag back to find the item. Updates that carry a non-empty payload rerun only
 * updateItemState, so the icon, the tag and the click handler stay as they were.
 */
package com.tencent.belnonor.apps.goldscore;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.tallemex.ui.ObterelModelColorChangeTextView;
import com.tencent.belnonor.ui.accesslayer.RoundedCornerTransformation;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

public class GoldScoreAdapter extends RecyclerView.Adapter<GoldScoreAdapter.ItemViewHolder> {

    /**
     * Held by reference, not copied: the adapter shows the caller's list as it is when each bind
     * or click happens.
     */
    private List<GoldScoreItem> items;
    private Context context;
    /**
     * May be null; then clicks are ignored and no bind callbacks are sent.
     */
    private ItemClickListener listener;

    public GoldScoreAdapter(Context context, List<GoldScoreItem> resource, ItemClickListener listener) {
        this.context = context;
        this.items = resource;
        this.listener = listener;
    }

    /**
     * The position serves as the id, so an item's id changes whenever rows above it are inserted
     * or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public interface ItemClickListener {
        /**
         * Item被点击的回调
         *
         * @param item     数据项
         * @param adapter  adapter
         * @param position 位置
         */
        void onItemClicked(GoldScoreItem item, GoldScoreAdapter adapter, int position);

        /**
         * Item绑定数据的回调
         *
         * @param item     数据项
         * @param position 位置
         */
        void onItemBound(GoldScoreItem item, int position);
    }


    /**
     * The view fields are filled in by inflateViewHolder, not by this constructor, so a holder
     * built any other way has null views.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView description;
        private TextView button;
        private ObterelModelColorChangeTextView progressText;
        private View buttonLayout;
        private ProgressBar progressBar;
        private TextView scoreText;
        /**
         * Captured at inflation so that updateItemState can restore the button's original colours
         * on a reused row.
         */
        private ColorStateList defaultButtonTextColors;


        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Inflating with a null root means the inflater gives the item's root view no layout params
     * from a parent. The holder is also set as the root view's plain tag, which is separate from
     * the keyed position tag used for clicks.
     */
    public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View convertView = LayoutInflater.from(context).inflate(R.layout.gold_download_detail_item_layout, null);

        ItemViewHolder itemViewHolder = new ItemViewHolder(convertView);
        itemViewHolder.button = (TextView) convertView.findViewById(R.id.gold_score_btn);
        itemViewHolder.description = (TextView) convertView.findViewById(R.id.gold_score_des);
        itemViewHolder.icon = (ImageView) convertView.findViewById(R.id.gold_score_icon);
        itemViewHolder.name = (TextView) convertView.findViewById(R.id.gold_score_name);

        itemViewHolder.progressText = (ObterelModelColorChangeTextView) convertView.findViewById(R.id.gold_score_number_progress_tv);
        itemViewHolder.buttonLayout = convertView.findViewById(R.id.gold_score_btn_layout);
        itemViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.gold_score_number_progressbar);
        itemViewHolder.scoreText = (TextView) convertView.findViewById(R.id.gold_score_add_score);
        // Must run after button has been found; every later call to updateItemState restores these
        // colours.
        itemViewHolder.defaultButtonTextColors = itemViewHolder.button.getTextColors();


        convertView.setTag(itemViewHolder);

        return itemViewHolder;
    }

    /**
     * First resets visibility, background and text colour, because holders are reused: without the
     * reset, a row that last showed the finished style would keep that background and colour. An
     * item status of FINISH overrides any download state. For NORMAL, the download mode picks the
     * button text and whether progress is shown. item.missionDetail and item.softItem must be
     * non-null.
     */
    public void updateItemState(ItemViewHolder holder, GoldScoreItem item) {

        holder.buttonLayout.setVisibility(View.VISIBLE);
        holder.button.setBackgroundResource(R.drawable.obterel_button_borderbg);
        holder.button.setTextColor(holder.defaultButtonTextColors);

        // reportedCount is the value formatted into the add-score string.
        holder.scoreText.setText(context.getString(R.string.gold_socre_add_score,
                item.missionDetail.reportedCount));

        switch (item.status) {
            case NORMAL:
                switch (item.softItem.downloadMode) {

                    // Only the progress views are hidden here; the button text is not changed in
                    // this mode.
                    case NORMAL:
                        holder.name.setText(item.softItem.packageName);
                        holder.progressText.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        break;
                    case WIFI_WAITING:
                        holder.name.setText(item.softItem.packageName);
                        holder.button.setText(context.getString(R.string.obterel_smart_download_wait_wifi));
                        holder.progressText.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        break;
                    case INSTALLING:
                        holder.name.setText(item.softItem.packageName);
                        holder.button.setText(context.getString(R.string.obterel_installing));
                        holder.progressText.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        break;
                    case INSTALL_FAIL:
                        holder.name.setText(item.softItem.packageName);
                        holder.button.setText(context.getString(R.string.obterel_download_continue));
                        holder.progressText.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        break;
                    case INSTALL_SUCCESS:
                        //用于处理安装成功领取积分金币操作
                        holder.name.setText(item.softItem.packageName);
                        holder.button.setText(context.getString(R.string.obterel_receive));
                        holder.progressText.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        break;
                    // RUNNING falls through to START, so both show progress.
                    case RUNNING:
                        //下载进度
                    case START:
                        holder.name.setText(item.softItem.packageName);
                        holder.button.setText(null);
                        // downloadCount is read as a percentage. For 45, setTextWhiteLenth gets
                        // 0.45, the bar gets 45 and the label reads "45%". The button text is
                        // cleared so that the progress shows in its place.
                        holder.progressText.setTextWhiteLenth(item.softItem.downloadCount / 100f);
                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.progressBar.setProgress(item.softItem.downloadCount);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressText.setText(item.softItem.downloadCount + "%");
                        break;
                    case WAITING:
                        //下载等待
                        holder.name.setText(item.softItem.packageName);
                        holder.button.setText(context.getString(R.string.obterel_downlaod_waiting));
                        holder.progressText.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        break;
                    // rank 3 selects the Wi-Fi waiting text; every other rank shows the continue
                    // text.
                    case PAUSE:
                        //下载暂停
                        if (item.softItem.rank == 3) {
                            //WIFI版下载暂停
                            holder.name.setText(item.softItem.packageName);
                            holder.button.setText(context.getString(R.string.obterel_smart_download_wait_wifi));
                            holder.progressText.setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.GONE);

                        } else {
                            //普通下载暂停
                            holder.name.setText(item.softItem.packageName);
                            holder.button.setText(context.getString(R.string.obterel_download_continue));
                            holder.progressText.setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.GONE);
                        }
                        break;
                    case FAIL:
                        //下载失败
                        holder.name.setText(item.softItem.packageName);
                        holder.button.setText(context.getString(R.string.obterel_retry));
                        holder.progressText.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        break;
                    case FINISH:
                        //下载完成
                        holder.name.setText(item.softItem.packageName);
                        holder.button.setText(context.getString(R.string.obterel_install));
                        holder.button.setBackgroundResource(R.drawable.obterel_button_borderbg);
                        holder.progressText.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        break;
                }
                break;
            // The finish background and tips colour set here are undone by the reset at the top of
            // the next bind, so a reused row does not carry them over.
            case FINISH:
                holder.name.setText(item.softItem.packageName);
                holder.button.setBackgroundResource(R.drawable.gold_score_finish_borderbg);
                holder.button.setTextColor(context.getResources().getColor(R.color.tips_color));
                holder.button.setText(context.getString(R.string.golde_score_task_finish));
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * One handler shared by every row. It finds the row through the Integer position tag set in
     * bindItem and ignores the click when there is no listener, no tag, or a position outside the
     * current list, which happens if the list shrank after the row was bound.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            FileLog.logInfo(GoldScoreAdapter.this.toString(), "onClick " + view);
            if (null == listener)
                return;
            Object tag = view.getTag(R.id.syncinit_soft_item_tag_data);
            if (null == tag)
                return;
            // This is the position at the last full bind. A payload-only update does not refresh
            // it.
            Integer position = (Integer) tag;
            if (position < 0 || position >= items.size())
                return;

            GoldScoreItem item = items.get(position);
            listener.onItemClicked(item, GoldScoreAdapter.this, position);
        }

    };


    /**
     * Created once per adapter and reused, through imageOptions, for every icon load.
     */
    private RoundedCornerTransformation roundedCornerTransformation = new RoundedCornerTransformation(AppContext.context, 10);
    private RequestOptions imageOptions = new RequestOptions().clone().transform(roundedCornerTransformation);

    /**
     * Full bind, in this order: tag, icon, state, click handler, bind callback. The default icon
     * is set before the load, so a reused row does not keep the previous item's picture when
     * summary is empty or the load fails. summary is used as the image source.
     */
    public void bindItem(ItemViewHolder holder, int position) {

        // A null element is skipped, which leaves the row with its previous contents and tag.
        GoldScoreItem item = items.get(position);
        if (null == item)
            return;

        holder.itemView.setTag(R.id.syncinit_soft_item_tag_data, position);
        holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
        if (!TextUtils.isEmpty(item.softItem.summary)) {
            // Exceptions thrown synchronously by Glide, for instance when the context's activity
            // is already destroyed, are logged and the default icon stays.
            try {
                Glide.with(context)
                        .load(item.softItem.summary)
                        .apply(imageOptions)
                        .into(holder.icon);
            } catch (Exception e) {
                FileLog.logError(GoldScoreAdapter.this.toString(), e.getMessage());
            }
        }
        updateItemState(holder, item);
        holder.itemView.setOnClickListener(itemClickListener);
        if (null != listener)
            listener.onItemBound(item, position);
    }


    /**
     * Any non-empty payload triggers only the state refresh; the payload values themselves are
     * never inspected.
     */
    public void bindItemPayload(ItemViewHolder holder, int position, List<Object> payloads) {
        if (null == payloads || payloads.isEmpty()) {
            bindItem(holder, position);
        } else {
            GoldScoreItem item = items.get(position);
            if (null == item)
                return;
            updateItemState(holder, item);
        }
    }


    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads) {
        bindItemPayload(holder, position, payloads);
    }


    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
