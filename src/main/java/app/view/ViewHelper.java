/*
 * Passes the given Labeled view to PayServiceLauncher.launchServiceCenter and does nothing else.
 */
package app.view;

import vip.PayServiceLauncher;

public class ViewHelper {
    public static void applyTo(Labeled view) {
        PayServiceLauncher.launchServiceCenter(view);
    }
}
