package app.sylatro;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.qq.taf.jce.PrileLia;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import adb.ApiRequest;
import adb.ByteCallback;
import adb.CallbackListener;
import adb.CallbackWrapper;
import adb.CipherAlgorithm;
import adb.FetchCallback;
import adb.PushListener;
import adb.SharkConfig;
import adb.SharkTask;

public class SharkImpl {
   private static String tag = "SharkImpl";
   public SharkConfig.ClientConfig config;
   private SyncDispatcher syncDispatcher;
   private SharkProcessProxy asyncDispatcher;
   private RequestStatManager subscriber;
   private CipherAlgorithm codec;
   private boolean connectionEnabled = true;
   private boolean pushEnabled = true;
   private Looper commonLooper = null;
   private Handler callbackHandler = null;
   private Handler outerCallbackHandler = null;

   /**
    * Order matters: the component factory is registered before anything can reach the thread pool
    * manager, and settings are applied to env before the dispatchers are built with it.
    */
   public SharkImpl(SharkConfig.ClientConfig config) {
      tag = tag + "-" + config.name;
      SocketRegistry.setComponentFactory(config.factory);
      this.config = config;
      this.config.env.applySettings(this.config.settings);
      this.codec = config.factory.createCipher();
      // The dispatchers receive this while subscriber is still unassigned, so getSubscriber
      // returns null until the constructor finishes.
      this.syncDispatcher = new SyncDispatcher(config.context, config.env, this);
      this.asyncDispatcher = new SharkProcessProxy(config.env, this);
      this.subscriber = new RequestStatManager(config.env, this);
   }

   public String getIdentity() {
      return this.config.ownerName + "-" + this.config.name;
   }

   public RequestStatManager getSubscriber() {
      return this.subscriber;
   }

   public boolean isEnabled() {
      return this.config.enabled;
   }

   /**
    * Each list getter reads the server config for listKey and the current network type, and
    * returns an empty list instead of null.
    */
   public List<String> getWhiteList() {
      List<String> list = this.config.env.getServerConfig().getWhiteList(this.config.listKey, IpAddressResolver.getNetType());
      return list != null ? list : new ArrayList<>();
   }

   public List<String> getBlackList() {
      List<String> list = this.config.env.getServerConfig().getBlackList(this.config.listKey, IpAddressResolver.getNetType());
      return list != null ? list : new ArrayList<>();
   }

   public List<String> getGrayList() {
      List<String> list = this.config.env.getServerConfig().getGrayList(this.config.listKey, IpAddressResolver.getNetType());
      return list != null ? list : new ArrayList<>();
   }

   public List<String> getRecommendList() {
      List<String> list = this.config.env.getServerConfig().getRecommendList(this.config.listKey, IpAddressResolver.getNetType());
      // A null or empty recommend list falls back to the gray list.
      return list != null && list.size() != 0 ? list : this.getGrayList();
   }

   public List<String> getTrustList() {
      List<String> list = this.config.env.getServerConfig().getTrustList(this.config.listKey, IpAddressResolver.getNetType());
      return list != null ? list : new ArrayList<>();
   }

   public List<String> getAllowList() {
      List<String> list = this.config.env.getServerConfig().getAllowList(this.config.listKey, IpAddressResolver.getNetType());
      return list != null ? list : new ArrayList<>();
   }

   public List<String> getDenyList() {
      List<String> list = this.config.env.getServerConfig().getDenyList(this.config.listKey, IpAddressResolver.getNetType());
      return list != null ? list : new ArrayList<>();
   }

   public List<String> getSuspendList() {
      List<String> list = this.config.env.getServerConfig().getSuspendList(this.config.listKey, IpAddressResolver.getNetType());
      return list != null ? list : new ArrayList<>();
   }

   public List<String> getFallbackList() {
      List<String> list = this.config.env.getServerConfig().getFallbackList(this.config.listKey, IpAddressResolver.getNetType());
      // Likewise, an empty fallback list falls back to the suspend list, which is never null.
      return list != null && list.size() != 0 ? list : this.getSuspendList();
   }

   public CipherAlgorithm getCodec() {
      return this.codec;
   }

   public int getThreadCount() {
      return this.config.env.getServerConfig().getThreadCount();
   }

   /**
    * reconnect still checks isEnabled, so refresh(true) on a disabled instance only refreshes.
    */
   public void refresh(boolean reconnect) {
      this.syncDispatcher.refresh();
      if (reconnect) {
         this.reconnect();
      }

   }

   /**
    * The short overloads fill in the current pid, sequence 0, bizType 0, uin 0 and callerIdent 1.
    */
   public WeakReference<SharkTask> sendRequest(int cmdId, PrileLia payload, PrileLia extras, int flag, CallbackListener callback, long callbackTimeout) {
      return this.sendRequest(android.os.Process.myPid(), 0, 0, 0L, 1L, cmdId, payload, (byte[])null, extras, flag, callback, (CallbackWrapper)null, callbackTimeout, 0L, 0);
   }

   /**
    * Byte payload overload: it passes no PrileLia payload and no extras.
    */
   public WeakReference<SharkTask> sendRequest(int cmdId, byte[] payload, int flag, ByteCallback callback, long callbackTimeout) {
      return this.sendRequest(android.os.Process.myPid(), 0, 0, 0L, 1L, cmdId, (PrileLia)null, payload, (PrileLia)null, flag, callback, (CallbackWrapper)null, callbackTimeout, 0L, 0);
   }

