package events;

/**
 * EventBus event that the WeChat file entry succeeded for the user (posted once the step the entry
 * waited for is done); the local file page then opens the WeChat files.
 */
public class WechatSuccessEvent {
}
