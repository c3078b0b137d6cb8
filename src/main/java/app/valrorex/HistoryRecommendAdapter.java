/*
 * Binds a list of recover and recommend entries to RecyclerView rows that all share one layout.
 * For an enabled entry the row shows icon, name, badge and size, and then updateStatus styles the
 * download button, progress view and size text by the entry's download state. A disabled entry
 * instead shows only a topic image loaded from its summary URL. Row and clickView taps read the
 * position stored in the view's tag at bind time and pass it to the ActionListener. Images go
 * through the shared ImageLoader at sizes taken from layout params.
 */
package app.valrorex;

import app.AppContext;
import app.obterel.callback2.ItemClickListener;
import app.obterel.history.ObterelHistoryViewHolder;
import app.ui.util.ImageLoader;
import app.util3.SizeFormatter;
import app.util4.FileSizeFormat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;

/**
 * 历史与推荐软件列表的适配器
 */
public class HistoryRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>implements DataSetChangeListener{
    /**
     * Backing list; its RecoverSoftItem entries are read as SoftItem when bound. A null list
     * yields an item count of zero.
     */
    private List<RecoverSoftItem> items;
    private Context context;
    /**
     * Receives row taps through onItemClick and clickView taps through onDownloadClick, each with
     * the bound position.
     */
    private RecoverHistoryAdapter.ActionListener itemClickListener;
    /**
     * Called with the item and its position on each bind that finds a non-null item, not on a tap.
     */
    private ItemClickListener bindCallback;
    private RecoverHistoryAdapter.ActionListener pendingListener = null;
    /**
     * Platform default app icon, decoded once here and wrapped per item when an enabled item has
     * neither an icon nor a summary.
     */
    private Bitmap defaultIcon;
    /**
     * Chooses which of the two ImageLoader display calls is used for icons and topic images.
     */
    public boolean expanded = false;
    public HistoryRecommendAdapter(Context context, List<RecoverSoftItem> items,
                                   ItemClickListener bindCallback, RecoverHistoryAdapter.ActionListener itemClickListener) {
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.bindCallback = bindCallback;
        this.defaultIcon = BitmapFactory.decodeResource(this.context.getResources(), android.R.drawable.sym_def_app_icon);
    }

