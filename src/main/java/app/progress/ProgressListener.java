package app.progress;

/**
 * 进度监听器接口
 */
public interface ProgressListener {

    /**
     * 进度变化回调
     *
     * @param progress 当前进度
     */
    void onProgress(long progress);
}
