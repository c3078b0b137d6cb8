/*
 * Reports a subscription status of 1, 0 or -1, caching the last definite answer and letting only
 * one thread at a time query the server. requestSubscribeStatus checks its inputs, then
 * handleCacheInMainThread decides under the lock whether the cache is fresh, whether this thread
 * should send the request, or whether it should wait on a Condition for another thread's request.
 * The sending thread blocks on a latch in sendSubscribeRequest, then setupAndNotifyWaitersLock
 * stores the result and wakes the waiters. Every path returns mStatus.
 */
package talvilor;

import android.os.Looper;
import android.text.TextUtils;

import app.lorranix.QueryParams;
import service.ServiceLocator;
import shark.SharkService2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class WxSubscribeHandler {

    /**
     * -1 默认状态
     */
    private int mStatus = -1;

    /**
     * Time in ms of the last definite result. It stays 0 until one arrives, so the first call
     * finds the cache stale.
     */
    private long mUpdateTime;

    private ReentrantLock mReentrantLock = new ReentrantLock();

    /**
     * Conditions of threads waiting on a request in progress; each waiter adds its own and removes
     * it after waking or timing out.
     */
    private List<Condition> mConditionList = new ArrayList<>();

    /**
     * True while one thread owns the outstanding request; set in handleCacheInMainThread and
     * cleared in setupAndNotifyWaitersLock.
     */
    private boolean mNeedSendRequest;

    private boolean canSubscribe(QueryParams param,String templateId, String appId) {
        if (param == null) {
            return false;
        }
        if (TextUtils.isEmpty(templateId)) {
            return false;
        }
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        return true;
    }

    public int requestSubscribeStatus(QueryParams param,String templateId, String appId) {
        // 5000 ms is the cache lifetime: a result stored at time t is returned without a new
        // request until just before t+5000.
        return requestSubscribeStatusSync(param,templateId, appId,5000);
    }

    /**
     * 查询是否关注公众号，会同步等待请求结果，不应在主线程调用
     * @param timeOut 状态缓存的有效时长（毫秒）
     */
    private int requestSubscribeStatusSync(QueryParams param,String templateId, String appId, long timeOut) {
        Logger.i("WxSubscribeHandler", "requestSubscribeStatusSync, mStatus:" + mStatus);
        // Only logs; the call still proceeds and can block the main thread for up to about five
        // seconds.
        if (Looper.getMainLooper() == Looper.myLooper()){
            Logger.e("WxSubscribeHandler", "called from main thread");
        }
        // Missing params, template id or app id returns the cached status without taking the lock.
        if (!canSubscribe(param,templateId,appId)){
            return mStatus;
        }
        String guid = ServiceLocator.get(SharkService2.class).getSessionId();
        Logger.i("WxSubscribeHandler", "guid:" + guid);
        String phone = param.getAccount();
        // At least one of the session id and the account is needed to identify the user to the
        // server.
        if (TextUtils.isEmpty(guid) && TextUtils.isEmpty(phone)) {
            return mStatus;
        }

        boolean needSendRequest = handleCacheInMainThread(timeOut);
        Logger.i("WxSubscribeHandler", "needSendRequest:" + needSendRequest);
        if (!needSendRequest) {
            return mStatus;
        }

        int value = sendSubscribeRequest(phone,guid,templateId, appId);
        Logger.i("WxSubscribeHandler", "value:" + value);
        // Runs even when value is -1, so mNeedSendRequest is cleared and the waiters are released.
        int waiterCount = setupAndNotifyWaitersLock(value);
        Logger.i("WxSubscribeHandler", "notify waiter count:" + waiterCount);
        return mStatus;
    }

    /**
     * 缓存有效时直接返回；已有请求进行中时等待其结果；否则由当前线程发起请求
     */
    private boolean handleCacheInMainThread(long timeOut) {
        Condition mCondition = null;
        try {
            mReentrantLock.lock();
            // Example: with timeOut 5000 and a result stored at 10000 ms, calls at 10000 through
            // 14999 reuse it, and a call at 15000 goes on.
            if (System.currentTimeMillis() - mUpdateTime < timeOut) {
                Logger.i("WxSubscribeHandler", "updateTime:" + mUpdateTime);
                return false;
            }
            if (!mNeedSendRequest) {
                mNeedSendRequest = true;
                return true;
            } else {
                try {
                    Logger.i("WxSubscribeHandler", Thread.currentThread().getName() + " start wait");
                    mCondition = mReentrantLock.newCondition();
                    mConditionList.add(mCondition);
                    // await releases the lock while waiting, which lets the sender take it in
                    // setupAndNotifyWaitersLock. Its return value is ignored, so on a timeout the
                    // status is returned as it stands.
                    mCondition.await(5, TimeUnit.SECONDS);
                } catch (Throwable e) {
                    Logger.e("WxSubscribeHandler", e);
                } finally {
                    Logger.i("WxSubscribeHandler", Thread.currentThread().getName() + " end wait");
                    if (mCondition != null) {
                        mConditionList.remove(mCondition);
                    }
                }
                // A waiter never sends a request itself, even when its wait timed out.
                return false;
            }
        } finally {
            mReentrantLock.unlock();
        }
    }

    private int sendSubscribeRequest(String phone,String guid,String templateId, String appId) {
        int flag = 0;
        String subscribeGuide = guid;
        // A non-empty account takes precedence and is sent with flag 1; otherwise the session id
        // is sent with flag 0.
        boolean isBind = !TextUtils.isEmpty(phone);
        if (isBind){
            flag=1;
            subscribeGuide = phone;
        } else if (TextUtils.isEmpty(guid)) {
            subscribeGuide=null;
        }
        Logger.i("WxSubscribeHandler", "start request");
        long beginTime = System.currentTimeMillis();
        final CountDownLatch latch = new CountDownLatch(1);
        // Starts at -1, so a callback that has not run by the end of the wait yields -1.
        final AtomicInteger value = new AtomicInteger(-1);
        SharkApi.checkWXMPSubscribe(flag,subscribeGuide, templateId, appId,new SharkApi.Callback() {
            @Override
            public void onResult(boolean success, Object response) {
                Logger.i("WxSubscribeHandler", "result:" + response);
                try {
                    if (success) {
                        // Only a Boolean response gives a definite 1 or 0; any other response or
                        // an unsuccessful result yields -1.
                        if(response instanceof Boolean){
                            if ((Boolean)response){
                                value.set(1);
                            }else{
                                // 未关注公众号
                                value.set(0);
                            }
                        }else{
                            value.set(-1);
                        }
                    }else{
                        value.set(-1);
                    }
                } catch (Throwable e) {
                    Logger.e("WxSubscribeHandler", e);
                } finally {
                    // Counting down in finally releases the sender even if handling the result
                    // throws.
                    latch.countDown();
                }
            }
        });
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (Throwable e) {
            Logger.e("WxSubscribeHandler", e);
        }
        long duration = System.currentTimeMillis() - beginTime;
        Logger.i("WxSubscribeHandler", "request consume time:" + duration + "ms");
        return value.get();
    }

    private int setupAndNotifyWaitersLock(int value){
        Logger.i("WxSubscribeHandler", "setupAndNotifyWaitersLock, newStatus:" + value);
        int waiterCount = 0;
        try {
            mReentrantLock.lock();
            // Cleared even on -1, so the next caller past the cache check can send a new request.
            mNeedSendRequest = false;
            // A -1 keeps the previous status and timestamp, so a failed request neither overwrites
            // a good answer nor refreshes the cache.
            if (value != -1) {
                mUpdateTime = System.currentTimeMillis();
                mStatus = value;
            }
            List<Condition> conditions = new ArrayList<>(mConditionList);
            Logger.i("WxSubscribeHandler", "need notify condition count:" + conditions.size());
            for (Condition condition : conditions) {
                if (condition != null) {
                    waiterCount++;
                    condition.signalAll();
                }
            }
        } finally {
            mReentrantLock.unlock();
        }
        return waiterCount;
    }
}
