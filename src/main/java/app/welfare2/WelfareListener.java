/*
 * Reports the current tab and takes welfare items through bindPresenter.
 */
package app.welfare2;

import app.welfare.WelfareItemModel;

public interface WelfareListener {

    int getCurrentTab();

    void bindPresenter(WelfareItemModel item);
}
