package app.ui.click;

import android.view.View;

/**
 * 点击事件分发器 — 将 View 点击委托给外部回调
 * <p>
 * 本类实现 View.OnClickListener，将点击事件通过 ClickCallback 接口回调给外部。
 * <p>
 * 使用方式:
 * <pre>
 * ClickDispatcher dispatcher = new ClickDispatcher(new ClickDispatcher.ClickCallback() {
 *     @Override
 *     public void onItemClick(int position, View view) {
 *         // 处理点击
 *     }
 * }, position);
 * view.setOnClickListener(dispatcher);
 * </pre>
 */
public final class ClickDispatcher implements View.OnClickListener {

    final ClickCallback listener;
    /**
     * Fixed at construction and never updated, so a reused view needs a new dispatcher to report a
     * different index.
     */
    final int position;

    /**
     * 创建点击分发器
     *
     * @param listener 点击回调接口
     * @param pos      创建时传入的索引标记
     */
    public ClickDispatcher(ClickCallback listener, int pos) {
        this.listener = listener;
        this.position = pos;
    }

    /**
     * 点击事件回调接口
     * <p>
     * 外部实现此接口来处理点击事件。position 为创建时传入的索引标记。
     */
    public interface ClickCallback {
        /**
         * 处理点击事件
         *
         * @param position 创建时传入的索引标记
         * @param view     被点击的 View
         */
        void onItemClick(int position, View view);
    }

    @Override
    public void onClick(View view) {
        // listener must be non-null; there is no check, so a null listener makes every click throw
        // NullPointerException.
        listener.onItemClick(position, view);
    }
}
