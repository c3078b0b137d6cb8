/*
 * Shows a list of SoftItem entries, each with an icon, name, size, version text and a
 * download/install control, and reports clicks and icon loads to a SoftItemStateListener. getView
 * binds each row, then bindItemState picks which controls are visible from the item's
 * downloadMode. Icons are cached on each item's icon field: getView first tries the
 * RemoteImageLoader cache, otherwise asks it to load the URL in summary. The loader then calls
 * back onSuccess or onFailure on this adapter, which store the icon and tell the listener the
 * row's index through onSoftFinished.
 */
package app.obterel.list;

import app.obterel.callback3.SoftItemStateListener;
import app.ui.util.BitmapCallback;
import app.ui.util.RemoteImageLoader;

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

import app.util4.FileSizeFormat;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.DownloadButton;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Iterator;
import java.util.List;

/**
 * Registers itself as the RemoteImageLoader's listener in the constructor, so onSuccess and
 * onFailure receive that loader's results. They match items by URL, not by the position argument.
 */
public class LocalSoftAdapter extends BaseAdapter implements BitmapCallback {

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups. getView
     * stores it as the row view's plain tag.
     */
    public static class LocalSoftViewHolder {
        public TextView descView;
        public ImageView iconView;
        public TextView nameView;
        public ImageView ignoreView;
        public DownloadButton progressButton;
        public Button actionButton;
        public TextView sizeView;
        public TextView versionView;
    }
    
    private RemoteImageLoader imageLoader = null;
    private List<SoftItem> items;
    private Context context;
    private SoftItemStateListener listener;
    /**
     * Decoded once in the constructor and wrapped for any item that has no icon URL or whose icon
     * load failed.
     */
    private Bitmap defaultIcon;

