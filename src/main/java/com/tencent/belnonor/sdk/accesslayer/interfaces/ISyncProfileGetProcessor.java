package com.tencent.belnonor.sdk.accesslayer.interfaces;

/**
 * 同步信息获取
 */
public interface ISyncProfileGetProcessor {
    /**
     * 获得最新一次联系人同步时间接口
     *
     * @param listener 结果回调。
     */
    void getContactLastSyncTime(final IGetContactLastSyncTimeListener listener);

    /**
     * Receives the last contact sync time as a long. This signature does not fix its unit.
     */
    public interface IGetContactLastSyncTimeListener {
        /**
         * 结果回调
         *
         * @param time 同步时间
         */
        void result(long time);
    }
}
