package app.recycle.api;

import protocol.RecycleItem;

import java.util.List;

/**
 * 视图查询接口。
 */
public interface RecycleQueryApi {
    /**
     * 查询结果回调。
     */
    static public interface QueryListener {
        /**
         * 查询成功回调。
         * 
         * @param items 返回的视图列表。
         * @param currentNum 返回的数量。
         */
        void onSuccess(List<RecycleItem> items, int currentNum);
        
        /**
         * 查询失败回调。
         * @param errorCode 错误码
         */
        void onError(int errorCode);
    }
    
    /**
     * 查询视图列表。
     * 
     * @param type 卡片类型。
     * @param page 页码。
     * @param count 单次查询的卡片数量。
     * @param listener 查询回调处理。
     */
    public void query(int type, int page, int count, QueryListener listener);
}
