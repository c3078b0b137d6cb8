/*
 * Renders the rows of a recoverable-app history list. getView inflates or reuses a row and caches
 * its views in a RecoverItemViewHolder. It tags the row and its click area with the position, so
 * ActionListener callbacks report which row was tapped. Enabled items show an icon from the item,
 * from a URL through ImageLoader, or the default icon, plus a badge chosen by versionCode, the
 * name and the size; bindStatus then sets the action button, progress widgets and size line from
 * downloadMode. Disabled items show only the topic image, and every bind reports its item to the
 * ItemClickListener.
 */
package app.valrorex;

import app.AppContext;
import app.ui.util.ImageLoader;
import app.util3.SizeFormatter;
import app.util4.FileSizeFormat;
import app.obterel.callback2.ItemClickListener;
import common.display.ScreenUtil;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.tallemex.ui.ObterelModelColorChangeTextView;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.Date;
import java.util.List;

public class RecoverHistoryAdapter extends HistoryBaseAdapter {

    private boolean fixedWidth;
    /**
     * Static, so every constructor recomputes it from 70 dp and all instances share the last
     * value.
     */
    private static int iconSize = 0;
    private ActionListener listener;

    public RecoverHistoryAdapter(Context context, List<RecoverSoftItem> list, ItemClickListener itemListener, ActionListener listener) {
        super(context, list, itemListener);
        iconSize = ScreenUtil.dpToPx(70.0F);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecoverItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.obterel_historyandrecommend_adapter_item, null);
            holder = new RecoverItemViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.obterel_history_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.obterel_history_appName);
            holder.sizeView = (PatchedTextView) convertView.findViewById(R.id.obterel_history_textSize);
            holder.actionButton = (Button) convertView.findViewById(R.id.obterel_history_adapter_app_normal_download);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.obterel_history_adapter_progressbar);
            holder.pauseView = convertView.findViewById(R.id.obterel_history_adapter_download_pr_pause);
            holder.clickArea = convertView.findViewById(R.id.obterel_history_click);
            holder.topicIcon = (ImageView) convertView.findViewById(R.id.obterel_history_adapter_topic);
            holder.recommendIcon = (ImageView) convertView.findViewById(R.id.obterel_history_adapter_recommend);
            holder.progressText = (ObterelModelColorChangeTextView) convertView.findViewById(R.id.obterel_history_adapter_progress_tv);
            // Widths are fixed only at inflation, so a recycled row keeps the width it got when
            // created. The params are mutated in place, which is why each view needs requestLayout
            // for the change to take effect.
            if (fixedWidth) {
                holder.actionButton.getLayoutParams().width = iconSize;
                holder.progressBar.getLayoutParams().width = iconSize;
                holder.progressText.getLayoutParams().width = iconSize;
                holder.pauseView.getLayoutParams().width = iconSize;

                holder.actionButton.requestLayout();
                holder.progressBar.requestLayout();
                holder.progressText.requestLayout();
                holder.pauseView.requestLayout();
            }
            convertView.setTag(holder);
        } else {
            holder = (RecoverItemViewHolder) convertView.getTag();
        }
        // The position goes under a keyed tag because the plain tag already holds the view holder;
        // overwriting it would break the holder cast when the row is reused.
        convertView.setTag(R.id.tag_obterel_banner, position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, so after the row is recycled the
                    // callback reports the row's current position, not the one it had when the
                    // listener was made.
                    listener.onItemClick((Integer) v.getTag(R.id.tag_obterel_banner));
                }
            }
        });
        // The click area has its own plain tag, separate from the row's holder tag, and its
        // listener reports download taps rather than row taps.
        holder.clickArea.setTag(position);
        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDownloadClick((Integer) v.getTag());
                }
            }
        });
        holder.actionButton.setTag(position);
        holder.topicIcon.setTag(R.id.tag_obterel_banner, position);
        // A position past the list end gives null here, and then the row keeps its previous
        // contents.
        SoftItem item = (SoftItem) getItem(position);
        if (item != null) {
            if (item.enabled) {
                holder.topicIcon.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.VISIBLE);
                // An existing drawable is reused. With no drawable and an empty summary, the
                // default icon is wrapped and stored on the item so later binds skip this step. A
                // non-empty summary is treated as an image URL: a placeholder is shown first, then
                // the URL goes to ImageLoader. The drawable is not stored in that branch, so every
                // bind of that item asks the loader again.
                if (item.icon == null) {
                    if (TextUtils.isEmpty(item.summary)) {
                        item.icon = new BitmapDrawable(context.getResources(), defaultIcon);
                        holder.iconView.setImageDrawable((BitmapDrawable) item.icon);
                    } else {
                        holder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);

                        // measureView gives 0 for match or wrap params, so a wrap_content icon
                        // passes a 0 × 0 target size to the loader.
                        Point size = measureView(holder.iconView);
                        ImageLoader.getInstance(context.getApplicationContext()).display((View) holder.iconView, item.summary, size.x, size.y);
                    }
                } else {
                    holder.iconView.setImageDrawable(item.icon);
                }
                // Every branch sets the badge visibility because a recycled row may still show a
                // badge. 0 shows the hot badge, 1 the top badge, and any other value, 3 included,
                // hides it.
                switch (item.versionCode) {
                    case 0:
                        holder.recommendIcon.setVisibility(View.VISIBLE);
                        holder.recommendIcon.setImageResource(R.drawable.obterel_hot);
                        break;
                    case 1:
                        holder.recommendIcon.setVisibility(View.VISIBLE);
                        holder.recommendIcon.setImageResource(R.drawable.obterel_top);
                        break;
                    case 3:
                        holder.recommendIcon.setVisibility(View.GONE);
                        break;
                    default:
                        holder.recommendIcon.setVisibility(View.GONE);
                }
                holder.nameView.setText(item.name);
                // The byte count is divided by 1024 before formatting; for example, 5,242,880
                // passes 5120. bindStatus may replace this text.
                holder.sizeView.setText(FileSizeFormat.formatSizeMinimal(item.sizeBytes / 1024));

                // Runs after the name and size are set, so the download state can override the
                // size line and the button.
                bindStatus(holder, item);
            } else {
                // A disabled item turns the row into a topic image only. The progress bar,
                // progress text and click area keep the state they had from an earlier bind.
                holder.topicIcon.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.GONE);
                holder.pauseView.setVisibility(View.GONE);
                holder.recommendIcon.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.GONE);
                holder.sizeView.setVisibility(View.GONE);
                // Both branches clear the background; only a non-empty summary leads to an image
                // load into the topic view.
                if (TextUtils.isEmpty(item.summary)) {
                    holder.topicIcon.setBackgroundResource(R.color.transparent);
                } else {
                    holder.topicIcon.setBackgroundResource(R.color.transparent);
                    Point size = measureView(holder.topicIcon);
                    ImageLoader.getInstance(context.getApplicationContext()).display((View) holder.topicIcon, item.summary, size.x, size.y);
                }
            }
            // Fires on every bind, not on a tap, so the listener hears about an item each time its
            // row is drawn or redrawn.
            if (itemListener != null) {
                itemListener.onItemClick(item, position);
            }
        }

        Date date = new Date();

        return convertView;
    }

    /**
     * The holder must be a RecoverItemViewHolder or the cast throws. The size line is made visible
     * first because INSTALL_SUCCESS and IGNORE hide it, and a recycled row may still be hidden.
     */
    public void bindStatus(Object holder, SoftItem item) {
        RecoverItemViewHolder viewHolder = (RecoverItemViewHolder) holder;
        viewHolder.sizeView.setVisibility(View.VISIBLE);
        switch (item.downloadMode) {
            case WIFI_WAITING:
            case NORMAL:
            case UPDATE:
            case PRE_DOWNLOADED:
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.pauseView.setVisibility(View.GONE);
                viewHolder.actionButton.setTextColor(AppContext.context.getResources().getColor(R.color.model_recommend_text_color));
                viewHolder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                // Label priority is the wait-for-Wi-Fi text, then buttonText if not blank, then the
                // generic recover text.
                if (item.downloadMode == DownloadStatus.WIFI_WAITING) {
                    viewHolder.actionButton.setText(R.string.obterel_smart_download_wait_wifi);
                } else if (!StringUtil.isBlank(item.buttonText)) {
                    viewHolder.actionButton.setText(item.buttonText);
                } else {
                    viewHolder.actionButton.setText(R.string.obterel_recover);
                }
                String fullSizeText = FileSizeFormat.formatSizeMinimal(item.sizeBytes / 1024);
                // For an item with an update, a non-empty tagTwo replaces the size text; otherwise
                // the size is shown as in getView.
                if (item.hasUpdate && !TextUtils.isEmpty(item.tagTwo)) {
                    viewHolder.sizeView.setText(item.tagTwo);
                } else {
                    viewHolder.sizeView.setText(fullSizeText);
                }
                viewHolder.pauseView.setVisibility(View.GONE);
                break;
            case WAITING:
                viewHolder.actionButton.setVisibility(View.GONE);
                viewHolder.pauseView.setVisibility(View.VISIBLE);
                // downloadCount is read as a percentage; for example, 45 gives a highlight length
                // of 0.45, the text "45%" and bar progress 45.
                viewHolder.progressText.setTextWhiteLenth(item.downloadCount / 100.0f);
                viewHolder.progressText.setText(item.downloadCount + "%");
                viewHolder.progressBar.setProgress(item.downloadCount);
                viewHolder.sizeView.setText(context.getString(R.string.obterel_waiting_download));
                break;
            case START:
            case RUNNING:
                viewHolder.actionButton.setVisibility(View.GONE);
                viewHolder.pauseView.setVisibility(View.VISIBLE);
                viewHolder.progressText.setTextWhiteLenth(item.downloadCount / 100.0f);
                viewHolder.progressText.setText(item.downloadCount + "%");
                viewHolder.progressBar.setProgress(item.downloadCount);
                // Both values are divided by 1024 and joined as "first/second", so formatSizes
                // must return at least two strings.
                List<String> sizeTexts = SizeFormatter.formatSizes(item.sizeBytes / 1024, item.publishTime / 1024);
                viewHolder.sizeView.setText(sizeTexts.get(0) + "/" + sizeTexts.get(1));
                break;
            case PAUSE:
                viewHolder.actionButton.setVisibility(View.GONE);
                viewHolder.pauseView.setVisibility(View.VISIBLE);
                viewHolder.progressText.setTextWhiteLenth(item.downloadCount / 100.0f);
                // While paused, the bar keeps its progress but the progress text reads as a
                // continue prompt instead of a percentage.
                viewHolder.progressText.setText(context.getString(R.string.obterel_download_continue));
                viewHolder.progressBar.setProgress(item.downloadCount);
                viewHolder.sizeView.setText(context.getString(R.string.obterel_click_to_continue_download));
                break;
            case FINISH:
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.actionButton.setBackgroundResource(R.drawable.model_recommend_btn_corner_sharp);
                viewHolder.actionButton.setText(R.string.obterel_install);
                // An ARGB value of opaque white.
                viewHolder.actionButton.setTextColor(0xffffffff);
                viewHolder.pauseView.setVisibility(View.GONE);
                viewHolder.sizeView.setText(context.getString(R.string.obterel_had_download));
                break;
            case FAIL:
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.actionButton.setBackgroundResource(R.color.obterel_button_fail_bg);
                viewHolder.actionButton.setTextColor(0xffffffff);
                viewHolder.actionButton.setText(R.string.obterel_retry);
                viewHolder.pauseView.setVisibility(View.GONE);
                viewHolder.sizeView.setText(context.getString(R.string.obterel_download_fail));
                break;
            case INSTALLING:
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.actionButton.setBackgroundResource(R.drawable.obterel_button_disable_borderbg);
                viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_disable));
                viewHolder.actionButton.setText(R.string.obterel_installing);
                viewHolder.pauseView.setVisibility(View.GONE);
                viewHolder.sizeView.setText(context.getString(R.string.obterel_installing));
                break;
            // The size line keeps the text getView set, because this case does not touch it.
            case INSTALL_FAIL:
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
                viewHolder.actionButton.setText(R.string.obterel_install);
                viewHolder.pauseView.setVisibility(View.GONE);
                break;
            case INSTALL_SUCCESS:
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.actionButton.setText(R.string.obterel_open);
                viewHolder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
                viewHolder.pauseView.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the size line's space, so the row layout does
                // not shift.
                viewHolder.sizeView.setVisibility(View.INVISIBLE);
                break;
            // The icon is hidden here too; getView makes it visible again the next time an enabled
            // item binds to this row.
            case IGNORE:
                viewHolder.actionButton.setVisibility(View.INVISIBLE);
                viewHolder.actionButton.setVisibility(View.INVISIBLE);
                viewHolder.pauseView.setVisibility(View.INVISIBLE);
                viewHolder.iconView.setVisibility(View.INVISIBLE);
                viewHolder.sizeView.setVisibility(View.INVISIBLE);
                break;
            // Any other status leaves the widgets as an earlier bind left them, so a recycled row
            // can show stale button state.
            default:
                break;
        }
    }

    /**
     * onItemClick receives taps on the whole row, and onDownloadClick receives taps on the click
     * area; both get the position stored on the tapped view.
     */
    public interface ActionListener {
        void onItemClick(int position);

        void onDownloadClick(int position);
    }

    /**
     * Adds the download widgets and the topic and badge images to the base history row views.
     */
    public static class RecoverItemViewHolder extends HistoryViewHolder {
        public ProgressBar progressBar;
        public Button actionButton;
        public View pauseView;
        public View clickArea;
        public ImageView topicIcon;
        public ImageView recommendIcon;
        public ObterelModelColorChangeTextView progressText;
    }
}