    /**
     * 判断渲染的view的类型
     */
    @Override
    public int getItemViewType(int position) {
        int iTypeOut;
        

            RecoverSoftItem item = items.get(position);
            // The view type is the ordinal of the item's viewType enum; onCreateViewHolder ignores
            // it and inflates the same layout for every type.
            iTypeOut = item.viewType.ordinal();

        return iTypeOut;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View inflate;
        // Inflated with no parent, so the root view is not attached here and RecyclerView adds it
        // later.
        inflate = LayoutInflater.from(context).inflate(R.layout.obterel_historyandrecommend_adapter_item,null);
        return new ObterelHistoryViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder2, final int position) {
        ObterelHistoryViewHolder holder = (ObterelHistoryViewHolder) holder2;
        final View fatherView = holder.itemView;
        // The position is stored in the tag and read back on click, so each rebind of a recycled
        // holder updates what the listener reports.
        fatherView.setTag(R.id.tag_obterel_banner, position);
        fatherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                if(itemClickListener != null)
                    itemClickListener.onItemClick((Integer)v.getTag(R.id.tag_obterel_banner));
            }
        });

        final int sortBoxButtonTag = position;

        // clickView uses the plain tag slot for the same position; downloadButton and topicImage
        // are tagged too but get no listener here.
        holder.clickView.setTag(sortBoxButtonTag);
        holder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                if(itemClickListener != null)
                    itemClickListener.onDownloadClick((Integer)v.getTag());
            }
        });

        holder.downloadButton.setTag(sortBoxButtonTag);
        holder.topicImage.setTag(R.id.tag_obterel_banner, position);

        // Assigning a RecoverSoftItem to SoftItem shows it is a subtype; a null entry skips all
        // binding, bindCallback included.
        final SoftItem item = items.get(position);
        if (item != null) {
            if (item.enabled) {
                holder.topicImage.setVisibility(View.GONE);
                holder.appName.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.VISIBLE);
                // A fallback drawable is cached on the item, so later binds take the else branch;
                // a URL-loaded icon is not cached and is requested again on every bind.
                if (item.icon == null) {
                    if (TextUtils.isEmpty(item.summary)) {
                        item.icon = new BitmapDrawable(context.getResources(), this.defaultIcon);
                        holder.icon.setImageDrawable((BitmapDrawable) item.icon);
                    } else {
                        // 加载小图标

                        holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
                        // The placeholder set just above stays until ImageLoader draws into the
                        // view; measureView passes any non-fixed dimension as 0.
                        Point size;
                        size = measureView(holder.icon);
                        // The non-expanded call casts to View and so uses the View-typed display
                        // overload, the one the banner pager also calls; the expanded call
                        // resolves against the icon's declared type.
                        if(expanded)
                            ImageLoader.getInstance(context.getApplicationContext()).display(
                                    holder.icon, item.summary, size.x, size.y);
                        else
                            ImageLoader.getInstance(context.getApplicationContext()).display(
                                    (View) holder.icon, item.summary, size.x, size.y);
                    }
                } else {
                    holder.icon.setImageDrawable(item.icon);
                }
                // versionCode picks the corner badge: 0 shows the hot image, 1 the top image, and
                // any other value hides it (3 takes the same path as default).
                switch (item.versionCode) {
                    case 0:
                        holder.recommendImage.setVisibility(View.VISIBLE);
                        holder.recommendImage.setImageResource(R.drawable.obterel_hot);
                        break;
                    case 1:
                        // 顶
                        holder.recommendImage.setVisibility(View.VISIBLE);
                        holder.recommendImage.setImageResource(R.drawable.obterel_top);
                        break;
                    case 3:
                        holder.recommendImage.setVisibility(View.GONE);
                        break;
                    default:
                        holder.recommendImage.setVisibility(View.GONE);
                        break;
                }
                holder.appName.setText(item.packageName);

                // Bytes are divided by 1024 before formatting, e.g. 2,097,152 bytes becomes 2048;
                // updateStatus may replace this text.
                holder.sizeText.setText(FileSizeFormat.formatSizeMinimal(item.sizeBytes / 1024L));

                // Runs after the enabled views are made visible, so its per-state visibility
                // settles the button, progress view and size text.
                updateStatus(holder, item);
            } else {
                // Disabled rows hide every app widget, sizeText included, and skip updateStatus,
                // so a holder recycled from here depends on the enabled branch and updateStatus to
                // show them again.
                holder.topicImage.setVisibility(View.VISIBLE);
                holder.appName.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.pauseView.setVisibility(View.GONE);
                holder.recommendImage.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.sizeText.setVisibility(View.GONE);

                // Both branches clear the background to transparent; only a non-empty summary
                // starts an image load.
                if (TextUtils.isEmpty(item.summary)) {
                    holder.topicImage.setBackgroundResource(R.color.transparent);
                } else {
                    holder.topicImage.setBackgroundResource(R.color.transparent);
                    final Point size = measureView(holder.topicImage);
                    if(expanded)
                        ImageLoader.getInstance(context.getApplicationContext()).display(
                                holder.topicImage, item.summary, size.x, size.y);
                    else
                        ImageLoader.getInstance(context.getApplicationContext()).display(
                                (View) holder.topicImage, item.summary, size.x, size.y);

                }
            }


            if(bindCallback!=null)
                bindCallback.onItemClick(item, position);
        }
    }

    @Override
    public int getItemCount() {
        return items == null?0:items.size();
    }

    /**
     * holder2 must be a ObterelHistoryViewHolder or the cast throws. Each case sets visibility
     * itself because holders are recycled across states.
     */
    public void updateStatus(Object holder2, SoftItem item){
        ObterelHistoryViewHolder holder = (ObterelHistoryViewHolder)holder2;
        // sizeText is made visible up front; only INSTALL_SUCCESS and IGNORE hide it again.
        holder.sizeText.setVisibility(View.VISIBLE);
        // A null downloadMode makes this enum switch throw NullPointerException; states without a
        // case leave the holder unchanged.
        switch (item.downloadMode) {
            case NORMAL:
            case PRE_DOWNLOADED:
            case WIFI_WAITING:
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.pauseView.setVisibility(View.GONE);
                holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(
                        R.color.model_recommend_text_color));

                holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                // Button text priority: the Wi-Fi wait string for WIFI_WAITING, else a non-blank
                // buttonText, else the recover string.
                if(item.downloadMode == DownloadStatus.WIFI_WAITING)
                    holder.downloadButton.setText(R.string.obterel_smart_download_wait_wifi);
                else
                if(!StringUtil.isBlank(item.buttonText)) {
                    holder.downloadButton.setText(item.buttonText);
                } else{
                    holder.downloadButton.setText(R.string.obterel_recover);
                }


                // The size text shows tagTwo only when hasUpdate is set and tagTwo is non-empty;
                // otherwise it shows the size in the same 1024-divided format as the bind.
                String recommendSize = FileSizeFormat.formatSizeMinimal(
                        item.sizeBytes / 1024L);

                // 有更新的时候显示更新文案
                if (item.hasUpdate && !TextUtils.isEmpty(item.tagTwo)) {
                    holder.sizeText.setText(item.tagTwo);
                } else {
                    holder.sizeText.setText(recommendSize);
                }

                holder.pauseView.setVisibility(View.GONE);
                break;
            case WAITING:
                holder.downloadButton.setVisibility(View.GONE);
                holder.pauseView.setVisibility(View.VISIBLE);
                // downloadCount is used as a percentage: e.g. 45 gives a 0.45 fraction for the
                // text highlight, the text "45%" and a bar value of 45.
                holder.progressText.setTextWhiteLenth((float) item.downloadCount / 100);
                holder.progressText.setText(item.downloadCount + "%");
                holder.progressBar.setProgress(item.downloadCount);
                holder.sizeText.setText(
                        context.getString(R.string.obterel_waiting_download));
                break;
            case START:
            case RUNNING:
                holder.downloadButton.setVisibility(View.GONE);
                holder.pauseView.setVisibility(View.VISIBLE);
                holder.progressText.setTextWhiteLenth((float) item.downloadCount / 100);
                holder.progressText.setText(item.downloadCount + "%");
                holder.progressBar.setProgress(item.downloadCount);
                // Shows the first two strings returned for sizeBytes/1024 and publishTime/1024 as
                // "first/second"; the returned list must hold at least two entries.
                List<String> sizes = SizeFormatter.formatSizes(item.sizeBytes / 1024L,
                        item.publishTime / 1024L);
                holder.sizeText.setText(sizes.get(0) + "/" + sizes.get(1));
                break;
            // Keeps the bar at the current percentage but replaces the percent text with the
            // continue string.
            case PAUSE:
                holder.downloadButton.setVisibility(View.GONE);
                holder.pauseView.setVisibility(View.VISIBLE);
                holder.progressText.setTextWhiteLenth((float) item.downloadCount / 100);
                holder.progressText.setText(
                        context.getString(R.string.obterel_download_continue));
                holder.progressBar.setProgress(item.downloadCount);
                holder.sizeText.setText(
                        context.getString(R.string.obterel_click_to_continue_download));
                break;
            // Finished downloads get a solid button, opaque white (0xffffffff ARGB) text and the
            // install label.
            case FINISH:
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setBackgroundResource(R.drawable.model_recommend_btn_corner_sharp);
                holder.downloadButton.setText(R.string.obterel_install);
                holder.downloadButton.setTextColor(0xffffffff);
                holder.pauseView.setVisibility(View.GONE);

                holder.sizeText.setText(context.getString(R.string.obterel_had_download));
                break;
            case FAIL:
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setBackgroundResource(R.color.obterel_button_fail_bg);
                holder.downloadButton.setTextColor(0xffffffff);
                holder.downloadButton.setText(R.string.obterel_retry);
                holder.pauseView.setVisibility(View.GONE);
                holder.sizeText.setText(context.getString(R.string.obterel_download_fail));
                break;
            // Uses disabled styling for both background and text color, and the size text repeats
            // the installing label.
            case INSTALLING:
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_disable_borderbg);
                holder.downloadButton.setTextColor(context.getResources().getColor(R.color.obterel_button_disable));
                holder.downloadButton.setText(R.string.obterel_installing);
                holder.pauseView.setVisibility(View.GONE);

                holder.sizeText.setText(context.getString(R.string.obterel_installing));
                break;

            // sizeText keeps whatever text it already had, normally the size set during bind.
            case INSTALL_FAIL:

                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                holder.downloadButton.setTextColor(context.getResources().getColor(
                        R.color.obterel_button_bordercolor));
                holder.downloadButton.setText(R.string.obterel_install);
                holder.pauseView.setVisibility(View.GONE);
                break;

            case INSTALL_SUCCESS:

                holder.downloadButton.setVisibility(View.VISIBLE);

                holder.downloadButton.setText(R.string.obterel_open);

                holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                holder.downloadButton.setTextColor(context.getResources().getColor(
                        R.color.obterel_button_bordercolor));
                holder.pauseView.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the size text's space in the layout.
                holder.sizeText.setVisibility(View.INVISIBLE);
                break;

            // This is the only case that touches the icon; it becomes visible again only when
            // onBindViewHolder binds an enabled item.
            case IGNORE:
                holder.downloadButton.setVisibility(View.INVISIBLE);
                holder.downloadButton.setVisibility(View.INVISIBLE);
                holder.pauseView.setVisibility(View.INVISIBLE);
                holder.icon.setVisibility(View.INVISIBLE);
                holder.sizeText.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }
    /**
     * Unlike the banner's measureImage, negative values such as MATCH_PARENT (-1) or WRAP_CONTENT
     * (-2) are clamped to 0 here, and missing params give 0 by 0.
     */
    private Point measureView(View view) {

        int width = 0;
        int height = 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();

        if (params != null) {
            width = params.width;
            height = params.height;
            if (width < 0) {
                width = 0;
            }

            if (height < 0) {
                height = 0;
            }
        }
        return new Point(width, height);
    }

}
