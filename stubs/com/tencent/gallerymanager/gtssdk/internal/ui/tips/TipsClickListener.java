// Stand-in for the gallery photo-backup SDK's TipsClickListener (no registry serves it): a
// screen that receives the tips of the pusher types it subscribes to and handles their clicks
// and closing.
package com.tencent.gallerymanager.gtssdk.internal.ui.tips;

public interface TipsClickListener {
    /** Optional hook a pusher can hand over with a tip; the manager hands none (null). */
    interface Callback {
    }

    void onTipsCome(TipsInfo tipsInfo, Callback showCallback);

    void onTipsClick(int action, TipsInfo tipsInfo);

    void onCloseTips(TipsInfo tipsInfo);

    String getClassName();

    /** Bit mask of the pusher types this listener receives. */
    int getSubscribeEvents();
}