    /**
     * One instance is shared by every row. The clicked view's tag holds the row position as an
     * Integer, written in getView each time the row is bound, so a recycled row always reports its
     * current position. The action button and progress bar both map to onSoftStateChanged; the
     * ignore image maps to onSoftRemoved.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.obterel_btn || id == R.id.obterel_progressbar) {
                listener.onSoftStateChanged((Integer) v.getTag());
            } else if (id == R.id.obterel_ignore) {
                listener.onSoftRemoved((Integer) v.getTag());
            }
        }
    };

    public LocalSoftAdapter(Context context, List<SoftItem> items,
            SoftItemStateListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        
        imageLoader = RemoteImageLoader.getInstance();
        imageLoader.setListener(this);
        defaultIcon = BitmapFactory.decodeResource(this.context
                .getResources(), android.R.drawable.sym_def_app_icon);
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null for any position at or beyond the list size. getView skips all item binding
        // in that case.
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
        LocalSoftViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.obterel_localsoft_adapter_item, null);
            holder = new LocalSoftViewHolder();
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.obterel_icon);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.obterel_appname);
            holder.sizeView = (TextView) convertView
                    .findViewById(R.id.obterel_size);
            holder.versionView = (TextView) convertView
                    .findViewById(R.id.obterel_version);
            holder.ignoreView = (ImageView) convertView
                    .findViewById(R.id.obterel_ignore);
            holder.progressButton = (DownloadButton) convertView
                    .findViewById(R.id.obterel_progressbar);
            holder.actionButton = (Button) convertView
                    .findViewById(R.id.obterel_btn);
            holder.descView = (TextView) convertView
                    .findViewById(R.id.obterel_des);
            convertView.setTag(holder);
        } else {
            holder = (LocalSoftViewHolder) convertView.getTag();
        }
        // The tags must be refreshed before any click can happen, because itemClickListener reads
        // the position from them.
        holder.actionButton.setTag(position);
        holder.progressButton.setTag(position);
        holder.ignoreView.setTag(position);
        
        final SoftItem tmpItem = (SoftItem) getItem(position);
        if (tmpItem != null) {
            // A null icon means nothing has been cached yet. The platform default icon is shown at
            // once so a recycled row never shows the previous item's picture while loading.
            if (tmpItem.icon == null) {
                holder.iconView
                        .setImageResource(android.R.drawable.sym_def_app_icon);
                if (!TextUtils.isEmpty(tmpItem.summary)) {
                    // A hit from the loader's cache is wrapped and stored on the item, so later
                    // binds take the plain branch below. A miss starts a load whose result arrives
                    // through onSuccess or onFailure.
                    Bitmap icon = imageLoader.getBitmap(tmpItem.summary);
                    if (icon != null) {
                        tmpItem.icon = new BitmapDrawable(context
                                .getResources(), icon);
                        holder.iconView.setImageDrawable(tmpItem.icon);
                    } else {
                        imageLoader.loadPhoto2(position, tmpItem.summary);
                    }
                } else { // 占位符号处理
                    tmpItem.icon = new BitmapDrawable(context.getResources(),
                            defaultIcon);
                    holder.iconView.setImageDrawable(tmpItem.icon);
                }
            } else {
                holder.iconView.setImageDrawable(tmpItem.icon);
            }

            // Chooses the image for the ignore view. bindItemState, called below, sets that view
            // INVISIBLE.
            if(tmpItem.needsRoot){
                holder.ignoreView.setImageResource(R.drawable.obterel_focus);
            }else{
                holder.ignoreView.setImageResource(R.drawable.obterel_ignore);
                
            }
            holder.nameView.setText(tmpItem.packageName);
            FileLog.logError("ObterelUpdateAdapter", tmpItem.packageName);
            // Integer division turns bytes into whole kibibytes before formatting. For example,
            // 5,242,880 bytes passes 5120, and any size under 1024 bytes passes 0.
            holder.sizeView.setText(FileSizeFormat.formatSizeMinimal(tmpItem.sizeBytes / 1024L));
            holder.versionView.setText(context
                    .getString(R.string.obterel_version) + tmpItem.iconUrl);
            bindItemState(holder, tmpItem);
            // The listener is told about every bind of a non-null item, so it runs again each time
            // the row scrolls back into view.
            if (listener != null) {
                listener.onSoftAction(tmpItem, position);
            }
        }
        convertView.findViewById(R.id.obterel_ignore)
                .setOnClickListener(itemClickListener);
        convertView.findViewById(R.id.obterel_btn)
                .setOnClickListener(itemClickListener);
        convertView.findViewById(R.id.obterel_progressbar)
                .setOnClickListener(itemClickListener);
        return convertView;
    }

    /**
     * Hides the ignore view first; no branch shows it again, so it stays invisible whatever the
     * mode. INSTALLING, INSTALL_FAIL, INSTALL_SUCCESS and the default case leave some views unset,
     * so they keep whatever a recycled row last showed. The default case changes nothing else.
     */
    public void bindItemState(LocalSoftViewHolder holder, SoftItem item) {
    	holder.ignoreView.setVisibility(View.INVISIBLE);
        switch (item.downloadMode) {
        case PRE_DOWNLOADED:
        case NORMAL:
        	 holder.ignoreView.setVisibility(View.INVISIBLE);
            holder.descView.setVisibility(View.INVISIBLE);
            holder.progressButton.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText(context
                    .getString(R.string.obterel_update));
            break;
        case WAITING:
        	holder.ignoreView.setVisibility(View.INVISIBLE);
            holder.progressButton.setVisibility(View.VISIBLE);
            // downloadCount is passed as given to the DownloadButton for each of the waiting,
            // running and paused modes; its range is up to that class.
            holder.progressButton.setWaiting(item.downloadCount);
            holder.actionButton.setVisibility(View.GONE);
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(context
                    .getString(R.string.obterel_downlaod_waiting));
            break;
        case START:
        case RUNNING:
        	holder.ignoreView.setVisibility(View.INVISIBLE);
            holder.actionButton.setVisibility(View.GONE);
            holder.progressButton.setVisibility(View.VISIBLE);
            holder.progressButton.setProgress(item.downloadCount);
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(context
                    .getString(R.string.obterel_download_downloading));
            break;
        case PAUSE:
        	holder.ignoreView.setVisibility(View.INVISIBLE);
            holder.actionButton.setVisibility(View.GONE);
            holder.progressButton.setVisibility(View.VISIBLE);
            holder.progressButton.setPause(item.downloadCount);
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(context
                    .getString(R.string.obterel_download_continue));
            break;
        case FINISH:
        	holder.ignoreView.setVisibility(View.INVISIBLE);
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(context
                    .getString(R.string.obterel_download_success));
            holder.progressButton.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText(context
                    .getString(R.string.obterel_install));
            break;
        case FAIL:
        	holder.ignoreView.setVisibility(View.INVISIBLE);
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(context
                    .getString(R.string.obterel_download_fail));
            holder.progressButton.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText(context
                    .getString(R.string.obterel_retry));
            break;
        case INSTALLING:
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(context
                    .getString(R.string.obterel_installing));
            holder.progressButton.setVisibility(View.VISIBLE);
            // Shows a full progress bar during installation, whatever downloadCount holds.
            holder.progressButton.setProgress(100);
            holder.actionButton.setVisibility(View.GONE);
            break;
        // Reuses the download-success text with an Install button, so a failed install reads like
        // a finished download ready to retry.
        case INSTALL_FAIL:
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(context
                    .getString(R.string.obterel_download_success));
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText(context
                    .getString(R.string.obterel_install));
            holder.progressButton.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
            break;
        case INSTALL_SUCCESS:
            holder.progressButton.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText(context
                    .getString(R.string.obterel_open));
            holder.descView.setVisibility(View.INVISIBLE);
            break;
        default:
            break;
        }
    }

    @Override
    public void onSuccess(int position, Bitmap icon, String iconUrl) {
        Iterator<SoftItem> it = items.iterator();
        while (it.hasNext()) {
            SoftItem tmpItem = it.next();
            if (!TextUtils.isEmpty(iconUrl)
                    && !TextUtils.isEmpty(tmpItem.summary)
                    && tmpItem.summary.equals(iconUrl)) {
                tmpItem.icon = new BitmapDrawable(context.getResources(), icon);
                int pos = items.indexOf(tmpItem);
                listener.onSoftFinished(pos);
                FileLog.logError("ObterelUpdateAdapter",
                        "onLoadBitmapSuccess:" + tmpItem.packageName);
                break;
            }
        }
    }

    @Override
    public void onFailure(int position, Bitmap icon, String iconUrl) {
        Iterator<SoftItem> it = items.iterator();
        while (it.hasNext()) {
            SoftItem tmpItem = it.next();
            if (!TextUtils.isEmpty(iconUrl)
                    && !TextUtils.isEmpty(tmpItem.summary)
                    && tmpItem.summary.equals(iconUrl)) {
                tmpItem.icon = new BitmapDrawable(context.getResources(),
                        defaultIcon);
                int pos = items.indexOf(tmpItem);
                listener.onSoftFinished(pos);
                FileLog.logError("ObterelUpdateAdapter",
                        "onLoadBitmapFail:" + tmpItem.packageName);
                break;
            }
        }
    }
}
