/*
 * Sends contact delete and upload requests through the shared network manager and relays the
 * results. deleteEntities turns each ContactItem into a delete entry keyed by its name, with its
 * values as ids, remembers each item by that key, and sends command 7005. DeleteObserver then
 * copies the server's per-value checked flag, label and score back onto the matching ContactValue
 * objects and hands the updated items to the callback. uploadEntities maps merge items into upload
 * items and sends command 7006, whose response is only logged. Both requests carry a header built
 * from account, device, sync text and package version data.
 */
package app.contact;

import BELNONOR.DeleteEntitiesRequest;
import BELNONOR.DeleteEntitiesResponse;
import BELNONOR.DeleteEntityItem;
import BELNONOR.EntityResult;
import BELNONOR.UploadContactItem;
import BELNONOR.UploadEntitiesRequest;
import BELNONOR.UploadEntitiesResponse;
import BELNONOR.ValueResult;

import account.AccountInfo2;
import header.ClientHeader;
import app.AppContext;
import app.device.ConfigFacade;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import contact.merge.ContactMergeManager.NetworkResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 删除数据和上传数据功能
 * 
 */
public class ContactSyncer {
	private final static String TAG = "d";

	/**
	 * Receives delete results; it is passed into each DeleteObserver.
	 */
	private NetworkResultCallback callback;
	private final class DeleteObserver implements ResponseCallback {
		private NetworkResultCallback callback;
		/**
		 * Maps each entity id sent in the request back to the caller's item, so results update
		 * those same objects.
		 */
		private Map<String, ContactItem> idToEntity;

		DeleteObserver(NetworkResultCallback callback, Map<String, ContactItem> idToEntity) {
			this.callback = callback;
			this.idToEntity = idToEntity;
		}

		@Override
		public void onFinish(final int commandId, int seqNo, final int retCode, int extra, PrileLia response) {
			FileLog.logInfo(TAG, "" + commandId + " " + seqNo + " " + retCode + " " + extra);
			if (callback != null) {
				// A transport-level success must also carry a DeleteEntitiesResponse before the
				// server's own retCode is consulted.
				if (retCode == 0 && (response != null) && response instanceof DeleteEntitiesResponse) {

					DeleteEntitiesResponse respMsg = (DeleteEntitiesResponse) response;
					switch (respMsg.retCode) {
					case 0: {
						ArrayList<EntityResult> entityResults = respMsg.results;
						ArrayList<ContactItem> items = new ArrayList<ContactItem>();
						for (EntityResult er : entityResults) {
							ContactItem ei = idToEntity.get(er.entityId);

							for (ValueResult vr : er.valueResults) {
								// Matches by value string; the break means only the first equal
								// ContactValue is updated.
								for (ContactValue v : ei.values) {
									if (vr.value.equals(v.value)) {
										v.checked = vr.checked == 1;
										v.label = vr.label;
										v.score = vr.score;
										break;
									}
								}
							}

							items.add(ei);
						}
						// Status 0 reports success with the updated items, the server's paging
						// flag and the next version.
						callback.onNetworkResult(0, items, respMsg.hasMore, respMsg.nextVersion);
						break;
					}

					// A server failure maps to status 2 with no items.
					case -1000:
						callback.onNetworkResult(2, null, true, 0);
						break;

					// An expired login key maps to status 1.
					case -1001:
						FileLog.logDebug(TAG, "_ET_LOGINKEY_EXPIRE");

						callback.onNetworkResult(1, null, true, 0);
						break;

					// Any other server code sends nothing to the callback.
					default:
						break;
					}
				} else {
					// Transport errors or an unexpected response type also report status 2.
					callback.onNetworkResult(2, null, true, 0);
				}
			} else {
				FileLog.logInfo(TAG, "observer null retCode:" + retCode);
			}
		}
	}

	/***
	 * 
	 * @param callback
	 *            回调接口
	 */
	public ContactSyncer(NetworkResultCallback callback) {
		this.callback = callback;
	}

