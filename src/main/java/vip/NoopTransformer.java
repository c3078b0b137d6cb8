/*
 * Gives a transformer that never alters the view and always reports itself enabled.
 */
package vip;

import android.view.View;

/**
 * 空变换器 - 无动画效果，保持原始状态
 */
public class NoopTransformer extends BaseTransformer {

    @Override
    protected void applyTransform(View view, float position) {
        // 无变换，保持原始状态
    }

    @Override
    public boolean isEnabled() {
        // 始终启用
        return true;
    }
}
