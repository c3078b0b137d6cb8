/*
 * Draws a push panel listing several apps: a main icon, a title with the app count shown in its
 * own view, and up to six app icons. getView calls loadPushInfo first to fill the title, icon
 * address and body from the push content. It then splits the title around the appnum extra and
 * reveals one icon view per extra tag. A tap on the body reports a click and dismisses the panel,
 * which also closes by itself after five seconds.
 */
package app.pushview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.qqpimsecure.pushcore.ui.NotificationPushView;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;

import app.util4.CollectionUtils;

public class MultiAppPushView extends NotificationPushView {

    @Override
    protected boolean shouldWrapWithBackground() {
        return false;
    }

    @Override
    protected View getView() {
        FileLog.logInfo(toString(), "getView");
        // Fills the title and iconName that are used further down in this method.
        loadPushInfo();
        setAutoDismissMillis(5000L);

        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_software_update_multiple_push,
                null, false);

        iconView = (ImageView) rootView.findViewById(androidx.media.R.id.icon);

        // The main icon is loaded only when an address is present.
        if (!StringUtil.isBlank(iconName)) {
            Glide.with(context).load(iconName).into(iconView);
        }

        // appnum is null when there are no extras or the key is absent, and the title is then
        // shown whole.
        String appnum = this.pushInfo.getContentInfo().contentInfo.extras == null ? null
                : this.pushInfo.getContentInfo().contentInfo.extras.get("appnum");

        // the title is split around the app count so the count can be shown in its own view
        String[] titleList = appnum == null ? new String[]{this.title} : this.title.split(appnum);
        // String.split treats appnum as a regular expression and drops trailing empty parts.
        // "Update 3 apps now" with "3" gives "Update " and " apps now" across three views, while
        // "Apps: 3" gives one part and falls back to the whole title.
        if (titleList.length == 2) {
            ((TextView) rootView.findViewById(R.id.pretitle)).setText(titleList[0]);
            ((TextView) rootView.findViewById(R.id.midtitle)).setText(appnum);
            ((TextView) rootView.findViewById(R.id.lastitle)).setText(titleList[1]);
        } else {
            ((TextView) rootView.findViewById(R.id.pretitle)).setText(title);
        }

        // Tag 0 is the main icon set in loadPushInfo, so the loop starts at 1. Tags 1 to 6 fill
        // app1 to app6 and later tags are ignored; with 4 tags, only app1 to app3 become visible.
        List<String> data = this.pushInfo.getContentInfo().contentInfo.tags;
        // The null check sits in the loop condition, so a missing tag list skips the loop.
        for (int i = 1; data != null && i < data.size(); i++) {
            switch (i) {
                case 1:
                    rootView.findViewById(R.id.app1).setVisibility(View.VISIBLE);
                    Glide.with(context).load(data.get(i)).into((ImageView) rootView.findViewById(R.id.app1));
                    break;

                case 2:
                    rootView.findViewById(R.id.app2).setVisibility(View.VISIBLE);
                    Glide.with(context).load(data.get(i)).into((ImageView) rootView.findViewById(R.id.app2));
                    break;
                case 3:
                    rootView.findViewById(R.id.app3).setVisibility(View.VISIBLE);
                    Glide.with(context).load(data.get(i)).into((ImageView) rootView.findViewById(R.id.app3));
                    break;
                case 4:
                    rootView.findViewById(R.id.app4).setVisibility(View.VISIBLE);
                    Glide.with(context).load(data.get(i)).into((ImageView) rootView.findViewById(R.id.app4));
                    break;
                case 5:
                    rootView.findViewById(R.id.app5).setVisibility(View.VISIBLE);
                    Glide.with(context).load(data.get(i)).into((ImageView) rootView.findViewById(R.id.app5));
                    break;
                case 6:
                    rootView.findViewById(R.id.app6).setVisibility(View.VISIBLE);
                    Glide.with(context).load(data.get(i)).into((ImageView) rootView.findViewById(R.id.app6));
                    break;
                default:
                    break;
            }
        }

        rootView.setOnClickListener(v -> {
            onBodyClick(v);
        });

        return rootView;
    }

    private void onBodyClick(View v) {
        notifyClick();
        dismiss(true);
    }

    @Override
    protected void loadPushInfo() {
        this.title = this.pushInfo.getContentInfo().contentInfo.summary;
        if (!CollectionUtils.isCollectionEmpty( this.pushInfo.getContentInfo().contentInfo.tags)) {
            this.iconName = this.pushInfo.getContentInfo().contentInfo.tags.get(0);
        }
        this.body = this.pushInfo.getContentInfo().contentInfo.imageUrl;

        FileLog.logInfo(toString(), "configData title=" + title + " subtitle=" + body + " url=" + (iconName != null
                 ? this.iconName
                : "numm"
                        + " imgurl"));
    }
}
