package push.core;

import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.common.PushFilter;

import protocol.ProfileItem;
import protocol.PushCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fetches push data for a trigger and hands the contents that pass the rules to the message
 * listeners (PushRouter). Fetched items and conditions replace the trigger's cache
 * (NotifyDataCache).
 */
public class PushManager {

    /** Request type of a fetch whose result is waited for (PushRouter reports it as type 6). */
    public static final int REQUEST_TYPE_RESPONSE = 6;
    /** Request type of a plain fetch (PushRouter reports it as type 1). */
    public static final int REQUEST_TYPE_FETCH = 1;

    /**
     * Receives the contents to show for a trigger.
     */
    public interface MessageListener {
        void onMessages(int requestType, List<ContentInfoForPush> contents, int triggerId);
    }

    private final CopyOnWriteArrayList<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return InstanceHolder.instance;
    }

    public void addListener(MessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Fetches the trigger's items. On success they are cached, filtered with the trigger's client
     * values and the passing contents (stamped with the rule) go to the listeners; the callback
     * gets the result either way.
     */
    public void fetchNotifyData(final int triggerId, final String triggerRule, final Map<Integer, String> params,
                                final FetchCallback callback, boolean mustResponse) {
        final int requestType = mustResponse ? REQUEST_TYPE_RESPONSE : REQUEST_TYPE_FETCH;
        PullDataManager.getInstance().pull(triggerId, triggerRule, params, requestType, new FetchCallback() {
            @Override
            public void onFetchResult(int type, int code, ArrayList<ProfileItem> list, PushCondition condition, int trigger) {
                if (code == 0) {
                    NotifyDataCache.getInstance().update(trigger, list, condition);
                    Map<Integer, String> values = (params == null) ? new HashMap<Integer, String>() : params;
                    ArrayList<ContentInfoForPush> contents =
                            new PushFilter(triggerRule, values).filterContents(type, list, condition);
                    if (contents != null && !contents.isEmpty()) {
                        for (ContentInfoForPush content : contents) {
                            if (content != null) {
                                content.content = triggerRule;
                            }
                        }
                        for (MessageListener listener : listeners) {
                            listener.onMessages(type, contents, trigger);
                        }
                    }
                }
                if (callback != null) {
                    callback.onFetchResult(type, code, list, condition, trigger);
                }
            }
        });
    }

    private interface InstanceHolder {
        PushManager instance = new PushManager();
    }
}
