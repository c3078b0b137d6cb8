/*
 * Routes pushes to handlers registered by command id, and holds pushes that arrive before their
 * handler for up to ten minutes. onCoroPush checks a batch of league items on its own loader
 * thread, reports an outcome code for each item, and posts accepted items as live pushes to one
 * worker Handler. That Handler runs every dispatch in turn, replays cached pushes when
 * registerSharkPush2 adds a handler, and expires old cache entries. Two id sets, each filled once
 * from PushLeagueIdDao, drop repeats: pushIdCache when a push is dispatched and targetIdCache when
 * an item is checked. A non-null handler result is sent back as a status request through the shark
 * service.
 */
package app.push.league;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qq.taf.jce.PrileLia;
import com.tencent.ep.pushleague.api.IPushStatisticListener;

import shark.PushHandler;
import shark.Triple;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.tmf.push.util.JceSerializer;
import network.NetworkChecker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class PushLeagueManager2
{
    /**
     * A push handler that can also take the push body undecoded; pushes for a registration whose
     * handler is one are handed over as raw bytes.
     */
    public interface RawPushHandler extends PushHandler
    {
        /**
         * Takes the undecoded push body; dispatchPush calls this overload instead of decoding when
         * the registration's third value is true.
         */
        Triple<Long, Integer, PrileLia> handle(int seqNo, long pushId, int cmdId, byte[] data);
    }

    /**
     * A push kept with its arrival time, used both for pushes waiting for a handler and as the
     * payload of worker messages 3 and 4.
     */
    private static class CachedPush
    {
        public CachedPush(long timestamp, long pushId, int cmd, byte[] data)
        {
            this.timestamp = timestamp;
            this.pushId = pushId;
            this.cmd = cmd;
            this.data = data;
        }

        byte[] data;
        int cmd;
        long pushId;
        /**
         * Wall-clock milliseconds at creation; message 1 drops the entry once it is 600000 ms (ten
         * minutes) old.
         */
        long timestamp;
    }


    private Context context;
    
    /**
     * Command id to (decoding seed, handler, fromOtherProcess), guarded by synchronizing on the
     * map itself; at most one registration per command id, since a later put replaces the earlier
     * one.
     */
    private TreeMap<Integer, Triple<PrileLia, PushHandler, Boolean>> registry;
    private IPushStatisticListener statisticListener;
  
    /**
     * Set once the persisted push ids have been merged into pushIdCache, so
     * PushLeagueIdDao.loadSkIds runs at most once per instance.
     */
    private AtomicBoolean cacheLoaded;
    private BoundedSet<Long> pushIdCache;
    /**
     * Pushes with no registered handler yet, guarded by synchronizing on the list; filled by
     * dispatchPush and drained by worker messages 1 and 2.
     */
    private List<CachedPush> pendingPushes;
    private AtomicBoolean targetCacheLoaded;
    private BoundedSet<Long> targetIdCache;
    /**
     * Volatile so the double-checked creation in ensureLooper publishes a fully set looper to
     * other threads.
     */
    private volatile Looper looper = null;
    /**
     * The worker's other message codes are literals: 1 expires pending pushes, 2 replays pending
     * pushes for a newly registered command, 4 dispatches one cached push.
     */
    private static final int MSG_DISPATCH_LIVE_PUSH = 3;
   
    /**
     * Runs on the single ensureLooper thread, so dispatches, replays and expiry never run at the
     * same time.
     */
    private Handler handler;
    
    /**
     * Created on the first onCoroPush call; that method is synchronized, so only one loader thread
     * is made.
     */
    private Handler loaderHandler;
    private String packageName;

   

    /**
     * The instance is built when Holder is first touched, so the constructor, and with it the
     * worker thread, runs on the first getInstance call.
     */
    public static PushLeagueManager2 getInstance()
    {
        return Holder.instance;
    }
    
    /**
	 * 获取工作线程的Looper,首次调用时创建
	 */
	private Looper ensureLooper() {
		if (looper == null) {
			synchronized (PushLeagueManager2.class) {
				if (looper == null) {
					// The thread comes from PushLeagueManager's thread pool service at priority
					// -1; it must be started before getLooper, which waits until the thread has
					// prepared its looper.
					HandlerThread loop = PushLeagueManager.getInstance()
							.getThreadPoolService().createThreadWithPriority(
									"CoroShark-Looper", 
									-1);
					loop.start();
					looper = loop.getLooper();
				}
			}
		}
		return looper;
	}


    /**
     * Removes the registration keyed by the first argument and returns its handler, or null when
     * none was registered.
     */
    public PushHandler removeRegistration(int i, int j)
    {
        synchronized(registry)
        {
            if(registry.containsKey(Integer.valueOf(i)))
            {
                Triple<PrileLia, PushHandler, Boolean> triple = registry.remove(Integer.valueOf(i));
                return triple.second;
            }
        }
        return null;
    }

    /**
     * Stores the registration, then asks the worker to replay any pending pushes for this command
     * id. The returned wrapper is what callers receive pushes through: it drops ids already seen,
     * records the new id, reports the dispatch, and delegates to pushHandler.
     */
    public PushHandler registerSharkPush2(int i, final PrileLia seed,
                                          int j,
                                          final PushHandler pushHandler,
                                          boolean fromOtherProcess)
    {
        synchronized(registry)
        {
  
        	Logger.d("PushLeagueManager", " registerSharkPush() cmdId: " + i + " fromOtherProcess: " + fromOtherProcess);
            PushHandler rawHandler = new RawPushHandler() {
                
                @Override
                public Triple<Long, Integer, PrileLia> handle(int rsp_seqno, long l, int i, byte[] data)
                {
                	Logger.d("PushLeagueManager", "registerSharkPush() onRecvPush fore: pushId: "+ l+" cmdId: " + i);
                    if(isDuplicatePush(l))
                    {
                        return null;
                    } else
                    {
                        // The id is recorded before delegating, so a repeat of this push is
                        // dropped even if the handler throws.
                        pushIdCache.addItem(Long.valueOf(l));
                        reportDispatch(false, i, data, null);
                        
                        // This path needs pushHandler to implement RawPushHandler; a plain
                        // PushHandler raises ClassCastException here.
                        return ((RawPushHandler)pushHandler).handle(rsp_seqno, l, i, data);
                    }
                }

                @Override
                public Triple<Long, Integer, PrileLia> handle(int rsp_plusinfo, long l, int i, PrileLia newseed)
                {
                    if(isDuplicatePush(l))
                    {
                        return null;
                    } else
                    {
                        pushIdCache.addItem(Long.valueOf(l));
                        reportDispatch(false, i, null, newseed);
                        
                        return pushHandler.handle(rsp_plusinfo, l, i, newseed);
                    }
                }

                
            };
            // Registered while the registry lock is held, so message 2, which reads the registry
            // under the same lock, sees this entry.
            registry.put(Integer.valueOf(i), new Triple<PrileLia, PushHandler, Boolean>(seed, pushHandler, Boolean.valueOf(fromOtherProcess)));
            handler.obtainMessage(2, i, 0).sendToTarget();
            return rawHandler;
        }
    }

    public void setStatisticListener(IPushStatisticListener listener)
    {
        statisticListener = listener;
    }

    /**
     * Registers the device-info push and, even if that throws, still retries sending the device
     * info.
     */
    public synchronized void reset()
    {
        try
        {
            PushLeagueReporter.registerDeviceInfoPush();
        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace();
        }
        PushLeagueReporter.retryDeviceInfoSend();
    }

    /**
     * Builds both id caches and starts the worker looper; context is fetched from
     * PushLeagueManager last, after the handler exists.
     */
    private PushLeagueManager2()
    {
        registry = new TreeMap<Integer, Triple<PrileLia, PushHandler, Boolean>>();
        
        cacheLoaded = new AtomicBoolean(false);
        pushIdCache = new BoundedSet<Long>(2000);
        pendingPushes = new ArrayList<CachedPush>();
        targetCacheLoaded = new AtomicBoolean(false);
        targetIdCache = new BoundedSet<Long>(1200);
      
        handler = new Handler(ensureLooper()) {

        	@Override
            public void handleMessage(Message message)
            {
                
                switch(message.what)
                {
                default:
                    break;

                case 1:
                    List<CachedPush> expired;
                    synchronized(pendingPushes)
                    {
                        expired = new ArrayList<CachedPush>();
                        List<CachedPush> alive = new ArrayList<CachedPush>();
                        if(pendingPushes.size() > 0)
                        {
                            long now = System.currentTimeMillis();
                            CachedPush pending;
                            // Each entry goes to alive or expired by age; for example, an entry
                            // cached at t and checked at t + 700000 is 700000 ms old, which is not
                            // below 600000, so it is expired and not put back.
                            for(Iterator<CachedPush> it = pendingPushes.iterator(); it.hasNext(); ((now - pending.timestamp < 600000L) ? alive : expired).add(pending))
                                pending = it.next();

                            pendingPushes.clear();
                            pendingPushes.addAll(alive);
                        }
                    }
                    // Expired entries are only iterated over, so removing them from pendingPushes
                    // is all that happens to them.
                    if(expired.size() > 0)
                    {
                        // 过期的push直接丢弃
                        for(Iterator<CachedPush> it = expired.iterator(); it.hasNext();)
                            it.next();

                    }
                    break;

                // Replay for command arg1: every pending push with that cmd is taken out of the
                // list, and the rest are put back.
                case 2:
                    int i = message.arg1;
                    Triple<PrileLia, PushHandler, Boolean> triple;
                    List<CachedPush> matched;
                    List<CachedPush> remaining;
                    synchronized(registry)
                    {
                        triple = registry.get(Integer.valueOf(i));
                    }
                    matched = new ArrayList<CachedPush>();
                    remaining = new ArrayList<CachedPush>();
                    synchronized(pendingPushes)
                    {
                        if(pendingPushes.size() > 0)
                        {
                            CachedPush pending;
                            for(Iterator<CachedPush> it = pendingPushes.iterator(); it.hasNext(); ((pending.cmd == i) ? matched : remaining).add(pending))
                                pending = it.next();

                            pendingPushes.clear();
                            pendingPushes.addAll(remaining);
                        }
                    }
                    // If the registration was removed before this message ran, the matched pushes
                    // have already left the list and are dropped.
                    if(triple != null)
                    {
                        CachedPush pending;
                        // Each matched push is sent as message 4, which dispatches with live
                        // false, so it is not cached again if its handler has gone by then.
                        for(Iterator<CachedPush> it = matched.iterator(); it.hasNext(); handler.obtainMessage(4, pending).sendToTarget())
                            pending = it.next();

                    }
                    break;

                // Live pushes from onCoroPush; with live true, a push with no handler is cached.
                case 3:
                	CachedPush livePush = (CachedPush)message.obj;
                    
                	dispatchPush(livePush.pushId, livePush.cmd, livePush.data, true);
                    break;

                case 4:
                	CachedPush cachedPush = (CachedPush)message.obj;
                	Logger.d("PushLeagueManager", "[shark_push]handle MSG_DISPATCH_CACHE_PUSH for cmd: "+ cachedPush.cmd);
                	dispatchPush(cachedPush.pushId, cachedPush.cmd, cachedPush.data, false);
                    break;
                }
            }

			

        };
       
        context = PushLeagueManager.getInstance().getContext();
    }

    private boolean isDuplicatePush(long l)
    {
        // Persisted ids are merged into pushIdCache at most once per instance. The flag is set
        // after the load has finished.
        if(!cacheLoaded.get())
        {
            synchronized(cacheLoaded)
            {
                if(!cacheLoaded.get())
                {
                // The persisted ids are added to whatever pushIdCache already holds; a null or
                // empty result just marks the load done.
                ArrayList ids = PushLeagueIdDao.loadSkIds(context);
                if(ids != null && !ids.isEmpty())
                {
                    for(int i = 0; i < ids.size(); i++)
                        pushIdCache.addItem((Long)ids.get(i));

                }
                cacheLoaded.set(true);
                }
            }
        }
        if(pushIdCache.containsItem(l))
        {
            Logger.d("PushLeagueManager", (new StringBuilder()).append("[PushLeagueIdDao], push duplicate, drop it, pushId: ").append(l).toString());
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Runs on the worker thread. It drops already-seen ids, then hands the push to the registered
     * handler either as raw bytes or as a decoded seed object. It records the id and sends back
     * any non-null result. Live pushes with no handler are cached instead. Any Throwable is
     * printed and swallowed.
     */
    private void dispatchPush(long l, int i, byte[] data, boolean live)
    {
        try
        {
            if(isDuplicatePush(l))
                return;
            Triple<PrileLia, PushHandler, Boolean> triple;
            PrileLia jceSeed;
            PushHandler registeredHandler;
            boolean fromOtherProcess;
            
            fromOtherProcess = false;
            jceSeed = null;
            registeredHandler = null;
            synchronized(registry)
            {
                triple = registry.get(Integer.valueOf(i));
            }
            if(triple != null)
            {
            	jceSeed = triple.first;
                registeredHandler = triple.second;
                fromOtherProcess = triple.third.booleanValue();
            }
            
            if(registeredHandler != null)
            {
                Triple<Long, Integer, PrileLia> result;
                // Registrations from another process receive the undecoded body, so the seed
                // stored with them is not used.
                if(fromOtherProcess)
                {
                    reportDispatch(true, i, data, null);
                    result = ((RawPushHandler)registeredHandler).handle(0x7fffffff, l, i, data);
                } else
                {
                    // The payload is decoded with the registration's seed object as its template.
                    PrileLia seed = JceSerializer.deserialize(data, jceSeed, false);
                    reportDispatch(true, i, null, seed);
                    result = registeredHandler.handle(0x7fffffff, l, i, seed);
                }
                // The id is recorded only after the handler returns; if the handler throws, the
                // catch below skips this, and the same push id can be dispatched again.
                pushIdCache.addItem(Long.valueOf(l));
                if(result != null)
                {
                	Logger.d("PushLeagueManager", (new StringBuilder()).append("CoroPush[shark_push]handleCallbackForPush(), send PushStatus for user: |pushId|").append(l).append("|cmd|").append(result.second).append("|seqNo|").append(0x7fffffff).toString());
                    // The handler's result supplies the command (second) and body (third) of the
                    // status request; the push id is echoed, and seqNo is Integer.MAX_VALUE, the
                    // same value passed to the handler.
                    PushLeagueManager.getInstance().getSharkService().sendRequestRaw(result.second, l, 0x7fffffff, result.third);
                } else
                {
                	Logger.d("PushLeagueManager", (new StringBuilder()).append("CoroPush[shark_push]handleCallbackForPush(), donot send PushStatus for user: pushId|").append(l).append("|cmd|").append(i).append("|seqNo|").append(0x7fffffff).toString());
                }
            } else
            if(live)
            {
                int size;
                synchronized(pendingPushes)
                {
                    // Cached with the current time, which starts its ten-minute lifetime.
                    pendingPushes.add(new CachedPush(System.currentTimeMillis(), l, i, data));
                    size = pendingPushes.size();
                }
                Logger.d("PushLeagueManager",(new StringBuilder()).append("[shark_push]onPush(), nobody listen to it, pushId: ").append(l).append(" cache for ").append(600).append("s pushSize: ").append(size).toString());
                // Cancels any pending expiry so that only the timers set below remain, and each
                // new cached push pushes the ten-minute sweep back.
                handler.removeMessages(1);
                // Once 20 or more pushes are waiting, an extra sweep runs after 2 s as well as the
                // ten-minute one; that sweep still only removes entries at least 600000 ms old.
                if(size >= 20)
                {
                	
                    handler.sendEmptyMessageDelayed(1, 2000L);
                    handler.sendEmptyMessageDelayed(1, 600000L);
                } else
                {
                    handler.sendEmptyMessageDelayed(1, 600000L);
                }
            }
        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }


    /**
     * The listener field is read once into a local, so the null check and the call use the same
     * listener even if setStatisticListener runs at the same time.
     */
    private void reportDispatch(boolean fromDispatcher, int i, byte[] data, PrileLia seed)
    {
        IPushStatisticListener listener = statisticListener;
        if(listener != null)
            listener.onPushDispatchInfo(fromDispatcher, i, data, seed);
    }

	/**
	 * Returns at once; all checking happens later on the loader thread, and items that pass are
	 * posted to the worker as live pushes.
	 */
	public synchronized void onCoroPush(final ArrayList<PushLeagueItem> items, final String targetPackage) {
		if (loaderHandler == null) {
			final HandlerThread loader = new HandlerThread("copo_push_loader");
			loader.setPriority(Thread.MAX_PRIORITY);
			loader.start();
			loaderHandler = new Handler(loader.getLooper());
		}

		// The pushed items are checked against the guid the server gave this device.
		final String shark_guid = PushLeagueManager.getInstance().getSharkService().getSessionId();
						// The guid is read before posting, so items are checked against the
						// session id in effect when onCoroPush was called.
						loaderHandler.post(new Runnable() {
							@Override
							public void run() {
								// 回调前判断推送消息合法性
								ArrayList<PushLeagueItem> itemList = new ArrayList<PushLeagueItem>();
								ArrayList<Integer> codelist = new ArrayList<Integer>();
								// Every item is first reported with code -10, with null items
								// replaced by empty PushLeagueItem objects so that the item and
								// code lists stay the same length.
								for (int i = 0; i < items.size(); i++) {
									PushLeagueItem item = items.get(i);
									if (item == null) {
										item = new PushLeagueItem();
									}
									itemList.add(item);
									codelist.add(-10);
								}
								PushLeagueReporter.sendReportInfo(itemList,
										targetPackage, codelist, false);

								// Without a network the batch stops after the -10 report: nothing
								// is dispatched, saved or reported further.
								if (!NetworkChecker.isNetworkAvailable(context)) {
									Logger.d("PushLeagueManager", "doTargetIntent PushLeague isNetworkAvaliable not");
									return;
								}
								Logger.d("PushLeagueManager", "doTargetIntent PushLeague has net dispatch");
								ArrayList<PushLeagueItem> filterItems = new ArrayList<PushLeagueItem>();
								ArrayList<Integer> filterCodes = new ArrayList<Integer>();
								ArrayList<PushLeagueItem> successItems = new ArrayList<PushLeagueItem>();
								ArrayList<Integer> successCodes = new ArrayList<Integer>();
								ArrayList<Long> successPushids = new ArrayList<Long>();
								
								// Checks run in a fixed order and the first failure decides the
								// code: flag not 0 gives -11, missing extra or empty payload gives
								// -12, content other than this app's package name gives -3, title
								// other than the guid gives -2, an already-seen push id gives -5,
								// and a passing item gets 0.
								for (int i = 0; i < items.size(); i++) {
									PushLeagueItem item = items.get(i);
									if (item == null) {
										continue;
									}

									if (item.flag != 0) {
										filterItems.add(item);
										filterCodes.add(-11);
										Logger
												.w(
														"PushLeagueManager",
														(new StringBuilder())
																.append(
																		"shark PushLeague onCoroPush EPS_ErrorTargetAppDispathNotPush: ")
																.append(item.pushId)
																.append("|")
																.append(item.leagueId)
																.toString());
										continue;
									}
									if (item.extra == null
											|| item.payload == null
											|| item.payload.length <= 0) {
										filterItems.add(item);
										filterCodes.add(-12);
										Logger
												.w(
														"PushLeagueManager",
														(new StringBuilder())
																.append(
																		"shark PushLeague onCoroPush EPS_ErrorTargetAppDispathErrorPush: ")
																.append(item.pushId)
																.append("|")
																.append(item.leagueId)
																.toString());
										continue;
									}

									// 强制推送包名校验
									packageName = context.getPackageName();
									if (!TextUtils.equals(item.content,
											packageName)) {
										filterItems.add(item);
										filterCodes.add(-3);
										Logger
												.w(
														"PushLeagueManager",
														(new StringBuilder())
																.append(
																		"shark PushLeague onCoroPush EPS_ErrorCoroPushPkg: ")
																.append(
																		item.pushId)
																.append("|")
																.append(
																		item.leagueId)
																.toString());
										continue;
									}
									// guid校验
									if (!TextUtils.equals(item.title,
											shark_guid)) {
										filterItems.add(item);
										filterCodes.add(-2);
										Logger
												.w(
														"PushLeagueManager",
														(new StringBuilder())
																.append(
																		"shark PushLeague onCoroPush EPS_ErrorCoroPushGuid: pushId=")
																.append(
																		item.pushId)
																.append("|cmd=")
																.append(
																		item.leagueId)
																.append("|guid=")
																.append(
																		item.title)
																.toString());
										continue;
									}

									// 目标冒泡进程去重
									if (!targetCacheLoaded.get()) {
										// The flag is set before loadCnIds runs, so the persisted
										// ids are loaded at most once even if that load throws.
										synchronized (targetCacheLoaded) {
											targetCacheLoaded.set(true);
											ArrayList temparraylist = PushLeagueIdDao
													.loadCnIds(context);
											if (temparraylist != null
													&& !temparraylist.isEmpty()) {
												for (int j = 0; j < temparraylist
														.size(); j++) {
													targetIdCache
															.addItem((Long) temparraylist
																	.get(j));
												}
											}
										}
									}
									// Because accepted ids are added just below, a push id
									// repeated within the same batch is filtered with -5 on its
									// second occurrence.
									if (targetIdCache.containsItem(item.pushId)) {
										filterItems.add(item);
										filterCodes.add(-5);
										Logger
												.w(
														"PushLeagueManager",
														(new StringBuilder())
																.append(
																		"Channel [PushLeagueIdDao], push duplicate, drop it, pushId: ")
																.append(
																		item.pushId)
																.toString());
										continue;
									}
									
									Logger
											.d(
													"PushLeagueManager",
													(new StringBuilder())
															.append(
																	"shark PushLeague onCoroPush EPS_Success: ")
															.append(item.pushId)
															.append("|")
															.append(
																	item.leagueId)
															.toString());
									// 进行冒泡下发
									targetIdCache
											.addItem(Long.valueOf(item.pushId));
									// The item's leagueId becomes the command id used to look up
									// the registered handler, and payload is the body passed to
									// it.
									CachedPush cachedpush = new CachedPush(System.currentTimeMillis(), item.pushId, item.leagueId, item.payload);									
									handler.obtainMessage(MSG_DISPATCH_LIVE_PUSH, cachedpush).sendToTarget();
									
									successPushids.add(item.pushId);
									successItems.add(item);
									successCodes.add(0);
								}
								// Only ids accepted in this call are saved; rejected items are not
								// written to the persisted id set.
								PushLeagueIdDao.saveCnIds(context,
										successPushids);
								// Rejected and accepted items are reported separately, and only
								// the accepted report passes true.
								PushLeagueReporter.sendReportInfo(filterItems,
										targetPackage, filterCodes, false);
								PushLeagueReporter.sendReportInfo(successItems,
										targetPackage, successCodes, true);

							}
						});
	}



    /**
     * Holds the singleton, so it is created on first access without explicit locking.
     */
    private interface Holder
    {

        public static final PushLeagueManager2 instance = new PushLeagueManager2();
    }
}
