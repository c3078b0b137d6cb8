/*
 * Binds a list of SoftItem records to list rows, showing each item's icon, name, size and version,
 * plus an action button, progress widget and description chosen by the item's category. getView
 * reuses rows through the ViewHolder kept in each row's tag. It stamps every clickable child with
 * the row position and hands the item to updateItemStatus, which sets visibilities and labels.
 * Icons are cached on the items themselves: a missing one is taken from the shared
 * RemoteImageLoader's cache or requested from it. The loader answers through onImageLoaded or
 * onImageUpdated, which store an icon and pass the item's list index to the listener. Clicks reach
 * the listener with the position read back from the clicked view's tag.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.update.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.DownloadButton;
import com.tencent.belnonor.apps.obterel.functionmodule.update.listener.SoftUpdateListener;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.ui.util.SizeFormatter;
import com.tencent.qqpim.ui.util.ImageLoadListener;
import com.tencent.belnonor.ui.util.RemoteImageLoader;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

public class UpdateAdapter extends BaseAdapter implements ImageLoadListener {

    private Context context;
    /**
     * Backing list, held by reference as passed in; a null list makes the adapter report zero
     * rows.
     */
    private List<SoftItem> softItems;
    /**
     * Shared loader obtained in the constructor, which also registers this adapter to receive its
     * image callbacks.
     */
    private RemoteImageLoader imageLoader = null;
    private SoftUpdateListener listener;
    /**
     * Decoded once from the platform's default app icon; it is assigned to items that have no md5
     * and to items whose load is reported through onImageUpdated.
     */
    private Bitmap defaultIcon;

    public UpdateAdapter(Context context, List<SoftItem> list, SoftUpdateListener listener) {
        this.context = context;
        this.softItems = list;
        this.listener = listener;
        imageLoader = RemoteImageLoader.getInstance();
        imageLoader.setListener(this);
        defaultIcon = BitmapFactory.decodeResource(context.getResources(),
                android.R.drawable.sym_def_app_icon);
    }

    @Override
    public int getCount() {
        if (softItems != null) {
            return softItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int arg0) {
        // Positions at or beyond the list size return null instead of throwing, and getView skips
        // binding when it gets null.
        if (softItems != null && arg0 < softItems.size()) {
            return softItems.get(arg0);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int arg0) {
        // The row position doubles as the id, so ids follow positions rather than items when the
        // list changes.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and child lookup happen only for a new row; a recycled row brings its
        // ViewHolder back through the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.obterel_localsoft_adapter_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.obterel_icon);
            holder.appName = (TextView) convertView.findViewById(R.id.obterel_appname);
            holder.size = (TextView) convertView.findViewById(R.id.obterel_size);
            holder.version = (TextView) convertView.findViewById(R.id.obterel_version);
            holder.ignoreButton = (ImageView) convertView.findViewById(R.id.obterel_ignore);
            holder.progressBar = (DownloadButton) convertView.findViewById(R.id.obterel_progressbar);
            holder.actionButton = (Button) convertView.findViewById(R.id.obterel_btn);
            holder.description = (TextView) convertView.findViewById(R.id.obterel_des);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions are stored on every bind, not only at inflation, because a recycled row may
        // now show a different item; itemClickListener reads these tags back.
        holder.actionButton.setTag(position);
        holder.progressBar.setTag(position);
        holder.ignoreButton.setTag(position);
        SoftItem item = (SoftItem) getItem(position);
        if (item != null) {
            // Icon order: an icon already on the item wins. Otherwise, with an md5 the loader's
            // cache is tried, then an asynchronous load is started; without an md5 the default
            // icon is stored on the item. The placeholder is set first so a recycled row never
            // keeps showing the previous item's icon.
            if (item.icon == null) {
                holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
                if (!TextUtils.isEmpty(item.md5)) {
                    Bitmap temp = imageLoader.getBitmap(item.md5);
                    if (temp != null) {
                        item.icon = new BitmapDrawable(context.getResources(), temp);
                        holder.icon.setImageDrawable(item.icon);
                    } else {
                        // The row keeps the placeholder for now; the loader callback stores the
                        // icon on the item, so a later bind takes the item.icon branch.
                        imageLoader.loadPhoto2(position, item.md5);
                    }
                } else {
                    item.icon = new BitmapDrawable(context.getResources(), defaultIcon);
                    holder.icon.setImageDrawable(item.icon);
                }
            } else {
                holder.icon.setImageDrawable(item.icon);
            }
            // selected chooses which of two images ignoreButton carries.
            if (item.selected) {
                holder.ignoreButton.setImageResource(R.drawable.obterel_focus);
            } else {
                holder.ignoreButton.setImageResource(R.drawable.obterel_ignore);
            }
            holder.appName.setText(item.name);
            Logger.e("ObterelUpdateAdapter", item.name);
            holder.size.setText(SizeFormatter.formatKilobytes(item.sizeBytes));
            holder.version.setText(context.getString(R.string.obterel_version) + item.versionName);
            updateItemStatus(holder, item);
            // The listener hears about each bound item and its position on every bind, rebinds of
            // recycled rows included.
            if (listener != null) {
                listener.onSoftAction(item, position);
            }
        }
        // One shared listener is attached to all rows and tells the source apart by view id.
        convertView.findViewById(R.id.obterel_ignore).setOnClickListener(itemClickListener);
        convertView.findViewById(R.id.obterel_btn).setOnClickListener(itemClickListener);
        convertView.findViewById(R.id.obterel_progressbar).setOnClickListener(itemClickListener);
        return convertView;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The action button and the progress widget both lead to onPause and the ignore button
            // to onResume, each with the position tagged in getView.
            switch (v.getId()) {
                case R.id.obterel_btn:
                case R.id.obterel_progressbar:
                    listener.onPause((Integer) v.getTag());
                    break;
                case R.id.obterel_ignore:
                    listener.onResume((Integer) v.getTag());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Picks visibilities and texts from item.category. ignoreButton is hidden first, so the
     * categories that never touch it (INSTALLING, INSTALL_FAIL, INSTALL_SUCCESS) still leave it
     * hidden. A category with no case falls into default, and the other views keep whatever state
     * the recycled row last had.
     */
    public void updateItemStatus(ViewHolder holder, SoftItem item) {
        holder.ignoreButton.setVisibility(View.INVISIBLE);
        switch (item.category) {
            case NORMAL:
            case PRE_DOWNLOADED: {
                holder.ignoreButton.setVisibility(View.INVISIBLE);
                holder.description.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(context.getString(R.string.obterel_update));
            }
                break;
            case WAITING: {
                holder.ignoreButton.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                // downloadCount reaches the progress widget through a setter that depends on the
                // state: setWaiting here, setProgress for START and RUNNING, setPause for PAUSE.
                holder.progressBar.setWaiting(item.downloadCount);
                holder.actionButton.setVisibility(View.GONE);
                holder.description.setVisibility(View.VISIBLE);
                holder.description
                        .setText(context.getString(R.string.obterel_downlaod_waiting));
            }
                break;
            case START:
            case RUNNING: {
                holder.ignoreButton.setVisibility(View.INVISIBLE);
                holder.actionButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(item.downloadCount);
                holder.description.setVisibility(View.VISIBLE);
                holder.description
                        .setText(context.getString(R.string.obterel_download_downloading));
            }
                break;
            case PAUSE: {
                holder.ignoreButton.setVisibility(View.INVISIBLE);
                holder.actionButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setPause(item.downloadCount);
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(context.getString(R.string.obterel_download_continue));
            }
                break;
            case FINISH:
            case ROOT_INSTALL: {
                holder.ignoreButton.setVisibility(View.INVISIBLE);
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(context.getString(R.string.obterel_download_success));
                holder.progressBar.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(context.getString(R.string.obterel_install));
            }
                break;
            case FAIL: {
                holder.ignoreButton.setVisibility(View.INVISIBLE);
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(context.getString(R.string.obterel_download_fail));
                holder.progressBar.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(context.getString(R.string.obterel_retry));
            }
                break;
            case INSTALLING: {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(context.getString(R.string.obterel_installing));
                holder.progressBar.setVisibility(View.VISIBLE);
                // INSTALLING shows the widget at a fixed 100, ignoring the item's downloadCount.
                holder.progressBar.setProgress(100);
                holder.actionButton.setVisibility(View.GONE);
            }
                break;
            case INSTALL_FAIL: {
                holder.description.setVisibility(View.VISIBLE);
                // INSTALL_FAIL shows the same description text and install label as FINISH.
                holder.description.setText(context.getString(R.string.obterel_download_success));
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(context.getString(R.string.obterel_install));
                holder.progressBar.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
            }
                break;
            case INSTALL_SUCCESS: {
                holder.progressBar.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(context.getString(R.string.obterel_open));
                holder.description.setVisibility(View.INVISIBLE);
            }
                break;
            default:
                break;
        }

    }

    /**
     * Caches one row's child views so they are looked up only once; it is stored as the row's tag.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView appName;
        public TextView size;
        public TextView description;
        public TextView version;
        public ImageView ignoreButton;
        public DownloadButton progressBar;
        public Button actionButton;
    }

    @Override
    public void onImageLoaded(int position, Bitmap bitmap, String imgId) {
        for (SoftItem item : this.softItems) {
            if (!TextUtils.isEmpty(imgId) && !TextUtils.isEmpty(item.md5)
                    && item.md5.equals(imgId)) {
                item.icon = new BitmapDrawable(context.getResources(), bitmap);
                int actionPosition = softItems.indexOf(item);
                listener.onStart(actionPosition);
                Logger.e("ObterelUpdateAdapter", "onLoadBitmapSuccess:" + item.name);
                break;
            }
        }
    }

    @Override
    public void onImageUpdated(int position, Bitmap bitmap, String imgId) {
        for (SoftItem item : this.softItems) {
            if (!TextUtils.isEmpty(imgId) && !TextUtils.isEmpty(item.md5)
                    && item.md5.equals(imgId)) {
                item.icon = new BitmapDrawable(context.getResources(), defaultIcon);
                int actionPosition = softItems.indexOf(item);
                listener.onStart(actionPosition);
                Logger.e("ObterelUpdateAdapter", "onLoadBitmapFail:" + item.name);
                break;
            }
        }
    }
}
