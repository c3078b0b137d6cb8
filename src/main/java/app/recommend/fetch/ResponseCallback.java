/*
 * Receives the outcome of a request: ids, two result codes and the reply object.
 */
package app.recommend.fetch;

import com.qq.taf.jce.PrileLia;

public interface ResponseCallback {
	void onFinish(int businessId, int cmd, int retCode, int outRetCode, PrileLia rsp);
}
