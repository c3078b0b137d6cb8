/*
 * Runs a 60-step countdown, one tick per second, as a lazily created singleton. Each tick lowers
 * the counter and then either reports it and reschedules, or, at zero, resets, stops and reports
 * finish.
 */
package countdown;

public class CountdownTimer {
	private static volatile CountdownTimer instance;
	private CountdownListener listener;

	private CountdownTimer() {
	}

	public static CountdownTimer getInstance() {
		if (instance == null) {
			synchronized (CountdownTimer.class) {
				if (instance == null) {
					instance = new CountdownTimer();
				}
			}
		}
		return instance;
	}

	private int n = 60;
	private TickListener t = new TickListener() {
		@Override
		public void onTick(int progress) {
			// Starting from 60, the listener sees 59 down to 1, and the 60th tick reaches zero.
			n--;
			if (n <= 0) {
				// 运行结束，重置倒计时
				reset();
				cancelTick();
				if (listener != null) {
					listener.onFinish();
				}
			} else {
				if (listener != null) {
					listener.onTick(n);
				}
				scheduleTick();
			}
		}
	};

	public void scheduleTick() {
		ticker.postTick(1000);
	}

	public void cancelTick() {
		ticker.cancelTick();
	}

	public int getRemaining() {
		return n;
	}

	public void reset() {
		n = 60;
	}

	/**
	 * Declared after t so that its initializer receives a non-null listener.
	 */
	private TickScheduler ticker = new TickScheduler(t);
	
	public void setListener(CountdownListener listener) {
		this.listener = listener;
	}
	
	public interface CountdownListener {
		public void onTick(int n);
		
		public void onFinish();	
	}
	

}
