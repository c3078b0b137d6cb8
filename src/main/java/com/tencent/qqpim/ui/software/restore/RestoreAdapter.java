/*
 * Backs a list of software items being restored, building each row from a layout and holder chosen
 * by the item's state4 and passing row button clicks to an AdapterListener. Each button carries
 * its item's sortOrder as an Integer tag, and the click handler looks up the item with that
 * sortOrder, changes its state and calls back. Progress reaches the adapter in two steps:
 * markRestoring fixes which list index is active, then setProgress updates that row. Every
 * notifyDataSetChanged first tells the listener whether a new restore may start, based on whether
 * any item is still restoring or waiting. Rows without an icon request one from the shared
 * IconLoader, whose onImageLoaded callback stores the bitmap in the item and redraws the list.
 */
package com.tencent.qqpim.ui.software.restore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.ui.image.IconLoadListener;
import com.tencent.qqpim.ui.image.IconLoader;
import com.tencent.qqpim.ui.software.restore.holder.BaseRowHolder;
import com.tencent.qqpim.ui.software.restore.holder.ButtonDetailHolder;
import com.tencent.qqpim.ui.software.restore.holder.ButtonOnlyHolder;
import com.tencent.qqpim.ui.software.restore.holder.ButtonRowHolder;
import com.tencent.qqpim.ui.software.restore.holder.ButtonViewHolder;
import com.tencent.qqpim.ui.software.restore.holder.EmptyRowHolder;
import com.tencent.qqpim.ui.software.restore.holder.RestoringHolder;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class RestoreAdapter extends BaseAdapter implements IconLoadListener {

    /**
     * Callbacks for row buttons and state changes. The int passed to onCancel, onRetry and
     * onInstall is the button tag, which is the item's sortOrder and not its list position.
     */
    public interface AdapterListener {

        void onCancel(int position);

        void onRetry(int position);

        void onRestoringStateChanged(boolean canRestore);

        void onInstall(int position);

    }

    /**
     * The list is used by reference and changed in place: state4, size and icon are written here,
     * and clear() empties it, so the caller's list changes too.
     */
    private ArrayList<SoftRestoreItem2> items;

    /**
     * Stays null when the adapter is built with a null list; the row builders that call load only
     * run when items is non-null.
     */
    private IconLoader iconLoader = null;

    private final LayoutInflater inflater;

    private AdapterListener listener;

    private Context context;

    /**
     * List index, not sortOrder, of the row that receives progress. setProgress reads it, and
     * cancelRemaining uses it as the first index to cancel.
     */
    private int restoringPosition;

    public RestoreAdapter(final Context context, final ArrayList<SoftRestoreItem2> items,
            final AdapterListener listener) {
        this.items = items;
        this.listener = listener;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Registers this adapter with the shared loader so that bitmaps requested through
        // load(position, url) come back through onImageLoaded.
        if (items != null) {
            iconLoader = IconLoader.getInstance();
            iconLoader.setListener(this);
        }
    }

    /**
     * One instance is shared by every row's button and dispatches on the view id. The cancel
     * buttons of restoring and waiting rows both cancel, and the retry buttons of failed and
     * canceled rows both retry.
     */
    private final View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.soft_restoring_cancel:
                case R.id.soft_waiting_cancel:
                    // The tag is the Integer sortOrder that the row builder set on this button.
                    cancel(((Integer) v.getTag()).intValue());
                    break;
                case R.id.soft_failed_retry:
                case R.id.soft_canceled_retry:
                    retry(((Integer) v.getTag()).intValue());
                    break;
                case R.id.soft_finished_install:
                    listener.onInstall(((Integer) v.getTag()).intValue());
                    break;
                default:
                    break;
            }

        }

        // Finds the first item whose sortOrder equals the tag and requeues it. Resetting size to 0
        // makes the restoring row show the waiting text instead of an old percentage. It also lets
        // setProgress accept progress again, because setProgress only stores increases: after a
        // size of 60 and a retry, a progress of 10 is accepted because 0 < 10.
        private void retry(final int tag) {
            for (SoftRestoreItem2 item : items) {
                if (item.sortOrder == tag) {
                    item.state4 = RestoreItemState.RESTORING_WAITING;
                    item.size = 0;
                    // The listener runs before the redraw. The following notify then reports
                    // onRestoringStateChanged(false), because this item is now RESTORING_WAITING.
                    listener.onRetry(tag);
                    notifyDataSetChanged();
                    break;
                }
            }

        }

        // Same sortOrder lookup as retry, but size is left unchanged, so a later retry is what
        // clears the old progress.
        private void cancel(final int tag) {
            for (SoftRestoreItem2 item : items) {
                if (item.sortOrder == tag) {
                    item.state4 = RestoreItemState.RESTOREING_CANCEL;
                    listener.onCancel(tag);
                    notifyDataSetChanged();
                    break;
                }
            }
        }


    };

    /**
     * 标记正在恢复的item
     */
    public void markRestoring(final int position) {
        // The index is stored even when it is out of range; setProgress and the guard below then
        // skip it. No redraw is triggered here, so the new RESTORING row appears on the next
        // notify.
        restoringPosition = position;
        if (items != null && items.size() > position) {
            items.get(position).state4 = RestoreItemState.RESTORING;
        }
    }

    /**
     * progress is treated as a percentage, shown as text with "%" and as the bar's secondary
     * progress. Only increases are stored and redrawn: with size 40, a progress of 35 or 40 is
     * ignored, while 45 is stored and triggers a notify.
     */
    public void setProgress(final int progress) {
        if (items != null && items.size() > restoringPosition) {
            SoftRestoreItem2 item = items.get(restoringPosition);
            if (item.size < progress) {
                item.size = progress;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 取消剩下的下载项目
     */
    public void cancelRemaining() {
        // Cancels every item from restoringPosition to the end, including the active row and any
        // later rows in other states. With count 5 and restoringPosition 2, indices 2, 3 and 4
        // become RESTOREING_CANCEL.
        int count = items.size();
        // An empty list returns early, so the listener gets no onRestoringStateChanged call in
        // that case.
        if (count == 0) {
            return;
        }
        for (int i = restoringPosition; i < count; i++) {
            items.get(i).state4 = RestoreItemState.RESTOREING_CANCEL;
        }
        notifyDataSetChanged();
    }

    /**
     * Every redraw path in this adapter, including button clicks, progress, install and icon
     * loads, comes through here. The listener therefore hears canRestore on each one: true only
     * when no item is RESTORING or RESTORING_WAITING.
     */
    @Override
    public void notifyDataSetChanged() {
        // 如果有下载在恢复或等待
        if (isRestoring()) {
            listener.onRestoringStateChanged(false);
        } else {
            listener.onRestoringStateChanged(true);
        }
        super.notifyDataSetChanged();
    }

    public boolean isRestoring() {
        // Returns on the first item that is restoring or waiting; an empty list gives false.
        for (SoftRestoreItem2 item : items) {
            if (item.state4 == RestoreItemState.RESTORING
                    || item.state4 == RestoreItemState.RESTORING_WAITING) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(final int position) {
        return (items == null || items.size() <= position ? null : items.get(position));
    }

    @Override
    public long getItemId(final int position) {
        // The id is just the position, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        if (items == null) {
            return null;
        }

        if (items.size() <= position) {
            return null;
        }

        // Defaults to the recycled view, so a state4 value the switch does not handle returns
        // convertView unchanged, which may be null.
        View v = convertView;
        SoftRestoreItem2 item = items.get(position);
        Logger.e("SoftRestoringAdapter", "getView():" + item.state4);
        switch (item.state4) {
            case RESTORING:
                // 恢复中
                v = getRestoringView(position, convertView, parent, item);
                break;
            case RESTORING_WAITING:
                // 等待恢复
                v = getWaitingView(position, convertView, parent, item);
                break;
            case RESTOREING_FINISHED:
                // 恢复完成
                v = getFinishedView(position, convertView, parent, item);
                break;
            case RESTOREING_CANCEL:
                // 取消恢复
                v = getCanceledView(position, convertView, parent, item);
                break;
            case RESTOREING_NOT_ENOUGH_SPACE:
                // 空间不足
                v = getNotEnoughSpaceView(position, convertView, parent, item);
                break;
            case RESTOREING_FAILED:
                // 恢复失败
                v = getFailedView(position, convertView, parent, item);
                break;
            case RESTOREING_INSTALLED:
                // 已经安装
                v = getInstalledView(position, convertView, parent, item);
                break;
            default:
                break;
        }

        return v;
    }

    private View getInstalledView(final int position, final View convertView,
            final ViewGroup parent, final SoftRestoreItem2 item) {
        View v;
        BaseRowHolder vh;
        // Every row builder follows this pattern. It reuses convertView only when its tag is an
        // instance of this builder's holder class, because the list may pass back a row built for
        // another state. Otherwise it inflates the layout, looks up the child views once and
        // stores them in a new holder as the view's tag.
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof BaseRowHolder) {
                v = convertView;
                vh = (BaseRowHolder) tag;
            } else {
                v = inflater.inflate(R.layout.soft_restore_item_installed, parent, false);
                vh = new BaseRowHolder();
                vh.icon = (ImageView) v.findViewById(R.id.soft_install_icon);
                vh.name = (TextView) v.findViewById(R.id.soft_install_name);
                v.setTag(vh);
            }
        } else {
            v = inflater.inflate(R.layout.soft_restore_item_installed, parent, false);
            vh = new BaseRowHolder();
            vh.icon = (ImageView) v.findViewById(R.id.soft_install_icon);
            vh.name = (TextView) v.findViewById(R.id.soft_install_name);
            v.setTag(vh);
        }

        // This is the only builder that sets item.icon directly, without the placeholder-and-load
        // step the other builders use.
        vh.icon.setImageDrawable(item.icon);

        vh.name.setText(item.name);
        return v;
    }

    private View getNotEnoughSpaceView(final int position, final View convertView,
            final ViewGroup parent, final SoftRestoreItem2 item) {
        View v;
        EmptyRowHolder vh1;
        if (convertView != null) {
            Object tag =
                    convertView.getTag();
            if (tag instanceof EmptyRowHolder) {
                v = convertView;
                vh1 = (EmptyRowHolder) tag;
            } else {
                v = inflater.inflate(R.layout.soft_restore_item_not_enough_space, parent, false);
                vh1 = new EmptyRowHolder();
                vh1.icon = (ImageView) v.findViewById(R.id.soft_not_enough_space_icon);
                vh1.name = (TextView) v.findViewById(R.id.soft_not_enough_space_name);
                v.setTag(vh1);
            }
        } else {
            v = inflater.inflate(R.layout.soft_restore_item_not_enough_space, parent, false);
            vh1 = new EmptyRowHolder();
            vh1.icon = (ImageView) v.findViewById(R.id.soft_not_enough_space_icon);
            vh1.name = (TextView) v.findViewById(R.id.soft_not_enough_space_name);
            v.setTag(vh1);
        }


        // While the item has no icon, the row shows the system default app icon and asks the
        // loader for iconUrl, keyed by list position. A request is made on each bind until
        // onImageLoaded fills item.icon.
        if (item.icon == null) {
            vh1.icon.setImageResource(android.R.drawable.sym_def_app_icon);
            iconLoader.load(position, item.iconUrl);
        } else {
            vh1.icon.setImageDrawable(item.icon);
        }
        vh1.name.setText(item.name);
        return v;
    }

    private View getWaitingView(final int position, final View convertView, final ViewGroup parent,
            final SoftRestoreItem2 item) {
        View v;
        ButtonOnlyHolder vh2;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof ButtonOnlyHolder) {
                v = convertView;
                vh2 = (ButtonOnlyHolder) tag;
                // A reused row only needs a new tag, because the click listener was attached when
                // its holder was created. The tag must be refreshed because the recycled view may
                // have belonged to another item.
                vh2.button.setTag(Integer.valueOf(item.sortOrder));
            } else {
                v = inflater.inflate(R.layout.soft_restore_item_waiting, parent, false);
                vh2 = new ButtonOnlyHolder();
                vh2.icon = (ImageView) v.findViewById(R.id.soft_waiting_icon);
                vh2.name = (TextView) v.findViewById(R.id.soft_waiting_name);
                vh2.button = (Button) v.findViewById(R.id.soft_waiting_cancel);
                vh2.button.setTag(Integer.valueOf(item.sortOrder));
                vh2.button.setOnClickListener(buttonListener);
                v.setTag(vh2);
            }
        } else {
            v = inflater.inflate(R.layout.soft_restore_item_waiting, parent, false);
            vh2 = new ButtonOnlyHolder();
            vh2.icon = (ImageView) v.findViewById(R.id.soft_waiting_icon);
            vh2.name = (TextView) v.findViewById(R.id.soft_waiting_name);
            vh2.button = (Button) v.findViewById(R.id.soft_waiting_cancel);
            vh2.button.setTag(Integer.valueOf(item.sortOrder));
            vh2.button.setOnClickListener(buttonListener);
            v.setTag(vh2);
        }


        if (item.icon == null) {
            vh2.icon.setImageResource(android.R.drawable.sym_def_app_icon);
            iconLoader.load(position, item.iconUrl);
        } else {
            vh2.icon.setImageDrawable(item.icon);
        }
        vh2.name.setText(item.name);
        return v;
    }

    private View getFinishedView(final int position, final View convertView,
            final ViewGroup parent, final SoftRestoreItem2 item) {
        View v;
        ButtonDetailHolder vh3;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof ButtonDetailHolder) {
                v = convertView;
                vh3 = (ButtonDetailHolder) tag;
            } else {
                v = inflater.inflate(R.layout.soft_restore_item_finished, parent, false);
                vh3 = new ButtonDetailHolder();
                vh3.icon = (ImageView) v.findViewById(R.id.soft_finished_icon);
                vh3.name = (TextView) v.findViewById(R.id.soft_finished_name);
                vh3.button = (Button) v.findViewById(R.id.soft_finished_install);
                vh3.button.setOnClickListener(buttonListener);
                v.setTag(vh3);
            }
        } else {
            v = inflater.inflate(R.layout.soft_restore_item_finished, parent, false);
            vh3 = new ButtonDetailHolder();
            vh3.icon = (ImageView) v.findViewById(R.id.soft_finished_icon);
            vh3.name = (TextView) v.findViewById(R.id.soft_finished_name);
            vh3.button = (Button) v.findViewById(R.id.soft_finished_install);
            vh3.button.setOnClickListener(buttonListener);
            v.setTag(vh3);
        }


        if (item.icon == null) {
            vh3.icon.setImageResource(android.R.drawable.sym_def_app_icon);
            iconLoader.load(position, item.iconUrl);
        } else {
            vh3.icon.setImageDrawable(item.icon);
        }
        vh3.name.setText(item.name);
        // The tag is set after the branch, so reused and newly inflated finished rows both point
        // at the current item's sortOrder.
        vh3.button.setTag(Integer.valueOf(item.sortOrder));
        return v;
    }

    private View getFailedView(final int position, final View convertView, final ViewGroup parent,
            final SoftRestoreItem2 item) {
        View v;
        ButtonRowHolder vh4;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof ButtonRowHolder) {
                v = convertView;
                vh4 = (ButtonRowHolder) tag;
                // As in the waiting row, a recycled failed row keeps its listener and only gets
                // the current item's sortOrder as its tag.
                vh4.button.setTag(Integer.valueOf(item.sortOrder));
            } else {
                v = inflater.inflate(R.layout.soft_restore_item_failed, parent, false);
                vh4 = new ButtonRowHolder();
                vh4.icon = (ImageView) v.findViewById(R.id.soft_failed_icon);
                vh4.name = (TextView) v.findViewById(R.id.soft_failed_name);
                vh4.button = (Button) v.findViewById(R.id.soft_failed_retry);
                vh4.button.setTag(Integer.valueOf(item.sortOrder));
                vh4.button.setOnClickListener(buttonListener);
                v.setTag(vh4);
            }
        } else {
            v = inflater.inflate(R.layout.soft_restore_item_failed, parent, false);
            vh4 = new ButtonRowHolder();
            vh4.icon = (ImageView) v.findViewById(R.id.soft_failed_icon);
            vh4.name = (TextView) v.findViewById(R.id.soft_failed_name);
            vh4.button = (Button) v.findViewById(R.id.soft_failed_retry);
            vh4.button.setTag(Integer.valueOf(item.sortOrder));
            vh4.button.setOnClickListener(buttonListener);
            v.setTag(vh4);
        }


        if (item.icon == null) {
            vh4.icon.setImageResource(android.R.drawable.sym_def_app_icon);
            iconLoader.load(position, item.iconUrl);
        } else {
            vh4.icon.setImageDrawable(item.icon);
        }
        vh4.name.setText(item.name);
        return v;
    }

    private View getCanceledView(final int position, final View convertView,
            final ViewGroup parent, final SoftRestoreItem2 item) {
        View v;
        ButtonViewHolder vh5;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof ButtonViewHolder) {
                v = convertView;
                vh5 = (ButtonViewHolder) tag;
                // A recycled canceled row needs only the new sortOrder tag, so Retry acts on the
                // item now shown.
                vh5.button.setTag(Integer.valueOf(item.sortOrder));
            } else {
                v = inflater.inflate(R.layout.soft_restore_item_cancel, parent, false);
                vh5 = new ButtonViewHolder();
                vh5.icon = (ImageView) v.findViewById(R.id.soft_canceled_icon);
                vh5.name = (TextView) v.findViewById(R.id.soft_canceled_name);
                vh5.button = (Button) v.findViewById(R.id.soft_canceled_retry);
                vh5.button.setTag(Integer.valueOf(item.sortOrder));
                vh5.button.setOnClickListener(buttonListener);
                v.setTag(vh5);
            }
        } else {
            v = inflater.inflate(R.layout.soft_restore_item_cancel, parent, false);
            vh5 = new ButtonViewHolder();
            vh5.icon = (ImageView) v.findViewById(R.id.soft_canceled_icon);
            vh5.name = (TextView) v.findViewById(R.id.soft_canceled_name);
            vh5.button = (Button) v.findViewById(R.id.soft_canceled_retry);
            vh5.button.setTag(Integer.valueOf(item.sortOrder));
            vh5.button.setOnClickListener(buttonListener);
            v.setTag(vh5);
        }

        if (item.icon == null) {
            vh5.icon.setImageResource(android.R.drawable.sym_def_app_icon);
            iconLoader.load(position, item.iconUrl);
        } else {
            vh5.icon.setImageDrawable(item.icon);
        }
        vh5.name.setText(item.name);
        return v;
    }

    private View getRestoringView(final int position, final View convertView,
            final ViewGroup parent, final SoftRestoreItem2 item) {
        View v;
        RestoringHolder vh6;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof RestoringHolder) {
                v = convertView;
                vh6 = (RestoringHolder) tag;
                // A recycled restoring row needs only its cancel tag updated, so Cancel acts on
                // the item now shown.
                vh6.cancelButton.setTag(Integer.valueOf(item.sortOrder));
            } else {
                v = inflater.inflate(R.layout.soft_restore_item_restoring, parent, false);
                vh6 = new RestoringHolder();
                vh6.icon = (ImageView) v.findViewById(R.id.soft_restoring_icon);
                vh6.name = (TextView) v.findViewById(R.id.soft_restoring_name);
                vh6.progressText = (TextView) v.findViewById(R.id.soft_restoring_progress);
                vh6.progressBar = (ProgressBar) v.findViewById(R.id.soft_restoring_progressbar);
                vh6.cancelButton = (Button) v.findViewById(R.id.soft_restoring_cancel);
                vh6.cancelButton.setTag(Integer.valueOf(item.sortOrder));
                vh6.cancelButton.setOnClickListener(buttonListener);
                v.setTag(vh6);
            }
        } else {
            v = inflater.inflate(R.layout.soft_restore_item_restoring, parent, false);
            vh6 = new RestoringHolder();
            vh6.icon = (ImageView) v.findViewById(R.id.soft_restoring_icon);
            vh6.name = (TextView) v.findViewById(R.id.soft_restoring_name);
            vh6.progressText = (TextView) v.findViewById(R.id.soft_restoring_progress);
            vh6.progressBar = (ProgressBar) v.findViewById(R.id.soft_restoring_progressbar);
            vh6.cancelButton = (Button) v.findViewById(R.id.soft_restoring_cancel);
            vh6.cancelButton.setTag(Integer.valueOf(item.sortOrder));
            vh6.cancelButton.setOnClickListener(buttonListener);
            v.setTag(vh6);
        }

        if (item.icon == null) {
            vh6.icon.setImageResource(android.R.drawable.sym_def_app_icon);
            iconLoader.load(position, item.iconUrl);
        } else {
            vh6.icon.setImageDrawable(item.icon);
        }
        vh6.name.setText(item.name);
        // A size of 0 means no progress has been reported yet, either at the start or after retry,
        // so the row shows the waiting string and an empty bar. Otherwise a size of 45 is shown as
        // "45%" and a secondary progress of 45.
        if (item.size == 0) {
            vh6.progressText.setText(R.string.soft_restore_download_waiting);
            vh6.progressBar.setSecondaryProgress(0);
        } else {
            vh6.progressText.setText(String.valueOf(item.size) + "%");
            vh6.progressBar.setSecondaryProgress(item.size);
        }
        return v;
    }

    /**
     * Matches by sortOrder rather than by object identity, so a separate object with the same
     * sortOrder marks the list entry. Only the first match changes, and nothing is redrawn when no
     * item matches.
     */
    public void onInstalled(final SoftRestoreItem2 item) {
        if (items == null || item == null) {
            return;
        }
        for (SoftRestoreItem2 i : items) {
            if (i.sortOrder == item.sortOrder) {
                i.state4 = RestoreItemState.RESTOREING_INSTALLED;
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onImageLoaded(int position, Bitmap bitmap, String url) {
        // Drops results for positions the list no longer has, for example after clear().
        if (items == null || position >= items.size()) {
            return;
        }
        // The bitmap is wrapped with the context's resources so it is scaled for the display. The
        // notify that follows redraws the rows, and this position then takes the non-null icon
        // branch and stops requesting loads.
        items.get(position).icon = new BitmapDrawable(context.getResources(), bitmap);
        notifyDataSetChanged();
    }

    @Override
    public void onImageUpdated(int position, Bitmap bitmap, String url) {
    }

    /**
     * Releases the shared loader and empties the list in place. It sends no notify, so a list view
     * that is still showing keeps the old rows until something else triggers a redraw.
     */
    public void clear() {
        if (iconLoader != null) {
            iconLoader.release();
        }
        if (items != null) {
            items.clear();
        }
    }

}
