package sync;

/**
 * 同步操作契约
 */
public interface SyncActions {

    /**
     * 启动合并同步
     */
    void merge(String guid);


    /**
     * 启动过滤后的合并同步（同步类型 203）
     */
    void filteredMergeSync(String guid);

    /**
     * 取决本地，覆盖网络
     */
    void localCoverNet(String guid);

    /**
     * 取决网络，覆盖本地
     */
    void netCoverLocal(String guid);

    /**
     * 启动一键恢复
     */
    void recoverAll(String guid);

    /**
     * 重试同步
     */
    void retrySync(String guid);

    /**
     * 有数据有变化, 进行备份
     */
    void backupChanged(String guid);
}
