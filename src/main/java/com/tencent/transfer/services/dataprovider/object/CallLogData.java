package com.tencent.transfer.services.dataprovider.object;

/**
 * A call log entry (VCALLLOG) with its properties.
 */
public class CallLogData extends CalendarComponent {

    @Override
    public ComponentType getType() {
        return ComponentType.CALL_LOG;
    }
}
