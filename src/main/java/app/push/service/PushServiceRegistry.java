package app.push.service;

import app.pushremote.RemoteTriggerProxy;
import app.pushremote.TriggerManager;

import app.pushstatus.PushDispatcher;
import app.pushstatus.PushHandlerRegistry;

import push.callback.PushRouter;
import push.callback.ResultDispatcher;

import push.listener.ListenerBroadcaster;

import com.tencent.qqpimsecure.pushcore.common.PushCore;
import com.tencent.qqpimsecure.pushcore.service.record.RecordService;

import android.util.SparseArray;

/**
 * Maps local service ids to implementations for this process and caches one initialized instance
 * per id.
 */
public class PushServiceRegistry {
	public static final int ID_LOCAL_BASE = 10000;
	public static final int ID_PUSH_TRIGGER = ID_LOCAL_BASE + 1;
	public static final int ID_PUSH_CALLBACK = ID_LOCAL_BASE + 2;
	public static final int ID_PUSH_HANDLER = ID_LOCAL_BASE + 3;
	public static final int ID_PUSH_REPORT = ID_LOCAL_BASE + 4;
	public static final int ID_LISTENER_BROADCASTER = ID_LOCAL_BASE + 5;

	private final SparseArray<Class<? extends PushService>> classMap = new SparseArray<Class<? extends PushService>>();

	private final SparseArray<PushService> instanceMap = new SparseArray<PushService>();

	private PushServiceRegistry() {
		// A null config selects the pushcore mapping, which has no ID_PUSH_REPORT entry, so asking
		// for it there throws.
		if (PushCore.getConfig() != null) {//Push使用者进程
			classMap.put(ID_PUSH_TRIGGER, TriggerManager.class);
			classMap.put(ID_PUSH_CALLBACK, PushRouter.class);
			classMap.put(ID_PUSH_HANDLER, PushDispatcher.class);
			classMap.put(ID_PUSH_REPORT, RecordService.class);
			classMap.put(ID_LISTENER_BROADCASTER, ListenerBroadcaster.class);
		} else { //Pushcore进程
			classMap.put(ID_PUSH_TRIGGER, RemoteTriggerProxy.class);
			classMap.put(ID_PUSH_CALLBACK, ResultDispatcher.class);
			classMap.put(ID_PUSH_HANDLER, PushHandlerRegistry.class);
			classMap.put(ID_LISTENER_BROADCASTER, ListenerBroadcaster.class);
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends PushService> T getService(int type) {

		// Lookup, creation and init all run under this lock, so only one caller builds an id at a
		// time.
		synchronized (instanceMap) {

			PushService t = instanceMap.get(type);
			if (t != null) {
				return (T) t;
			}

			Class clz = classMap.get(type);

			if (clz == null) {
				// Unknown ids throw instead of returning null.
				throw new RuntimeException("NoSuchPushService id=" + type + " in this process!");
			}

			try {
				// This needs an accessible no-arg constructor; any failure leaves t null, and null
				// is returned.
				t = (PushService) clz.newInstance();
			} catch (Throwable e) {
			}

			if (t != null) {
				try {
					// Only instances whose init succeeds are cached; after a failed init the
					// instance is still returned and the next call builds a new one.
					t.init();
					instanceMap.put(type, t);
				} catch (Throwable e) {
				}
			}

			// Unchecked cast: a wrong T surfaces as a ClassCastException at the caller.
			return (T) t;

		}

	}

	/**
	 * Construction waits until the first getInstance and is thread-safe through class
	 * initialization.
	 */
	private static class Holder {
		private static final PushServiceRegistry INSTANCE = new PushServiceRegistry();
	}

	public static PushServiceRegistry getInstance() {
		return Holder.INSTANCE;
	}
}
