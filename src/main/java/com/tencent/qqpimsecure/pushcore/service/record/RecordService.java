package com.tencent.qqpimsecure.pushcore.service.record;

import abs.PushRuleService;

/**
 * The push-report service of PushServiceRegistry (id 10004): answers the rule state of a push
 * handler from the push records, which is how often that handler's pushes were closed.
 */
public class RecordService implements PushRuleService {

    @Override
    public void init() {
        // The records are opened by PushCore.init (PushRecordManager.init); nothing else to set up.
    }

    /**
     * Close count of the business id; PushManager.getCloseCount reads it.
     */
    @Override
    public int getRuleState(int id) {
        return PushRecordManager.getInstance().getCloseCount(id);
    }
}
