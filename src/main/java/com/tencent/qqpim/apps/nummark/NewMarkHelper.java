// Stands in for com.tencent.qqpim.apps.nummark.NewMarkHelper of the number-marking engine (a
// phone-number marking database with a cloud lookup, which no registry serves). There is no
// marking database to load and no call watching to start, so init does nothing.
package com.tencent.qqpim.apps.nummark;

public class NewMarkHelper {
    private static volatile NewMarkHelper instance;

    private NewMarkHelper() {
    }

    public static NewMarkHelper getInstance() {
        if (instance == null) {
            synchronized (NewMarkHelper.class) {
                if (instance == null) {
                    instance = new NewMarkHelper();
                }
            }
        }
        return instance;
    }

    public void init() {
    }
}
