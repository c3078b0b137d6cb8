/*
 * Binds a list of DownloadItem rows to an Android list view. getView inflates a row layout that it
 * looks up by name and caches the child views in a holder stored as the row's tag. It then loads
 * the icon either from a local drawable name or through ImageManagerV2, and calls refleshUiState
 * to set the texts, button style and progress bar from the item's state. Taps on the button, its
 * background layout or the delete icon read the row position from the tapped view's tag and pass
 * it to the IAdapterClick listener. mDataList is read on every call, so later changes to that list
 * show up the next time the list view asks the adapter again.
 */
package com.tencent.transfer.ui.adapter;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem;
import com.tencent.transfer.tool.ResourceIdUtils;
import com.tencent.transfer.ui.util.ImageManagerV2;
import com.tencent.transfer.ui.util.SizeUtil;
import com.tencent.transfer.ui.util.ObterelUiSizeUtil;

import java.util.List;

/**
 * Class Description: 软件下载管理列表adapter
 *
 */
public class ObterelManageCenterAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Raw list whose elements getView casts to DownloadItem. It is public and used by reference,
     * so the owner can change its contents directly.
     */
    public List mDataList;
    /**
     * May be null; clicks are then ignored instead of forwarded.
     */
    IAdapterClick mListener;

    /**
     * Both callbacks receive the row index taken from the tapped view's tag at click time.
     */
    public interface IAdapterClick {
        public void onItemBtnClick(int position);

        public void onItemDelClick(int position);
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it are visible through
     * getCount and getView.
     */
    public ObterelManageCenterAdapter(Context context, List list, IAdapterClick listener) {
        mContext = context;
        mDataList = list;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list view shows no rows instead of failing.
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list or the position is at or past the end.
        if (mDataList != null && position < mDataList.size()) {
            return mDataList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the item id, so an item's id changes when items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ObterelManageHolder holder = null;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // children are looked up once. Otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            // Layout and view ids are resolved from resource names at runtime through
            // ResourceIdUtils instead of compile-time constants.
            int layoutId = ResourceIdUtils.getLayoutResIDByName(mContext, "transfer_obterel_manage_item_layout");
            convertView = LayoutInflater.from(mContext).inflate(layoutId, null);
            holder = new ObterelManageHolder();

            int btnId = ResourceIdUtils.getIdResIDByName(mContext, "obterel_manage_center_btn");// 按钮
            int delBtnId = ResourceIdUtils.getIdResIDByName(mContext, "obterel_manage_center_del");// 删除
            int desId = ResourceIdUtils.getIdResIDByName(mContext, "obterel_manage_center_des");// 描述
            int iconId = ResourceIdUtils.getIdResIDByName(mContext, "obterel_manage_center_icon");// 图标
            int nameId = ResourceIdUtils.getIdResIDByName(mContext, "obterel_manage_center_name");// 列表名字
            int progressBarId = ResourceIdUtils.getIdResIDByName(mContext, "obterel_manage_center_progressbar");// 进度条
            int parentBtnId = ResourceIdUtils.getIdResIDByName(mContext, "obterel_manage_center_btn_layout");// 按钮背景View

            holder.btn = (Button) convertView.findViewById(btnId);
            holder.del = (ImageView) convertView.findViewById(delBtnId);
            holder.des = (TextView) convertView.findViewById(desId);
            holder.icon = (ImageView) convertView.findViewById(iconId);
            holder.name = (TextView) convertView.findViewById(nameId);
            holder.progressBar = (ProgressBar) convertView.findViewById(progressBarId);
            holder.btnParent = convertView.findViewById(parentBtnId);

            // Storing the holder in the tag lets recycled rows skip every findViewById lookup on
            // later binds.
            convertView.setTag(holder);
        } else {
            holder = (ObterelManageHolder) convertView.getTag();
        }

        // Reads the list directly without a bounds check. If the element is null, nothing below
        // runs and a recycled row keeps whatever it showed before.
        DownloadItem item = (DownloadItem) mDataList.get(position);
        if (item != null) {
            // The position tags are rewritten on every bind because a recycled row can now stand
            // for a different index. The click handlers read these tags, so they always report the
            // row's current index.
            holder.btn.setTag(Integer.valueOf(position));
            holder.del.setTag(Integer.valueOf(position));
            holder.btnParent.setTag(Integer.valueOf(position));
            if (!TextUtils.isEmpty(item.logoUrl)) {

                // The default Android app icon is set first, so a recycled row does not keep
                // showing the previous app's icon while a new image loads. It also stays if the
                // lookup below finds nothing.
                int defaultLogoId = ResourceIdUtils.getDrawableResIDByNameFromAndroidSDK(mContext, "sym_def_app_icon");
                holder.icon.setImageResource(defaultLogoId);
                // The target size comes from the icon's layout params. Values such as MATCH_PARENT
                // or WRAP_CONTENT arrive as negative numbers, and missing params give 0 by 0.
                Point pl = getSpecialCoverSize(holder.icon);
                // A logoUrl such as "drawable/ic_app" has its first nine characters removed,
                // giving "ic_app". That name is resolved as a drawable in the app's own package,
                // and getIdentifier yields 0 when no drawable has that name.
                if (item.logoUrl.startsWith("drawable")) {
                    String resName = item.logoUrl.substring("drawable/".length(), item.logoUrl.length());
                    holder.icon.setImageResource(mContext.getResources().getIdentifier(resName, "drawable", mContext.getPackageName()));
                } else {
                    // Any other value is passed to ImageManagerV2 as an image address, together
                    // with the size found above.
                    ImageManagerV2.getInstance(mContext.getApplicationContext()).display(holder.icon, item.logoUrl, pl.x, pl.y);
                }

            }

            refleshUiState(holder, item);

            // New listeners are attached on every bind. The button and its surrounding layout both
            // call onItemBtnClick, so tapping either one has the same effect.
            holder.btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        Integer position = (Integer) v.getTag();
                        mListener.onItemBtnClick(position);
                    }
                }
            });

            holder.del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        Integer position = (Integer) v.getTag();
                        mListener.onItemDelClick(position);
                    }
                }
            });

            holder.btnParent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        Integer position = (Integer) v.getTag();
                        mListener.onItemBtnClick(position);
                    }
                }
            });

        }

        return convertView;
    }

    /**
     * Holds the row's child views after the first lookup. It is stored as the row's tag and read
     * back on reuse.
     */
    public static class ObterelManageHolder {
        Button btn;
        ImageView del;
        TextView des;
        ImageView icon;
        TextView name;
        ProgressBar progressBar;
        View btnParent;
    }

    /**
     * Each case sets the name, description, button text, background, text colour and progress-bar
     * visibility, so no recycled row carries over state from its previous item. A state with no
     * case here leaves the row unchanged.
     */
    public void refleshUiState(ObterelManageHolder holder, DownloadItem item) {
        switch (item.state) {
            case NORMAL:// 初始状态
            {
                int btnId = ResourceIdUtils.getStringResIDByName(mContext, "transfer_obterel_download_continue");
                int btnBgId = ResourceIdUtils.getColorResIDByName(mContext, "transfer_obterel_button_backgroundcolor");
                holder.name.setText(item.appName);
                // Shifting right by 10 divides by 1024 before the kilobyte formatter runs. For
                // example, 5,242,880 becomes 5120.
                holder.des.setText(SizeUtil.convertSizeKiloByteToString(item.fileSize >> 10));
                holder.btn.setText(mContext.getString(btnId));
                holder.btn.setBackgroundResource(btnBgId);
                // 0xFFFFFFFF is opaque white in ARGB form, applied directly instead of through a
                // colour resource.
                holder.btn.setTextColor(0xFFFFFFFF);
                // This state shows no progress, so the bar is hidden and its old value is left as
                // is.
                holder.progressBar.setVisibility(View.GONE);
            }
                break;
            case START:// 开始下载
            case RUNNING:// 下载中
            {
                //下载文件的总大小和当前大小
                int btnBgId = ResourceIdUtils.getColorResIDByName(mContext, "transfer_obterel_button_backgroundcolor");
                int btnId = ResourceIdUtils.getStringResIDByName(mContext, "transfer_obterel_download_downloading");
                holder.name.setText(item.appName);
                // Both sizes are divided by 1024 before formatting. The two returned strings are
                // shown joined by a slash, in the order the helper returns them.
                List<String> strList = ObterelUiSizeUtil.convertSizeKiloByteToString(item.fileSize / 1024, item.currentSize / 1024);
                holder.des.setText(strList.get(0) + "/" + strList.get(1));
                holder.btn.setText(mContext.getString(btnId));
                holder.btn.setBackgroundResource(btnBgId);
                holder.btn.setTextColor(0xFFFFFFFF);
                // The progress value is set before the bar is made visible, so a recycled bar
                // never shows another item's value.
                holder.progressBar.setProgress(item.progress);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
                break;
            case PAUSE:// 暂停
            {
                int desId = ResourceIdUtils.getStringResIDByName(mContext, "transfer_obterel_click_to_continue_download");
                int btnId = ResourceIdUtils.getStringResIDByName(mContext, "transfer_obterel_download_continue");// 继续下载
                int btnBgId = ResourceIdUtils.getColorResIDByName(mContext, "transfer_obterel_button_backgroundcolor");
                holder.name.setText(item.appName);
                holder.des.setText(mContext.getString(desId));
                holder.btn.setText(mContext.getString(btnId));
                holder.btn.setBackgroundResource(btnBgId);
                holder.btn.setTextColor(0xFFFFFFFF);
                // Paused and waiting rows keep the bar visible at the item's last progress, with
                // only the texts differing.
                holder.progressBar.setProgress(item.progress);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
                break;
            case WAITING:// 等待
            {
                int btnBgId = ResourceIdUtils.getColorResIDByName(mContext, "transfer_obterel_button_backgroundcolor");
                int desId = ResourceIdUtils.getStringResIDByName(mContext, "transfer_obterel_waiting_download");
                int btnId = ResourceIdUtils.getStringResIDByName(mContext, "transfer_obterel_download_downloading");

                holder.name.setText(item.appName);
                holder.des.setText(mContext.getString(desId));
                holder.btn.setText(mContext.getString(btnId));
                holder.btn.setBackgroundResource(btnBgId);
                holder.btn.setTextColor(0xFFFFFFFF);
                holder.progressBar.setProgress(item.progress);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
                break;
            case FAIL:// 失败
            {
                int desId = ResourceIdUtils.getStringResIDByName(mContext, "transfer_obterel_download_fail");
                int btnId = ResourceIdUtils.getStringResIDByName(mContext, "transfer_obterel_retry");
                // Failure is the only state that uses a separate background colour for the button.
                int btnBgId = ResourceIdUtils.getColorResIDByName(mContext, "transfer_obterel_button_fail_bg");

                holder.name.setText(item.appName);
                holder.des.setText(mContext.getString(desId));
                holder.btn.setText(mContext.getString(btnId));
                holder.btn.setTextColor(0xFFFFFFFF);
                holder.btn.setBackgroundResource(btnBgId);
                holder.progressBar.setVisibility(View.GONE);
            }
                break;
            // ROOT_INSTALL falls through and looks exactly like a finished download.
            case ROOT_INSTALL:// root 模式下安装
            case FINISH:// 已经下载完成
            {
                int desId = ResourceIdUtils.getStringResIDByName(mContext, "transfer_obterel_had_download");
                int btnId = ResourceIdUtils.getStringResIDByName(mContext, "transfer_obterel_install");
                // Bordered states use a drawable background and a colour resource. getColor turns
                // the resource id into an ARGB value, unlike the literal white used in other
                // states.
                int btnBgId = ResourceIdUtils.getDrawableResIDByName(mContext, "transfer_obterel_button_borderbg");
                int txColor = ResourceIdUtils.getColorResIDByName(mContext, "transfer_obterel_button_bordercolor");
                holder.name.setText(item.appName);
                holder.des.setText(mContext.getString(desId));
                holder.btn.setText(mContext.getString(btnId));
                holder.btn.setBackgroundResource(btnBgId);
                holder.btn.setTextColor(mContext.getResources().getColor(txColor));
                holder.progressBar.setVisibility(View.GONE);
            }
                break;
            case INSTALLING:// 安装中
            {
                int desId = ResourceIdUtils.getStringResIDByName(mContext, "transfer_obterel_installing");
                // The description and the button both show the same installing text. The button's
                // click listener stays attached, so taps still reach onItemBtnClick.
                int btnId = ResourceIdUtils.getStringResIDByName(mContext, "transfer_obterel_installing");
                int btnBgId = ResourceIdUtils.getDrawableResIDByName(mContext, "transfer_obterel_button_disable_borderbg");
                int txColor = ResourceIdUtils.getColorResIDByName(mContext, "transfer_obterel_button_disable");
                holder.name.setText(item.appName);
                holder.des.setText(mContext.getString(desId));
                holder.btn.setText(mContext.getString(btnId));
                holder.btn.setBackgroundResource(btnBgId);
                holder.btn.setTextColor(mContext.getResources().getColor(txColor));
                holder.progressBar.setVisibility(View.GONE);
            }
                break;
            // After a failed install, the button uses the bordered background from the finished
            // state but keeps the white text.
            case INSTALL_FAIL:// 安装失败
            {
                int desId = ResourceIdUtils.getStringResIDByName(mContext, "transfer_obterel_had_download");
                int btnId = ResourceIdUtils.getStringResIDByName(mContext, "transfer_obterel_download_continue");
                int btnBgId = ResourceIdUtils.getDrawableResIDByName(mContext, "transfer_obterel_button_borderbg");
                holder.name.setText(item.appName);
                holder.des.setText(mContext.getString(desId));
                holder.btn.setText(mContext.getString(btnId));
                holder.btn.setBackgroundResource(btnBgId);
                holder.btn.setTextColor(0xFFFFFFFF);
                holder.progressBar.setVisibility(View.GONE);
            }
                break;
            case INSTALL_SUCCESS:// 安装成功
            {
                int desId = ResourceIdUtils.getStringResIDByName(mContext, "transfer_obterel_had_download");
                int btnId = ResourceIdUtils.getStringResIDByName(mContext, "transfer_obterel_open");
                int btnBgId = ResourceIdUtils.getDrawableResIDByName(mContext, "transfer_obterel_button_borderbg");
                int txColor = ResourceIdUtils.getColorResIDByName(mContext, "transfer_obterel_button_bordercolor");

                holder.name.setText(item.appName);
                holder.des.setText(mContext.getString(desId));
                holder.btn.setText(mContext.getString(btnId));
                holder.btn.setBackgroundResource(btnBgId);
                holder.btn.setTextColor(mContext.getResources().getColor(txColor));
                holder.progressBar.setVisibility(View.GONE);
            }
                break;
        }
    }

    /**
     * Returns a new Point each call. It holds the icon's layout-param width and height, or 0 and 0
     * when the view has no params yet.
     */
    private Point getSpecialCoverSize(ImageView v) {
        Point p = null;
        int width = 0;
        int height = 0;
        ViewGroup.LayoutParams pl = v.getLayoutParams();
        if (pl != null) {
            width = pl.width;
            height = pl.height;
        }

        p = new Point(width, height);

        return p;
    }

}
