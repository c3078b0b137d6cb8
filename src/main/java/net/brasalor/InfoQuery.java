/*
 * Asynchronous lookup by id; its Callback receives either a time plus an emptiness flag or an
 * error.
 */
package net.brasalor;

public interface InfoQuery {
	
	interface Callback {
	
		// 成功回调
		void onResult(long time, boolean isEmpty);
		
		// 失败回调
		void onError();
	}

	void query(String id, Callback callback);
}
