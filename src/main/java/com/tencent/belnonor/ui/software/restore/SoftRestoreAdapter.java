/*
 * Feeds a ListView of restorable apps. Each row takes one of four layouts, chosen from the item's
 * status and from RecoverVersionCheck.isNewerProtocol, and recycled rows are reused through the
 * view holder stored in each row's tag. An item without an icon shows the platform default icon
 * and asks the shared RemoteImageLoader to fetch it, keyed by list position. The loader calls back
 * into onSuccess, which stores the bitmap on the item and redraws the list. Selection lives in
 * each SoftRestoreInfo: toggleItem and selectAll write it, and binding reads it back into the
 * check boxes.
 */
package com.tencent.belnonor.ui.software.restore;

import viewholder.InstalledViewHolder;
import viewholder.NetVersionHolder;
import viewholder.NotExistHolder;
import viewholder.RiskHolder;

import app.pridano.RecoverVersionCheck;
import app.ui.util.BitmapCallback;
import app.ui.util.RemoteImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.belnonor.R;

import java.util.ArrayList;

public class SoftRestoreAdapter extends BaseAdapter implements BitmapCallback {

    /**
     * Shared by all four bind methods; rows are inflated against the parent with attachToRoot
     * false so the ListView can add them itself.
     */
    private final LayoutInflater inflater;
    /**
     * Kept so onSuccess can build a BitmapDrawable with this context's resources.
     */
    private Context context;
    /**
     * Never null after the constructor or setItems. It holds the caller's list itself, so
     * clearItems empties the caller's list as well.
     */
    private ArrayList<SoftRestoreInfo> items;
    private int installedCount;

    /**
     * Process-wide loader whose listener is set to this adapter; its callbacks carry back the
     * position passed to loadPhoto2.
     */
    private RemoteImageLoader imageLoader = null;

    /**
     * A null list becomes an empty one. The image loader is fetched, and this adapter set as its
     * listener, whether or not a list was passed.
     */
    public SoftRestoreAdapter(Context context, ArrayList<SoftRestoreInfo> items) {
        this.context = context;
        if (items == null) {
            this.items = new ArrayList<SoftRestoreInfo>(0);
        } else {
            this.items = items;
        }
        recountInstalled();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = RemoteImageLoader.getInstance();
        // From here on, finished loads arrive in onSuccess or onFailure with the position and URL
        // of the request.
        imageLoader.setListener(this);
        if (items == null) {
            return;
        }
    }

    /**
     * Called by SoftRestoreListManager.applyList with each filtered list; a null list is stored as
     * an empty one so getView and the other loops need no null case.
     */
    public void setItems(ArrayList<SoftRestoreInfo> items) {
        if (items == null) {
            this.items = new ArrayList<SoftRestoreInfo>(0);
        } else {
            this.items = items;
        }
        recountInstalled();
        notifyDataSetChanged();
    }

    // Walks the list from the end; installedCount takes the running count of
    // installed items whenever a not-installed item is met.
    private void recountInstalled() {
        // Example: statuses [1, 3, 3] walked from the end count 1 and then 2 installed; the
        // status-1 item then sets installedCount to 2.
        int totalInstalled = 0;
        int n;
        // An empty list returns here and leaves installedCount at its previous value.
        if ((n = items.size()) == 0) {
            return;
        }
        for (--n; n >= 0; --n) {
            if (items.get(n).status == 3) {
                ++totalInstalled;
            } else {
                this.installedCount = totalInstalled;
            }
        }
    }

    @Override
    public int getCount() {
        // Always the full list size; every status, including installed items, takes a row.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        }
        // A position past the end yields null rather than an IndexOutOfBoundsException.
        if (items.size() <= position) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever setItems swaps in a new or filtered
        // list.
        return position;
    }

