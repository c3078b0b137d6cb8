/*
 * Subscribes a progress listener to an ObterelQuery-backed service and passes start, finish and
 * cancel events straight through. Each bindListener call starts a new query. The callbacks read
 * the listener field only when an event arrives, so rebinding also redirects events from earlier
 * queries, and a null listener silences them.
 */
package app.loaderimpl;

import app.loadcallback.ProgressListener;
import app.reservation.ObterelQuery;
import reserve.api.ObterelService;
import reserve.api.ObterelService.ObterelCallback;

public class ListenerBinder implements ProgressListener {

	private ObterelService source = new ObterelQuery();
	private ProgressCallback listener;

	public void bindListener(ProgressCallback listener) {
		this.listener = listener;
		source.query(new ObterelCallback() {
			@Override
			public void onStart() {
				if (ListenerBinder.this.listener != null) {
					ListenerBinder.this.listener.onStart();
				}
			}

			@Override
			public void onFinish(boolean result) {
				if (ListenerBinder.this.listener != null) {
					ListenerBinder.this.listener.onFinish(result);
				}
			}

			@Override
			public void onCancel() {
				if (ListenerBinder.this.listener != null) {
					ListenerBinder.this.listener.onCancel();
				}
			}
		});
	}

}
