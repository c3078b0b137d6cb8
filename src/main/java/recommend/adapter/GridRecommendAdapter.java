package recommend.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.RecommendAppEntry;

import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import app.ui.util.ImageLoader;
import recommend.callback.RecommendCallback;

/**
 * 好友推荐页网格的适配器：每格一个应用，显示图标、名字、在用的好友数和下载按钮
 */
public class GridRecommendAdapter extends BaseAdapter {

    private final Activity activity;
    private final RecommendCallback callback;
    private final int itemLayout;
    /**
     * Replaced whole by setEntries, so a download update reading it on another thread never
     * sees it change size.
     */
    private volatile List<RecommendAppEntry> entries = new ArrayList<RecommendAppEntry>();
    private boolean scrolling;
    private boolean refreshPending;

    public GridRecommendAdapter(Activity activity, RecommendCallback callback) {
        this(activity, callback, R.layout.layout_apprcmd_griditem);
    }

    GridRecommendAdapter(Activity activity, RecommendCallback callback, int itemLayout) {
        if (activity == null || callback == null) {
            throw new IllegalArgumentException("params can not be null!");
        }
        this.activity = activity;
        this.callback = callback;
        this.itemLayout = itemLayout;
    }

    public void setEntries(List<RecommendAppEntry> list) {
        entries = new ArrayList<RecommendAppEntry>(list);
        notifyDataSetChanged();
    }

    /**
     * Writes a download state into the app whose task file name (or package name) is key; a
     * negative progress keeps the app's own. Returns whether an app was found.
     */
    public boolean updateStatus(String key, DownloadStatus status, int progress) {
        boolean found = false;
        for (RecommendAppEntry entry : entries) {
            if (key.equalsIgnoreCase(entry.getFileName()) || key.equals(entry.getAppInfo().packageName)) {
                entry.status = status;
                if (progress >= 0) {
                    entry.progress = progress;
                }
                found = true;
            }
        }
        return found;
    }

    /**
     * Redraws now, or once a fling has stopped.
     */
    public void refresh() {
        if (scrolling) {
            refreshPending = true;
        } else {
            notifyDataSetChanged();
        }
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
        if (!scrolling && refreshPending) {
            refreshPending = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public RecommendAppEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(itemLayout, parent, false);
        }
        final RecommendAppEntry entry = getItem(position);
        RcmAppInfo app = entry.getAppInfo();
        ImageView logo = (ImageView) view.findViewById(R.id.rcmd_logo);
        logo.setImageResource(R.drawable.rcmd_image_default);
        if (app.iconUrl != null && app.iconUrl.length() > 0) {
            ViewGroup.LayoutParams lp = logo.getLayoutParams();
            ImageLoader.getInstance(AppContext.context).display(logo, app.iconUrl, lp.width, lp.height);
        }
        ((TextView) view.findViewById(R.id.rcmd_name)).setText(app.name);
        // 在用的好友数，没有好友时显示大小（fileSize 以 KB 计）
        TextView more = (TextView) view.findViewById(R.id.rcmd_more);
        if (entry.getFriends() != null && entry.getFriends().size() > 0) {
            more.setText(activity.getString(R.string.friend_rcmd_app_default_text, entry.getFriends().size()));
        } else {
            more.setText(Formatter.formatFileSize(activity, app.fileSize << 10));
        }
        Button button = (Button) view.findViewById(R.id.rcmd_opr);
        // 白字蓝底，失败时红底
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.obterel_button_borderbg);
        switch (entry.status) {
            case WAITING:
            case START:
            case RUNNING:
                button.setText(entry.progress + "%");
                break;
            case PAUSE:
                button.setText(R.string.obterel_download_continue);
                break;
            case FAIL:
                button.setText(R.string.obterel_retry);
                button.setBackgroundResource(R.color.obterel_button_fail_bg);
                break;
            case FINISH:
            case INSTALL_FAIL:
            case PRE_DOWNLOADED:
                button.setText(R.string.obterel_install);
                break;
            case INSTALLING:
                button.setText(R.string.obterel_installing);
                break;
            case INSTALL_SUCCESS:
                button.setText(R.string.obterel_open);
                break;
            default:
                button.setText(R.string.obterel_download);
                break;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onEntryClick(entry);
            }
        });
        return view;
    }
}
