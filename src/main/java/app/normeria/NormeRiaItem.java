/*
 * A GameInfo extended with reminder display text, a pending-download flag, an icon and the
 * reservation identity.
 */
package app.normeria;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class NormeRiaItem extends GameInfo implements Serializable {
    // 游戏额外信息
    public GameExtraInfo notice;
    // 是否仍需下载
    public boolean downloadPending;
    /**
     * Transient, so Java serialization skips the Drawable.
     */
    public transient Drawable icon;
    // 是否已预约
    public boolean reserved;
    // 预约编号与预约时间，和appId一起决定提醒只弹一次
    public long reserveId;
    public long reserveTime;
}
