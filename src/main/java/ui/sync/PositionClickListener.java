package ui.sync;

import android.view.View;

/**
 * View点击响应接口（适用于listview、gridview）
 */
public interface PositionClickListener {
    /**
     * listview点击回调<br>
     *
     * @param groupPosition
     * @param childPosition
     * @param v
     */
    void onClick(int groupPosition, int childPosition, View v);
}
