/*
 * Callback that TickScheduler invokes when a posted tick runs.
 */
package countdown;

public interface TickListener {
	public void onTick(int progress);
}
