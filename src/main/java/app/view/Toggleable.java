/*
 * Presenter that can also report whether it is enabled and can be dismissed.
 */
package app.view;

public interface Toggleable extends Presenter {
    boolean isEnabled();

    void dismiss();
}
