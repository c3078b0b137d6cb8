/*
 * Keeps one shared cache of contact counts, local and cloud change figures, recycle-bin entries,
 * time-machine versions, app icons and sample names, which the UI reads through getters that take
 * callbacks. The getters for counts, icons and names run on BackgroundExecutor. Each one answers
 * from a cached field when useCache is set and the field holds a usable value. Otherwise it calls
 * a private load method that blocks on a CountDownLatch until a background task or record-count
 * observer reports back and writes the field. Cached counts use -1 to mean "not loaded", and
 * getContactChangeInfo only combines values that those load paths have already stored.
 */
package app.contacts2;

import app.AppContext;
import app.contactlist.ContactPageService;
import app.contactlist.ResponseCallback;
import app.model3.CollectResult;
import app.taskcallback.TaskCallback;
import app.transfer.BackupItem;
import app.ui.util.SyncInitUtil;
import protocol.CloudResponse;
import protocol.ContactSummary;
import account.login2.ContactRecordCounter;
import executor.BackgroundExecutor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;

import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.qqpim.apps.startreceiver.access.BgTaskParam;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.TimeMachineFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.def.TimeMachineVersionInfo;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.timemachine.ITimeMachine;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.belnonor.ui.object.RecycleContact;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import contact.vcard.ContactHelper;
import recycle.RecycleLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class ContactCache {
	private static final String TAG = ContactCache.class.getSimpleName();
	/**
	 * All six counts start at -1, which getContactChangeInfo and the useCache checks treat as "not
	 * loaded"; reset() puts them back to -1.
	 */
	private volatile int localContactNum = -1;
	private volatile int cloudContactNum = -1;
	private volatile int cloudAddCount = -1;
	private volatile int cloudMdfCount = -1;
	private volatile int cloudDelCount = -1;
	private volatile int cloudSoftwareNum = -1;
	
	/**
	 * Filled by loadLocalAppIcons with at most the requested number of non-null icons, in app-list
	 * order.
	 */
	private List<Drawable> appIcons;
	
	/**
	 * Built by getTopSoftwareNames from the local and cloud name lists below, aiming for 20
	 * entries.
	 */
	private List<String> topSoftwareNames;
	private List<String> localSoftwareNames;
	private List<String> cloudSoftwareNames;
	
	/**
	 * Both results come from background task 64; the summary is requested with needDetail false
	 * and the detail with needDetail true. Each field keeps its last non-null result.
	 */
	private volatile CollectResult localChangeSummary;
	private volatile CollectResult localChangeDetail;
	
	/**
	 * Used as the delay of the local-count task; because it is public and static, a change affects
	 * every later local-count load.
	 */
	public static long timeoutMs = 5000;
	
	/**
	 * Held only while onRecycleMessage clears and refills recycleList.
	 */
	private final Object lock = new Object();
	
	/**
	 * volatile is needed for the double-checked locking in getInstance, so other threads never see
	 * a half-built instance.
	 */
	private static volatile ContactCache instance;
	
	// 回收站联系人
	private ArrayList<RecycleContact> recycleList = new ArrayList<>();
	// 时光机
	CopyOnWriteArrayList<TimeMachineVersionInfo> timeMachines = new CopyOnWriteArrayList<>();
	
    /**
     * Double-checked locking: the second null check inside the class lock stops two racing threads
     * from each creating an instance.
     */
    public static ContactCache getInstance() {
        
        if (instance == null) {
            synchronized (ContactCache.class) {
                if (instance == null) {
                    instance = new ContactCache();
                }
            }
        }

        return instance;
    }
    
    private ContactCache(){
	}
    
	public List<BackupItem> getExceptionContacts2() {
		return StatisticsFactory.getStatisticsUtil().getExceptionContacts();
	}
	
	/**
	 * 如果有一个初始化操作、扫描操作进行中，会返回空，另外如果本地/云端都没有联系人，返回空
	 * */
	public ContactChangeInfo getContactChangeInfo() {
		// Reads only cached values and never starts a load, so it returns null until the local
		// summary, local count and cloud count/add/delete have all been loaded at least once.
		FileLog.logInfo(TAG, "getContactChangeInfoCache");
		
		// 扫描联系人进行中
		if(this.localChangeSummary == null || localContactNum == -1 || cloudContactNum == -1 || cloudAddCount == -1 || cloudDelCount == -1){
			FileLog.logError(TAG, "data not ready");
			return null;
		}
		
		// Fewer than three local contacts, an empty cloud, or a pending initial sync also give
		// null.
		if(localContactNum <= 2 || cloudContactNum == 0) {
			FileLog.logError(TAG, "special logic,mLocalContactNum=" + localContactNum + " mCloudContactNum=" + cloudContactNum);
			return null;
		}
		
		if(SyncInitUtil.isNeedRunInitSync()){
			FileLog.logError(TAG, "need init sync");
			return null;
		}
		
		// Projects both sides after a sync: the device gains the cloud's adds and loses its
		// deletes, the server the local ones. With 100 local, cloud +5/-2, 90 in the cloud and
		// local +10/-3, localFinal = 103 and serverFinal = 97; modify counts play no part.
		int localFinal = localContactNum + cloudAddCount - cloudDelCount;
		int serverFinal = cloudContactNum + this.localChangeSummary.addCount - this.localChangeSummary.deleteCount;
		
		// A projected total of zero or less gives null rather than an info object.
		if(localFinal <= 0 || serverFinal <= 0){
			return null;
		}
		
		return new ContactChangeInfo(localContactNum,localFinal,cloudContactNum,serverFinal);
	}
	
	/**
	 * Clears only the counts and the two change results; recycle, time-machine, icon and name
	 * lists stay as they are.
	 */
	public void reset() {
		this.localContactNum = -1;
		this.cloudContactNum = -1;
		this.cloudAddCount = -1;
		this.cloudMdfCount = -1;
		this.cloudDelCount = -1;
		this.cloudSoftwareNum = -1;
		
		this.localChangeSummary = null;
		this.localChangeDetail = null;
	}
	
	public CollectResult getLocalChangeDetail(){
		// Always reloads and ignores any cached detail, blocking the caller until task 64 answers.
		// A null reply leaves the field unchanged, so an earlier detail can still be returned.
		return loadLocalChangeDetail(true, 2 * 1000) ? this.localChangeDetail : null;
	}
	
	public CollectResult getLocalChangeSummary() {
		// Loads and blocks only when no summary is cached yet.
		if(this.localChangeSummary != null){
			return this.localChangeSummary;
		}
		return loadLocalChangeSummary() ? this.localChangeSummary : null;
	}
	
	// 获取回收站
	public interface RecycleCallback {
		/**
		 * Receives the recycleList field itself, so the list seen here changes when a later
		 * refresh refills it.
		 */
		void onResult(List<RecycleContact> recycleList);
	}

	public void getRecycleList(final RecycleCallback callback, boolean useCache) {
		FileLog.logInfo(TAG, "getRecycleList");
		// The cache counts only when it is non-empty, so an empty recycle bin is fetched again on
		// every call.
		if (useCache && recycleList.size() > 0) {
			FileLog.logInfo(TAG, "getRecycleList from cache : " + recycleList.size());
			if(callback != null){
				callback.onResult(recycleList);
			}
			return;
		}
		// Each call builds a new RecycleLogic whose messages go to onRecycleMessage with the same
		// callback; the callback fires from there.
		new RecycleLogic(AppContext.context, p -> onRecycleMessage(callback, p), false).refresh();
	}
	
	private void onRecycleMessage(RecycleCallback callback, PMessage p) {
		// Message 0 only refills the cache and does not call back; messages 1 and 20 hand over the
		// current list. Any other id is ignored.
		switch (p.msgId) {
			case 0: {
				FileLog.logInfo(TAG, "GET_RECYCLE_DATA_SUCC()");
				synchronized (lock) {
					// Clearing and refilling under one lock hold keeps two overlapping refreshes
					// from mixing their entries.
					recycleList.clear();
					recycleList.addAll((ArrayList<RecycleContact>) p.obj1);
					FileLog.logInfo(TAG, "mRecycleContactInfoArrayList size : " + recycleList.size());
				}
				break;
			}
			case 1: {
				FileLog.logInfo(TAG, "GET_RECYCLE_DATA_FAIL()");
				if (callback != null){
					FileLog.logInfo(TAG, "getRecycleList from net  :  " + recycleList.size());
					callback.onResult(recycleList);
				}
				break;
			}
			case 20: {
				FileLog.logInfo(TAG, "RECYCLE_ITEM_LOAD_ALL()");
				if (callback != null){
					FileLog.logInfo(TAG, "getRecycleList from net  :  " + recycleList.size());
					callback.onResult(recycleList);
				}
				break;
			}
		}
	}
	
	public interface TimeMachineCallback {
		void onResult(List<TimeMachineVersionInfo> timeMachines);
	}

    // 获取时光机
	public void getTimeMachineList(final TimeMachineCallback callback, boolean useCache) {
		FileLog.logInfo(TAG, "getTimeMachineList request");
		// As with the recycle list, an empty cache always triggers a new request.
		if (useCache && timeMachines.size() > 0) {
			if (callback != null) {
				FileLog.logInfo(TAG, "timeMachines size from cache :" + timeMachines.size());
				callback.onResult(timeMachines);
			}
			return;
		}
		
		ITimeMachine timeMachine = TimeMachineFactory.getTimeMachineProcessor(
				AppContext.context, null);
		
		// Cleared before the request because onTimeMachineMessage appends rather than replaces.
		// The copy-on-write list lets other readers iterate while this runs.
		timeMachines.clear();
		timeMachine.getTimeMachines(p -> onTimeMachineMessage(callback, p));
	}

	private void onTimeMachineMessage(TimeMachineCallback callback, PMessage p) {
		// A message with no list still calls back, handing over the empty or partly filled list.
		if (p.obj1 != null) {
			List<TimeMachineVersionInfo> list = (List<TimeMachineVersionInfo>) p.obj1;
			timeMachines.addAll(list);
			FileLog.logInfo(TAG, "timeMachines size from net :" + timeMachines.size());
		}
		
		if (callback != null) {
			callback.onResult(timeMachines);
		}
	}
	
	public interface CloudNumCallback {
		void onCloudContactNumGot(int num);
		void onFail();
	};
	
	public void getCloudContactNum(final CloudNumCallback callback, boolean useCache) {
		FileLog.logInfo(TAG, "getCloudContactNumAndChange");
		
		BackgroundExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				
				// With no callback the call only loads the value into the cache.
				if (callback == null) {
					loadCloudContactNum();
					return;
				}
				
				// Any cached value other than -1 counts as loaded, including zero.
				if(useCache && cloudContactNum != -1) {
					callback.onCloudContactNumGot(cloudContactNum);
					FileLog.logInfo(TAG, "getCloudContactNum from Cache");
				}else {					
					// Blocks this executor thread until the record counter reports. A failed
					// report leaves cloudContactNum unchanged, possibly still -1.
					if (loadCloudContactNum()) {
						callback.onCloudContactNumGot(cloudContactNum);
						FileLog.logInfo(TAG, "getCloudContactNum directly" );
					}else {
						callback.onFail();
					}
				}
			}
		});
	}
	
	public interface CloudChangeCallback {
		void onChangeGot(int cloudContacts, int cloudDelCount, int cloudAddCount, int cloudMdfCount);
		void onFail5();
	};
	
	public void getCloudContactNumAndChange(final CloudChangeCallback callback, boolean useCache) {
		FileLog.logInfo(TAG, "getCloudContactNumAndChange");
		
		BackgroundExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				if (callback == null) {
					try {
						loadCloudContactChange();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return;
				}
				
				// The cache is used only when all four cloud figures are loaded, because the
				// callback needs every one of them.
				if(useCache && cloudContactNum != -1 && cloudAddCount != -1 && cloudDelCount != -1 && cloudMdfCount != -1) {
					callback.onChangeGot(cloudContactNum, cloudDelCount, cloudAddCount, cloudMdfCount);
					FileLog.logInfo(TAG, "getCloudContactNumAndChange from Cache");
				}else {
					try {
						// InterruptedException is turned into onFail5 here; on the no-callback
						// path above it is only printed.
						if(loadCloudContactChange()) {
							callback.onChangeGot(cloudContactNum, cloudDelCount, cloudAddCount, cloudMdfCount);
							FileLog.logInfo(TAG, "getCloudContactNumAndChange directly");
						}else {
							callback.onFail5();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						FileLog.logInfo(TAG, "getCloudContactNumAndChange fail");
						callback.onFail5();
					}
				}
				
			}
		});
	}
	
	/**
	 * Defaults to useCache true.
	 */
	public void getCloudContactNumAndChange(final CloudChangeCallback callback) {
		getCloudContactNumAndChange(callback, true);
	}
	
	public interface LocalChangeCallback {
		void onChangeNumGot(int deleteCount, int addCount, int modifyCount);
		void onFail7();
	};
	
	public void getLocalContactChangeNum(final LocalChangeCallback callback, final boolean useCache, final boolean needPermissionCheck, final Context context){
		
		BackgroundExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				if (callback == null) {
					loadLocalChangeSummary();
					return;
				}
				
				// A cache hit needs a stored summary plus loaded cloud modify and delete counts;
				// otherwise the local count is reloaded first.
				if(useCache && localChangeSummary != null && cloudMdfCount != -1 && cloudDelCount != -1 && cloudDelCount != -1) {
					callback.onChangeNumGot(localChangeSummary.deleteCount, localChangeSummary.addCount, localChangeSummary.modifyCount);
					FileLog.logInfo(TAG, "getLocalContactChangeNum from Cache" );
				}else {
					// 有权限判断的情况下，如果本地联系人是0，则权限判断一下，否则不判断
					loadLocalContactNum();
					// The permission check runs only when a check is requested and the device
					// reports zero contacts. If context is null in that case, no callback method
					// is ever called.
					if(needPermissionCheck && localContactNum == 0) {
						if(context != null){
							FileLog.logInfo(TAG, "getLocalContactChangeNum" );
							ContactPermissionCheckUtil.checkContactPermissionDenyInBackground(new ContactPermissionCheckUtil.ContactDenyCallback() {
								@Override
								public void onResult(boolean isDeny) {
									// A denied permission reports failure without starting the
									// summary task.
									if(isDeny) {
										callback.onFail7();
									}else {
										if (loadLocalChangeSummary()) {
											callback.onChangeNumGot(localChangeSummary.deleteCount, localChangeSummary.addCount, localChangeSummary.modifyCount);
											FileLog.logInfo(TAG, "getLocalContactChangeNum directly" );
										}else {
											callback.onFail7();
										}
									}
									
								}
							}, false);
						}
					}else {
						if (loadLocalChangeSummary()) {
							callback.onChangeNumGot(localChangeSummary.deleteCount, localChangeSummary.addCount, localChangeSummary.modifyCount);
							FileLog.logInfo(TAG, "getLocalContactChangeNum directly" );
						}else {
							callback.onFail7();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Uses the cache and skips the permission check.
	 */
	public void getLocalContactChangeNum(final LocalChangeCallback callback) {
		getLocalContactChangeNum(callback, true, false, null);
	}
	
	public interface LocalContactNumCallback {
		void onNumGot(int num);
		void onFail8();
	};
	
	public void getLocalContactNum(final LocalContactNumCallback callback, final boolean useCache) {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				if (callback == null) {
					loadLocalContactNum();
					return;
				}
				
				// Zero counts as a cached value here, unlike the cloud software count below.
				if(useCache && localContactNum >= 0) {
					callback.onNumGot(localContactNum);
					FileLog.logInfo(TAG, "getLocalContactNum from Cache");
				}else {
					if (loadLocalContactNum()) {
						callback.onNumGot(localContactNum);
						FileLog.logInfo(TAG, "getLocalContactNum directly");
					}else {
						FileLog.logInfo(TAG, "getLocalContactNum fail");
						callback.onFail8();
					}
				}
			}
		});
	}
	
	/**
	 * Defaults to useCache true.
	 */
	public void getLocalContactNum(final LocalContactNumCallback callback) {
		getLocalContactNum(callback, true);
	}
	
	
	public interface CloudSoftwareNumCallback {
		void onNumGot(int num);
		void onFail6();
	};
	
	public void getCloudSoftwareNum(final CloudSoftwareNumCallback callback, final boolean useCache) {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				if (callback == null) {
					loadCloudSoftwareNum();
					return;
				}
				
				// A cache hit needs a count above zero, while a fresh value of zero is accepted. A
				// stored zero is therefore requested again on every call.
				if(useCache && cloudSoftwareNum > 0) {
					callback.onNumGot(cloudSoftwareNum);
					FileLog.logInfo(TAG, "getCloudSoftwareNum from Cache");
				}else {
					loadCloudSoftwareNum();
					if(cloudSoftwareNum >= 0) {
						callback.onNumGot(cloudSoftwareNum);
						FileLog.logInfo(TAG, "getCloudSoftwareNum directly");
					}else {
						FileLog.logInfo(TAG, "getCloudSoftwareNum fail");
						callback.onFail6();
					}
				}
			}
		});
	}
	
	public void getCloudSoftwareNum(final CloudSoftwareNumCallback callback) {
		getCloudSoftwareNum(callback, true);
	}
	
	public interface AppIconsCallback {
		void onIconsGot(List<Drawable> appIcons);
		void onFail9();
	};
	
	/**
	 * Asks loadLocalAppIcons for at most five icons; only a non-empty cached list counts as a hit.
	 */
	public void getAppIcons(final AppIconsCallback callback, final boolean useCache) {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				if (callback == null) {
					loadLocalAppIcons(5);
					return;
				}
				
				if(useCache && appIcons != null && appIcons.size() > 0) {
					callback.onIconsGot(appIcons);
					return;
				}
				
				if(loadLocalAppIcons(5)) {
					callback.onIconsGot(appIcons);
				}else {
					callback.onFail9();
				}
			}
		});
	}
	
	/**
	 * Defaults to useCache true.
	 */
	public void getAppIcons(final AppIconsCallback callback) {
		getAppIcons(callback, true);
	}
	
	public interface ContactListCallback {
		void onResult4(List<String> contactNames);
	};
	
	/**
	 * Picks up to 20 names in this order: local names if there are 20 or more, else cloud names if
	 * there are 20 or more, else all local names topped up with cloud names to make 20, else
	 * whatever both lists hold.
	 */
	public void getTopSoftwareNames(final ContactListCallback callback) {
		topSoftwareNames = new ArrayList<>();

		BackgroundExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				if(topSoftwareNames != null && topSoftwareNames.size() >= 20) {
					callback.onResult4(topSoftwareNames);
					return;
				}
				
				topSoftwareNames = new ArrayList<>();
				// Because of short-circuit evaluation, cloud names are fetched only when the local
				// sample falls short of 20.
				if(loadLocalSoftwareNames(20) && localSoftwareNames != null && localSoftwareNames.size() >= 20) {
					topSoftwareNames.addAll(localSoftwareNames);
				}else if(loadCloudSoftwareNames(20) && cloudSoftwareNames != null && cloudSoftwareNames.size() >= 20) {
					topSoftwareNames.addAll(cloudSoftwareNames);
				}else if(cloudSoftwareNames != null && localSoftwareNames != null && (cloudSoftwareNames.size() + localSoftwareNames.size() >= 20) ) {
					// 混合，两个都不足20，但是数量之和大于20
					topSoftwareNames.addAll(localSoftwareNames);
					// Example: with 12 local and 15 cloud names, the list takes all 12 local names
					// plus cloud entries 0 to 7, which gives 20.
					topSoftwareNames.addAll(cloudSoftwareNames.subList(0, 20 - localSoftwareNames.size()));
				}else{
					// 云端、手机总数小于20
					if(localSoftwareNames != null && localSoftwareNames.size() > 0){
						topSoftwareNames.addAll(localSoftwareNames);
					}
					if(cloudSoftwareNames != null && cloudSoftwareNames.size() > 0){
						topSoftwareNames.addAll(cloudSoftwareNames);
					}
				}
				
				if(callback!=null){
					callback.onResult4(topSoftwareNames);
				}				
			}
		});
	}
	
	/**
	 * Registers a callback for task 64 before sending the task, so an early reply still reaches
	 * it; the callback unregisters itself on its first result.
	 */
	private boolean loadLocalChangeSummary() {
		Bundle bundleTaskParam = new Bundle();
		bundleTaskParam.putBoolean("needDetail", false);
		
		BgTaskParam param = new BgTaskParam.TaskParamBuilder().setFlag(true).setDelay(1000).setParam(bundleTaskParam).build();
		
		CountDownLatch countDown = new CountDownLatch(1);
		
		BgCmdAccessor.registerCallback(64, new TaskCallback() {
			
			@Override
			public void onResult(Bundle bundle) {
				BgCmdAccessor.unregisterCallback(64, this);
				
				FileLog.logInfo(TAG, "bundle=" + bundle);
				
				// A null result leaves the earlier summary in place, but the latch is still
				// released.
				CollectResult result = (CollectResult)bundle.getSerializable("CustomResult");
				if(result != null) {
					synchronized (this) {
						localChangeSummary = result;
					}
				}
				
				countDown.countDown();
			}
		});
		
		BgCmdAccessor.sendTask(64, param);
		
		try {
			// Waits with no time limit. An interrupt is logged and the method returns whatever the
			// field holds.
			countDown.await();
		} catch (Exception e) {
			FileLog.logError(TAG, e.toString());
		}
		
		// True whenever any summary is stored, even one from an earlier call.
		return localChangeSummary != null;
	}
	
	/**
	 * Same flow as loadLocalChangeSummary, but it asks for the detail and takes the flag and delay
	 * from the caller.
	 */
	public boolean loadLocalChangeDetail(boolean interruptWhenSync,long delay) {
		FileLog.logInfo(TAG, "getLocalContactChangeDataDetail");
		Bundle bundleTaskParam = new Bundle();
		bundleTaskParam.putBoolean("needDetail", true);

		BgTaskParam param = new BgTaskParam.TaskParamBuilder().setFlag(interruptWhenSync).setDelay(delay).setParam(bundleTaskParam).build();
		
		CountDownLatch countDown = new CountDownLatch(1);
		
		BgCmdAccessor.registerCallback(64, new TaskCallback() {
			
			@Override
			public void onResult(Bundle bundle) {
				BgCmdAccessor.unregisterCallback(64, this);
				
				FileLog.logInfo(TAG, "bundle=" + bundle);
				
				CollectResult result = (CollectResult)bundle.getSerializable("CustomResult");
				if(result != null){
					synchronized (this) {
						localChangeDetail = result;
					}
				}
				
				countDown.countDown();
			}
		});
		
		BgCmdAccessor.sendTask(64,param );
		try {
			countDown.await();
		} catch (Exception e) {
			FileLog.logError(TAG, e.toString());
		}
		
		return localChangeDetail != null;
	}

	/**
	 * Fetches the device contact count through task 63, with timeoutMs as the task delay, and
	 * blocks until the reply arrives.
	 */
	private boolean loadLocalContactNum() {
		FileLog.logInfo(TAG, "getLocalNum");
		CountDownLatch countDown = new CountDownLatch(1);
		BgCmdAccessor.registerCallback(63, new TaskCallback() {
			
			@Override
			public void onResult(Bundle bundle) {
				BgCmdAccessor.unregisterCallback(63, this);
				
				FileLog.logInfo(TAG, "bundle=" + bundle);
				
				Integer num = (Integer)bundle.getSerializable("CustomResult");
				
				FileLog.logInfo(TAG, "num="+num);
				
				// A missing value is stored as 0, so any reply moves the count off -1.
				localContactNum = (num == null ? 0 : num.intValue());
				countDown.countDown();
			}
		});
		
		BgTaskParam bgParam = new BgTaskParam.TaskParamBuilder().setFlag(true)
				.setDelay(timeoutMs).build();
		
		BgCmdAccessor.sendTask(63, bgParam);
		
		try {
			countDown.await();
		} catch (Exception e) {
			FileLog.logError(TAG, e.toString());
		}
		FileLog.logInfo(TAG, "getLocalNum end "+localContactNum);
		// Returns true even when the wait was interrupted.
		return true;
	}

	/**
	 * Starts a ContactRecordCounter and blocks until its observer fires; only a message with what
	 * 1 and arg1 0 updates the count, read from the counter's static getter.
	 */
	private boolean loadCloudContactNum() {
		CountDownLatch countDown = new CountDownLatch(1);
		IGetRecordNumObserver observer = new IGetRecordNumObserver() {
			@Override
			public void getRecordNumFinished(Message msg) {
				if (msg.what == 1 && msg.arg1 == 0) {
					synchronized (this) {
						cloudContactNum = ContactRecordCounter.getServerContactNum();
						FileLog.logInfo(TAG, "mCloudContactNum : " + Integer.toString(cloudContactNum));
					}
				}
				countDown.countDown();
				FileLog.logInfo(TAG, "getRecordNumFinished Latch down");
			}
		};
		new ContactRecordCounter(observer).start();

		try {
			countDown.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Like loadCloudContactNum, but it stores all four server figures. An interrupt during the
	 * wait is passed on to the caller.
	 */
	private boolean loadCloudContactChange()throws InterruptedException {
		FileLog.logInfo(TAG, "getCloudContactNumAndChange ");
		CountDownLatch countDown = new CountDownLatch(1);
		IGetRecordNumObserver observer = new IGetRecordNumObserver() {
			@Override
			public void getRecordNumFinished(Message msg) {
				if (msg.what == 1 && msg.arg1 == 0) {
					synchronized (this) {
						cloudContactNum = ContactRecordCounter.getServerContactNum();
						cloudAddCount = ContactRecordCounter.getServerAddCount();
						cloudDelCount = ContactRecordCounter.getServerDelCount();
						cloudMdfCount = ContactRecordCounter.getServerMdfCount();
						FileLog.logInfo(TAG, "mCloudContactNum : " + Integer.toString(ContactRecordCounter.getServerContactNum()));
						FileLog.logInfo(TAG, "mCloudAddCount : " + Integer.toString(ContactRecordCounter.getServerAddCount()));
						FileLog.logInfo(TAG, "mCloudDelCount : " + Integer.toString(ContactRecordCounter.getServerDelCount()));
						FileLog.logInfo(TAG, "mCloudMdfCount : " + Integer.toString(ContactRecordCounter.getServerMdfCount()));
					}
				}
				countDown.countDown();
				FileLog.logInfo(TAG, "getRecordNumFinished Latch down");
			}
		};
		new ContactRecordCounter(observer).start();
		countDown.await();
		FileLog.logInfo(TAG, "Latch await");

		// True if any of the four figures is not -1, including figures kept from an earlier
		// successful load.
		return cloudContactNum != -1 || cloudAddCount != -1 || cloudDelCount != -1 || cloudMdfCount != -1 ? true : false;
	}
	
	/**
	 * Sends a status request and stores any non-negative status when the callback arrives; it
	 * returns true at once, without waiting for that callback.
	 */
	private boolean loadCloudSoftwareNum() {
		ObterelProtocolManager.checkStatus(new ObterelProtocolManager.StatusCallback() {
			@Override
			public void onStatus(int status) {
				if(status >= 0 ) {
					synchronized (this) {
						cloudSoftwareNum = status;
					}
				}
			}
		});
		return true;
	}
	
	private boolean loadLocalAppIcons(int num) {
		// Replaced before the scan, so a scan that finds no apps leaves an empty icon list.
		appIcons = new ArrayList<>();
		
		final LocalAppScanner scanner = new LocalAppScanner(AppContext.context);
		List<LocalAppInfo> appList = scanner.getAppList(false, false, false, false, true);
		if(appList == null || appList.size() == 0) {
			return false;
		}
		
		int iconNum = 0;
		int index = 0;
		// Walks apps in order, skipping those without an icon. With num 5 and icons only at
		// positions 0, 2, 3, 6, 7 and 8, it takes positions 0, 2, 3, 6 and 7.
		while(iconNum < num && index < appList.size()) {
			Drawable icon = appList.get(index).getIcon();
			if(icon != null) {
				appIcons.add(icon);
				iconNum++;
			}
			index++;
		}
		return true;
	}
	
	private boolean loadCloudSoftwareNames(int num) {
        try {
        	final CountDownLatch countDown = new CountDownLatch(1);
        	cloudSoftwareNames = new ArrayList<>();
            // Requests the first page (offset 0, size num) and keeps each summary's name. A null
            // response still releases the latch and leaves the list empty.
            ContactPageService.getInstance().fetchContactsPage(0, num, new ResponseCallback() {
				@Override
				public void onResponse2(CloudResponse cloudResponse) {
					if(cloudResponse != null && cloudResponse.contList != null){
						for (ContactSummary contactSummary : cloudResponse.contList) {
							cloudSoftwareNames.add(contactSummary.name);
						}
					}
					countDown.countDown();
				}
			});
            countDown.await();
            if(cloudSoftwareNames.size() > 0) {
            	return true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
		return false;
	}
	
	private boolean loadLocalSoftwareNames(int num) {
		// Samples num random device contacts and keeps only those with a non-blank display name,
		// so the list can hold fewer than num names.
		BackupItem[] contacts = ContactHelper.sampleRandomContacts(num);
		
		if(contacts == null || contacts.length == 0) {
			return false;
		}
		
		localSoftwareNames = new ArrayList<>();
		
		for(BackupItem item : contacts) {
	       	if (!StringUtil.isBlank(ContactHelper.getDisplayName(item))) {
	       		localSoftwareNames.add(ContactHelper.getDisplayName(item));
	       	}
		}
		return localSoftwareNames.size() > 0;
	}
}
