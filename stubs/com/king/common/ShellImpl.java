// Stands in for com.king.common.ShellImpl of the root shell SDK (no registry serves it): the
// ordinary shell, with the switch for sharing the root shell. Root is not available in this
// build, so there is no root shell to share.
package com.king.common;

import com.king.common.shell.IShell;

public class ShellImpl implements IShell {

    private volatile boolean shareUseRootShell;

    public void setShareUseRootShell(boolean share) {
        shareUseRootShell = share;
    }
}
