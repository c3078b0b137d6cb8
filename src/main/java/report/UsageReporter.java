package report;

import java.util.ArrayList;

/**
 * 前台时长上报回调接口。
 * ForegroundTimeTracker 采集到前台时长数据后调用此接口，
 * 将数据交给上层进行上报处理。
 */
public interface UsageReporter {
    /**
     * 前台时长数据已采集完毕，请处理上报。
     * @param eventType 事件类型标识
     * @param entries   数据条目列表，每项为 "1;时长(秒);页面标识" 格式字符串
     */
    void onReport(int eventType, ArrayList<String> entries);
}
