/*
 * Static helpers that attach a highlight overlay to a parent layout and remove it again.
 * showOverlay configures a HighlightOverlay with the parent, the target and an optional hint, then
 * posts its attachment to the main thread. Because of that post, the returned view may not be
 * attached yet when the call returns. removeOverlay posts the matching removal, so both operations
 * are ordered on the main thread.
 */
package ui.guide2;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.wscl.wslib.platform.FileLog;

import app.util4.MainThread2;

public class GuideOverlayHelper {
    /**
     * 在指定布局中自动显示添加指定控件的遮罩引导
     * @param parent 展示引导的父布局
     * @param target 引导指定的对象控件
     * @param hint   引导提示框体控件
     * @param hintGravity 引导控件的位置信息
     * @param hintMargin  引导控件距离最近的目标点的间距
     * @return 创建的遮罩层，参数为空时返回null
     */
    public static View showOverlay(@NonNull final ViewGroup parent, @NonNull View target, @Nullable View hint,
                                   int hintGravity, int hintMargin) {

        // The @NonNull annotations are not enforced at runtime, so nulls are checked explicitly
        // and logged.
        if (parent == null || target == null) {
            FileLog.logErrorByObject(GuideOverlayHelper.class, "parent and target cannot be null! " + parent + " " + target);
            return null;
        }

        final HighlightOverlay overlay = new HighlightOverlay(parent.getContext());
        overlay.setViews(parent, target);
        if (hint != null) {
            // The hint must be set before the overlay's first layout pass, which is when
            // HighlightOverlay adds it.
            overlay.setHintView(hint, hintGravity, hintMargin);
        }

        // View hierarchy changes must run on the UI thread, so the add is posted there whatever
        // thread calls this method.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                parent.addView(overlay);
            }
        });
        return overlay;
    }

    /**
     * 从指定的ViewGroup中删除覆盖层
     *
     * @param parent 参考添加时的父布局
     * @param target 需要删除的遮罩层
     */
    public static void removeOverlay(final ViewGroup parent, final View target) {
        // target should be the view that showOverlay returned for this same parent.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                parent.removeView(target);
            }
        });
    }
}
