// Stands in for com.king.common.shell.IVTCmdResult of the root shell SDK whose wrappers are in
// com.king.common.shell (missing from the tree; no registry serves the SDK): the outcome of one
// shell command.
package com.king.common.shell;

public interface IVTCmdResult {

    boolean success();

    String getStdOut();
}
