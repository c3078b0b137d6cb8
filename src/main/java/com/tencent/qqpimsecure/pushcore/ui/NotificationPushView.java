package com.tencent.qqpimsecure.pushcore.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;

/**
 * A push view laid out like a notification: an icon, a title, a body and a detail (button)
 * text, taken from the push's content by the subclass. The subclass inflates rootView and the
 * views in getView.
 */
public abstract class NotificationPushView extends PushView {

    protected String title;
    protected String body;
    protected String detail;
    protected String iconName;

    protected View rootView;
    protected ImageView iconView;
    protected TextView titleView;
    protected TextView subtitleView;
    protected TextView bodyView;

    /**
     * Fills title, body and iconName from the push's content (its title, summary and image);
     * subclasses whose content keeps them elsewhere override it.
     */
    protected void loadPushInfo() {
        if (pushInfo == null || pushInfo.getContentInfo() == null) {
            return;
        }
        ContentInfoForPush.ContentInfo info = pushInfo.getContentInfo().contentInfo;
        if (info == null) {
            return;
        }
        title = info.title;
        body = info.summary;
        iconName = info.imageUrl;
    }
}
