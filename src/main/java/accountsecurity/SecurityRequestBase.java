/*
 * Shared base for the two security processors: builds authorization requests for the current
 * account and supplies the callback that turns an authorization reply into a single result code.
 */
package accountsecurity;

import protocol.AuthInfo2;
import protocol.AuthorizationRequest;

import account.AccountInfo2;

import app.recommend.fetch.ResponseCallback;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ISecurityProtectForOutsideLoginSDKProcessor;

public class SecurityRequestBase
{
	/**
	 * Both callers pass a password as the second argument, which lands in accessToken.
	 */
	protected AuthorizationRequest buildRequest(String account, String accessToken)
	{
		AuthorizationRequest request = new AuthorizationRequest();
		request.accountInfo = AccountInfo2.getInstance().toProto();
		request.account = account;
		request.accessToken = accessToken;
		return request;
	}

	class DeviceBindCallback implements ResponseCallback
	{
		ISecurityProtectForOutsideLoginSDKProcessor.IDeviceBindResultListener listener;

		public DeviceBindCallback(ISecurityProtectForOutsideLoginSDKProcessor.IDeviceBindResultListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void onFinish(int reqId, int protocolId, int errCode, int seq, PrileLia prileLia)
		{
			// A non-zero errCode, a null body or a non-AuthInfo2 body yields -4; otherwise the
			// server's retCode.
			if (errCode == 0 && prileLia != null && prileLia instanceof AuthInfo2)
			{
				AuthInfo2 ai = (AuthInfo2) prileLia;
				if (listener != null)
				{
					listener.result(ai.retCode);
				}
			} else
			{
				if (listener != null)
				{
					listener.result(-4);
				}
			}
		}
	}
}
