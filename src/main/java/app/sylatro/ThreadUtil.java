package app.sylatro;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
   private static Handler mainHandler = new Handler(Looper.getMainLooper());
   private static Looper commonLooper = null;

   /**
    * These helpers go through SocketRegistry, so a component factory must be set before the first
    * call.
    */
   public static HandlerThread newHandlerThread(String name, int priority) {
      return SocketRegistry.getThreadPoolManager().createHandlerThread(name, priority);
   }

   public static void postToCallbackQueue(Runnable runnable, String ownerIdentity) {
      SocketRegistry.getThreadPoolManager().postTask(runnable, ownerIdentity);
   }

   public static void postToOuterQueue(Runnable runnable, String ownerIdentity) {
      SocketRegistry.getThreadPoolManager().execute(runnable, ownerIdentity);
   }

   public static ExecutorService newSingleThreadExecutor(String name) {
      return Executors.newSingleThreadExecutor();
   }

   public static void postToMainThread(Runnable runnable) {
      mainHandler.post(runnable);
   }

   /**
    * One looper serves the whole process; it is created on the first call under the class lock.
    */
   public static Looper getCommonLooper() {
      synchronized(ThreadUtil.class) {
         if (commonLooper == null) {
            HandlerThread handlerThread = newHandlerThread("Shark-CommonLooper", -1);
            // The thread must be started before getLooper, which waits until its looper exists.
            handlerThread.start();
            commonLooper = handlerThread.getLooper();
         }
      }

      return commonLooper;
   }
}