   public WeakReference<SharkTask> sendRequest(int cmdId, PrileLia payload, PrileLia extras, int flag, CallbackListener callback, long callbackTimeout, long resetCounter, int byteLimit) {
      return this.sendRequest(android.os.Process.myPid(), 0, 0, 0L, 1L, cmdId, payload, (byte[])null, extras, flag, callback, (CallbackWrapper)null, callbackTimeout, resetCounter, byteLimit);
   }

   public WeakReference<SharkTask> sendRequest(int callerPid, int seqNum, int bizType, long uin, long callerIdent, int cmdId, PrileLia payload, byte[] bytePayload, PrileLia extras, int flag, CallbackListener callback, CallbackWrapper wrapper, long callbackTimeout, long resetCounter, int byteLimit) {
      String apiName = null;
      // A header that cannot be read leaves apiName null instead of failing the request.
      if (payload != null && payload instanceof ApiRequest) {
         try {
            apiName = ((ApiRequest)payload).header.apiName;
         } catch (Exception e) {
            apiName = null;
         }
      }

      String logInfo = " cmdId: " + cmdId + " apiName: " + apiName + " callerIdent: " + callerIdent + " myPid: " + android.os.Process.myPid() + ", call from pid: " + callerPid + " ipcSeqNo: " + seqNum + " flag: " + flag + " callBackTimeout: " + callbackTimeout;
      // Flag bit 4096 forces the in-process path even in proxy mode; for example, flag 4097 goes
      // to syncDispatcher.
      if (this.config.useProcessProxy && (flag & 4096) == 0) {
         // The proxy path drops callerPid, seqNum and wrapper and returns null, so callers get no
         // task handle.
         this.asyncDispatcher.sendRequest(callerIdent, bizType, uin, cmdId, payload, bytePayload, extras, flag, callback, callbackTimeout, resetCounter, byteLimit);
         return null;
      } else {
         return this.syncDispatcher.sendRequest(callerPid, seqNum, bizType, uin, callerIdent, cmdId, payload, bytePayload, extras, flag, callback, wrapper, callbackTimeout, resetCounter, byteLimit);
      }
   }

   /**
    * The timeout argument is used only without the process proxy, and proxy registration errors
    * are swallowed.
    */
   public void registerPushListener(long protocol, int cmdId, PrileLia response, int flag, PushListener listener, boolean timeout) {
      if (!this.config.useProcessProxy) {
         this.syncDispatcher.registerPushListener(protocol, cmdId, response, flag, listener, timeout);
      } else {
         try {
            this.asyncDispatcher.registerPushListener(protocol, cmdId, response, flag, listener);
         } catch (Exception e) {
         }
      }

   }

   public PushListener getPushListener(int cmdId, int errorCode) {
      return !this.config.useProcessProxy ? this.syncDispatcher.getPushListener(cmdId, errorCode) : this.asyncDispatcher.getPushListener(cmdId, errorCode);
   }

   /**
    * Always registers with syncDispatcher, even in proxy mode, and always with timeout false.
    */
   public void registerPushListenerIfEnabled(long protocol, int cmdId, PrileLia response, int flag, PushListener listener) {
      if (this.isEnabled()) {
         this.syncDispatcher.registerPushListener(protocol, cmdId, response, flag, listener, false);
      }

   }

   public boolean isRunning() {
      return this.syncDispatcher.isRunning();
   }

   public String getServerAddress() {
      return this.config.env.getServerAddress();
   }

   public void registerListener(FetchCallback l) {
      this.syncDispatcher.registerListener(l);
   }

   public void reconnect() {
      if (this.isEnabled()) {
         this.syncDispatcher.reconnect();
      }

   }

   public void flush() {
      if (this.config.flushEnabled) {
         this.syncDispatcher.flush();
      }

   }

   /**
    * Per-instance lazy looper, separate from the process-wide one in ThreadUtil; its creation is
    * guarded by this.
    */
   public Looper getLooper() {
      synchronized(this) {
         if (this.commonLooper == null) {
            HandlerThread handlerThread = ThreadUtil.newHandlerThread("Shark-Looper-" + this.config.name, -1);
            handlerThread.start();
            this.commonLooper = handlerThread.getLooper();
         }
      }

      return this.commonLooper;
   }

   /**
    * Each queue gets its own thread on first use, so callbacks on one queue never wait behind the
    * other.
    */
   public void postCallback(Runnable runnable, String ownerIdentity) {
      synchronized(this) {
         if (this.callbackHandler == null) {
            HandlerThread handlerThread = ThreadUtil.newHandlerThread("Shark-Callback-Queue-" + this.config.name, -1);
            handlerThread.start();
            this.callbackHandler = new Handler(handlerThread.getLooper());
         }
      }

      // Posting happens outside the lock; once set, the handler is never replaced.
      this.callbackHandler.post(runnable);
   }

   public void postOuterCallback(Runnable runnable, String ownerIdentity) {
      synchronized(this) {
         if (this.outerCallbackHandler == null) {
            HandlerThread handlerThread = ThreadUtil.newHandlerThread("Shark-Callback-Queue-Outer-" + this.config.name, -1);
            handlerThread.start();
            this.outerCallbackHandler = new Handler(handlerThread.getLooper());
         }
      }

      this.outerCallbackHandler.post(runnable);
   }

   public void setConnectionEnabled(boolean enabled) {
      this.connectionEnabled = enabled;
   }

   public boolean isConnectionEnabled() {
      return this.connectionEnabled;
   }

   public void setPushEnabled(boolean enabled) {
      this.pushEnabled = enabled;
   }

   public boolean isPushEnabled() {
      return this.pushEnabled;
   }
}