    /**
     * Returns null for a position past the end. Statuses 1, 2, 4 and 5 switch to the risk row when
     * the item's protocolVersion is newer by RecoverVersionCheck; status 3 always gets the
     * installed row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null) {
            return null;
        }
        if (items.size() <= position) {
            return null;
        }
        SoftRestoreInfo tmpItem = items.get(position);
        // Example: status 4 with a protocol that is not newer goes to bindNetVersionView(true,
        // ...), so the row shows the net-version-lower warning.
        switch (tmpItem.status) {
            case 1: {
                // 手机没有这款
                if (RecoverVersionCheck.isNewerProtocol(tmpItem.protocolVersion)) {
                    return bindRiskView(position, convertView, parent, tmpItem);
                } else {
                    return bindNotExistView(position, convertView, parent, tmpItem);
                }
            }
            case 2: {
                if (RecoverVersionCheck.isNewerProtocol(tmpItem.protocolVersion)) {
                    return bindRiskView(position, convertView, parent, tmpItem);
                } else {
                    return bindNotExistView(position, convertView, parent, tmpItem);
                }
            }
            case 3: {
                return bindInstalledView(position, convertView, parent, tmpItem);
            }
            case 4: {
                // local version is greater
                if (RecoverVersionCheck.isNewerProtocol(tmpItem.protocolVersion)) {
                    return bindRiskView(position, convertView, parent, tmpItem);
                } else {
                    return bindNetVersionView(true, position, convertView, parent, tmpItem);
                }
            }
            case 5: {
                // sync version is greater
                if (RecoverVersionCheck.isNewerProtocol(tmpItem.protocolVersion)) {
                    return bindRiskView(position, convertView, parent, tmpItem);
                } else {
                    return bindNetVersionView(false, position, convertView, parent, tmpItem);
                }
            }
            // Any other status returns the recycled view unchanged, or null if none was passed.
            default:
        }
        return convertView;
    }

    /**
     * A recycled row is reused only when its tag is a NetVersionHolder; a row of another kind is
     * replaced by a fresh inflation. Statuses 4 and 5 share this layout and differ only in the
     * warning text.
     */
    private final View bindNetVersionView(boolean local_greater_than, int position,
                                          View convertView, ViewGroup parent,
                                          SoftRestoreInfo item) {
        final NetVersionHolder holder;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof NetVersionHolder) {
                holder = (NetVersionHolder) tag;
            } else {
                convertView = inflater.inflate(
                        R.layout.soft_restore_item_installed_version_greater_than_net, parent, false);
                holder = new NetVersionHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.soft_version_icon);
                holder.name = (TextView) convertView.findViewById(R.id.soft_version_name);
                holder.warning = (TextView) convertView.findViewById(R.id.soft_version_warning);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.soft_check);
                convertView.setTag(holder);
            }
        } else {
            convertView = inflater.inflate(
                    R.layout.soft_restore_item_installed_version_greater_than_net, parent, false);
            holder = new NetVersionHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.soft_version_icon);
            holder.name = (TextView) convertView.findViewById(R.id.soft_version_name);
            holder.warning = (TextView) convertView.findViewById(R.id.soft_version_warning);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.soft_check);
            convertView.setTag(holder);
        }

        // Until the remote icon arrives the default icon is shown. onSuccess then sets item.icon,
        // and the redraw that follows takes the else branch.
        if (item.icon == null) {
            holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
            imageLoader.loadPhoto2(position, item.iconUrl);
        } else {
            holder.icon.setImageDrawable(item.icon);
        }

        // True comes from status 4 and false from status 5.
        if (local_greater_than) {
            holder.warning.setText(R.string.soft_restore_net_version_lower);
        } else {
            holder.warning.setText(R.string.soft_restore_net_version_greater);
        }
        holder.name.setText(item.title);
        holder.checkBox.setChecked(item.selected);
        return convertView;
    }

    /**
     * Same recycle-or-inflate pattern as bindNetVersionView, keyed on RiskHolder, with a layout
     * that has only icon, name and check box.
     */
    private View bindRiskView(int position, View convertView, ViewGroup parent,
                              SoftRestoreInfo item) {
        final RiskHolder holder;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof RiskHolder) {
                holder = (RiskHolder) tag;
            } else {
                convertView = inflater.inflate(R.layout.soft_restore_item_risk, parent, false);
                holder = new RiskHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.soft_risk_icon);
                holder.name = (TextView) convertView.findViewById(R.id.soft_risk_name);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.soft_check);
                convertView.setTag(holder);
            }
        } else {
            convertView = inflater.inflate(R.layout.soft_restore_item_risk, parent, false);
            holder = new RiskHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.soft_risk_icon);
            holder.name = (TextView) convertView.findViewById(R.id.soft_risk_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.soft_check);
            convertView.setTag(holder);
        }

        if (item.icon == null) {
            holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
            imageLoader.loadPhoto2(position, item.iconUrl);
        } else {
            holder.icon.setImageDrawable(item.icon);
        }

        holder.name.setText(item.title);
        holder.checkBox.setChecked(item.selected);
        return convertView;
    }

    /**
     * Adds the version and size text to the common icon, name and check box binding; the same
     * remote icon loading is used.
     */
    private View bindNotExistView(int position, View convertView, ViewGroup parent, SoftRestoreInfo item) {
        final NotExistHolder holder;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof NotExistHolder) {
                holder = (NotExistHolder) tag;
            } else {
                convertView = inflater.inflate(R.layout.soft_restore_item_not_exist, parent, false);
                holder = new NotExistHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.soft_not_exist_icon);
                holder.name = (TextView) convertView.findViewById(R.id.soft_not_exist_name);
                holder.version = (TextView) convertView.findViewById(R.id.soft_not_exist_version);
                holder.size = (TextView) convertView.findViewById(R.id.soft_not_exist_size);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.soft_check);
                convertView.setTag(holder);
            }
        } else {
            convertView = inflater.inflate(R.layout.soft_restore_item_not_exist, parent, false);
            holder = new NotExistHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.soft_not_exist_icon);
            holder.name = (TextView) convertView.findViewById(R.id.soft_not_exist_name);
            holder.version = (TextView) convertView.findViewById(R.id.soft_not_exist_version);
            holder.size = (TextView) convertView.findViewById(R.id.soft_not_exist_size);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.soft_check);
            convertView.setTag(holder);
        }

        if (item.icon == null) {
            holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
            imageLoader.loadPhoto2(position, item.iconUrl);
        } else {
            holder.icon.setImageDrawable(item.icon);
        }

        holder.name.setText(item.title);
        holder.version.setText(item.version);
        holder.size.setText(item.sizeText);
        holder.checkBox.setChecked(item.selected);
        return convertView;
    }

    /**
     * Has no check box and starts no remote icon load. The row shows whatever item.icon holds.
     */
    private View bindInstalledView(int position, View convertView, ViewGroup parent,
                                   SoftRestoreInfo item) {
        final InstalledViewHolder holder;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof InstalledViewHolder) {
                holder = (InstalledViewHolder) tag;
            } else {
                convertView = inflater.inflate(R.layout.soft_restore_item_installed, parent, false);
                holder = new InstalledViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.soft_install_icon);
                holder.name = (TextView) convertView.findViewById(R.id.soft_install_name);
                convertView.setTag(holder);
            }
        } else {
            convertView = inflater.inflate(R.layout.soft_restore_item_installed, parent, false);
            holder = new InstalledViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.soft_install_icon);
            holder.name = (TextView) convertView.findViewById(R.id.soft_install_name);
            convertView.setTag(holder);
        }
        // A null item.icon clears the image instead of showing the default icon.
        holder.icon.setImageDrawable(item.icon);
        holder.name.setText(item.title);
        return convertView;
    }

    /**
     * Toggles the check box inside the clicked row, then copies its new state to the item so that
     * the next rebind keeps it. A row without a soft_check view is left alone.
     */
    public void toggleItem(ListView l, View v, int position, long id) {
        CheckBox cb = (CheckBox) v.findViewById(R.id.soft_check);
        if (cb == null) {
            return;
        }
        cb.toggle();
        // The position must be valid for the current list, otherwise get throws.
        items.get(position).selected = cb.isChecked();
    }

    /**
     * Returns true at the first item with status 1 or 2. Statuses 4 and 5 do not count here,
     * although their rows have check boxes.
     */
    public boolean hasSelectable() {
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (SoftRestoreInfo item : items) {
            if (item.status == 1
                    || item.status == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets selected on every item except status 3, then redraws so that the check boxes follow the
     * new values.
     */
    public void selectAll(boolean all) {
        if (items == null) {
            return;
        }
        for (SoftRestoreInfo item : items) {
            if (item.status == 3) {
                continue;
            }
            item.selected = all;
        }
        notifyDataSetChanged();
    }

    /**
     * An empty list returns true, because no item fails the status check.
     */
    public boolean allInstalled() {
        if (items == null) {
            return false;
        }
        for (SoftRestoreInfo item : items) {
            if (item.status != 3) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empties the list in place and does not call notifyDataSetChanged, so a visible list keeps
     * its stale rows until the next change.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public void onSuccess(int position, Bitmap image, String url) {
        if (items == null) {
            return;
        }
        // The list may have changed since the load began, so a position past the end, or one whose
        // item has another icon URL, is dropped. onFailure leaves the default icon in place.
        if (position >= items.size()) {
            return;
        }
        if (!TextUtils.equals(items.get(position).iconUrl, url)) {
            return;
        }
        // Building the drawable with the context's resources scales the bitmap for the screen
        // density; the redraw makes getView bind the new icon.
        items.get(position).icon = new BitmapDrawable(context.getResources(), image);
        notifyDataSetChanged();
    }

    @Override
    public void onFailure(int position, Bitmap image, String url) {
    }

}
