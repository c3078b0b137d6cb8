// Stands in for com.root.shell.exec.RootCheckerFactory of a root shell library (no registry serves
// it): hands out the root checker.
package com.root.shell.exec;

public class RootCheckerFactory {

    private static final RootChecker CHECKER = new RootChecker();

    public static RootChecker getInstance() {
        return CHECKER;
    }
}
