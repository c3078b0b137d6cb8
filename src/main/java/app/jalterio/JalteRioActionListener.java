package app.jalterio;

/**
 * WebView JS 与 Native 交互的回调接口
 */
public interface JalteRioActionListener {
    /**
     * cardId and phone receive the JS bridge's name and token arguments unchanged.
     */
    void onCardSendToWX(String cardId, String phone);
    void onCollectSendToWX(String cardId, String phone);
    void onFavouriteChanged();
    void onReAuth();
}
