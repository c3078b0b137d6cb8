/*
 * Wraps a ProcessChannel, compares peers by binder identity, and checks whether the binder is
 * alive.
 */
package com.tencent.qqpimsecure.pushcore.connect.multiprocess;

import com.tencent.qqpimsecure.pushcore.ProcessChannel;

public final class ChannelWrapper {
    ProcessChannel channel;

    ChannelWrapper(ProcessChannel channel) {
        this.channel = channel;
    }

    /**
     * The same binder object means the same remote endpoint. Both wrappers must hold a non-null
     * channel.
     */
    public boolean isSameChannel(ChannelWrapper other) {
        if (other != null &&
                channel.asBinder() == other.channel.asBinder()) {
            return true;
        }

        return false;
    }

    /**
     * Any exception from the binder check is caught and counts as dead.
     */
    public boolean isAlive() {
        boolean alive = false;
        try {
            if (channel != null && channel.asBinder().isBinderAlive()) {
                alive = true;
            }
        } catch (Throwable t) {
            alive = false;
            t.printStackTrace();
        }
        return alive;
    }
}
