package push.report;

import java.util.ArrayList;

/**
 * ReportTask passes the caller's original item list here, which may be null.
 */
public interface ResultListener {
    /**
     * 上报结束后回调。
     *
     * @param resCode 状态码，0 表示请求成功。
     * @param obj 上报的数据项目。
     */
    public void onData(int resCode, ArrayList obj);
}
