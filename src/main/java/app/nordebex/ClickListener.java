package app.nordebex;

/**
 * 点击监听
 */
public interface ClickListener {

    /**
     * View 点击
     * 
     * @param viewClickPath View 点击路径
     */
    void onClick(String viewClickPath);
}
