/*
 * Starts a push-rule request; PushRuleTask checks the network before sending.
 */
package push.rule;

public interface RuleRequestCallback {

    void requestPushRule();
}
