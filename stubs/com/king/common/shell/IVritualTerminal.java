// Stands in for com.king.common.shell.IVritualTerminal of the root shell SDK (missing from the
// tree; no registry serves it): a long-running shell process.
package com.king.common.shell;

public interface IVritualTerminal {

    void shutdown();
}
