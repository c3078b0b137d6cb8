/*
 * Creates a reporter for codes 1, 3 and 4 on the calling thread, then queues each reporter's
 * execute on the shared background executor, skipping null reporters; a null context does nothing.
 */
package app.launcher2;

import android.content.Context;

import report3.ReporterFactory;
import report3.StatReporter;

import executor.BackgroundExecutor;

public class TaskLauncher {
    public static void runAll(Context context) {
		if (context != null) {
			runTask(context, 1);
            runTask(context, 3);
            runTask(context, 4);
		}
    }
	
    private static void runTask(final Context context, final int which) {
    	final StatReporter reporter = ReporterFactory.create(context, which);
    	BackgroundExecutor.getInstance().execute(new Runnable() {
    		@Override
    		public void run() {
    			if (reporter != null) {
    				reporter.execute();
    			}
    		}
    	});
    }
}
