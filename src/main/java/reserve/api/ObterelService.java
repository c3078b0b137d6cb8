/*
 * Starts a query that reports its start, a finish flag, or cancellation to a callback.
 */
package reserve.api;

public interface ObterelService {

	void query(ObterelCallback callback);

	public static interface ObterelCallback {
		void onStart();

		void onFinish(boolean initSuccess);

		void onCancel();
	}
}
