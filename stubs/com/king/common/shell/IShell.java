// Stands in for com.king.common.shell.IShell of the root shell SDK (missing from the tree; no
// registry serves it). Nothing in the tree calls a member of it.
package com.king.common.shell;

public interface IShell {
}
