/*
 * Loads the background app list page by page for the current account and passes results to two
 * listener sets: full listeners hear only the final outcome, while extra listeners hear each page
 * as it lands. A singleton holds the collected items, the load state and the paging position, and
 * refresh() decides whether to start a load, replay a finished result or report an expired login
 * key again. Each page is fetched on BackgroundExecutor. A successful page that is not the last
 * posts message 1 to a private HandlerThread, which advances pageIndex and fetches the next page.
 */
package app.obterel.loader;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import account.AccountInfo2;
import executor.BackgroundExecutor;
import app.applist3.AppInfoList;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 软件宝盒-后台应用加载管理器(仅管理后台应用)
 * 
 */
public class ObterelLoadManager {

	/** 监听器锁 */
	private final Object listenerLock = new Object();
	/** 补充监听器锁 */
	private final Object extraListenerLock = new Object();
	/** 数据锁 */
	private final Object itemsLock = new Object();
	/** 全量加载监听器集合 */
	private final List<LoadListener> listeners = new ArrayList<LoadListener>();
	/** 增量加载监听器集合 */
	private final List<LoadListener> extraListeners = new ArrayList<LoadListener>();
	/** 加载状态 */
	private LoadState loadState = LoadState.NO_LOAD;
	/** 已加载的应用 */
	private final List<LocalAppInfo> loadedItems = new ArrayList<LocalAppInfo>();
	/** loginkey */
	private String loginKey = "";
	/** 单例对象 */
	private static volatile ObterelLoadManager instance;
	/** 加载用户Id */
	private String userId = "";
	/** 请求页码 */
	private int pageIndex = 0;
	/** 总页数 */
	private int pageCount = 0;
	/** 是否已经请求成功 */
	private boolean hasLoaded = false;
	/** 处理消息的Handler */
	private Handler loadHandler = null;

	/**
	 * 单例
	 */
	private ObterelLoadManager() {
		// The thread must be started before getLooper() is called; the handler sends what=1
		// messages to LoadThread.handleMessage on this thread.
		LoadThread mHandlerThread = new LoadThread("ObterelLoadBackAppManager");
		mHandlerThread.start();
		loadHandler = new Handler(mHandlerThread.getLooper(), mHandlerThread);
	}

