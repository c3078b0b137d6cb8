package shark;

import com.qq.taf.jce.PrileLia;

/**
 * Reply of a request sent through {@link SharkService2}.
 */
public interface SharkCallback {

    /**
     * @param seqNo       sequence number of the request
     * @param cmdId       command id of the request
     * @param retCode     transport result, 0 on success
     * @param dataRetCode result reported by the server for the business data
     * @param response    the reply decoded into the response struct given with the request, or null
     */
    void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, PrileLia response);
}
