/*
 * Runs showAnimations on holder's page, which must be set first.
 */
package vip;

class HideBannerTask implements Runnable {
    PageHolder holder;

    @Override
    public void run() {
        holder.page.showAnimations();
    }
}
