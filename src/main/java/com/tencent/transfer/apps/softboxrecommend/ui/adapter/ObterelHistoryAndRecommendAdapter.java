/*
 * Binds each SoftItem in the list to a recycled row that shows either an app entry with a download
 * button or a picture banner. getView inflates the row layout once per new view, resolves every
 * widget by resource name through ResourceIdUtils and keeps the results in a SoftItemViewHolder
 * stored in the view's tag. For app rows it loads the icon, sets the badge, name and size, then
 * calls reflushItemUi, which reworks the button, progress area and size text to match the item's
 * download state. reflushItemUi is public and needs only a holder and an item, so it can redraw
 * state without rebinding the whole row. Each bound row is reported to the observer through
 * onShow.
 */
package com.tencent.transfer.apps.softboxrecommend.ui.adapter;

import android.content.Context;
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
import android.widget.TextView;

import com.tencent.transfer.apps.softboxrecommend.interfaces.IObterelHistoryAndRecommendAdapterObserver;
import com.tencent.transfer.apps.softboxrecommend.object.SoftItem;
import com.tencent.transfer.tool.ResourceIdUtils;
import com.tencent.transfer.ui.util.ImageManagerV2;
import com.tencent.transfer.ui.util.SizeUtil;
import com.tencent.transfer.ui.util.ObterelUiSizeUtil;

import java.util.ArrayList;
import java.util.List;

public class ObterelHistoryAndRecommendAdapter extends ObterelHistoryBaseAdapter {
    private static final String TAG = "ObterelHistoryAndRecommendAdapter";

