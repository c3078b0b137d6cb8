package com.tencent.transfer.services.dataprovider.object;

/**
 * A text message (VMESSAGE) with its properties.
 */
public class SmsData extends CalendarComponent {

    @Override
    public ComponentType getType() {
        return ComponentType.SMS;
    }
}
