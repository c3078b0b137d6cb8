package com.tencent.belnonor.ui.object;

import java.io.Serializable;

/**
 * This class models individual sync items, as used in slots.
 */
public class SyncItem implements Serializable {

	/*
	 * item status contains information that helps us decide how to render it.
	 */

	public boolean dirty;
	public boolean locked;
	public boolean done;

	public boolean started;
	public boolean queued;
	public boolean flagged;
	public boolean trashed;
	/**
	 * Whether the user has picked this item, e.g. with the check box of the big picture view.
	 */
	public boolean selected;

	public boolean isDone() {
		return done;
	}

	/**
	 * An idle item is one that is not done, queued, flagged, trashed or locked.
	 */
	public boolean isIdle() {
		return (!done && !queued && !flagged && !trashed && !locked);
	}

	/**
	 * A waiting item is one that is queued but not yet started.
	 */
	public boolean isWaiting() {
		// A queued item counts as waiting until it is started. done is not checked.
		return (queued && !started);
	}

	/**
	 * Returns true if in flagged state, otherwise false.
	 */
	public boolean isFlagged() {
		return flagged ;
	}
	/**
	 * Returns true if in shared state, otherwise false.
	 */
	public boolean shared ;
	public boolean isShared() {
		return shared ;
	}

	/**
	 * Returns true if trashed with a progress in [0, 100), or if flagged.
	 */
	public boolean isActionable() {
		// Uses the same test as getPercent. So an item is actionable exactly when getPercent() is
		// non-zero.
		return (trashed && (progress >= 0 && progress < 100)) || flagged;
	}

	/**
	 * Returns true if the item is locked.
	 */
	public boolean isLocked() {
		return locked;
	}

	public String title;
	public String subtitle;
	public String summary;
	public long timestamp;
	public int priority;
	public int order;
	public boolean pending;

	public int progress = -1;
	/**
	 * The trashed branch is checked before flagged. For example, trashed with progress 30 gives
	 * 70. The default progress of -1 fails the range test, so that item falls through to the
	 * flagged check.
	 */
	public int getPercent() {
		int ret = 0;
		if(trashed && (progress >= 0 && progress < 100)) {
			ret = 100 - progress;
		} else if(flagged) {
			ret = 100;
		}
		return ret;
	}
}