    /**
     * The base class keeps apps by reference, so changes to that list show up after
     * notifyDataSetChanged.
     */
    public ObterelHistoryAndRecommendAdapter(Context act,
            ArrayList apps,
            IObterelHistoryAndRecommendAdapterObserver observer) {
        super(act, apps, observer);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SoftItemViewHolder holder;
        // A row is built only when no recycled view is offered; the name lookups run once here,
        // and later binds reuse the holder taken from the tag.
        if (convertView == null) {
            int resID = ResourceIdUtils.getLayoutResIDByName(mContext,
                    "transfer_obterel_historyandrecommend_adapter_item");
            convertView = LayoutInflater.from(mContext).inflate(resID, null);
            holder = new SoftItemViewHolder();
            holder.icon = (ImageView) convertView.findViewById(ResourceIdUtils.getIdResIDByName(
                    mContext, "transfer_obterel_history_icon"));
            holder.name = (TextView) convertView.findViewById(ResourceIdUtils.getIdResIDByName(
                    mContext, "transfer_obterel_history_appName"));
            // The base holder declares size as PatchedTextView, so the layout's size view must be
            // of that type or this cast throws ClassCastException.
            holder.size = (PatchedTextView) convertView.findViewById(ResourceIdUtils
                    .getIdResIDByName(mContext, "transfer_obterel_history_textSize"));
            holder.downloadBtn = (Button) convertView.findViewById(ResourceIdUtils
                    .getIdResIDByName(mContext,
                            "transfer_obterel_history_adapter_app_normal_download"));
            holder.downloadStatue = (ImageView) convertView
                    .findViewById(ResourceIdUtils.getIdResIDByName(mContext,
                            "transfer_obterel_history_adapter_download_or_pause_image"));
            holder.progressBar = (ProgressBar) convertView.findViewById(ResourceIdUtils
                    .getIdResIDByName(mContext, "transfer_obterel_history_adapter_progressbar"));
            holder.downloadOrPauseView = convertView.findViewById(ResourceIdUtils.getIdResIDByName(
                    mContext, "transfer_obterel_history_adapter_download_pr_pause"));
            holder.clickView = convertView.findViewById(ResourceIdUtils.getIdResIDByName(mContext,
                    "transfer_obterel_history_click"));
            holder.topic = (ImageView) convertView.findViewById(ResourceIdUtils.getIdResIDByName(
                    mContext, "transfer_obterel_history_adapter_topic"));
            holder.recommend = (ImageView) convertView.findViewById(ResourceIdUtils
                    .getIdResIDByName(mContext, "transfer_obterel_history_adapter_recommend"));
            convertView.setTag(holder);
        } else {
            holder = (SoftItemViewHolder) convertView.getTag();
        }

        // Positions are written on every bind, before the null check, so the click targets of a
        // recycled row report the row it shows now rather than the row it was built for.
        holder.clickView.setTag(Integer.valueOf(position));
        holder.downloadBtn.setTag(Integer.valueOf(position));
        // A keyed tag keeps the banner's position apart from any plain tag; View.setTag with a key
        // needs an id resource, hence the id looked up by name.
        holder.topic.setTag(
                ResourceIdUtils.getIdResIDByName(mContext, "transfer_tag_obterel_banner"),
                Integer.valueOf(position));

        SoftItem app = (SoftItem) getItem(position);
        // getItem returns null when the list is null or the position is past its end; the row is
        // then returned without rebinding.
        if (app == null) {
            return convertView;
        }

        if (app.isApp) { // style of app
            holder.topic.setVisibility(View.GONE);
            holder.name.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            // A drawable already stored on the item is reused directly; otherwise the icon source
            // depends on iconUrl.
            if (app.drawable == null) {
                if (TextUtils.isEmpty(app.iconUrl)) {
                    // With no URL, the shared default bitmap is wrapped and stored on the item, so
                    // later binds take the cached-drawable branch.
                    app.drawable = new BitmapDrawable(mContext.getResources(), mDefaultBitmap);
                    holder.icon.setImageDrawable(app.drawable);
                } else {
                    // The stock app icon is set first, so a recycled row does not keep showing the
                    // previous item's icon while the new one is resolved or loaded.
                    holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
                    Point point = getSpecialCoverSize(holder.icon);
                    if (app.iconUrl.startsWith("drawable")) {
                        // Drops the "drawable" prefix plus one separator character, so
                        // "drawable/ic_app" becomes "ic_app"; any character in that position is
                        // skipped.
                        String str = app.iconUrl.substring("drawable".length() + 1,
                                app.iconUrl.length());
                        // getIdentifier returns 0 when the package has no drawable with that name.
                        int id = mContext.getResources().getIdentifier(str, "drawable",
                                mContext.getPackageName());
                        holder.icon.setImageResource(id);
                    } else {
                        // Remote icons are not stored on the item, so every bind of this row asks
                        // ImageManagerV2 again, sized from the icon's layout params.
                        ImageManagerV2.getInstance(mContext.getApplicationContext()).display(
                                holder.icon, app.iconUrl, point.x, point.y);
                    }
                }
            } else {
                holder.icon.setImageDrawable(app.drawable);
            }

            // recommendType 0 shows the hot badge and 1 shows the top badge; any other value hides
            // it. The explicit hide keeps a reused row from carrying an old badge.
            switch (app.recommendType) {
                case 0:
                    holder.recommend.setVisibility(View.VISIBLE);
                    holder.recommend.setImageResource(ResourceIdUtils.getDrawableResIDByName(
                            mContext, "transfer_obterel_hot"));
                    break;
                case 1:
                    holder.recommend.setVisibility(View.VISIBLE);
                    holder.recommend.setImageResource(ResourceIdUtils.getDrawableResIDByName(
                            mContext, "transfer_obterel_top"));
                    break;
                case 3:

                    holder.recommend.setVisibility(View.GONE);
                    break;
                default:

                    holder.recommend.setVisibility(View.GONE);
                    break;
            }

            holder.name.setText(app.appName);
            // This size text stays for INSTALL_FAIL and unlisted states; reflushItemUi replaces it
            // for the other states.
            holder.size.setText(SizeUtil.convertSizeKiloByteToString(app.fileSize));
            reflushItemUi(holder, app);
        } else { // style of pic and word
            // Banner rows hide every app widget. The app branch makes name and icon visible again,
            // and reflushItemUi resets the button and progress area, so a reused row can switch
            // between the two styles.
            holder.topic.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            holder.downloadOrPauseView.setVisibility(View.GONE);
            holder.recommend.setVisibility(View.GONE);
            holder.downloadBtn.setVisibility(View.GONE);
            holder.size.setVisibility(View.GONE);
            // The background is cleared to transparent in both cases; only a non-empty URL
            // triggers an image load.
            if (TextUtils.isEmpty(app.iconUrl)) {
                holder.topic.setBackgroundResource(android.R.color.transparent);
            } else {
                holder.topic.setBackgroundResource(android.R.color.transparent);
                Point point = getSpecialCoverSize(holder.topic);
                ImageManagerV2.getInstance(mContext.getApplicationContext()).display(
                        holder.topic, app.iconUrl, point.x, point.y);
            }
        }
        // onShow fires on every bind of a non-null item, including banner rows and repeat binds
        // when a row scrolls back into view.
        if (mObserver != null) {
            mObserver.onShow(app, position);
        }
        return convertView;
    }