	/**
	 * Returns without sending when the list is null or empty; otherwise the result arrives later
	 * through DeleteObserver.
	 */
	public void deleteEntities(List<ContactItem> items) {
		FileLog.logInfo(TAG, "robin getDeletEntities");
		if (items == null || items.size() == 0) {
			return;
		}

		DeleteEntitiesRequest request = new DeleteEntitiesRequest();
		request.entities = new ArrayList<DeleteEntityItem>();
		Map<String, ContactItem> idToEntity = new HashMap<String, ContactItem>();
		for (ContactItem item : items) {
			DeleteEntityItem entity = new DeleteEntityItem();
			entity.entityId = item.name;
			entity.valueIds = new ArrayList<String>();
			for (ContactValue value : item.values) {
				entity.valueIds.add(value.value);
			}
			request.entities.add(entity);
			// Items that share a name overwrite each other here, so only the last one is updated
			// from the response.
			idToEntity.put(entity.entityId, item);

		}

		request.header = buildHeader();

		SharkNetworkManager.getInstance().sendRequestWithCallback(7005, 0, request, new DeleteEntitiesResponse(),
				new DeleteObserver(callback, idToEntity));
	}

	/**
	 * localOnly is copied onto every upload item, and a null number or name is sent as an empty
	 * string.
	 */
	public void uploadEntities(List<contact.merge.ContactItem> items, boolean localOnly) {
		if (items == null || items.size() == 0) {
			return;
		}
		UploadEntitiesRequest request = new UploadEntitiesRequest();
		request.header = buildHeader();

		request.items = new ArrayList<UploadContactItem>();
		for (contact.merge.ContactItem item : items) {
			UploadContactItem uploadItem = new UploadContactItem();
			uploadItem.score = item.score;
			uploadItem.merged = item.isMerged ? 1 : 0;
			uploadItem.newEntry = item.isNewEntry ? 1 : 0;
			uploadItem.number = StringUtil.nullToEmpty(item.number);
			uploadItem.name = StringUtil.nullToEmpty(item.name);
			uploadItem.localOnly = localOnly;

			request.items.add(uploadItem);
		}

		SharkNetworkManager.getInstance().sendRequestWithCallback(7006, 0, request, new UploadEntitiesResponse(),
				new UploadObserver());
	}

	/**
	 * Only logs the upload outcome; no callback is notified.
	 */
	private final class UploadObserver implements ResponseCallback {
		@Override
		public void onFinish(final int commandId, int seqNo, final int retCode, int extra, PrileLia response) {
			FileLog.logInfo(TAG, "retCode:" + retCode);
			if (retCode == 0 && (response != null) && response instanceof UploadEntitiesResponse) {

				UploadEntitiesResponse respMsg = (UploadEntitiesResponse) response;
				switch (respMsg.retCode) {
				case 0:
					FileLog.logInfo(TAG, "SUCCESS");
					break;

				case -1000:
					FileLog.logInfo(TAG, "SERVER_FAIL");
					break;

				case -1001:
					FileLog.logInfo(TAG, "LOGINKEY_EXPIRE");
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Built fresh for each request, so it reads the account and login key current at send time.
	 */
	private ClientHeader buildHeader() {
		ClientHeader header = new ClientHeader();
		header.account = StringUtil.nullToEmpty(AccountInfo2.getInstance().getAccount());
		header.deviceId = StringUtil.nullToEmpty(PlatformInfo.getDeviceId());
		header.syncText = StringUtil.nullToEmpty(ConfigFacade.getSyncedText());
		header.loginKey = StringUtil.nullToEmpty(AccountInfo2.getInstance().getLoginKey());
		header.version = 1;
		header.type = 1;
		String packageName = AppContext.context.getPackageName();
		try {
			header.appVersionName = StringUtil.nullToEmpty(AppContext.context.getPackageManager().getPackageInfo(
					packageName, 0).versionName);
			header.appVersionCode = AppContext.context.getPackageManager().getPackageInfo(packageName,
					0).versionCode;
		} catch (Exception e) {
			// If the package info lookup fails, the version name falls back to empty and the
			// version code keeps its default.
			e.printStackTrace();
			header.appVersionName = "";
		}
		return header;
	}
}
