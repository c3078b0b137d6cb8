/*
 * Turns a list of NotifyItem into the summary text and large icon for a notification. refresh, run
 * from the constructor, totals the counts, finds the two most recent items by timestamp and loads
 * the icon of the most recent one.
 */
package notify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.BitmapUtils;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;

import app.AppContext;

public class NotifyContent {

    private List<NotifyItem> items;
    private String content;
    private Bitmap icon;

    public NotifyContent(List<NotifyItem> infos) {
        this.items = infos;
        refresh();
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getContent() {
        return content;
    }

    public void refresh() {
        Long currentMaxTime = 0L;
        Long secondTime = 0L;
        String currentMaxName = "";
        String secondName = "";
        String iconUrl = "";
        int totalCount = 0;
        // Tracks the newest and second-newest entries in one pass, and >= lets a later item with
        // an equal timestamp take first place. For timestamps A=5, B=9, C=7 the newest is B and
        // the second is C.
        for (NotifyItem item : items) {
            totalCount += item.count;
            if (item.timestamp >= currentMaxTime) {
                secondTime = currentMaxTime;
                currentMaxTime = item.timestamp;
                secondName = currentMaxName;
                currentMaxName = item.name;
                iconUrl = item.iconUrl;
            } else if (item.timestamp >= secondTime) {
                secondTime = item.timestamp;
                secondName = item.name;
            }
        }

        // Two names are joined with "、" only when there is more than one item and both names are
        // non-blank. Otherwise only the newest name is shown, and an empty list gives an empty
        // name with total 0.
        if (items.size() > 1 && !StringUtil.isBlank(currentMaxName) && !StringUtil.isBlank(secondName)) {
            String names = currentMaxName + "、" + secondName;
            int gameCount = totalCount;
            content = AppContext.context.getString(R.string.game_center_game_package_notification_content, names, gameCount);
        } else {
            int gameCount = totalCount;
            content = AppContext.context.getString(R.string.game_center_game_package_notification_content, currentMaxName, gameCount);
        }
        // A blank icon URL, including the empty-list case, falls back to the bundled notification
        // drawable instead of a download.
        if (StringUtil.isBlank(iconUrl)) {
            this.icon = BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.icon_notification_common);
        } else {
            this.icon = BitmapUtils.downloadBitmap(iconUrl);
        }

    }
}
