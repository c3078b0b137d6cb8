/*
 * Implements ISecurityProtectProcessor in parallel with OutsideLoginSecurityProcessor.
 * Verification-code and authorization requests are sent directly as protocols 7034 and 7035.
 * Query, bind, unbind, level change and the qq-based verification-code request are delegated to
 * one lazily created SoftwareApiClient. It differs in listener types, and verifyCodeReq hands the
 * caller's listener to the client directly instead of wrapping it.
 */
package accountsecurity;

import protocol.VerifyCodeRequest;
import protocol.VerifyCodeResponse;
import protocol.AuthorizationRequest;
import protocol.AuthInfo2;
import protocol.AccServerListResponse;

import account.AccountInfo2;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import cloud.quavavex.GalroDorInfo;
import cloud.quavavex.GalroDorItem;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ISecurityProtectForOutsideLoginSDKProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ISecurityProtectProcessor;

public class SecurityProtectProcessor extends SecurityRequestBase implements ISecurityProtectProcessor
{
	/**
	 * Created by whichever of the five delegating methods runs first and reused afterwards.
	 */
	private SoftwareApiClient securityApi = null;

	@Override
	public void requestAuthorizationVerifyCode(IAuthorizationVerifyCodeListener listener)
	{
		VerifyCodeRequest request = new VerifyCodeRequest();
		request.accountInfo = AccountInfo2.getInstance().toProto();
		request.codeType = 2;
		// Sends codeType 2 with the current account proto; AuthVerifyCodeCallback turns the reply
		// into one result code.
		SharkNetworkManager.getInstance().sendRequestWithCallback(7034, 0, request, new VerifyCodeResponse(), new AuthVerifyCodeCallback(listener));
	}

	@Override
	public void authorization(String qqNum, String pass, ISecurityProtectForOutsideLoginSDKProcessor.IDeviceBindResultListener listener)
	{
		AuthorizationRequest request = buildRequest(qqNum, pass);
		// Takes the outside-login SDK's IDeviceBindResultListener, which is the type the shared
		// DeviceBindCallback accepts.
		SharkNetworkManager.getInstance().sendRequestWithCallback(7035, 0, request, new AuthInfo2(), new DeviceBindCallback(listener));
	}

	@Override
	public void accountSecurityQuery(final AccountSecurityService.BindInfoListener listener)
	{
		if (securityApi == null)
		{
			securityApi = new SoftwareApiClient();
		}

		// A null listener is filtered here, so the query result is dropped when nobody listens.
		securityApi.queryUserInfo(new AccountSecurityService.BindInfoListener()
		{

			@Override
			public void onBindInfo(GalroDorInfo galroDorInfo)
			{
				if (listener != null)
				{
					listener.onBindInfo(galroDorInfo);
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
	public void verifyCodeReq(String qqNum, IAuthorizationVerifyCodeListener listener)
	{
		if (securityApi == null)
		{
			securityApi = new SoftwareApiClient();
		}
		// The listener goes to the client as is, with no null check in this class.
		securityApi.requestVerifyCode(qqNum, listener);
	}

	class AuthVerifyCodeCallback implements ResponseCallback
	{
		IAuthorizationVerifyCodeListener listener;

		AuthVerifyCodeCallback(IAuthorizationVerifyCodeListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void onFinish(int reqId, int protocolId, int errCode, int seq, PrileLia prileLia)
		{
			// Server retCode on errCode 0 with a VerifyCodeResponse body; 602 for a transport
			// error or a missing or mismatched body.
			if (errCode == 0 && prileLia != null && prileLia instanceof VerifyCodeResponse)
			{
				VerifyCodeResponse retStruct = (VerifyCodeResponse) prileLia;
				if (listener != null)
				{
					listener.result(retStruct.retCode);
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
