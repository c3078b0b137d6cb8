/*
 * Plain data holder pairing a PushData with a timestamp, request code and request type.
 */
package com.tencent.qqpimsecure.pushcore.common;

import com.tencent.qqpimsecure.pushcore.api.handle.PushData;

public class PushMessageInfo {

    public PushData handle;

    public long timestamp;

    public int requestCode;

    public int requestType;
}
