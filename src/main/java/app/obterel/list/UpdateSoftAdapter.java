/*
 * Adapts a list of items into rows with an icon, name, version text and one action area. The
 * action area is either a button or a progress bar with percentage text, chosen by each item's
 * downloadMode in bindItemState. Row clicks, clicks on a separate ignore area and every bind are
 * reported to an ItemActionListener, with the row position carried in view tags. Icons are loaded
 * through the shared ImageLoader at a size read from the icon view's layout parameters.
 */
package app.obterel.list;

import app.AppContext;
import app.ui.util.ImageLoader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.tallemex.ui.ObterelModelColorChangeTextView;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.object.SoftItem;

import java.util.List;

import common.display.ScreenUtil;

/**
 * Row positions travel in view tags. The whole row uses the keyed tag R.id.tag_obterel_banner,
 * because its plain tag already holds the view holder; the ignore area uses its own plain tag.
 */
public class UpdateSoftAdapter extends BaseAdapter {

    public static class UpdateSoftViewHolder{
        public ImageView iconView;
        public TextView nameView;
        public TextView descView;
        public Button downloadButton;
        public View pauseView;
        public ProgressBar progressBar;
        public ObterelModelColorChangeTextView progressText;
        public View bottomLine;        
        public View clickView;
    }
    private List<RecoverSoftItem> items = null;
    private Context context;
    /**
     * Static, so every instance shares it. The constructor sets it to 70 dp in pixels, and getView
     * applies it only when fixedWidth is true.
     */
    private static int itemWidth;
    private boolean fixedWidth;
    /**
     * When true, getView hides the bottom divider on the last row only.
     */
    private boolean hideLastDivider = false;

    private ItemActionListener listener;

