package shark;

import com.qq.taf.jce.PrileLia;

/**
 * Answers the pushes registered through {@link SharkService2#sendRequestWithCallback}.
 */
public interface PushHandler {

    /**
     * @return the push id, command id and struct sent back to the server as the answer
     */
    Triple<Long, Integer, PrileLia> handle(int cmdId, long pushId, int seqNo, PrileLia request);
}
