package app.pridano;

/**
 * 恢复进度监听器
 */
public interface PridaNoProgressListener {
    /**
     * @param currentIndex 当前恢复的应用的顺序
     * @param packageName 当前正在恢复的应用的包名
     * @param percent 当前恢复的进度 0-100
     */
    public void onProgress(int currentIndex, String packageName, int percent);
}
