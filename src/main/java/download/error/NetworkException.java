/*
 * Checked exception holding an error code and a message. A non-null message gets the network type
 * appended. super() receives no message, so getMessage does not return it.
 */
package download.error;

import com.tencent.belnonor.sdk.utils.NetworkTypeUtil;

public class NetworkException extends Exception {

	private int errorCode;
	private String message;

	public NetworkException(int errorCode, String message) {
		super();
		this.errorCode = errorCode;
		this.message = message;
		if(this.message != null){
			this.message += " networktype:"+ NetworkTypeUtil.getNetworkType();
		}
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return message;
	}

}
