package app.push.message;

import app.push.service.PushService;

/**
 * Sends messages in the same tag and JSON form that PushMessageCallback receives.
 */
public interface PushMessageService extends PushService {
	void sendMessage(int tag, String propsJson);
}
