package activity;

import android.app.Activity;

/**
 * 页面 ID 查询接口。
 * 用于从 Activity 获取对应页面的标识。
 */
public interface ActivityIdProvider {
    /**
     * 根据当前 Activity 实例查询对应的页面 ID。
     * @param activity 当前可见的 Activity 对象
     * @return 页面 ID，-9999 表示无对应 ID
     */
    int getActivityId(Activity activity);
}
