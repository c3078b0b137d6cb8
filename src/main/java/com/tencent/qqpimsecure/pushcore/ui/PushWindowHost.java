package com.tencent.qqpimsecure.pushcore.ui;

/**
 * A push window that stays registered after its results (type 4, see ConnectManager), so it
 * can still be closed by the push process later.
 */
public abstract class PushWindowHost extends PushWindow {

    @Override
    public int getType() {
        return 4;
    }
}
