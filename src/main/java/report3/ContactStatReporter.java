/*
 * Reports contact statistics through the same steps as the other reporters: an asynchronous guid
 * lookup, then a UniPacket under the function name "SetContactStatis", then default-key encryption
 * and sendData. The ContactStat put in the request is newly constructed and no fields are set on
 * it here. The request therefore carries the shared CommInfo plus a default ContactStat.
 */
package report3;

import BELNONOR.CommInfo;
import BELNONOR.ContactStat;
import BELNONOR.ContactStatRequest;

import android.content.Context;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import com.qq.jce.wup.UniPacket;

import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

/**
 * 上报安装联系人数
 * 
 */
public class ContactStatReporter extends StatReporter {
	
	private static final String TAG = "c";

	/**
	 * The constructor is package-private, so instances can only be made from within report3, as
	 * ReporterFactory does for type 3.
	 */
	ContactStatReporter(Context context) {
		super(context);
	}

	@Override
	public boolean execute() {
		return uploadContacts();
	}

	private boolean uploadContacts() {
		
		SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {

			@Override
			public void onGuid(String guid) {
				// The guid is logged before the blank check, so a blank guid still leaves a log
				// line even though nothing is sent.
				FileLog.logInfo(TAG, "uploadContactInfo() guid = " + guid);

				if (StringUtil.isBlank(guid)) {
					return;
				}

				ContactStatRequest contactInfo = buildRequest(guid);
				if (contactInfo == null) {
					return;
				}

				UniPacket httpRequest = new UniPacket(true);
				httpRequest.setEncodeName("UTF-8");
				httpRequest.setRequestId(1);
				httpRequest.setServantName("syncm");
				// 设置统计方法名称
				httpRequest.setFuncName("SetContactStatis");
				httpRequest.put("req", contactInfo);

				byte[] data = httpRequest.encode();
				if (data == null) {
					return;
				}

				byte[] vEncryptData = EncryptTool.encryptBytesWithDefaultKey(data);
				if (vEncryptData == null) {
					return;
				}
								
				sendData(vEncryptData, "SetContactStatis");			
			}
			
		});		
		
		return true;
	}

	private ContactStatRequest buildRequest(String guid) {
		ContactStatRequest contactInfo = new ContactStatRequest();

		CommInfo comm = constructComm2(guid);
		if (comm != null) {
			contactInfo.comm = comm;
		} else {
			return null;
		}
		ContactStat contactInfo_2 = new ContactStat();
		
		contactInfo.contactStat = contactInfo_2;
		return contactInfo;
	}
}
