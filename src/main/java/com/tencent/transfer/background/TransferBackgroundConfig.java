package com.tencent.transfer.background;

import android.content.Context;

import com.tencent.transfer.background.connect.client.ConnectClientBackFactory;
import com.tencent.transfer.background.connect.server.ConnectServerBackFactory;
import com.tencent.transfer.background.httpclient.HttpClientBackFactory;
import com.tencent.transfer.background.httpserver.HttpServerBackFactory;
import com.tencent.transfer.background.improtdata.ImportDataBackFactory;
import com.tencent.transfer.background.matching.MatchingBackFactory;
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
	 * Binds each background ID to the factory that builds its client/server pair. The software
	 * download, download-info, network-change and install-report IDs (8199 to 8201, 8208) are the
	 * app's own background apps (BackgroundServiceRegistry), so they are not registered here.
	 * Only the matching factory is given the context.
	 */
	public void confgiBackground(Context context) {
		registerFactory(ID_APP_BACK_MATCH, new MatchingBackFactory(context));
		registerFactory(ID_APP_BACK_CONN_CLIENT, new ConnectClientBackFactory());
		registerFactory(ID_APP_BACK_CONN_SERVER, new ConnectServerBackFactory());
		registerFactory(ID_APP_BACK_TRANSFER, new TransferBackFactory());
		registerFactory(ID_APP_BACK_IMPORT_DATA, new ImportDataBackFactory());
		registerFactory(ID_APP_BACK_HTTP_SERVER, new HttpServerBackFactory());
		registerFactory(ID_APP_BACK_HTTP_CLIENT, new HttpClientBackFactory());
	}
}
