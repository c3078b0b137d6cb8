/*
 * Callback interface that receives one PMessage per onMessage call.
 */
package sync2;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

public interface MessageListener {

	void onMessage(PMessage pMessage);
	
}
