/*
 * Base class for the stat reporters. It holds the context, builds the CommInfo header once per
 * instance and posts encrypted payloads to the configured URL. Subclasses implement execute and
 * call constructComm2 before sendData.
 */
package report3;

import BELNONOR.CommInfo;

import android.content.Context;

import app.device.ConfigFacade;
import account.AccountApiProvider;
import account.AccountInfoApi;

import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 上报统计数据基类
 * 
 */
public abstract class StatReporter {
	
	private static final String TAG = "a";

	/**
	 * 上下文环境
	 */
	protected Context context;

	/**
	 * 执行上报统计数据
	 * 
	 * @return true为已发起上报
	 */
	public abstract boolean execute();

	/**
	 * Cached header, assigned on the first constructComm2 call, so later calls return it without
	 * reading their guid argument.
	 */
	private CommInfo comm = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文环境
	 */
	public StatReporter(Context context) {
		this.context = context;
	}

	public CommInfo constructComm2(String guid) {
		if (comm != null) {
			return comm;
		}
		comm = new CommInfo();

		if (guid == null) {
			FileLog.logInfo(TAG, "constructComm() guid == null");
			return null;
		}
		comm.guid = guid;
		FileLog.logInfo(TAG, "comm.guid = " + comm.guid);

		String lc = StringUtil.nullToEmpty(ConfigFacade.getSyncedText());
		comm.lc = lc;
		FileLog.logInfo(TAG, "comm.lc = " + comm.lc);
		// The platform is fixed at 2. lc, the login key and the account pass through nullToEmpty,
		// so absent values go out as empty strings.
		comm.platform = 2;
		AccountInfoApi ai = AccountApiProvider.getAccount();
		comm.loginKey = StringUtil.nullToEmpty(ai.getLoginKey());
		comm.account = StringUtil.nullToEmpty(ai.getAccount());
		return comm;
	}

	/**
	 * 发送数据
	 * 
	 * @param data
	 *            发送的数据
	 * @param reportName
	 *            上报名称
	 */
	protected void sendData(byte[] data, String reportName) {
		AtomicInteger requestId = new AtomicInteger();
		FileLog.logInfo(TAG, "sendData " + reportName);
		// Every report goes to the same ConfigFacade.getAndroidUrl() endpoint. reportName is only
		// logged; the reports differ only in the function name encoded inside the packet.
		NetworkUtil.sendDataWithStatus(data, ConfigFacade.getAndroidUrl(), requestId);
	}

}
