/*
 * Registers the transfer services with the ws service framework: each entry maps a service name to
 * the fully qualified name of its activator class, held as a string. onConfig fills the inherited
 * mServiceInfoMap first and only then calls the parent onConfig, so the parent runs after all
 * eight entries are in place. initConfig is the non-throwing entry point that runs this same
 * sequence.
 */
package com.tencent.transfer.services;

import com.tencent.wscl.wsframework.access.WsServiceConfig;
import com.tencent.wscl.wsframework.access.WsServiceException;
import com.tencent.wscl.wsframework.access.WsServiceInfo;

public class TransferServiceConfig extends WsServiceConfig {
	public static final String SERVICE_NAME_MATCHING = "WsMatchingManager";
	public static final String SERVICE_NAME_TRANSFER = "WsTransferEngine";
	public static final String SERVICE_NAME_SOCKET_SERVER_DELEGATE = "SocketServerDelegate";
	public static final String SERVICE_NAME_SOCKET_CLIENT_DELEGATE = "SocketClientDelegate";
	public static final String SERVICE_NAME_PROTOCOL = "WsProtocolService";
	public static final String SERVICE_NAME_INFO_UPLOAD = "WsSoftUseInfoUploadService";
	public static final String SERVICE_NAME_CONFIG = "WsConfigManager";
	public static final String SERVICE_NAME_HTTP = "WsHttpService";

	public void initConfig() {
		// A WsServiceException is only printed, so a failed configuration never reaches the caller
		// of initConfig.
		try {
			onConfig();
		} catch (WsServiceException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfig() throws WsServiceException {
		// In every entry the map key and the WsServiceInfo name are the same constant. The
		// activator class names are plain strings that the compiler does not check, so renaming or
		// moving an activator class means editing the matching string here.
		mServiceInfoMap.put(
			SERVICE_NAME_MATCHING,
			new WsServiceInfo(SERVICE_NAME_MATCHING, "com.tencent.transfer.services.matchingsrv.MatchingManagerActivator"));
		mServiceInfoMap.put(
			SERVICE_NAME_TRANSFER,
			new WsServiceInfo(SERVICE_NAME_TRANSFER, "com.tencent.transfer.services.transfer.TransferEngineActivator"));
		mServiceInfoMap.put(
			SERVICE_NAME_SOCKET_SERVER_DELEGATE,
			new WsServiceInfo(SERVICE_NAME_SOCKET_SERVER_DELEGATE, "com.tencent.transfer.services.socketdelegate.SocketServerDelegateActivator"));
		mServiceInfoMap.put(
			SERVICE_NAME_SOCKET_CLIENT_DELEGATE,
			new WsServiceInfo(SERVICE_NAME_SOCKET_CLIENT_DELEGATE, "com.tencent.transfer.services.socketdelegate.SocketClientDelegateActivator"));

		mServiceInfoMap.put(
			SERVICE_NAME_PROTOCOL,
			new WsServiceInfo(SERVICE_NAME_PROTOCOL, "com.tencent.transfer.services.protocolsrv.ProtocolServiceActivator"));
		mServiceInfoMap.put(
			SERVICE_NAME_INFO_UPLOAD,
			new WsServiceInfo(SERVICE_NAME_INFO_UPLOAD, "com.tencent.transfer.services.upload.WsSoftUseInfoUploadActivator"));
		mServiceInfoMap.put(
			SERVICE_NAME_CONFIG,
			new WsServiceInfo(SERVICE_NAME_CONFIG, "com.tencent.transfer.services.configsrv.ConfigManagerActivator"));
		mServiceInfoMap.put(
			SERVICE_NAME_HTTP,
			new WsServiceInfo(SERVICE_NAME_HTTP, "com.tencent.transfer.services.httpserver.HttpServiceActivator"));
		super.onConfig();
	}
}