    public UpdateSoftAdapter(Context context, List<RecoverSoftItem> items,
            ItemActionListener listener) {
        itemWidth = ScreenUtil.dpToPx(70.0F);
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (items != null && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UpdateSoftViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.obterel_updatesoft_item, null);
            holder = new UpdateSoftViewHolder();
            holder.iconView = (ImageView) convertView
                    .findViewById(androidx.media.R.id.icon);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.app_name);
            holder.descView = (TextView) convertView
                    .findViewById(R.id.des);
            holder.downloadButton = (Button) convertView
                    .findViewById(R.id.normal_download);
            holder.pauseView = convertView
                    .findViewById(R.id.download_pr_pause);
            holder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.progressbar);
            holder.progressText = (ObterelModelColorChangeTextView) convertView
                    .findViewById(R.id.progress_tv);
            holder.bottomLine = convertView
                    .findViewById(R.id.bottomline);
            holder.clickView = convertView
                    .findViewById(R.id.obterel_update_click);
            // Widths are forced only when the row is first inflated. A recycled row keeps the
            // width it was given then, so changing fixedWidth does not affect rows already
            // created.
            if (fixedWidth) {
                holder.downloadButton.getLayoutParams().width = itemWidth;
                holder.progressBar.getLayoutParams().width = itemWidth;
                holder.progressText.getLayoutParams().width = itemWidth;
                holder.pauseView.getLayoutParams().width = itemWidth;
                holder.downloadButton.requestLayout();
                holder.progressBar.requestLayout();
                holder.progressText.requestLayout();
                holder.pauseView.requestLayout();
            }
            convertView.setTag(holder);
        } else {
            holder = (UpdateSoftViewHolder) convertView.getTag();
        }
        final SoftItem item = (SoftItem) getItem(position);
        // Written on every bind so a recycled row reports its new position when clicked.
        convertView.setTag(R.id.tag_obterel_banner, position);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActionClick(((Integer) v
                            .getTag(R.id.tag_obterel_banner))
                            .intValue());
                }
            }
        });
        holder.clickView.setTag(position);
        holder.clickView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIgnoreClick((Integer) v.getTag());
                }
            }
        });
        // getItem returns null past the end of the list. The row is then returned with listeners
        // set but its content left from any earlier use.
        if (item == null) {
            return convertView;
        }

        if (hideLastDivider && position == items.size() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        // Reset to the default icon first so a recycled row does not show the previous item's icon
        // while the loader fetches item.summary.
        holder.iconView
                .setImageResource(android.R.drawable.sym_def_app_icon);
        Point size = getViewSize(holder.iconView);
        ImageLoader
                .getInstance(context.getApplicationContext()).display(
                        (View) holder.iconView, item.summary, size.x, size.y);
        bindItemState(holder, item);
       
        if (listener != null) {
            listener.onItemBound(item, position);
        }
        return convertView;
    }

    /**
     * Sets the text fields and makes the icon visible first, which undoes the IGNORE branch's
     * hiding on a recycled row. Branches that do not touch a view, for example WAITING leaving
     * button colours alone, leave that view as it was last bound. The default case changes nothing
     * after the text.
     */
    public void bindItemState(UpdateSoftViewHolder holder, SoftItem item) {
        // Shows tagTwo with each "-" turned into "->", so "1.0-2.0" reads "1.0->2.0"; a null
        // tagTwo shows as empty.
        holder.descView.setText(item.tagTwo == null ? "" : item.tagTwo.replace(
                "-", "->"));
        holder.nameView.setText(item.name);
        holder.iconView.setVisibility(View.VISIBLE);
        switch (item.downloadMode) {
        case PRE_DOWNLOADED:
        case NORMAL:
        case UPDATE:
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.pauseView.setVisibility(View.GONE);
            holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.model_recommend_text_color));
            holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
            holder.downloadButton.setText(R.string.obterel_update);
            holder.pauseView.setVisibility(View.GONE);
            break;
        case WAITING:
            holder.downloadButton.setVisibility(View.GONE);
            holder.pauseView.setVisibility(View.VISIBLE);
            // downloadCount is read as a percentage. For example, 45 gives a fraction of 0.45 for
            // the text view, the label "45%", and progress 45 on the bar.
            holder.progressText.setTextWhiteLenth(item.downloadCount / 100f);
            holder.progressText.setText(item.downloadCount + "%");
            holder.progressBar.setProgress(item.downloadCount);
            break;
        case START:
        case RUNNING:
            holder.downloadButton.setVisibility(View.GONE);
            holder.pauseView.setVisibility(View.VISIBLE);
            holder.progressText.setTextWhiteLenth(item.downloadCount / 100f);
            holder.progressText.setText(item.downloadCount + "%");
            holder.progressBar.setProgress(item.downloadCount);
            break;
        case PAUSE:
            holder.downloadButton.setVisibility(View.GONE);
            holder.pauseView.setVisibility(View.VISIBLE);
            holder.progressText.setTextWhiteLenth(item.downloadCount / 100f);
            // The fraction and bar still follow downloadCount, but the label shows the continue
            // text instead of a percentage.
            holder.progressText.setText(context
                    .getString(R.string.obterel_download_continue));
            holder.progressBar.setProgress(item.downloadCount);
            break;
        case FINISH:
            holder.downloadButton.setVisibility(View.VISIBLE);
            
            holder.downloadButton.setBackgroundResource(R.drawable.model_recommend_btn_corner_sharp);
            holder.downloadButton.setText(R.string.obterel_install);
            holder.downloadButton.setTextColor(Color.WHITE);
            holder.pauseView.setVisibility(View.GONE);
            break;
        case FAIL:
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setBackgroundResource(R.color.obterel_button_fail_bg);
            holder.downloadButton.setTextColor(Color.WHITE);
            holder.downloadButton.setText(R.string.obterel_retry);
            holder.pauseView.setVisibility(View.GONE);
            break;
        case INSTALLING:
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_disable_borderbg);
            holder.downloadButton.setTextColor(context.getResources().getColor(R.color.obterel_button_disable));
            holder.downloadButton.setText(R.string.obterel_installing);
            holder.pauseView.setVisibility(View.GONE);
            break;
        case INSTALL_FAIL:
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
            holder.downloadButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
            holder.downloadButton.setText(R.string.obterel_install);
            holder.pauseView.setVisibility(View.GONE);
            break;
        case INSTALL_SUCCESS:
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setText(R.string.obterel_open);
            holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
            holder.downloadButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
            holder.pauseView.setVisibility(View.GONE);
            break;
        case IGNORE:
            // Uses INVISIBLE, not GONE, so the row keeps its layout while the button, progress
            // area and icon are hidden.
            holder.downloadButton.setVisibility(View.INVISIBLE);
            holder.downloadButton.setVisibility(View.INVISIBLE);
            holder.pauseView.setVisibility(View.INVISIBLE);
            holder.iconView.setVisibility(View.INVISIBLE);
            break;
        case WIFI_WAITING:
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setText(context.getString(R.string.obterel_smart_download_wait_wifi));
            holder.pauseView.setVisibility(View.GONE);
            holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.model_recommend_text_color));
            holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
            holder.pauseView.setVisibility(View.GONE);
            break;
        default:
            break;
        }

    }

    public void setHideLastDivider(boolean hideLastDivider) {
        this.hideLastDivider = hideLastDivider;
    }

    /**
     * Callbacks from this adapter: onActionClick for a tap on the whole row and onItemBound after
     * each bind of a non-null item. Positions are the adapter positions stored in tags at the last
     * bind.
     */
    static public interface ItemActionListener {

        void onActionClick(int position);

        /**
         * 处理item项忽略
         * 
         * @param position
         */
        void onIgnoreClick(int position);

        void onItemBound(SoftItem tmpItem, int positionItem);

    }

    /**
     * Turns the view's layout size into a pixel target for the image loader. Negative values, such
     * as MATCH_PARENT and WRAP_CONTENT, become 0. With no layout params both sides are 0, so a
     * 48-pixel fixed width gives x = 48, while a wrap_content height gives y = 0.
     */
    protected Point getViewSize(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();

        Point p = new Point(0, 0);

        if (lp != null) {
            p.x = (lp.width) < 0 ? 0 : lp.width;
            p.y = (lp.height) < 0 ? 0 : lp.height;
        }

        return p;
    }
}
