package vip;

/**
 * Told which page of a BaseBanner was tapped.
 */
public interface OnBannerClickListener {
    /**
     * @param position index of the tapped item in the banner's items
     */
    void onResult(int position);
}
