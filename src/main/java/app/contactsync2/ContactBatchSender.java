/*
 * Sends one batch of contacts to the server as a single request and reports the outcome through a
 * BatchCallback. send checks that an account is logged in, buildAndSend builds the request and
 * checks the network, and doSendData posts it asynchronously. If the batch fails before anything
 * is sent, onFailure is called at once; otherwise the response callback decides between
 * notifySuccess and notifyFailure. buildRequest encodes each item into vCard bytes, and
 * buildHeader fills account, device and app-version fields, with nulls turned into empty strings.
 */
package app.contactsync2;

import BELNONOR.ContactEntity;
import BELNONOR.ContactRequest;
import BELNONOR.ContactResponse;

import network.NetworkChecker;
import header.ClientHeader;
import app.AppContext;
import app.device.ConfigFacade;
import app.transfer.BackupItem;
import account.AccountApiProvider;
import account.AccountInfo2;
import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import java.util.ArrayList;

/**
 * 分批发送器
 * 
 *
 */
public class ContactBatchSender
{
	
	private static final String logTag = "b";
	
	/**
	 * Set by send; a null mode becomes UNKNOW, so it is non-null after any send call.
	 */
	private ContactSyncer.SyncMode mode;// 同步模式
	
	private BatchCallback callback;// 回调监听
	
	public interface BatchCallback
	{
		public void onSuccess();

		public void onFailure();
	}
	
	/**
	 * 
	 * @param callback
	 *            传入一个callback对象，将会在每个请求完成后回调
	 */
	public ContactBatchSender(BatchCallback callback)
	{
		this.callback = callback;
	}
	
	/**
	 * 发送分批请求
	 * 
	 * @param mode
	 *            传入的同步模式，将会写入请求
	 * @param entities
	 *            传入的联系人分批数组
	 */
	public void send(ContactSyncer.SyncMode mode, BackupItem[] entities)
	{
		// Only the ordinal reaches the request (INIT_MERGE gives 2), so reordering the SyncMode
		// constants changes what the server receives.
		this.mode = (mode == null ? ContactSyncer.SyncMode.UNKNOW : mode);
		// A logged-out send fails at once, without building a request.
		if (AccountApiProvider.getAccount().isLogined())
		{
			buildAndSend(entities, this.mode.ordinal());
		}
		else
		{
			if (this.callback != null)
			{
				this.callback.onFailure();
			}
		}
		
	}
	
	/**
	 * 构造并发送网络请求
	 * 
	 * 
	 * @param entities
	 *            已经分批好的联系人数组
	 * @param mode
	 *            同步模式的序号，将会写入请求
	 */
	private void buildAndSend(BackupItem[] entities, int mode)
	{
		
		ContactRequest request = buildRequest(entities, mode);// 构建请求
		// A null request means no vCard codec was available; the batch fails without contacting
		// the server.
		if (request == null)
		{
			if(callback != null) {
				callback.onFailure();
			}
			return;
		}
		// A request is built before the network check, so an offline batch still pays for vCard
		// encoding.
		if (NetworkChecker.isNetworkAvailable(AppContext.context))
		{
			doSendData(request);// 执行发送
		} else {
			if(callback != null) {
				callback.onFailure();
			}
		}
	}
	
	/**
	 * 执行发送
	 * 
	 * @param request
	 *            请求包
	 */
	private void doSendData(ContactRequest request)
	{
		FileLog.logInfo(logTag, "doSendData req");
		// The reply is decoded into the ContactResponse passed here, and onFinish runs later, so
		// doSendData returns before the outcome is known.
		SharkNetworkManager.getInstance().sendRequestWithCallback(7024, 0, request, new ContactResponse(), new ResponseCallback() {
			@Override
			public void onFinish(int seq, int cmdId, int retCode, int dataRetCode, PrileLia prileLia) {
				FileLog.logInfo(logTag, "retCode:dataRetCode = " + retCode + ":" + dataRetCode);
				// Success needs all of these: retCode 0, a non-null body that is a
				// ContactResponse, and a resultCode of 0 in that response. Every other combination
				// ends in notifyFailure.
				if (retCode == 0) {
					if (prileLia == null) {
						// 返回包为空
						FileLog.logInfo(logTag, "doSendData resp illegal");
						notifyFailure();// 失败
						return;
					}

					FileLog.logInfo(logTag, "sendContactEntityToRecycleBin() cmdId:retCode:dataRetCode = " + cmdId + ":" + retCode + ":" + dataRetCode);

					if (prileLia instanceof ContactResponse) {
						if (((ContactResponse) prileLia).resultCode == 0) {
							FileLog.logInfo(logTag, "upload success");
							notifySuccess();// 成功
						} else {
							// 网络通信成功但是业务失败
							notifyFailure();// 失败
						}
					} else {
						notifyFailure();// 失败
					}
				} else {
					// 网络或者协议错误
					notifyFailure();// 失败
				}
			}
		});
		
	}
	
	/**
	 * 构造请求包
	 * 
	 * @param entities
	 *            分批后的联系人项
	 * @return 请求包的实例
	 */
	private ContactRequest buildRequest(BackupItem[] entities, int mode)
	{
		ContactRequest request = new ContactRequest();
		
		request.header = buildHeader();
		request.mode = mode;
		
		// 加入联系人数据包
		VCardCodec codec = VCardCodec.getVCard(1);
		
		if (codec == null)
		{
			return null;
		}
		
		// Null items and items whose encoding returns null are skipped, so the request can hold
		// fewer entities than the array, even none; an empty list is still sent.
		request.entities = new ArrayList<BELNONOR.ContactEntity>();// 初始化
		
		for (BackupItem item : entities)
		{
			if (item == null)
			{
				continue;
			}
			
			byte[] vcard = codec.composeVcard(item);
			
			if (vcard == null)
			{
				continue;
			}
			
			ContactEntity entity = new ContactEntity();
			entity.data = vcard;// vcard字节数组
			
			// 加入请求包
			request.entities.add(entity);
		}
		return request;
		
	}
	
	/**
	 * 构造包头
	 * 
	 * @return 包头
	 */
	private ClientHeader buildHeader()
	{
		ClientHeader header = new ClientHeader();
		
		// nullToEmpty keeps each of these header strings non-null.
		header.account = StringUtil.nullToEmpty(AccountInfo2.getInstance().getAccount());// 账号
		header.deviceId = StringUtil.nullToEmpty(PlatformInfo.getDeviceId());// deviceId
		header.syncText = StringUtil.nullToEmpty(ConfigFacade.getSyncedText());// syncText
		header.loginKey = StringUtil.nullToEmpty(AccountInfo2.getInstance().getLoginKey());// loginKey
		header.type = 1;
		header.version = 1;
		
		String pkgName = AppContext.context.getPackageName();
		// If the package lookup throws, appVersionName falls back to empty and appVersionCode
		// keeps the value ClientHeader starts with.
		try {
			header.appVersionName = StringUtil.nullToEmpty(AppContext.context.getPackageManager().getPackageInfo(pkgName, 0).versionName);
			header.appVersionCode = AppContext.context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			header.appVersionName = "";
		}
		
		return header;
	}
	
	/**
	 * Both notify helpers do nothing when no callback was given.
	 */
	public void notifySuccess()
	{
		if (callback != null)
		{
			callback.onSuccess();
		}
	}
	
	public void notifyFailure()
	{
		if (callback != null)
		{
			callback.onFailure();
		}
	}
	
}
