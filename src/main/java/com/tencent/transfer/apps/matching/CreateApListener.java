/*
 * Abstract listener for the side that creates a hotspot, leaving the match success, match failure
 * and device-list callbacks empty so subclasses override only hotspot results.
 */
package com.tencent.transfer.apps.matching;

import com.tencent.transfer.background.matching.IBackgroundMatchingListener;
import com.tencent.transfer.sdk.logic.match.MATCH_ERROR_CODE;

import java.util.List;

public abstract class CreateApListener implements IBackgroundMatchingListener {

    @Override
    public void matchSucc(String deviceName, int type) {

    }

    @Override
    public void matchFail(MATCH_ERROR_CODE reason) {

    }

    @Override
    public void deviceListChange(List list) {

    }
}
