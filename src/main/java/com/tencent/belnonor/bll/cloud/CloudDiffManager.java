/*
 * Fetches the differences between the cloud and local contact lists on a background thread and
 * reports each outcome to a DiffListener. Each fetch first collects local change info and takes
 * its delete ids from it. It then waits for a guid from SharkNetworkManager, and only then asks
 * the cloud processor for data. The processor's callback sorts the returned summaries into Order
 * lists and forwards the message through dispatchResult. The full fetch fills the deleted, added
 * and static cache lists, while the partial fetch fills the local-diff list and the data keys; the
 * getters return null until a fetch has filled them.
 */
package com.tencent.belnonor.bll.cloud;

import android.os.Message;

import com.tencent.belnonor.sdk.accesslayer.GetCloudDataProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetCloudDataProcessor;
import com.tencent.qqpim.sdk.util.ImeiUtil;

import java.util.ArrayList;
import java.util.List;

import account.AccountApiProvider;

import app.model.Order;
import app.model3.CollectResult;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;

import protocol.AccountInfo2;
import protocol.ContactSummary;

/**
 * 获取云端通讯录联系人差异
 */
public class CloudDiffManager {
	/**
	 * 通讯录联系人云端和本地差异接口
	 */
	private IGetCloudDataProcessor cloudProcessor = null;
	private ArrayList<Order> deletedItems = null;
	private ArrayList<Order> addedItems = null;
	/**
	 * Becomes an empty list after a successful full fetch, and holds only the belongTo 2 entries
	 * after a successful partial fetch.
	 */
	private ArrayList<Order> localDiffItems = null;
	/**
	 * 差异结果监听器
	 */
	private DiffListener listener = null;

	/**
	 * Static, so the last full-fetch result is shared by every instance and outlives this manager;
	 * getCachedItems, removeCachedItems and clearCache work on it without an instance.
	 */
	private static ArrayList<Order> cachedItems = null;
	
	/**
	 * Set from the local add ids by fetchPartialDiff before the cloud request is sent, so it is
	 * filled even when that request fails.
	 */
	private List<String> dataKeys = null;

	public CloudDiffManager(DiffListener listener) {
		super();
		this.cloudProcessor = GetCloudDataProcessorFactory
				.getCloudDataProcessor();
		this.listener = listener;
	}

