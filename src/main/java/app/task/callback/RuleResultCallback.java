/*
 * Receives getRule results: 0 with fetched rules, or -1 with null.
 */
package app.task.callback;

import goldmodel.CloudRule;

import java.util.List;

public interface RuleResultCallback {
    void onRuleResult(final int ret, final List<CloudRule> rules);
}
