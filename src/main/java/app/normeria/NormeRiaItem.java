package app.normeria;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * Queued notice; downloadPending decides whether a click downloads or installs.
 */
public class NormeRiaItem extends GameInfo implements Serializable {
    // 游戏额外信息
    public GameExtraInfo notice;
    // 是否仍需下载
    public boolean downloadPending;
    public Drawable icon;
}
