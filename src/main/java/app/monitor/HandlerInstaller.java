/*
 * Polls once a second, up to 60 times, for a default uncaught-exception handler to appear, then
 * wraps it with ForwardingExceptionHandler. If none appears or the thread is interrupted, nothing
 * is installed.
 */
package app.monitor;

class HandlerInstaller implements Runnable {
    CrashDetector detector;

    @Override
    public void run() {
        int attempts = 0;

        while (true) {
            if (attempts >= 60) {
                break;
            }

            try {
                Thread.sleep(1000L);
                // Read only after each sleep, so the earliest capture is at one second.
                detector.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
                if (detector.previousHandler != null) {
                    break;
                }
                attempts++;
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }

        if (detector.previousHandler != null) {
            // Installs only when a previous handler exists, so ForwardingExceptionHandler always
            // has a handler to forward to.
            Thread.setDefaultUncaughtExceptionHandler(new ForwardingExceptionHandler(this));
        }
    }
}