	/**
	 * 获取实例
	 * */
	public static ObterelLoadManager getInstance() {
		// Double-checked locking: instance is volatile so other threads see a fully built manager,
		// and release() nulls it so the next call builds a fresh manager with a new thread.
		if (instance == null) {
			synchronized (ObterelLoadManager.class) {
				if (instance == null) {
					instance = new ObterelLoadManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 增加监听器
	 */
	public void addListener(LoadListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (listenerLock) {
			// A listener already in the set is not added twice, so it receives each callback once.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	/**
	 * 增加增量监听器
	 */
	public void addExtraListener(LoadListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (extraListenerLock) {
			if (!extraListeners.contains(listener)) {
				extraListeners.add(listener);
			}
		}
	}

	/**
	 * 移除监听器
	 */
	public void removeListener(LoadListener listener) {
		if (listener == null) {
			return;
		}

		// Removes the listener from both sets, whichever one it was added to.
		synchronized (listenerLock) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}

		synchronized (extraListenerLock) {
			if (extraListeners.contains(listener)) {
				extraListeners.remove(listener);
			}
		}
	}
	
	/**
	 * 移除所附带的数据信息
	 */
	public void removeItems(List<String> packageNames) {		

		if(packageNames != null && packageNames.size() > 0) {
			synchronized (itemsLock) {
				// For each name only the first matching entry is removed; the break leaves the
				// inner loop right after remove, which keeps the ArrayList iterator from throwing
				// ConcurrentModificationException.
				for(String packageName : packageNames) {
					for(LocalAppInfo info : loadedItems) {
						if(info.getPackageName().equals(packageName)) {
							loadedItems.remove(info);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 开始加载
	 */
	private void startLoad() {
		// Called only from refresh() while holding the class lock. It resets the page state,
		// records the current account so LOAD_SUCCESS can later tell whether the account changed,
		// and fetches page 0.
		hasLoaded = false;
		loadState = LoadState.LOAD_ING;
		userId = AccountInfo2.getInstance().getAccount();
		loadedItems.clear();
		pageIndex = 0;
		loadPage(pageIndex);
	}

	/**
	 * 刷新数据
	 * 
	 */
	public void refresh() {
		synchronized (ObterelLoadManager.class) {
			// Example: after a finished load for account A, refresh() under A replays the stored
			// items, while under account B it reloads from page 0.
			switch (loadState) {
			case NO_LOAD:
				startLoad();
				break;
			case LOAD_ING:
				// While a load runs, extra listeners get a snapshot of the pages so far with
				// hasMore true, but only once at least one page has arrived; full listeners hear
				// nothing until the load ends.
				if (hasLoaded) {
					CopyOnWriteArrayList<LocalAppInfo> copyList;
					synchronized (itemsLock) {
						copyList = new CopyOnWriteArrayList<LocalAppInfo>(loadedItems);
					}
					synchronized (extraListenerLock) {
						for (LoadListener extraListener : extraListeners) {
							extraListener.onLoadPartial(copyList, true);
						}
					}
				}
				break;
			case LOAD_FAIL:
				startLoad();
				break;
			case LOAD_SUCCESS:
				if (!TextUtils.isEmpty(userId)) {
					if (userId.equals(AccountInfo2.getInstance().getAccount())) {
						notifySuccess();
					} else {
						startLoad();
					}
				} else {
					startLoad();
				}
				break;
			case LOGINKEY_EXPIRE:
				AccountInfo2 acccount = AccountInfo2.getInstance();
				// loginKey is saved when the server reports expiry. If the account still has that
				// key, listeners are told again; a different key restarts the load.
				if (acccount.getLoginKey().equals(loginKey)) {
					notifyLoginKeyExpire();
				} else {
					startLoad();
				}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * 释放资源
	 */
	public void release() {
		pageIndex = 0;
		synchronized (itemsLock) {
			loadedItems.clear();
		}
		synchronized (ObterelLoadManager.class) {
			loadState = LoadState.NO_LOAD;
		}
		try {
			// Once the looper has quit it no longer delivers next-page messages, and a later
			// getInstance() builds a new manager with its own thread.
			loadHandler.getLooper().quit();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		instance = null;
	}

	/**
	 * 请求成功
	 * */
	private void notifySuccess() {
		// Listeners get a CopyOnWriteArrayList snapshot taken under itemsLock, so later page
		// appends or removeItems calls do not change the list they hold.
		CopyOnWriteArrayList<LocalAppInfo> copyList;
		synchronized (itemsLock) {
			copyList = new CopyOnWriteArrayList<LocalAppInfo>(loadedItems);
		}
		synchronized (listenerLock) {
			for (LoadListener listener : listeners) {
				if (listener != null) {
					listener.onLoadSuccess(copyList);
				}
			}
		}
		synchronized (extraListenerLock) {
			for (LoadListener extraListener : extraListeners) {
				if (extraListener != null) {
					extraListener.onLoadPartial(copyList, false);
				}
			}
		}
	}

	/**
	 * LoginKey过期回调
	 * */
	private void notifyLoginKeyExpire() {
		synchronized (listenerLock) {
			for (LoadListener listener : listeners) {
				if (listener != null) {
					listener.onLoginKeyExpire();
				}
			}
		}
		synchronized (extraListenerLock) {
			for (LoadListener extraListener : extraListeners) {
				if (extraListener != null) {
					extraListener.onLoginKeyExpire();
				}

			}
		}
	}

	/**
	 * 加载页面
	 * */
	private void loadPage(final int page) {
		// The request runs on BackgroundExecutor, not on the handler thread; the handler only
		// schedules the next page.
		BackgroundExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				AppInfoList results = ObterelProtocolManager.getDetailProtocol(page);
				// resultCode -1 is a failed request, -2 an expired login key, and any other value
				// a page of results.
				if(results.resultCode == -1) {//请求失败
					// The check uses the pageIndex field, not page. With pageCount still 0, as on
					// a new manager, a failure on page 0 gives 1 >= 0 and the load ends; a failure
					// before the last page moves on to the next page through message 1.
					if (pageIndex + 1 >= pageCount) {
						// If an earlier page succeeded, the load still counts as a success: full
						// listeners get all items so far and extra listeners get an empty final
						// batch.
						if(hasLoaded) {
							synchronized (ObterelLoadManager.class) {
								loadState = LoadState.LOAD_SUCCESS;
							}
							CopyOnWriteArrayList<LocalAppInfo> copyList;
							synchronized(itemsLock) {
								copyList = new CopyOnWriteArrayList<LocalAppInfo>(loadedItems);
							}
							synchronized (listenerLock) {
								for (LoadListener listener : listeners) {
									if (listener != null) {
										listener.onLoadSuccess(copyList);
									}
								}
							}
							synchronized (extraListenerLock) {
								for (LoadListener extraListener : extraListeners) {
									if (extraListener != null) {
										extraListener.onLoadPartial(new ArrayList<LocalAppInfo>(),
												false);
									}
								}
							}
						} else {
							synchronized (ObterelLoadManager.class) {
								loadState = LoadState.LOAD_FAIL;
							}
							synchronized (listenerLock) {
								for (LoadListener listener : listeners) {
									if (listener != null) {
										listener.onLoadFail();
									}
								}
							}
							synchronized (extraListenerLock) {
								for (LoadListener extraListener : extraListeners) {
									if (extraListener != null) {
										extraListener.onLoadFail();
									}
								}
							}
						}
						
					} else {
						loadHandler.sendEmptyMessage(1);
					}
				} else if(results.resultCode == -2) {
					// Saved so that refresh() can tell whether the account's key has changed since
					// the expiry.
					loginKey = AccountInfo2.getInstance().getLoginKey();
					synchronized(ObterelLoadManager.class) {
						loadState = LoadState.LOGINKEY_EXPIRE;
					}
					notifyLoginKeyExpire();
				} else {
					hasLoaded = true;
					// totalCount is used as the number of pages. Example: with totalCount 3 the
					// pages are 0, 1 and 2, and at pageIndex 2 the test 2 + 1 >= 3 marks the last
					// page.
					pageCount = results.totalCount;
					if (results.apps != null && results.apps.size() > 0) {
						synchronized (itemsLock) {
							loadedItems.addAll(results.apps);
						}
					}
					if (pageIndex + 1 >= pageCount) {// 最后一页
						// 更新加载状态
						synchronized (ObterelLoadManager.class) {
							loadState = LoadState.LOAD_SUCCESS;
						}
						// 通知成功
						CopyOnWriteArrayList<LocalAppInfo> copyList;
						synchronized (itemsLock) {
							copyList = new CopyOnWriteArrayList<LocalAppInfo>(loadedItems);
						}
						synchronized (listenerLock) {
							for (LoadListener listener : listeners) {
								if (listener != null) {
									listener.onLoadSuccess(copyList);
								}
							}
						}
						synchronized (extraListenerLock) {
							for (LoadListener extraListener : extraListeners) {
									// On the last page full listeners get the whole collected
									// list, while extra listeners get only this page's apps, which
									// may be null, with hasMore false.
									extraListener.onLoadPartial(results.apps,
											false);
							}
						}
					} else {
						// 统一通知增量数据监听器
						synchronized (extraListenerLock) {
							for (LoadListener extraListener : extraListeners) {
									extraListener.onLoadPartial(results.apps,
										true);
							}
						}
						// LoadThread handles this on the handler thread: it increments pageIndex
						// and requests the next page.
						loadHandler.sendEmptyMessage(1);
					}
				}
			}
		});
	}

	/** 加载状态 */
	enum LoadState {
		NO_LOAD,//未加载
		LOAD_ING,//加载中
		LOAD_FAIL,//加载失败
		LOAD_SUCCESS,//加载成功
		LOGINKEY_EXPIRE//LoginKey过期
	}

	/**
	 * 加载线程
	 * 
	 */
	private class LoadThread extends HandlerThread implements Handler.Callback {

		LoadThread(String name) {
			super(name);
		}

		@Override
		public boolean handleMessage(Message message) {
			// Only what 1 is used. Returning false lets the Handler also run its own
			// handleMessage, which does nothing here.
			if (message.what == 1) {
				pageIndex += 1;
				loadPage(pageIndex);
			}
			return false;
		}
	}
}
