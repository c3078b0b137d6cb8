/*
 * Broadcasts the unread count as message text for the main activity's component. MIUI devices are
 * skipped, where nothing is sent.
 */
package app.badge;

import android.content.Context;
import android.content.Intent;

import com.tencent.belnonor.sdk.adaptive.core.ShortcutAdapter;
import com.tencent.belnonor.sdk.adaptive.core.ShortcutHelper;

/**
 * 发送广播显示未读消息个数
 */
public class MessageBroadcastBadgeUpdater implements ShortcutAdapter {

    private final String actionName = "android.intent.action.APPLICATION_MESSAGE_UPDATE";

    private final String messageTextKey = "android.intent.extra.update_application_message_text";

    private final String componentNameKey = "android.intent.extra.update_application_component_name";

    @Override
    public void createShortcut(Context context, int totalNum, String mainActivityPackageName, String mainActivityName) {

        /**
         * 跳过miui设备
         */
        if (ShortcutHelper.isMiui()) {
            return;
        }

        Intent badgeIntent = new Intent(actionName);
        // Only the activity name is sent as the component; the package parameter is not included.
        badgeIntent.putExtra(componentNameKey, mainActivityName);
        // The count is sent as a string, not an int, under the message-text key.
        badgeIntent.putExtra(messageTextKey, String.valueOf(totalNum));
        context.sendBroadcast(badgeIntent);
    }

}
