/*
 * Keeps one shared DeviceProfile for sync reporting and fills it in stages. setStep, setProgress
 * and applyStats write values as the sync runs. getMessageBuilder adds device, log and
 * elapsed-time fields just before handing the profile out. setStartTime should be called first so
 * that the elapsed field measures from the sync start.
 */
package sync2;

import app.data2.DeviceProfile;
import app.data2.TransferCounters;
import app.report2.LogFacade;
import com.tencent.wscl.wslib.platform.PlatformInfo;

public class SyncReporter {
  private static SyncReporter instance;
  private DeviceProfile messageBuilder = null;
  private long startTime = 0L;

  private SyncReporter() {
    messageBuilder = new DeviceProfile();
  }

  /**
   * The instance is created on the first call, so every caller shares one profile and one start
   * time.
   */
  public static SyncReporter getInstance() {
    if (instance == null) {
      instance = new SyncReporter();
    }
    return instance;
  }

  public void setStartTime(long t) {
    startTime = t;
  }

  /**
   * Step 0 sets version 1, step 1 sets 2, step 2 sets 3 and step 3 sets 5. Any other step leaves
   * the version unchanged.
   */
  public void setStep(int step) {
    if (step == 1) {
      messageBuilder.setProtocolVersion(2);
    } else if (step == 0) {
      messageBuilder.setProtocolVersion(1);
    } else if (step == 2) {
      messageBuilder.setProtocolVersion(3);
    } else if (step == 3) {
      messageBuilder.setProtocolVersion(5);
    }
  }

  DeviceProfile getMessageBuilder() {
    applyNetworkInfo();
    applyVersion();
    applyElapsed();
    return messageBuilder;
  }

  void setProgress(int progress, int current) {
    messageBuilder.setSdkVersion(progress);
    messageBuilder.setOsType(current);
  }


  void applyStats(TransferCounters counters) {
    if (counters == null) {
      return;
    }
    // Each counter is narrowed to short, so a count above 32767 wraps to a negative value.
    messageBuilder.setScreenHeight((short) counters.getRetries());
    messageBuilder.setDpi((short) counters.getTimeouts());
    messageBuilder.setCpuCores((short) counters.getErrors());
    messageBuilder.setBatteryLevel((short) counters.getAcks());
    messageBuilder.setMemoryMb((short) counters.getNacks());
    messageBuilder.setStorageMb((short) counters.getPacketsSent());
    messageBuilder.setThreadCount((short) counters.getPending());
    messageBuilder.setLastError((short) counters.getCompleted());
    messageBuilder.setRetryDelay((short) counters.getFailed());
  }

  private void applyNetworkInfo() {
    messageBuilder.setDeviceId(PlatformInfo.getDeviceId());
    messageBuilder.setOsVersion(PlatformInfo.getOsVersion());
  }

  private void applyVersion() {
    String log = LogFacade.getLogContent();
    messageBuilder.setProductName(log);
  }

  private void applyElapsed() {
    // Gives whole seconds since setStartTime: a start of 10000 ms and a current time of 75500 ms
    // give 65. With startTime still 0, this counts from the epoch, and the short cast wraps.
    long sec = (System.currentTimeMillis() - startTime) / 1000;
    messageBuilder.setScreenWidth((short) sec);
  }
}
