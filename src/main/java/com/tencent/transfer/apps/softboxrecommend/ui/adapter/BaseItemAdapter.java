package com.tencent.transfer.apps.softboxrecommend.ui.adapter;

import android.content.Context;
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
import com.tencent.belnonor.ui.util.SizeFormatter;
import com.tencent.transfer.apps.softboxrecommend.object.AppItem;

import java.util.ArrayList;

import app.ui.util.ImageLoader;

/**
 * 推荐页格子的公共部分：图标、名称、大小，以及按下载状态显示的按钮或进度
 */
public abstract class BaseItemAdapter extends BaseAdapter {

    protected final Context context;

    protected final ArrayList<AppItem> items;

    protected BaseItemAdapter(Context context, ArrayList<AppItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public AppItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.soft_recommend_grid_item, parent, false);
            // 点击交给格子的 OnItemClickListener
            Button button = (Button) view.findViewById(R.id.soft_recommend_grid_item_app_normal_download);
            button.setClickable(false);
            button.setFocusable(false);
        }
        bindItem(view, getItem(position));
        return view;
    }

    /**
     * 把一项画到它的格子上；下载中的项显示进度，其他显示按钮
     */
    public void bindItem(View view, AppItem item) {
        ImageView icon = (ImageView) view.findViewById(R.id.soft_recommend_grid_item_icon);
        icon.setImageResource(android.R.drawable.sym_def_app_icon);
        if (item.iconUrl != null && item.iconUrl.length() > 0) {
            ImageLoader.getInstance(context.getApplicationContext()).display(icon, item.iconUrl, 0, 0);
        }
        ((TextView) view.findViewById(R.id.soft_recommend_grid_item_appName)).setText(item.appName);
        ((TextView) view.findViewById(R.id.soft_recommend_grid_item_textSize))
                .setText(SizeFormatter.formatKilobytes(item.sizeKb));

        Button button = (Button) view.findViewById(R.id.soft_recommend_grid_item_app_normal_download);
        View progressLayout = view.findViewById(R.id.soft_recommend_grid_item_download_pr_pause);
        boolean downloading = item.state != null;
        if (downloading) {
            switch (item.state) {
                case START:
                case RUNNING:
                case WAITING:
                    break;
                default:
                    downloading = false;
                    break;
            }
        }
        button.setVisibility(downloading ? View.GONE : View.VISIBLE);
        progressLayout.setVisibility(downloading ? View.VISIBLE : View.GONE);
        if (downloading) {
            ((ProgressBar) view.findViewById(R.id.soft_recommend_grid_item_progressbar)).setProgress(item.progress);
            ((ObterelModelColorChangeTextView) view.findViewById(R.id.soft_recommend_grid_item_progress_tv))
                    .setText(item.progress + "%");
        } else {
            bindButton(button, item);
        }
    }

    /**
     * 按钮上的字：下载、继续、重试、安装、安装中、打开
     */
    protected void bindButton(Button button, AppItem item) {
        int textId = R.string.obterel_download;
        if (item.state != null) {
            switch (item.state) {
                case PAUSE:
                    textId = R.string.obterel_download_continue;
                    break;
                case FAIL:
                    textId = R.string.obterel_retry;
                    break;
                case FINISH:
                    textId = R.string.obterel_install;
                    break;
                case INSTALLING:
                    textId = R.string.obterel_installing;
                    break;
                case INSTALL_SUCCESS:
                    textId = R.string.obterel_open;
                    break;
                default:
                    break;
            }
        }
        button.setText(textId);
    }
}