    @Override
    public void reflushItemUi(ObterelHistorySoftItemHolder softItemViewHolder, SoftItem item) {
        SoftItemViewHolder holder;
        holder = (SoftItemViewHolder) softItemViewHolder;

        // Size is made visible first because INSTALL_SUCCESS and IGNORE hide it, and a reused
        // holder would otherwise keep it hidden.
        holder.size.setVisibility(View.VISIBLE);
        switch (item.state) {
            case NORMAL:
            case PRE_DOWNLOADED:
                holder.downloadBtn.setVisibility(View.VISIBLE);
                holder.downloadOrPauseView.setVisibility(View.GONE);
                holder.downloadBtn.setBackgroundResource(ResourceIdUtils.getDrawableResIDByName(
                        mContext, "transfer_obterel_btn_corner_sharp"));
                holder.downloadBtn.setTextColor(Color.WHITE);
                // An item-specific button label takes precedence over the default download string.
                if (!TextUtils.isEmpty(item.ownBtnText)) {
                    holder.downloadBtn.setText(item.ownBtnText);
                } else {
                    holder.downloadBtn.setText(ResourceIdUtils.getStringResIDByName(mContext,
                            "transfer_obterel_download"));
                }
                String sizeStr = SizeUtil.convertSizeKiloByteToString(item.fileSize);
                // Recommended items show their recommend wording instead of the formatted file
                // size.
                if (item.isRecommend) {
                    holder.size.setText(item.recommendWording);
                } else {
                    holder.size.setText(sizeStr);
                }
                holder.downloadOrPauseView.setVisibility(View.GONE);
                break;
            case START:
            // Shows the pause icon with progress, and the size as the first two converted entries
            // joined by "/".
            case RUNNING:
                holder.downloadBtn.setVisibility(View.GONE);
                holder.downloadOrPauseView.setVisibility(View.VISIBLE);
                holder.downloadStatue.setImageResource(ResourceIdUtils.getDrawableResIDByName(
                        mContext, "transfer_obterel_pause"));
                holder.progressBar.setProgress(item.progress);
                List<String> sizeString = ObterelUiSizeUtil.convertSizeKiloByteToString(
                        item.fileSize, item.currentSize / 1024L);
                holder.size.setText(sizeString.get(0) + "/" + sizeString.get(1));
                break;
            // Waiting looks like a running download, with the same pause icon and kept progress,
            // but shows a waiting message instead of sizes.
            case WAITING:
                holder.downloadBtn.setVisibility(View.GONE);
                holder.downloadOrPauseView.setVisibility(View.VISIBLE);
                holder.downloadStatue.setImageResource(ResourceIdUtils.getDrawableResIDByName(
                        mContext, "transfer_obterel_pause"));
                holder.progressBar.setProgress(item.progress);
                holder.size.setText(mContext.getString(ResourceIdUtils.getStringResIDByName(
                        mContext, "transfer_obterel_waiting_download")));
                break;
            // Paused downloads show the continue icon and a prompt to resume, and the progress bar
            // keeps the last value.
            case PAUSE:
                holder.downloadBtn.setVisibility(View.GONE);
                holder.downloadOrPauseView.setVisibility(View.VISIBLE);
                holder.downloadStatue.setImageResource(ResourceIdUtils.getDrawableResIDByName(
                        mContext, "transfer_obterel_continue"));
                holder.progressBar.setProgress(item.progress);
                holder.size.setText(mContext.getString(ResourceIdUtils.getStringResIDByName(
                        mContext, "transfer_obterel_click_to_continue_download")));
                break;
            case FAIL:
                holder.downloadBtn.setVisibility(View.VISIBLE);
                // The failure background comes from a color resource rather than a drawable,
                // unlike the other states.
                holder.downloadBtn.setBackgroundResource(ResourceIdUtils.getColorResIDByName(
                        mContext, "transfer_obterel_button_fail_bg"));
                holder.downloadBtn.setTextColor(Color.WHITE);
                holder.downloadBtn.setText(ResourceIdUtils.getStringResIDByName(mContext,
                        "transfer_obterel_retry"));
                holder.downloadOrPauseView.setVisibility(View.GONE);
                holder.size.setText(mContext.getString(ResourceIdUtils.getStringResIDByName(
                        mContext, "transfer_obterel_download_fail")));
                break;
            case FINISH:
            // Both finished and root-install states offer the install action with the bordered
            // button style.
            case ROOT_INSTALL:
                holder.downloadBtn.setVisibility(View.VISIBLE);
                holder.downloadBtn.setBackgroundResource(ResourceIdUtils.getDrawableResIDByName(
                        mContext, "transfer_obterel_button_borderbg"));
                holder.downloadBtn.setText(ResourceIdUtils.getStringResIDByName(mContext,
                        "transfer_obterel_install"));
                holder.downloadBtn.setTextColor(mContext.getResources().getColor(
                        ResourceIdUtils.getColorResIDByName(mContext,
                                "transfer_obterel_button_bordercolor")));
                holder.downloadOrPauseView.setVisibility(View.GONE);
                holder.size.setText(mContext.getString(ResourceIdUtils.getStringResIDByName(
                        mContext, "transfer_obterel_had_download")));
                break;
            // Shows a greyed, disabled-style button, and the same installing string in both the
            // button and the size line.
            case INSTALLING:
                holder.downloadBtn.setVisibility(View.VISIBLE);
                holder.downloadBtn.setBackgroundResource(ResourceIdUtils.getDrawableResIDByName(
                        mContext, "transfer_obterel_button_disable_borderbg"));
                holder.downloadBtn.setTextColor(mContext.getResources().getColor(
                        ResourceIdUtils.getColorResIDByName(mContext,
                                "transfer_obterel_button_disable")));
                holder.downloadBtn.setText(ResourceIdUtils.getStringResIDByName(mContext,
                        "transfer_obterel_installing"));
                holder.downloadOrPauseView.setVisibility(View.GONE);
                holder.size.setText(mContext.getString(ResourceIdUtils.getStringResIDByName(
                        mContext, "transfer_obterel_installing")));
                break;
            case INSTALL_SUCCESS:
                holder.downloadBtn.setVisibility(View.VISIBLE);
                holder.downloadBtn.setText(ResourceIdUtils.getStringResIDByName(mContext,
                        "transfer_obterel_open"));
                holder.downloadBtn.setBackgroundResource(ResourceIdUtils.getDrawableResIDByName(
                        mContext, "transfer_obterel_button_borderbg"));
                holder.downloadBtn.setTextColor(mContext.getResources().getColor(
                        ResourceIdUtils.getColorResIDByName(mContext,
                                "transfer_obterel_button_bordercolor")));
                holder.downloadOrPauseView.setVisibility(View.GONE);
                // Size is hidden rather than removed, so the row keeps its layout; the next call
                // makes it visible again.
                holder.size.setVisibility(View.INVISIBLE);
                break;
            case INSTALL_FAIL:
                holder.downloadBtn.setVisibility(View.VISIBLE);
                holder.downloadBtn.setBackgroundResource(ResourceIdUtils.getDrawableResIDByName(
                        mContext, "transfer_obterel_button_borderbg"));
                holder.downloadBtn.setTextColor(mContext.getResources().getColor(
                        ResourceIdUtils.getColorResIDByName(mContext,
                                "transfer_obterel_button_bordercolor")));
                holder.downloadBtn.setText(ResourceIdUtils.getStringResIDByName(mContext,
                        "transfer_obterel_install"));
                // The size line is not touched here, so it keeps the formatted file size that
                // getView set.
                holder.downloadOrPauseView.setVisibility(View.GONE);
                break;
            case IGNORE:
                holder.downloadBtn.setVisibility(View.INVISIBLE);
                holder.downloadBtn.setVisibility(View.INVISIBLE);
                holder.downloadOrPauseView.setVisibility(View.INVISIBLE);
                // The icon is hidden too; only getView's app branch makes it visible again, so
                // calling this method alone after IGNORE leaves the icon hidden.
                holder.icon.setVisibility(View.INVISIBLE);
                holder.size.setVisibility(View.INVISIBLE);
                break;
            // Unlisted states leave every view as it was, apart from size being made visible.
            default:
                break;
        }

    }

    /**
     * Adds the download controls, banner image and badge to the shared name, size and icon fields;
     * getView creates it and keeps it in each row's tag.
     */
    public static class SoftItemViewHolder extends ObterelHistorySoftItemHolder {
        /**
         * Tagged with the row position on every bind.
         */
        public View clickView;

        public Button downloadBtn;

        public ImageView topic;

        /**
         * Visible only for START, RUNNING, WAITING and PAUSE; the other listed states hide it.
         */
        public View downloadOrPauseView;

        public ProgressBar progressBar;

        /**
         * Shows the pause icon while running or waiting and the continue icon when paused.
         */
        public ImageView downloadStatue;

        public ImageView recommend;
    }
}
