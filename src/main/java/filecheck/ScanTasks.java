/*
 * Runs the file scan tasks either in order on the caller's thread or on a new single-thread
 * executor, and can start a RubbishScanner scan on BackgroundExecutor. Only runAllAsyncNotify
 * builds its tasks with notify set to true, so it is the only method whose tasks post EventBus
 * events.
 */
package filecheck;

import executor.BackgroundExecutor;
import com.tencent.belnonor.filescanner.RubbishScanner;
import com.tencent.belnonor.filescanner.ScanCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 文件扫描任务管理类 */
public class ScanTasks {
  // 在单线程中依次执行各扫描任务
  public static void runAllAsync() {
    // A single-thread executor runs queued tasks one at a time in the order they were submitted.
    // shutdown lets them finish but accepts no new ones, and the method returns at once.
    ExecutorService fixedThreadPool = Executors.newSingleThreadExecutor();
    fixedThreadPool.execute(new Runnable() {
      @Override
      public void run() {
      }
    });
    fixedThreadPool.execute(new ExpiredFileScanner());
    fixedThreadPool.execute(new ImportantFileScanTask());
    fixedThreadPool.execute(new ExpiredFileScanTask());
    fixedThreadPool.execute(new LargeFileScanTask());
    fixedThreadPool.execute(new ApkScanTask());
    fixedThreadPool.execute(new RubbishFileScanTask());
    fixedThreadPool.shutdown();
  }

  // 在当前线程中依次执行各扫描任务
  public static void runAllSync() {
    // This blocks the caller: five of these tasks each pause 800 ms, so the call takes at least 4
    // seconds.
    new ExpiredFileScanner().run();
    new ImportantFileScanTask().run();
    new ExpiredFileScanTask().run();
    new LargeFileScanTask().run();
    new ApkScanTask().run();
    new RubbishFileScanTask().run();
  }

  /** 快速扫描，只执行部分扫描任务 */
  public static void runQuickScans() {
    // ImportantFileScanTask and RubbishFileScanTask each pause 800 ms, so this blocks for at least
    // 1.6 seconds.
    new ExpiredFileScanner().run();
    new ImportantFileScanTask().run();
    new RubbishFileScanTask().run();
  }

  // 各扫描任务通过EventBus发送扫描通知事件
  public static void runAllAsyncNotify() {
    ExecutorService fixedThreadPool = Executors.newSingleThreadExecutor();
    fixedThreadPool.execute(new Runnable() {
      @Override
      public void run() {
      }
    });
    fixedThreadPool.execute(new ExpiredFileScanner(true));
    fixedThreadPool.execute(new ImportantFileScanTask(true));
    // Here ApkScanTask runs before ExpiredFileScanTask, the reverse of the order in runAllAsync.
    fixedThreadPool.execute(new ApkScanTask(true));
    fixedThreadPool.execute(new ExpiredFileScanTask(true));
    fixedThreadPool.execute(new LargeFileScanTask(true));
    fixedThreadPool.execute(new RubbishFileScanTask(true));
    fixedThreadPool.shutdown();
  }

  public static void startFileScan() {

    BackgroundExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        RubbishScanner mScanner = new RubbishScanner();
        mScanner.scan(new ScanCallback() {
          @Override
          public void onComplete() {}
        });
      }
    });
  }
}