	/**
	 * 拉取全量差异
	 */
	public void fetchFullDiff() {
		// The listener is called from whichever thread delivers the processor's result, not from
		// the thread that called this method.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final AccountInfo2 currentAccount = currentAccount();
				CollectResult dbChangeInfo = StatisticsFactory.getStatisticsUtil()
						.syncCollectLocalDataChange(1,
								currentAccount.account, true, true);

				final List<String> localSrcDelIds = dbChangeInfo.getDeleteIds();

				// The request carries the guid, so it is sent once getGuidAsync delivers it; the
				// result comes back through the processor's listener.
				SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
					@Override
					public void onGuid(String guid) {
						cloudProcessor.getCloudData(currentAccount,
								ImeiUtil.getImei(),
								12,
								(ArrayList<String>) localSrcDelIds, guid,
								new IGetCloudDataProcessor.IGetCloudDataProcessorListener() {
							@Override
							public void result(PMessage msg) {
								if (msg.arg1 == 0) // 获取联系人成功
								{
									// All four lists, the static cache included, are replaced
									// rather than cleared on each success, so lists handed out
									// earlier keep their old contents.
									deletedItems = new ArrayList<Order>();
									addedItems = new ArrayList<Order>();
									localDiffItems = new ArrayList<Order>();
									cachedItems = new ArrayList<Order>();

									ArrayList<ContactSummary> items = (ArrayList<ContactSummary>) msg.obj1;
									if (items != null) {
										for (ContactSummary contact : items) {
											Order order = toOrder(contact);
											cachedItems.add(order);
											// amount holds belongTo (see toOrder); 8 puts a
											// contact into deletedItems and 4 into addedItems, and
											// any other value leaves it only in the cache.
											// Example: a summary with belongTo 4 ends up in both
											// cachedItems and addedItems.
											switch (order.amount) {
											case 8:
												deletedItems.add(order);
												break;
											case 4:
												addedItems.add(order);
												break;
											default:
												break;
											}
										}
									}
								}

								// Runs on failure too, so the listener hears every result; after a
								// failure the lists keep whatever they held before.
								dispatchResult(msg);
							}
						});
					}
				});
			}
		}, "thread_get_cloud_local_data_diff");
		thread.start();
	}

	/**
	 * 拉取增量差异
	 */
	public void fetchPartialDiff() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final AccountInfo2 currentAccount = currentAccount();

				CollectResult dbChangeInfo = StatisticsFactory.getStatisticsUtil()
						.syncCollectLocalDataChange(1,
								currentAccount.account, true, true);
				final List<String> localSrcDelIds = dbChangeInfo.getDeleteIds();

	             dataKeys = dbChangeInfo.getAddIds();

				SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
					@Override
					public void onGuid(String guid) {
						cloudProcessor.getCloudData(currentAccount,
								ImeiUtil.getImei(), 2,
								(ArrayList<String>) localSrcDelIds, guid,
								new IGetCloudDataProcessor.IGetCloudDataProcessorListener() {
							@Override
							public void result(PMessage msg) {
								if (msg.arg1 == 0) // 获取联系人成功
								{
									localDiffItems = new ArrayList<Order>();
									ArrayList<ContactSummary> items = (ArrayList<ContactSummary>) msg.obj1;

									if (items != null) {
										for (ContactSummary contact : items) {
											// Only belongTo 2 entries are kept, and no other list
											// is touched by the partial fetch.
											switch (contact.belongTo) {
											case 2:
												localDiffItems.add(toOrder(contact));
												break;
											default:
												break;
											}
										}
									}
								}
								dispatchResult(msg);
							}
						});
					}
				});
			}
		}, "thread_get_cloud_local_data_diff");
		thread.start();
	}

	/**
	 * 获取当前用户
	 */
	private final AccountInfo2 currentAccount() {
		return AccountApiProvider.getAccount().toProto();
	}

	/**
	 * The cloud answers with ContactSummary entries; the detail screen lists Order rows (code =
	 * name, note = phone, as it fills them for server contacts itself).
	 */
	private static Order toOrder(ContactSummary contact) {
		Order order = new Order();
		order.orderId = contact.contactId;
		order.code = contact.name;
		order.note = contact.phoneNumbers;
		order.amount = contact.belongTo;
		return order;
	}

	/**
	 * 分发差异并通知监听
	 * 
	 * @param msg 数据返回信息
	 */
	private final void dispatchResult(PMessage msg) {
		// msgId becomes what and obj1 becomes obj, so on success the listener receives the raw
		// ContactSummary list as obj.
		Message localMessage = new Message();
		localMessage.what = msg.msgId;
		localMessage.arg1 = msg.arg1;
		localMessage.arg2 = msg.arg2;
		localMessage.obj = msg.obj1;
		if (listener != null) {
			listener.handleMessage2(localMessage);
		}
	}
	
	public static ArrayList<Order> getCachedItems(){
		return cachedItems;
	}
	
	//删除指定联系人
	public static void removeCachedItems(ArrayList<Integer> ids){
		// Does nothing when either list is missing or empty.
		if(ids==null||cachedItems==null){
			return;
		}
		int idLength = ids.size();
		if(idLength == 0 || cachedItems.size()==0){
			return;
		}
		// For each id, only the first cached entry with that orderId is removed, and the inner
		// loop breaks right after the removal so no shifted index is read. Example: ids [5, 5]
		// against two cached entries with id 5 removes both, one per pass.
		for(int i=0;i<idLength;i++){
			int cacheLength = cachedItems.size();
			int value = ids.get(i);
			
			for(int j=0;j<cacheLength;j++){
				int id =cachedItems.get(j).orderId;
				if(value == id){
					cachedItems.remove(j);
					break;
				}
			}			
		}
	}
	
	// 清空所有联系人
	public static void clearCache() {
		if (cachedItems != null) {
			cachedItems.clear();
		}
		// The list is cleared before the reference is dropped, so a caller still holding it from
		// getCachedItems sees it empty.
		cachedItems = null;
	}
	/**
	 * 获取云端联系人需要删除的联系人列表
	 * @return 需要删除的列表
	 */
	public ArrayList<Order> getDeletedItems()
	{
		return deletedItems;
	}
	/**
	 * 获取云端联系人需要增加的联系人列表
	 * @return 需要添加的列表
	 */
	public ArrayList<Order> getAddedItems()
	{
		return addedItems;
	}
	
	/**
	 * 获取本地联系人差异
	 * @return 差异联系人列表
	 */
	public ArrayList<Order> getLocalDiffItems()
	{
		return localDiffItems;
	}
	
	/**
	 * 获取本地联系人key值
	 * @return 本地联系人key值列表
	 */
	public List<String> getDataKeys()
	{
		return dataKeys;
	}
	
}
