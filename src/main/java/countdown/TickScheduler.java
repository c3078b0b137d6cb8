/*
 * Posts delayed ticks on an Android Handler and forwards each one to a TickListener; cancelling
 * removes every pending post of the tick runnable.
 */
package countdown;

import android.os.Handler;
import android.os.Message;

public class TickScheduler {
	private int progress = 180 - 99;
	/**
	 * Built with the no-argument constructor, so its work runs on the Looper of the thread that
	 * creates this scheduler.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	private Runnable tickRunnable = new Runnable() {
		public void run() {
			if (tickListener != null) {
				tickListener.onTick(progress);
			}
		}
	};
	private TickListener tickListener;

	public TickScheduler(TickListener tickListener) {
		this.tickListener = tickListener;
	}

	public boolean postTick(int delay) {
		if (handler == null || tickRunnable == null) {
			return false;
		}
		handler.postDelayed(tickRunnable, delay);
		return true;
	}

	public boolean cancelTick() {
		if (handler == null || tickRunnable == null) {
			return false;
		}
		handler.removeCallbacks(tickRunnable);
		return true;
	}

}
