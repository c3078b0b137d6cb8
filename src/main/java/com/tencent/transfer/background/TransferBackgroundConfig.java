package com.tencent.transfer.background;

import android.content.Context;

import com.tencent.transfer.background.connect.client.ConnectClientBackFactory;
import com.tencent.transfer.background.connect.server.ConnectServerBackFactory;
import com.tencent.transfer.background.downloadinfosave.SelnoNoInfoSaveFactory;
import com.tencent.transfer.background.httpclient.HttpClientBackFactory;
import com.tencent.transfer.background.httpserver.HttpServerBackFactory;
import com.tencent.transfer.background.improtdata.ImportDataBackFactory;
import com.tencent.transfer.background.matching.MatchingBackFactory;
import com.tencent.transfer.background.networkchange.NetworkChangeFactory;
import com.tencent.transfer.background.softwaredownload.DownloadFactory;
import com.tencent.transfer.background.softwaredownload.SoftInstallFactory;
import com.tencent.transfer.background.transfer.TransferBackFactory;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackgroundConfig;

/**
 * 后台功能定义
 */
public class TransferBackgroundConfig extends BaseBackgroundConfig {
	/** 搜索对方设备 */
	public static final int ID_APP_BACK_MATCH = 8192;
	/** client连接Server */
	public static final int ID_APP_BACK_CONN_CLIENT = 8193;
	/** Server等待连接 */
	public static final int ID_APP_BACK_CONN_SERVER = 8194;
	/** 数据传送 */
	public static final int ID_APP_BACK_TRANSFER = 8195;
	/** 导入数据 */
	public static final int ID_APP_BACK_IMPORT_DATA = 8196;
	/** http服务器 */
	public static final int ID_APP_BACK_HTTP_SERVER = 8197;
	/** http客户端 */
	public static final int ID_APP_BACK_HTTP_CLIENT = 8198;
	/** 软件下载 */
	public static final int ID_APP_BACK_DOWNLOAD_SERVER = 8199;
	/** 网络状态变化 */
	public static final int ID_APP_BACK_NETWORK_STATE = 8200;
	/** 软件下载信息持久化 */
	public static final int ID_SERVER_BACK_SOFT_DOWNLAOD_INFO_SAVE = 8201;
	/** 后台处理软件安装请求 */
	public static final int ID_SERVER_BACK_REQUEST_SOFT_INSTALL_REPORT = 8208;

	/**
	 * Binds each background ID to the factory that builds its client/server pair. Every constant
	 * above is registered exactly once here, so a new ID needs its own distinct value and its own
	 * line. Only the matching factory is given the context.
	 */
	public void confgiBackground(Context context) {
		registerFactory(ID_APP_BACK_MATCH, new MatchingBackFactory(context));
		registerFactory(ID_APP_BACK_CONN_CLIENT, new ConnectClientBackFactory());
		registerFactory(ID_APP_BACK_CONN_SERVER, new ConnectServerBackFactory());
		registerFactory(ID_APP_BACK_TRANSFER, new TransferBackFactory());
		registerFactory(ID_APP_BACK_IMPORT_DATA, new ImportDataBackFactory());
		registerFactory(ID_APP_BACK_HTTP_SERVER, new HttpServerBackFactory());
		registerFactory(ID_APP_BACK_HTTP_CLIENT, new HttpClientBackFactory());
		registerFactory(ID_APP_BACK_DOWNLOAD_SERVER, new DownloadFactory());
		registerFactory(ID_APP_BACK_NETWORK_STATE, new NetworkChangeFactory());
		// The IDs run contiguously from 8192 to 8201.
		registerFactory(ID_SERVER_BACK_SOFT_DOWNLAOD_INFO_SAVE, new SelnoNoInfoSaveFactory());
		// This ID is 8208, not 8202, so the IDs need not be contiguous. Choose a new ID that does
		// not collide with any of the values above.
		registerFactory(ID_SERVER_BACK_REQUEST_SOFT_INSTALL_REPORT, new SoftInstallFactory());
	}
}
