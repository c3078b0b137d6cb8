/*
 * Feeds a RecyclerView from a shared list of TalleMexSoftItem entries. For each row it picks one
 * of five holder kinds from the item's viewType ordinal and fills that holder from the item's
 * fields. Data rows and single cards also reflect the item's downloadMode through their own
 * bindStatus, which moves the download button, pause overlay, progress bar and size text between
 * states. Clicks go through two shared listeners that read the adapter position stored as the
 * clicked view's tag and pass it, with the view, to one OnItemActionListener, which also hears
 * every bind. The items list doubles as the lock for getSize and updateItems.
 */
package com.tencent.belnonor.apps.tallemex.ui;

import app.AppContext;
import app.ui.util.ImageLoader;
import app.util3.SizeFormatter;
import app.util4.FileSizeFormat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TalleMexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "c";

    /**
     * Kept as the caller's own list, not copied by the constructor, so changes made elsewhere show
     * after a notify. getItemCount treats null as empty, but getSize and updateItems lock on it
     * and need it non-null.
     */
    protected List<TalleMexSoftItem> items = null;

    /**
     * Starts at 1 and changes only through setPage.
     */
    private int currentPage = 1;

    public final int pageSize = 15;

    /**
     * Kept equal to currentPage * pageSize by setPage; the initial 15 matches page 1.
     */
    private int loadLimit = pageSize;

    /**
     * Null until setItemActionListener is called; every callback site checks for null first, so
     * clicks and binds are simply not reported without it.
     */
    private OnItemActionListener listener = null;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Decoded once, from the platform's default app icon, and wrapped in a new BitmapDrawable for
     * data items that have neither an icon nor a summary.
     */
    protected Bitmap defaultIcon;

    /**
     * Keeps the caller's list and context; the inflater and the default icon both come from this
     * context.
     */
    public TalleMexAdapter(Context context, List<TalleMexSoftItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        defaultIcon = BitmapFactory.decodeResource(this.context.getResources(),
                android.R.drawable.sym_def_app_icon);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder holder = null;
        switch (TalleMexSoftItem.ViewType.from(viewType)) {
            case DATA:
                view = inflater.inflate(R.layout.model_recommend_item_data, null);
                holder = new DataViewHolder(view);
                break;
            case BANNER:
                view = inflater.inflate(R.layout.model_recommend_annotated, null);
                holder = new BannerViewHolder(view);
                break;
            case TOPIC_TITLE:
                view = inflater.inflate(R.layout.model_recommend_item_topic_title, null);
                holder = new TopicTitleViewHolder(view);
                break;
            case SINGLE_CARD:
                view = inflater.inflate(R.layout.model_recommend_singlecard, null);
                holder = new SingleCardViewHolder(view);
                break;
            // Any type that is not one of the four named cases, including a footer, gets the
            // footer layout.
            default:
                view = inflater.inflate(R.layout.model_recommend_item_footer, null);
                holder = new FooterViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (listener != null) {
            listener.onPositionBound(position);
        }
        if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            final TalleMexSoftItem data = items.get(position);
            // The banner shows only the item's labels; no tags or click listeners are set on it.
            bannerViewHolder.groupView.setItems(data.labels);
        } else if (holder instanceof DataViewHolder) {
            DataViewHolder dataViewHolder = (DataViewHolder) holder;
            // Each tag is the boxed position that itemClickListener and buttonClickListener unbox.
            // The root view carries both a keyed tag holding the holder and a plain tag holding
            // the position, so the two don't overwrite each other.
            dataViewHolder.clickView.setTag(position);
            dataViewHolder.clickView.setOnClickListener(itemClickListener);
            dataViewHolder.rootView.setTag(R.id.tag_obterel_view_holder, holder);
            // A tap on the root is reported as onButtonClick, while a tap on clickView is reported
            // as onItemClick.
            dataViewHolder.rootView.setOnClickListener(buttonClickListener);
            // The download button gets a position tag here, but no click listener is set on it in
            // this adapter.
            dataViewHolder.downloadButton.setTag(position);

            final TalleMexSoftItem data = items.get(position);
            dataViewHolder.rootView.setTag(position);
            // A null item leaves the recycled views exactly as the last row bound to them left
            // them.
            if (data != null) {
                // INVISIBLE keeps the row's space while hiding its background.
                if (!data.visible) {
                    dataViewHolder.background.setVisibility(View.INVISIBLE);
                } else {
                    dataViewHolder.background.setVisibility(View.VISIBLE);
                    // When enabled is false, the name, icon, size and status are not touched, so
                    // they keep whatever a previous bind set.
                    if (data.enabled) {
                        dataViewHolder.appName.setVisibility(View.VISIBLE);
                        dataViewHolder.icon.setVisibility(View.VISIBLE);
                        // A cached drawable on the item always wins. Without one, an empty summary
                        // makes a drawable from defaultIcon and stores it on the item, so later
                        // binds take the cached branch. A non-empty summary is instead handed to
                        // ImageLoader.
                        if (data.icon == null) {
                            if (TextUtils.isEmpty(data.summary)) {
                                data.icon = new BitmapDrawable(context.getResources(),
                                        defaultIcon);
                                dataViewHolder.icon.setImageDrawable(data.icon);
                            } else {
                                // The platform default icon is set first, so the row shows it
                                // rather than a recycled image until ImageLoader displays the
                                // summary.
                                dataViewHolder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
                                // The requested size comes from layout params only; wrap_content
                                // or match_parent sizes come out as 0.
                                Point p = getViewSize(dataViewHolder.icon);
                                ImageLoader.getInstance(context.getApplicationContext()).display(
                                        (View) dataViewHolder.icon,
                                        data.summary,
                                        p.x, p.y);
                            }
                        } else {
                            dataViewHolder.icon.setImageDrawable(data.icon);
                        }
                        dataViewHolder.appName.setText(data.packageName);
                        // Bytes are divided down to whole kilobytes before formatting, so
                        // 5,242,880 gives 5120 and 1500 truncates to 1.
                        dataViewHolder.sizeText.setText(FileSizeFormat
                                .formatSizeMinimal(data.sizeBytes / 1024L));
                        // Runs last because several download states overwrite the sizeText just
                        // set above.
                        dataViewHolder.bindStatus(dataViewHolder, data);
                    }
                }
            }
        } else if (holder instanceof SingleCardViewHolder) {
            SingleCardViewHolder singleCardViewHolder = (SingleCardViewHolder) holder;
            // Uses the same tag scheme as data rows: the container reports button clicks and
            // clickView reports item clicks.
            singleCardViewHolder.container.setTag(position);
            singleCardViewHolder.container.setTag(R.id.tag_obterel_view_holder, holder);
            singleCardViewHolder.container.setOnClickListener(buttonClickListener);
            singleCardViewHolder.clickView.setOnClickListener(itemClickListener);
            singleCardViewHolder.clickView.setTag(position);
            singleCardViewHolder.downloadButton.setTag(position);
            final TalleMexSoftItem singleData = items.get(position);
            if (singleData != null) {
                // Unlike data rows there is no default-icon fallback: a missing icon always clears
                // to transparent and asks ImageLoader for the summary, even when the summary is
                // empty.
                if (singleData.icon == null) {
                    singleCardViewHolder.icon.setImageResource(R.color.transparent);
                    Point p = getViewSize(singleCardViewHolder.icon);
                    ImageLoader.getInstance(context.getApplicationContext()).display(
                            (View) singleCardViewHolder.icon,
                            singleData.summary,
                            p.x, p.y);
                } else {
                    singleCardViewHolder.icon.setImageDrawable(singleData.icon);
                }

                // The three title fields map as titleC to appName, titleA to title and titleB to
                // description.
                singleCardViewHolder.appName.setText(singleData.titleC);
                singleCardViewHolder.title.setText(singleData.titleA);
                singleCardViewHolder.description.setText(singleData.titleB);
                singleCardViewHolder.bindStatus(singleCardViewHolder, singleData);
            }
        } else if (holder instanceof TopicTitleViewHolder) {
            TopicTitleViewHolder topicTitleViewHolder = (TopicTitleViewHolder) holder;
            // Only tags are set; this row has no click listener in this adapter.
            topicTitleViewHolder.container.setTag(position);
            topicTitleViewHolder.container.setTag(R.id.tag_obterel_view_holder, holder);
            // Needs a non-null item at this position, since titleA and titleB are read without a
            // check.
            topicTitleViewHolder.title.setText(items.get(position).titleA);
            topicTitleViewHolder.description.setText(items.get(position).titleB);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // The footer only gets its holder and position tags; its content comes from the layout
            // alone.
            footerViewHolder.footerView.setTag(R.id.tag_obterel_view_holder, holder);
            footerViewHolder.footerView.setTag(position);
        }
    }

    /**
     * Reads the size while holding the list's lock, so unlike getItemCount it needs items to be
     * non-null.
     */
    public int getSize() {
        synchronized (items) {
            return items.size();
        }
    }

    /**
     * 更新数据
     * 
     * @param data
     *            更新的数据
     * @param bAppend
     *            为 true 时将页码重置为 1
     */
    public void updateItems(ArrayList<TalleMexSoftItem> data, boolean bAppend) {
        // A null or empty data returns before anything happens, so the page and the view stay
        // unchanged. Otherwise the page resets when bAppend is true, and notifyDataSetChanged runs
        // while the lock is still held.
        synchronized (items) {
            if (data == null || data.isEmpty()) {
                return;
            }
            if (bAppend) {
                setPage(1);
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Keeps loadLimit in step with the page. For example, setPage(3) gives 3 * 15 = 45. Values are
     * not checked, so 0 gives 0.
     */
    public void setPage(int pageNum) {
        currentPage = pageNum;
        loadLimit = currentPage * pageSize;
    }

    /**
     * Uses only explicit sizes from layout params, since match_parent and wrap_content are
     * negative constants. For example, width 48 and height match_parent give (48, 0); a view with
     * no params gives (0, 0).
     */
    protected Point getViewSize(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        int width = 0;
        int height = 0;
        if (lp != null) {
            width = lp.width >= 0 ? lp.width : 0;
            height = lp.height >= 0 ? lp.height : 0;
        }
        return new Point(width, height);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never asks for a position in it.
        if (null == items) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Sends the enum's ordinal as the view type, and ViewType.from in onCreateViewHolder turns
        // it back into a constant. Each item needs a non-null viewType.
        return items.get(position).viewType.ordinal();
    }

    /**
     * Shared by every clickView. The view's plain tag must be the Integer position set at the last
     * bind; a view without that tag cannot be unboxed.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (null != listener) {
                listener.onItemClick(view, (int) view.getTag());
            }
        }
    };

    /**
     * Shared by root views and single-card containers. getTag() without a key returns the plain
     * position tag, not the holder stored under tag_obterel_view_holder.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (null != listener) {
                listener.onButtonClick(view, (int) view.getTag());
            }
        }
    };

    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    public void setItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up every child view once, when the holder is built, so binding only sets values on the
     * held references.
     */
    public static final class DataViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public View background;
        public ImageView icon;
        public TextView appName;
        public PatchedTextView sizeText;
        public Button downloadButton;
        public ProgressBar progressBar;
        public View pauseView;
        public View clickView;
        public ImageView recommendImage;
        public ObterelModelColorChangeTextView progressText;

        public DataViewHolder(View convertView) {
            super(convertView);
            rootView = convertView;
            background = rootView.findViewById(R.id.obterel_history_adapter_bg);
            icon = (ImageView) rootView.findViewById(R.id.obterel_history_icon);
            appName = (TextView) rootView.findViewById(R.id.obterel_history_appName);
            sizeText = (PatchedTextView) rootView.findViewById(R.id.obterel_history_textSize);
            downloadButton = (Button) rootView
                    .findViewById(R.id.obterel_history_adapter_app_normal_download);
            progressBar = (ProgressBar) rootView
                    .findViewById(R.id.obterel_history_adapter_progressbar);
            pauseView = rootView.findViewById(R.id.obterel_history_adapter_download_pr_pause);
            clickView = rootView.findViewById(R.id.obterel_history_click);
            recommendImage = (ImageView) rootView
                    .findViewById(R.id.obterel_history_adapter_recommend);
            progressText = (ObterelModelColorChangeTextView) rootView
                    .findViewById(R.id.obterel_history_adapter_progress_tv);
        }

        /**
         * Works on the holder passed in, not necessarily this one. sizeText is made visible first
         * because INSTALL_SUCCESS and IGNORE hide it, and a recycled row would otherwise stay
         * hidden.
         */
        public void bindStatus(DataViewHolder viewHolder, SoftItem item) {
            viewHolder.sizeText.setVisibility(View.VISIBLE);
            switch (item.downloadMode) {
                case PRE_DOWNLOADED:
                // These three states all show the button with the border style. Its label is the
                // Wi-Fi wait text for WIFI_WAITING; otherwise it is buttonText when that is not
                // blank, and the default download label when it is.
                case NORMAL:
                case WIFI_WAITING:
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    viewHolder.pauseView.setVisibility(View.GONE);
                    viewHolder.downloadButton.setTextColor(AppContext.context.getResources()
                            .getColor(R.color.model_recommend_text_color));
                    viewHolder.downloadButton
                            .setBackgroundResource(R.drawable.obterel_button_borderbg);
                    if (item.downloadMode == DownloadStatus.WIFI_WAITING) {
                        viewHolder.downloadButton.setText(R.string.obterel_smart_download_wait_wifi);
                    } else {
                        if (!StringUtil.isBlank(item.buttonText)) {
                            // 优先显示配置
                            viewHolder.downloadButton.setText(item.buttonText);
                        } else {
                            viewHolder.downloadButton.setText(R.string.obterel_download);
                        }
                    }
                    String size = FileSizeFormat.formatSizeMinimal(item.sizeBytes / 1024L);
                    // An item with an update and a non-empty tagTwo shows tagTwo in place of its
                    // size. For example, with hasUpdate true and tagTwo set, the formatted size
                    // just built is not shown.
                    if (item.hasUpdate && !TextUtils.isEmpty(item.tagTwo)) {
                        viewHolder.sizeText.setText(item.tagTwo);
                    } else {
                        viewHolder.sizeText.setText(size);
                    }
                    viewHolder.pauseView.setVisibility(View.GONE);
                    break;
                case INSTALL_SUCCESS:
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    viewHolder.downloadButton.setText(R.string.obterel_open);
                    viewHolder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                    viewHolder.downloadButton.setTextColor(AppContext.context.getResources()
                            .getColor(R.color.obterel_button_bordercolor));
                    viewHolder.pauseView.setVisibility(View.GONE);
                    viewHolder.sizeText.setVisibility(View.INVISIBLE);
                    break;
                // downloadCount is used as a percentage: 37 gives a fill of 0.37, the text "37%"
                // and a bar progress of 37.
                case RUNNING:
                case START:
                    viewHolder.downloadButton.setVisibility(View.GONE);
                    viewHolder.pauseView.setVisibility(View.VISIBLE);
                    viewHolder.progressText.setTextWhiteLenth(item.downloadCount / 100f);
                    viewHolder.progressText.setText(item.downloadCount + "%");
                    viewHolder.progressBar.setProgress(item.downloadCount);
                    // sizeBytes and publishTime are both divided by 1024 and formatted together.
                    // The first two entries of the returned list are joined with "/", so the list
                    // needs at least two entries.
                    List<String> temp = SizeFormatter.formatSizes(item.sizeBytes / 1024L,
                            item.publishTime / 1024L);
                    viewHolder.sizeText.setText(temp.get(0) + "/" + temp.get(1));
                    break;
                // Shows the same progress as RUNNING, but the size line shows the waiting text
                // instead of sizes.
                case WAITING:
                    viewHolder.downloadButton.setVisibility(View.GONE);
                    viewHolder.pauseView.setVisibility(View.VISIBLE);
                    viewHolder.progressText.setTextWhiteLenth(item.downloadCount / 100f);
                    viewHolder.progressText.setText(item.downloadCount + "%");
                    viewHolder.progressBar.setProgress(item.downloadCount);
                    viewHolder.sizeText.setText(AppContext.context
                            .getString(R.string.obterel_waiting_download));
                    break;
                // Keeps the bar at the paused percentage, while the text swaps to the continue
                // labels.
                case PAUSE:
                    viewHolder.downloadButton.setVisibility(View.GONE);
                    viewHolder.pauseView.setVisibility(View.VISIBLE);
                    viewHolder.progressText.setTextWhiteLenth(item.downloadCount / 100f);
                    viewHolder.progressText.setText(AppContext.context
                            .getString(R.string.obterel_download_continue));
                    viewHolder.progressBar.setProgress(item.downloadCount);
                    viewHolder.sizeText.setText(AppContext.context
                            .getString(R.string.obterel_click_to_continue_download));
                    break;
                // The solid corner background and white text mark the install action.
                case FINISH:
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    viewHolder.downloadButton
                            .setBackgroundResource(R.drawable.model_recommend_btn_corner_sharp);
                    viewHolder.downloadButton.setText(R.string.obterel_install);
                    viewHolder.downloadButton.setTextColor(Color.WHITE);
                    viewHolder.pauseView.setVisibility(View.GONE);
                    viewHolder.sizeText.setText(AppContext.context
                            .getString(R.string.obterel_had_download));
                    break;
                // The background here is a color resource rather than a drawable, and the text is
                // white.
                case FAIL:
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    viewHolder.downloadButton.setBackgroundResource(R.color.obterel_button_fail_bg);
                    viewHolder.downloadButton.setTextColor(Color.WHITE);
                    viewHolder.downloadButton.setText(R.string.obterel_retry);
                    viewHolder.pauseView.setVisibility(View.GONE);
                    viewHolder.sizeText.setText(AppContext.context
                            .getString(R.string.obterel_download_fail));
                    break;
                // The disabled border style and color are used, and both the button and the size
                // line show the installing text.
                case INSTALLING:
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    viewHolder.downloadButton
                            .setBackgroundResource(R.drawable.obterel_button_disable_borderbg);
                    viewHolder.downloadButton.setTextColor(AppContext.context.getResources()
                            .getColor(R.color.obterel_button_disable));
                    viewHolder.downloadButton.setText(R.string.obterel_installing);
                    viewHolder.pauseView.setVisibility(View.GONE);
                    viewHolder.sizeText.setText(AppContext.context
                            .getString(R.string.obterel_installing));
                    break;
                // sizeText is not set in this state, so it keeps the text from the previous bind
                // while staying visible.
                case INSTALL_FAIL:
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    viewHolder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                    viewHolder.downloadButton.setTextColor(AppContext.context.getResources()
                            .getColor(R.color.obterel_button_bordercolor));
                    viewHolder.downloadButton.setText(R.string.obterel_install);
                    viewHolder.pauseView.setVisibility(View.GONE);
                    break;
                // Also hides the icon. onBindViewHolder sets the icon VISIBLE before calling
                // bindStatus again, so the next bind of an enabled item shows it once more.
                case IGNORE:
                    viewHolder.downloadButton.setVisibility(View.INVISIBLE);
                    viewHolder.downloadButton.setVisibility(View.INVISIBLE);
                    viewHolder.pauseView.setVisibility(View.INVISIBLE);
                    viewHolder.icon.setVisibility(View.INVISIBLE);
                    viewHolder.sizeText.setVisibility(View.INVISIBLE);
                    break;
                // Any other state leaves the views as they were.
                default:
                    break;
            }
        }
    }

    /**
     * Looks up its views once, like DataViewHolder. It has no size text or recommend image, and it
     * hides progressText outside the progress states.
     */
    public static final class SingleCardViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public ImageView icon;
        public TextView appName;
        public TextView title;
        public TextView description;
        public Button downloadButton;
        public ObterelModelColorChangeTextView progressText;
        public ProgressBar progressBar;
        public View pauseView;
        public View clickView;

        public SingleCardViewHolder(View convertView) {
            super(convertView);
            container = convertView;
            icon = convertView.findViewById(R.id.obterel_history_icon);
            appName = convertView.findViewById(R.id.app_name);
            title = convertView.findViewById(R.id.title);
            description = convertView.findViewById(R.id.des);
            downloadButton = convertView
                    .findViewById(R.id.obterel_history_adapter_app_normal_download);
            progressBar = convertView
                    .findViewById(R.id.obterel_history_adapter_progressbar);
            progressText = convertView
                    .findViewById(R.id.obterel_history_adapter_progress_tv);
            pauseView = convertView.findViewById(R.id.obterel_history_adapter_download_pr_pause);
            clickView = convertView.findViewById(R.id.obterel_history_click);
        }

        /**
         * Nothing is reset first. Apart from the first three states, every branch acts only when
         * item.enabled is true, so a disabled item keeps the previous row's button, progress and
         * pause views.
         */
        public void bindStatus(final SingleCardViewHolder viewHolder, SoftItem item) {
            switch (item.downloadMode) {
                case PRE_DOWNLOADED:
                case NORMAL:
                case WIFI_WAITING:
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    viewHolder.pauseView.setVisibility(View.GONE);
                    viewHolder.progressText.setVisibility(View.GONE);
                    viewHolder.downloadButton.setTextColor(AppContext.context.getResources()
                            .getColor(R.color.model_recommend_text_color));
                    viewHolder.downloadButton
                            .setBackgroundResource(R.drawable.obterel_button_borderbg);
                    if (item.downloadMode == DownloadStatus.WIFI_WAITING) {
                        viewHolder.downloadButton.setText(R.string.obterel_smart_download_wait_wifi);
                    } else {
                        // buttonText takes priority over the default label when either check
                        // accepts it.
                        if (!StringUtil.isBlank(item.buttonText)) {
                            // 优先显示配置
                            viewHolder.downloadButton.setText(item.buttonText);
                        } else if (!TextUtils.isEmpty(item.buttonText)) {
                            // 优先显示配置
                            viewHolder.downloadButton.setText(item.buttonText);
                        } else {
                            viewHolder.downloadButton.setText(R.string.obterel_download);
                        }
                    }
                    viewHolder.progressText.setVisibility(View.GONE);
                    break;
                case RUNNING:
                case START:
                    // The percentage shows on progressText itself, which is made visible here and
                    // hidden again by the non-progress states.
                    if (item.enabled) {
                        viewHolder.downloadButton.setVisibility(View.GONE);
                        viewHolder.progressText.setVisibility(View.VISIBLE);
                        viewHolder.progressText.setTextWhiteLenth(item.downloadCount / 100f);
                        viewHolder.progressText.setText(item.downloadCount + "%");
                        viewHolder.progressBar.setProgress(item.downloadCount);
                        viewHolder.pauseView.setVisibility(View.VISIBLE);
                    }
                    break;
                case WAITING:
                    if (item.enabled) {
                        viewHolder.downloadButton.setVisibility(View.GONE);
                        viewHolder.progressText.setVisibility(View.VISIBLE);
                        viewHolder.progressText.setTextWhiteLenth(item.downloadCount / 100f);
                        // Unlike data rows, the waiting text comes from the transfer_ string and
                        // is shown on progressText, since this card has no size line.
                        viewHolder.progressText.setText(AppContext.context.getString(R.string.transfer_obterel_waiting_download));
                        viewHolder.progressBar.setProgress(item.downloadCount);
                        viewHolder.pauseView.setVisibility(View.VISIBLE);
                    }
                    break;
                case PAUSE:
                    if (item.enabled) {
                        viewHolder.downloadButton.setVisibility(View.GONE);
                        // The bar and the fill keep the paused percentage, while the text shows
                        // the continue label.
                        viewHolder.progressText.setTextWhiteLenth(item.downloadCount / 100f);
                        viewHolder.progressText.setVisibility(View.VISIBLE);
                        viewHolder.progressText.setText(AppContext.context.getString(R.string.obterel_download_continue));
                        viewHolder.progressBar.setProgress(item.downloadCount);
                        viewHolder.pauseView.setVisibility(View.VISIBLE);
                    }
                    break;
                case FINISH:
                    if (item.enabled) {
                        viewHolder.downloadButton.setVisibility(View.VISIBLE);
                        viewHolder.downloadButton
                                .setBackgroundResource(R.drawable.model_recommend_btn_corner_sharp);
                        viewHolder.downloadButton.setText(R.string.obterel_install);
                        viewHolder.downloadButton.setTextColor(Color.WHITE);
                        viewHolder.progressText.setVisibility(View.GONE);
                        viewHolder.pauseView.setVisibility(View.GONE);
                    }
                    break;
                case FAIL:
                    if (item.enabled) {
                        viewHolder.downloadButton.setVisibility(View.VISIBLE);
                        viewHolder.downloadButton
                                .setBackgroundResource(R.color.obterel_button_fail_bg);
                        viewHolder.downloadButton.setTextColor(Color.WHITE);
                        viewHolder.downloadButton.setText(R.string.obterel_retry);
                        viewHolder.progressText.setVisibility(View.GONE);
                        viewHolder.pauseView.setVisibility(View.GONE);
                    }
                    break;
                case INSTALLING:
                    if (item.enabled) {
                        viewHolder.downloadButton.setVisibility(View.VISIBLE);
                        viewHolder.downloadButton
                                .setBackgroundResource(R.drawable.obterel_button_disable_borderbg);
                        viewHolder.downloadButton.setTextColor(AppContext.context.getResources()
                                .getColor(R.color.obterel_button_disable));
                        viewHolder.downloadButton.setText(R.string.obterel_installing);
                        viewHolder.progressText.setVisibility(View.GONE);
                        viewHolder.pauseView.setVisibility(View.GONE);
                    }
                    break;
                case INSTALL_FAIL:
                    if (item.enabled) {
                        viewHolder.downloadButton.setVisibility(View.VISIBLE);
                        viewHolder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                        viewHolder.downloadButton.setTextColor(AppContext.context.getResources()
                                .getColor(R.color.obterel_button_bordercolor));
                        viewHolder.downloadButton.setText(R.string.obterel_install);
                        viewHolder.progressText.setVisibility(View.GONE);
                        viewHolder.pauseView.setVisibility(View.GONE);
                    }
                    break;
                case INSTALL_SUCCESS:
                    // Shows the open label with the border style, matching the INSTALL_SUCCESS
                    // case in DataViewHolder.
                    if (item.enabled) {
                        viewHolder.downloadButton.setVisibility(View.VISIBLE);
                        viewHolder.downloadButton.setText(R.string.obterel_open);
                        viewHolder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                        viewHolder.downloadButton.setTextColor(AppContext.context.getResources()
                                .getColor(R.color.obterel_button_bordercolor));
                        viewHolder.progressText.setVisibility(View.GONE);
                        viewHolder.pauseView.setVisibility(View.GONE);
                    }

                    break;
                // Unlike data rows, IGNORE hides nothing here.
                case IGNORE:
                default:
                    break;
            }
        }
    }

    /**
     * Holds only a title and a description, both filled from titleA and titleB.
     */
    public static final class TopicTitleViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public TextView title;
        public TextView description;

        public TopicTitleViewHolder(View convertView) {
            super(convertView);
            container = convertView;
            title = convertView.findViewById(R.id.model_title);
            description = convertView.findViewById(R.id.model_des);
        }
    }

    /**
     * Only groupView is read by onBindViewHolder, which passes it the item's labels.
     */
    public static final class BannerViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public RelativeLayout topView;
        public ObterelTalleMexGroupView groupView;

        public BannerViewHolder(View convertView) {
            super(convertView);
            container = convertView;
            topView = container.findViewById(R.id.topview);
            groupView = container.findViewById(R.id.topic_key);
        }
    }

    /**
     * Holds only the inflated footer layout, which onBindViewHolder tags with the holder and the
     * position.
     */
    public static final class FooterViewHolder extends RecyclerView.ViewHolder {
        public View footerView;

        public FooterViewHolder(View convertView) {
            super(convertView);
            footerView = convertView;
        }
    }

    /**
     * onButtonClick comes from root views and single-card containers, and onItemClick from
     * clickView. onPositionBound runs at the start of every bind, for every row type, before the
     * row is filled.
     */
    public interface OnItemActionListener {
        void onButtonClick(View view, int  position);

        void onItemClick(View view, int  position);

        void onPositionBound(int position);
    }
}
