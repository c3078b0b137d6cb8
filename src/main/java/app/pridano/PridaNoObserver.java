/*
 * Callback contract through which recovery reports progress, the current index, per-item and
 * overall completion, and user cancellation.
 */
package app.pridano;

public interface PridaNoObserver {

    public void pridaNoProgressChenged(int progress);

    public void pridaNoAllFinished();

    public void pridaNoCurrentIndex(int index);

    public void pridaNoSingleFinished(int index, int flag);

    public void pridaNoUserCancel();
}
