package filter;

import android.app.Activity;

/**
 * Activity 过滤接口。
 */
public interface ActivityFilter {
    /**
     * 判断指定 Activity 是否应该被排除。
     *
     * @param activity 待判断的 Activity
     * @return true 表示排除
     */
    boolean isExcluded(Activity activity);
}
