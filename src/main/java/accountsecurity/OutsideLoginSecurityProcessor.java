/*
 * Implements the outside-login security SDK interface. The constructor stores a product-specific
 * config key. Verification-code and authorization requests go straight out through
 * SharkNetworkManager as protocols 7034 and 7035, with inner callbacks turning each reply into one
 * result code. Query, bind, unbind, level change and the qq-based verification-code request go
 * through one lazily created SoftwareApiClient.
 */
package accountsecurity;

import protocol.VerifyCodeRequest;
import protocol.VerifyCodeResponse;
import protocol.AuthorizationRequest;
import protocol.AuthInfo2;

import account.AccountInfo2;

import app.device.ConfigFacade;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import cloud.quavavex.GalroDorInfo;
import cloud.quavavex.GalroDorItem;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ISecurityProtectForOutsideLoginSDKProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ISecurityProtectProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ESDKPRODUCT;

public class OutsideLoginSecurityProcessor extends SecurityRequestBase implements ISecurityProtectForOutsideLoginSDKProcessor
{

	public OutsideLoginSecurityProcessor(ESDKPRODUCT product)
	{
		// Only the three listed products store a key; any other product leaves the stored value
		// unchanged.
		switch (product)
		{
			case LEWA:
			{
				ConfigFacade.storeValue(ConfigFacade.getSecondKey());
				break;
			}
			case MOLE:
			{
				ConfigFacade.storeValue(ConfigFacade.getFirstKey());
				break;
			}
			case CTA_TENCENT_MOBILE_SECURE_CENTER:
			{
				ConfigFacade.storeValue(ConfigFacade.getThirdKey());
				break;
			}
			default:
			{
				break;
			}
		}
	}

	/**
	 * Shared by the five client-based methods; whichever runs first creates it and later calls
	 * reuse it.
	 */
	private SoftwareApiClient securityApi = null;

	@Override
	public void requestAuthorizationVerifyCode(IGetVerifyCodeListener listener)
	{
		VerifyCodeRequest request = new VerifyCodeRequest();
		request.accountInfo = AccountInfo2.getInstance().toProto();
		// Same request SecurityProtectProcessor builds; only the callback and listener types
		// differ.
		request.codeType = 2;
		SharkNetworkManager.getInstance().sendRequestWithCallback(7034, 0, request, new VerifyCodeResponse(), new VerifyCodeCallback(listener));
	}

	@Override
	public void authorization(String qqNum, String pass, IDeviceBindResultListener listener)
	{
		// The password travels in the request's accessToken field; DeviceBindCallback reports the
		// server retCode, or -4 on any failure.
		AuthorizationRequest request = buildRequest(qqNum, pass);
		SharkNetworkManager.getInstance().sendRequestWithCallback(7035, 0, request, new AuthInfo2(), new DeviceBindCallback(listener));
	}

	@Override
	public void accountSecurityQuery(final IAccountSecurityQueryListener listener)
	{
		if (securityApi == null)
		{
			securityApi = new SoftwareApiClient();
		}

		// Adapts BindInfoListener to IAccountSecurityQueryListener by forwarding the raw
		// GalroDorInfo, and drops the result when the caller passed null.
		securityApi.queryUserInfo(new AccountSecurityService.BindInfoListener()
		{

			@Override
			public void onBindInfo(GalroDorInfo galroDorInfo)
			{
				if (listener != null)
				{
					listener.result(galroDorInfo);
				}

			}
		});
	}

	@Override
	public void accountSecurityBind(GalroDorItem item, String accessToken, AccountSecurityService.SecurityOperationListener listener)
	{
		if (securityApi == null)
		{
			securityApi = new SoftwareApiClient();
		}

		securityApi.bindAccount(item, accessToken, listener);
	}

	@Override
	public void accountSecurityUnBind(GalroDorItem item, String accessToken, AccountSecurityService.SecurityOperationListener listener)
	{
		if (securityApi == null)
		{
			securityApi = new SoftwareApiClient();
		}
		securityApi.unbindAccount(item, accessToken, listener);
	}

	@Override
	public void accountSecurityMdfLevel(GalroDorItem item, String accessToken, AccountSecurityService.SecurityOperationListener listener)
	{
		if (securityApi == null)
		{
			securityApi = new SoftwareApiClient();
		}
		securityApi.modifySecurityLevel(item, accessToken, listener);
	}

	@Override
	public void verifyCodeReq(String qqNum, final IGetVerifyCodeListener listener)
	{
		if (securityApi == null)
		{
			securityApi = new SoftwareApiClient();
		}

		// The wrapper lets a null SDK listener be passed; the client's error code is forwarded
		// unchanged.
		securityApi.requestVerifyCode(qqNum, new ISecurityProtectProcessor.IAuthorizationVerifyCodeListener()
		{

			@Override
			public void result(int errorCode)
			{
				if (listener != null)
				{
					listener.result(errorCode);
				}

			}
		});

	}

	private final class VerifyCodeCallback implements ResponseCallback
	{
		IGetVerifyCodeListener listener;

		VerifyCodeCallback(IGetVerifyCodeListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void onFinish(int reqId, int protocolId, int errCode, int seq, PrileLia prileLia)
		{
			// Example: errCode 0 with a VerifyCodeResponse whose retCode is 5 yields 5; a non-zero
			// errCode, a null body or a body of another type yields 602.
			if (errCode == 0 && prileLia != null && prileLia instanceof VerifyCodeResponse)
			{
				VerifyCodeResponse verifyCodeResp = (VerifyCodeResponse) prileLia;
				if (listener != null)
				{
					listener.result(verifyCodeResp.retCode);
				}
			} else
			{
				if (listener != null)
				{
					listener.result(602);
				}
			}
		}
	}

}
