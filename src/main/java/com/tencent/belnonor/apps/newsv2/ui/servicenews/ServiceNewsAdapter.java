/*
 * Drives a RecyclerView with a fixed header row at position 0, a banner row at position 1, and one
 * card per ServiceNewsItem from position 2 on. The header shows storage percentages, size texts
 * and a cleaning panel whose icon, texts and button follow the current CleanState. Every setter
 * stores a value and calls notifyItemChanged(0), so the header is rebound and its exposure
 * reported again. News cards share one gradient background, built either from item colors or from
 * colors saved in preferences. Clicks are forwarded to ActionListener. Exposure and click reports
 * are sent only when reportEnabled is set, except for the direct counts recorded on bind and on
 * header click.
 */
package com.tencent.belnonor.apps.newsv2.ui.servicenews;

import app.AppContext;
import app.news.ManufacturerStats;
import app.report2.SoftUseUploadController;
import app.ui.util.ImageLoader;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;

import prefs.SharedPrefsSettings;

public class ServiceNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "d";
    /**
     * Built once in the constructor and started on the header icon only in the Cleaninig state.
     */
    private Animation spinAnimation;
    /**
     * Applied to the header only when it is rebound; setClickable itself does not trigger a
     * rebind.
     */
    boolean clickable;
    /**
     * One drawable is set on every news card. It is set by updateGradient from item colors, or on
     * first binding of position 2 from saved preference colors, and stays null if neither has two
     * colors.
     */
    private Drawable backgroundDrawable;

    //百分比
    float systemPercent;
    float appPercent;
    float gamePercent;
    float videoPercent;
    float picPercent;

    //空间显示文字
    String videoText;
    String appText;
    String gameText;
    String otherText;
    String sizeText;
    String romText;
    String picText;

    /**
     * Gates ManufacturerStats reports and the per-state counts in reportState; the reportCount
     * calls in binding and in the header click run regardless.
     */
    public boolean reportEnabled = false;
    CleanState state = CleanState.MileClean;

    /**
     * items must be non-null here, because updateGradient iterates it. The spin turns 0 to 360
     * degrees around the view's center every 2000 ms, restarts forever, and uses a linear
     * interpolator, so the speed is constant.
     */
    public ServiceNewsAdapter(List<ServiceNewsItem> items, ActionListener listener) {
        this.items = items;
        this.listener = listener;

        spinAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(2000);
        spinAnimation.setRepeatMode(Animation.RESTART);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        LinearInterpolator lin = new LinearInterpolator();
        spinAnimation.setInterpolator(lin);
        updateGradient();
    }

    private List<ServiceNewsItem> items;
    private ActionListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 inflates the header, 2 the banner, and any other value a news card, matching
        // getItemViewType.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.service_item_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.service_item_banner_title, parent, false);
            return new BannerViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.service_item, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
            @NonNull List<Object> payloads) {
        // Non-empty payloads are treated as a header-only refresh: the same fields as a full
        // header bind, without the exposure reports, so the holder must be the header.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            HeaderViewHolder hv = (HeaderViewHolder) holder;
            hv.spaceView.setPercent(systemPercent, appPercent, gamePercent, videoPercent, picPercent);
            hv.videoTextView.setText(videoText);
            hv.appTextView.setText(appText);
            hv.gameTextView.setText(gameText);
            hv.otherTextView.setText(otherText);
            hv.picTextView.setText(picText);
            hv.romTextView.setText(romText);
            hv.itemView.setClickable(clickable);
            updateHeader(hv);
        }
    }

    /**
     * Each state sets the icon, the visibility of the info block, the cleaning text and the
     * button, then clears or starts the spin. The button text it leaves behind is what reportState
     * reports.
     */
    private void updateHeader(HeaderViewHolder holder) {
        switch (state) {
            case MileClean:
                holder.iconView.setImageResource(R.drawable.garbagecleaniconxxhdpi);
                holder.stateInfoLayout.setVisibility(View.VISIBLE);
                holder.titleTextView
                        .setText(
                                AppContext.context.getString(R.string.garbage_can_clean,
                                        StringUtil.nullToEmpty(sizeText)));
                holder.descTextView.setText(R.string.garbage_clean_info);
                holder.cleaningTextView.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(R.string.garbage_clean);
                holder.iconView.clearAnimation();
                break;
            // The button is hidden but keeps its previous text, and the spin keeps running until
            // another state calls clearAnimation.
            case Cleaninig:
                holder.iconView.setImageResource(R.drawable.garbagescanxxhdpi);
                holder.iconView.startAnimation(spinAnimation);
                holder.stateInfoLayout.setVisibility(View.GONE);
                holder.cleaningTextView.setVisibility(View.VISIBLE);
                holder.cleaningTextView.setText(R.string.garbage_cleaninig);
                holder.actionButton.setVisibility(View.GONE);
                break;
            case CleanFinish:
                holder.iconView.setImageResource(R.drawable.garbagecleandonexxhdpi);
                holder.stateInfoLayout.setVisibility(View.VISIBLE);
                holder.titleTextView.setText(
                        AppContext.context.getString(R.string.garbage_phone_state_ok));
                holder.descTextView.setText(AppContext.context
                        .getString(R.string.garbage_clean_finish_info, sizeText));
                holder.cleaningTextView.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(R.string.garbage_clean_deep);
                holder.iconView.clearAnimation();
                break;
            case CleanHealth:
                holder.iconView.setImageResource(R.drawable.garbagecleandonexxhdpi);
                holder.stateInfoLayout.setVisibility(View.VISIBLE);
                holder.titleTextView
                        .setText(AppContext.context.getString(R.string.garbage_deep_inspect_1));
                holder.descTextView
                        .setText(AppContext.context.getString(R.string.garbage_deep_inspect_2));
                holder.cleaningTextView.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(R.string.garbage_deep_inspect);
                holder.iconView.clearAnimation();
                break;
            default:
                // Do Nothing
        }

        // Runs on every header update, so each rebind reports the current state again when
        // reporting is enabled.
        reportState(state, holder.actionButton.getText().toString());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            HeaderViewHolder hv = (HeaderViewHolder) holder;
            hv.spaceView.setPercent(systemPercent, appPercent, gamePercent, videoPercent, picPercent);
            hv.videoTextView.setText(videoText);
            hv.appTextView.setText(appText);
            hv.gameTextView.setText(gameText);
            hv.otherTextView.setText(otherText);
            hv.picTextView.setText(picText);
            hv.romTextView.setText(romText);
            hv.itemView.setClickable(clickable);
            updateHeader(hv);
            // Recorded on every full header bind, whatever reportEnabled is.
            SoftUseUploadController.reportCount(34553, false);
            reportExposure(AppContext.context.getResources().getString(R.string.news_shoujimishu),
                    AppContext.context.getResources().getString(R.string.news_shoujimishu));
        } else if (getItemViewType(position) == 0) {
            final ItemViewHolder vh = (ItemViewHolder) holder;
            //item需要去除header+banner
            final ServiceNewsItem item = items.get(position - 2);
            vh.titleView.setText(item.title);
            vh.descView.setText(item.url);
            // The icon image is loaded from the item's subtitle field, while the description line
            // shows its url.
            ImageLoader.getInstance(vh.iconView.getContext()).display(vh.iconView, item.subtitle);
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportClick(item.title, item.url);
                    listener.onClick(item.title, item.url, item.imageUrl, item.linkType);
                }
            });
            // The preference fallback is tried only while no gradient exists, and only when
            // binding the first news card; -1 means the color was never saved, so both colors must
            // be present.
            if (position == 2 && backgroundDrawable == null) {
                int start = SharedPrefsSettings.getInstance().getInt("N_B_S_C", -1);
                int end = SharedPrefsSettings.getInstance().getInt("N_B_E_C", -1);
                if (start != -1 && end != -1) {
                    backgroundDrawable = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{start, end});
                }
            }
            // Cards bound while backgroundDrawable is still null keep their layout background.
            if (backgroundDrawable != null) {
                vh.cardImage.setBackgroundDrawable(backgroundDrawable);
            }

            // Examination cards record two extra counts on each bind, not gated by reportEnabled.
            if (item.linkType == ServiceNewsItem.LinkType.EXAMINATION) {
                // 手机排查
                SoftUseUploadController.reportCount(33800, false);
                SoftUseUploadController.reportCount(34559, false);
            }

            reportExposure(item.title, item.url);
        }
    }

    /**
     * Takes the first item whose start and end colors both differ from the sentinel -123456789 and
     * builds a top-left to bottom-right gradient. If no item qualifies, the current drawable is
     * kept.
     */
    public void updateGradient() {
        for (ServiceNewsItem item : items) {
            if (item.startIndex != -123456789 && item.endIndex != -123456789) {
                backgroundDrawable = new GradientDrawable(
                        GradientDrawable.Orientation.TL_BR,
                        new int[]{stripAlpha(item.startIndex), stripAlpha(item.endIndex)});
                break;
            }
        }
    }

    private int stripAlpha(int color) {
        return color % 0xF1000000;
    }

    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private SpaceView spaceView;
        private TextView videoTextView;
        private TextView appTextView;
        private TextView gameTextView;
        private TextView otherTextView;
        private TextView picTextView;
        private TextView romTextView;

        private ImageView iconView;
        private TextView titleTextView;
        private TextView descTextView;
        private View stateInfoLayout;
        private TextView cleaningTextView;
        private Button actionButton;

        /**
         * On API 26 (O) and above, the app and game rows are hidden, while their text views are
         * still found and filled.
         */
        HeaderViewHolder(View view) {
            super(view);
            spaceView = view.findViewById(R.id.layout_service_my_phone_space);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                view.findViewById(R.id.layout_service_my_phone_app_).setVisibility(View.GONE);
                view.findViewById(R.id.layout_service_my_phone_game_).setVisibility(View.GONE);
            }

            videoTextView = view.findViewById(R.id.layout_service_my_phone_video);
            appTextView = view.findViewById(R.id.layout_service_my_phone_app);
            gameTextView = view.findViewById(R.id.layout_service_my_phone_game);
            otherTextView = view.findViewById(R.id.layout_service_my_phone_other);
            picTextView = view.findViewById(R.id.layout_service_my_phone_pic);
            romTextView = view.findViewById(R.id.layout_service_my_phone_rom);

            iconView = view.findViewById(R.id.icon);
            titleTextView = view.findViewById(R.id.tv1);
            descTextView = view.findViewById(R.id.tv2);
            stateInfoLayout = (LinearLayout) view.findViewById(R.id.state_info_layout);
            cleaningTextView = view.findViewById(R.id.cleaninig_tv);
            actionButton = view.findViewById(R.id.cleanbtn);

            // Clicking anywhere on the header reports a click under the news_shoujimishu string as
            // both title and url, records count 33803, then notifies the listener if one is set.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportClick(
                            AppContext.context.getResources()
                                    .getString(R.string.news_shoujimishu),
                            AppContext.context.getResources()
                                    .getString(R.string.news_shoujimishu));
                    SoftUseUploadController.reportCount(33803, false);
                    if (listener != null) {
                        listener.onHeaderClick();
                    }
                }
            });

            // The state is read at click time, not at bind time. CleanFinish and CleanHealth both
            // lead to onSelmeVioClick, and Cleaninig does nothing, since its button is hidden.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportClick(actionButton.getText().toString(), "");
                    switch (state) {
                        case MileClean:
                            if (listener != null) {
                                listener.onCleanClick();
                            }
                            break;
                        case Cleaninig:
                            break;
                        case CleanFinish:
                            if (listener != null) {
                                listener.onSelmeVioClick();
                            }
                            break;
                        case CleanHealth:
                            if (listener != null) {
                                listener.onSelmeVioClick();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }


    /**
     * The inflated root of service_item must be a CardView, because itemView is cast directly.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView iconView;
        TextView titleView;
        TextView descView;
        ImageView cardImage;
        ItemViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView;
            iconView = itemView.findViewById(R.id.service_item_icon);
            titleView = itemView.findViewById(R.id.service_item_title);
            descView = itemView.findViewById(R.id.service_item_desc);
            cardImage = itemView.findViewById(R.id.service_item_card);
        }
    }

    /**
     * The five values are passed to SpaceView.setPercent in this order on the next header bind.
     */
    public void setPercents(float systemPercent, float appPercent, float gamePercent, float videoPercent, float picPercent) {
        this.systemPercent = systemPercent;
        this.appPercent = appPercent;
        this.gamePercent = gamePercent;
        this.videoPercent = videoPercent;
        this.picPercent = picPercent;
        notifyItemChanged(0);
    }

    /**
     * Takes effect only on the next header rebind, for example after any other setter.
     */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setVideoText(String videoText) {
        this.videoText = videoText;
        notifyItemChanged(0);
    }

    public void setPicText(String text) {
        this.picText = text;
        notifyItemChanged(0);
    }

    public void setRomText(String text) {
        this.romText = text;
        notifyItemChanged(0);
    }

    public void setAppText(String appText) {
        this.appText = appText;
        notifyItemChanged(0);
    }

    public void setGameText(String gameText) {
        this.gameText = gameText;
        notifyItemChanged(0);
    }

    public void setOtherText(String otherText) {
        this.otherText = otherText;
        notifyItemChanged(0);
    }

    /**
     * The size text is shown in the MileClean title and the CleanFinish description.
     */
    public void setState(CleanState state, String sizeText) {
        this.state = state;
        this.sizeText = sizeText;
        notifyItemChanged(0);
    }

    @Override
    public int getItemViewType(int position) {
        //header:1 banner:2 news：0
        if (position == 0) {
            return 1;
        } else if (position == 1) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // With no items, only the header is shown and the banner is dropped; for example, 3 items
        // give 5 rows.
        return items == null || items.size() == 0 ? 1 : items.size() + 2;
    }

    public interface ActionListener {
        void onCleanClick();

        void onSelmeVioClick();

        void onHeaderClick();

        void onClick(String title, String url, String imageUrl, ServiceNewsItem.LinkType linkType);
    }

    /**
     * Each flag is the int used by toInt and from, so a state saved as an int can be restored.
     */
    public enum CleanState {
        MileClean(0),
        Cleaninig(1),
        CleanFinish(2),
        CleanHealth(3);
        int flag;

        CleanState(int flag) {
            this.flag = flag;
        }

        public int toInt() {
            return flag;
        }

        /**
         * Any value outside 0 to 3 falls back to MileClean.
         */
        public static CleanState from(int t) {
            switch (t) {
                case 0:
                    return MileClean;
                case 1:
                    return Cleaninig;
                case 2:
                    return CleanFinish;
                case 3:
                    return CleanHealth;
                default:
                    return MileClean;
            }
        }
    }

    /**
     * CleanHealth, CleanFinish and MileClean each log and record their own count ID. Cleaninig
     * only reports the button text as an exposure.
     */
    private void reportState(CleanState currentState, String text) {
        if (reportEnabled) {
            reportExposure(StringUtil.nullToEmpty(text), "");
            switch (currentState) {
                case CleanHealth:
                    FileLog.logInfo("garbagereport", "深度检测曝光");
                    // 深度检测统计ID
                    SoftUseUploadController.reportCount(33969, false);
                    break;
                case CleanFinish:
                    FileLog.logInfo("garbagereport", "深度清理曝光");
                    // 深度清理统计ID
                    SoftUseUploadController.reportCount(33968, false);
                    break;
                case MileClean:
                    FileLog.logInfo("garbagereport", "一键清理曝光");
                    // 一键清理统计ID
                    SoftUseUploadController.reportCount(33965, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Logs the title and forwards both values to ManufacturerStats.reportShow; nothing is sent
     * while reporting is disabled.
     */
    private void reportExposure(String title, String url) {
        if (reportEnabled) {
            FileLog.logInfo(TAG, "上报曝光:" + title);
            ManufacturerStats.reportShow(title, url);
        }
    }

    /**
     * Logs the title and forwards both values to ManufacturerStats.reportClick; nothing is sent
     * while reporting is disabled.
     */
    private void reportClick(String title, String url) {
        if (reportEnabled) {
            FileLog.logInfo(TAG, "上报点击：" + title);
            ManufacturerStats.reportClick(title, url);
        }
    }
}
