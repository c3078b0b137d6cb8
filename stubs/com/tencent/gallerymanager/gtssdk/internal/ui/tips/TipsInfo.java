// Stand-in for the gallery photo-backup SDK's TipsInfo (no registry serves it): one tip shown in
// a tips view (who pushed it, its id, which parts show as flag bits, style, texts, icon, state).
package com.tencent.gallerymanager.gtssdk.internal.ui.tips;

public class TipsInfo {
    /** Source of the tip; listeners subscribe to pusher types by bit mask. */
    public int pusherType;
    public int tipsId;
    /** Bit set of the parts to show, tested with hasFlag. */
    public int flags;
    public int style;
    public int actionType;
    public int state;
    public String title;
    public String message;
    public String avatarUrl;
    public int iconResId;

    public boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }
}
