package report.callback;

/**
 * 上报结果回调
 */
public interface ReportCallbacks {
    /**
     * The failure code can be a network error or a nonzero server return code, passed through
     * unchanged.
     */
    interface ResultListener {

        /**
         *   上报成功
         */
        void onSuccess();

        /**
         * 上报失败
         * @param errorCode 错误码
         */
        void onFailure(int errorCode);
    }
}
