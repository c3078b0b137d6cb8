package callback;

import java.util.ArrayList;

/**
 * 上报回调接口。
 */
public interface ReportCallback {
    /**
     * 执行上报。
     *
     * @param eventType 事件类型标识
     * @param data      待上报的条目列表
     * @param count     数量
     */
    void onReport(int eventType, ArrayList<String> data, int count);
}
