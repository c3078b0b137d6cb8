/*
 * Carries one flag, posted over EventBus by the result screen after its groups are pruned.
 */
package com.tencent.belnonor.file.checker;

//问题列表为空
public class ProblemListEmptyEvent {
    public boolean isEmpty;

    public ProblemListEmptyEvent(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }
}
