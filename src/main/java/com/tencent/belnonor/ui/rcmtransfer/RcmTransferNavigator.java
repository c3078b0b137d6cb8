/*
 * These are the page-switch requests a transfer fragment sends to its host activity.
 */
package com.tencent.belnonor.ui.rcmtransfer;

public interface RcmTransferNavigator {

    void navigateToResult();

    void navigateToGuide();
}
