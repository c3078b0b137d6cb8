/*
 * Carries the code and reply from RequestPushRule to its listener, PushRuleTask.
 */
package push.rule;

import BELNONOR.GalroDorExtra;

/**
 * 请求结果回调
 */
public interface RuleResultCallback {
    
	void onResult(int cmdId, GalroDorExtra extra);
}
