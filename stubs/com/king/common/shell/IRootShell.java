// Stands in for com.king.common.shell.IRootShell of the root shell SDK (missing from the tree; no
// registry serves it). Nothing in the tree calls a member of it; root is not available in this
// build (see com.king.common.RootShellImpl).
package com.king.common.shell;

public interface IRootShell {
}
