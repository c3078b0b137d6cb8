/*
 * Receives a result code: 0 on success, 1007 without network, or a mapped error code.
 */
package push.rule;

public interface RuleErrorCallback {
    void onError(int cmdId);
}
