package ui.sync;

import android.view.View;

/**
 * 按钮点击响应接口<br>
 */
public interface ButtonClickListener {
    /**
     * 按钮点击响应接口<br>
     *
     * @param index
     * @param v
     * @param obj
     */
    void onClickButton(final int index, View v, Object obj);

    /**
     * 按钮点击响应接口<br>
     *
     * @param position
     * @param v
     * @param obj
     */
    void onClick(final int position, View v, Object obj);

}
