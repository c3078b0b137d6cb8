/*
 * Holds the navigator a page calls to switch pages; it stays null until setNavigator runs.
 */
package com.tencent.belnonor.ui.rcmtransfer;

import androidx.fragment.app.Fragment;

public class RcmTransferBaseFragment extends Fragment {
    protected RcmTransferNavigator navigator;

    public void setNavigator(RcmTransferNavigator navigator) {
        this.navigator = navigator;
    }
}
