/*
 * Base for processors that handle a list of profile items under a push condition and report a
 * type; setOwner gives them a fetch callback.
 */
package push.dispatch;

import protocol.PushCondition;
import protocol.ProfileItem;

import push.core.FetchCallback;

import java.util.ArrayList;

/**
 *  处理特定类型逻辑的 processor 基类。
 *
 */
public abstract class ProcessorBase {

    protected FetchCallback owner = null;

    public void setOwner(FetchCallback owner) {
        this.owner = owner;
    }

    protected abstract void process(ArrayList<ProfileItem> list, PushCondition condition);

    protected abstract int getType();
}
