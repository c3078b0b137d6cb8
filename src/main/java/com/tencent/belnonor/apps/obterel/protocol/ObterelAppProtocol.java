/*
 * Declares ProtocolListener, a nested interface that extends TopicBatchListener and adds no
 * methods.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import com.tencent.belnonor.apps.obterel.protocol.TopicBatchProtocol.TopicBatchListener;

public class ObterelAppProtocol extends ObterelConverter {

    public static interface ProtocolListener extends TopicBatchListener {};

}
