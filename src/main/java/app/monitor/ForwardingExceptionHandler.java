/*
 * Default uncaught-exception handler that first lets CrashDetector record a crash for matching
 * frames and then passes the same thread and throwable to the previously installed handler.
 */
package app.monitor;

class ForwardingExceptionHandler implements Thread.UncaughtExceptionHandler {
    final HandlerInstaller waiter;

    ForwardingExceptionHandler(HandlerInstaller waiter) {
        this.waiter = waiter;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        this.waiter.detector.checkStackTrace(e);
        this.waiter.detector.previousHandler.uncaughtException(t, e);
    }
}
