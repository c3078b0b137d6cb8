package app.recycle.api;

/**
 * 单项操作请求接口。
 */
public interface RecycleOperator {
    /**
     * 操作结果回调接口。
     */
    public interface ResultCallback {
        /**
         * 返回操作结果。
         * @param success 操作结果，true 表示成功。
         */
        public void onResult(boolean success);
    }

    /**
     * 对一个item发起操作请求。
     * @param id 卡片ID。
     * @param callback 请求的回调。
     */
    public void toggleItem(int id, ResultCallback callback);
}
