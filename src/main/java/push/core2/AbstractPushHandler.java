package push.core2;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.annotation.CallSuper;

import app.push.intent.PushEventCallback;
import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.qqpimsecure.pushcore.ui.PushView;

/**
 * 推送服务处理器基类
 */
public abstract class AbstractPushHandler {
    /**
     * 本推送服务ID
     */
    public final int id;

    private boolean enabled = false;

    /**
     * id is fixed at construction; each subclass passes its own constant.
     */
    public AbstractPushHandler(int id) {
        this.id = id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public final int getId() {
        return id;
    }

    /**
     * 处理事件
     *
     * @param actionId 行为ID
     * @param eventId 事件ID
     * @param pushData 推送内容对象
     */
    public abstract void onEvent(int actionId, int eventId, PushData pushData);

    /**
     * 推送预处理
     * 关闭默认Toast，设置通知的PendingIntent与展示视图类
     * @param pushData 推送内容对象
     */
    @CallSuper
    public void onPrePush(PushData pushData) {
        // Subclasses must call this; one that sets a view class after it replaces whatever
        // getActivityClass supplied.
        pushData.setNormalToastUsable(false);  // 不使用Toast

        PendingIntent pendingIntent = getPendingIntent(pushData);

        // 非空 则进行设置
        if (null != pendingIntent) {
            pushData.setNotificationPendingIntent(pendingIntent);
        }

        Class<? extends PushView> clzz = getActivityClass();
        if (null != clzz) {
            pushData.setControlClass(clzz);
        }
    }

    /**
     * 推送展示所用的视图类，默认为空
     * @return 视图类
     */
    public Class<? extends PushView> getActivityClass() {
        // With null, onPrePush sets no view class; subclasses may set one themselves after super.
        return null;
    }


    /**
     * 响应查询参数
     * @param actionId 行为ID
     * @param callback 回调方法
     * @param intent intent
     */
    public abstract void onParamGet(int actionId, PushEventCallback callback, Intent intent);

    /**
     * 获取通知的 PendingIntent
     * @param pushData 推送内容
     */
    public abstract PendingIntent getPendingIntent(PushData pushData);

    /**
     * 推送前检查，默认允许
     */
    public boolean canPush() {
        // Default lets every push through.
        return true;
    }
}
