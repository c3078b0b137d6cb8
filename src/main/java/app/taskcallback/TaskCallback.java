/*
 * Receiver for task results; TaskNotifier calls it on a background thread.
 */
package app.taskcallback;

import android.os.Bundle;

public interface TaskCallback {
	void onResult(Bundle b);
}
