package app.pridano;

/**
 * 恢复状态监听器
 */
public interface PridaNoStateListener {

    /**
     * 开始恢复
     */
    public void onStart();
    /**
     * 恢复顺序改变
     * @param index 当前恢复项的索引
     */
    public void onIndexChanged(int index);
    /**
     * 单一一项恢复完成
     * @param index 当前恢复项的索引
     */
    public void onSingleFinished(int index, int action);
    /**
     * 错误状态
     * @param errorCode 错误代码
     */
    public void onError(int errorCode);
}
