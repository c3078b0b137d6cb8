/*
 * Abstract listener for the side that joins a hotspot, leaving both hotspot-creation callbacks
 * empty.
 */
package com.tencent.transfer.apps.matching;

import com.tencent.transfer.background.matching.IBackgroundMatchingListener;

public abstract class ConnectApListener implements IBackgroundMatchingListener {

    @Override
    public void apOpenSucc() {

    }

    @Override
    public void apCreateFail() {

    }
}
