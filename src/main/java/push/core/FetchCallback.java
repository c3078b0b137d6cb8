package push.core;

import protocol.ProfileItem;
import protocol.PushCondition;

import java.util.ArrayList;

/**
 * Result of one fetch of push data: the request type, the result code (0 on success), the items
 * and conditions the server sent (null on failure) and the trigger the fetch was made for.
 */
public interface FetchCallback {
    void onFetchResult(int requestType, int code, ArrayList<ProfileItem> list, PushCondition condition, int triggerId);
}
