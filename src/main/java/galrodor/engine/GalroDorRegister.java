/*
 * Holds the push and pull observers keyed by cmdId, plus the set of pull ids that the engine
 * iterates when requesting. Push methods lock on the register. Pull methods do not lock, and the
 * engine wraps them in its own lock. The lazy null checks recreate a collection only if it is
 * null; the fields start non-null.
 */
package galrodor.engine;

import android.util.SparseArray;

import com.tencent.wscl.wslib.platform.FileLog;

import galrodor.observer.PushResultListener;

import java.util.HashSet;
import java.util.Set;

final class GalroDorRegister {

	private static final String TAG = "GalroDorRegister";

	private SparseArray<PushResultListener> pushObservers 					= new SparseArray<PushResultListener>();
	private SparseArray<PushResultListener> pullObservers 					= new SparseArray<PushResultListener>();
	private Set<Integer> pullCmdIds																= new HashSet<Integer>();
	
	GalroDorRegister() {
		
	}

	synchronized void putPushObserver(int cmdId, PushResultListener observer) {
		FileLog.logInfo(TAG, 
				"registerPushBusinessObsv cmdId = " + cmdId);
		if (pushObservers == null) {
			pushObservers = new SparseArray<PushResultListener>();
		}
		// put replaces any earlier observer for the id; the engine calls it only after
		// hasPushObserver returns false.
		pushObservers.put(cmdId, observer);
	}

	void putPullObserver(int cmdId, PushResultListener observer) {
		FileLog.logInfo(TAG, 
				"registerPullBusinessObsv cmdId = " + cmdId);
		if (pullObservers == null) {
			pullObservers = new SparseArray<PushResultListener>();
		}
		pullObservers.put(cmdId, observer);
		
		if (pullCmdIds == null) {
			pullCmdIds = new HashSet<Integer>();
		}
		// The id set is a Set, so registering the same pull id again never produces a second
		// request.
		pullCmdIds.add(cmdId);
	}
	

	synchronized boolean hasPushObserver(int cmdId) {
		// SparseArray.get returns null for a missing key, so a stored null observer also counts as
		// absent.
		return (pushObservers != null && pushObservers.get(cmdId) != null);
	}

	boolean hasPullObserver(int cmdId) {
		return (pullObservers != null && pullObservers.get(cmdId) != null);
	}

	synchronized PushResultListener getPushObserver(int cmdId) {
		FileLog.logInfo(TAG, "getPushBusinessObsv() cmdId = " + cmdId);
		return (pushObservers != null ? pushObservers.get(cmdId) : null);
	}

	PushResultListener getPullObserver(int cmdId) {
		FileLog.logInfo(TAG, 
				"getPullBusinessObsv() cmdId = " + cmdId);
		return (pullObservers != null ? pullObservers.get(cmdId) : null);
	}

	/**
	 * This is the live set, not a copy, so callers must hold the engine lock while iterating it.
	 */
	Set<Integer> getPullCmdIds() {
		return pullCmdIds;
	}
	
	int getPullCmdCount() {
		return (pullCmdIds != null ? pullCmdIds.size() : 0);
	}
}
