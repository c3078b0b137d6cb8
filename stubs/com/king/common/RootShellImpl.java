// Stands in for com.king.common.RootShellImpl of the root shell SDK (no registry serves it). Root
// is not available in this build; nothing in the tree calls a member of the root shell.
package com.king.common;

import com.king.common.shell.IRootShell;

public class RootShellImpl implements IRootShell {
}
