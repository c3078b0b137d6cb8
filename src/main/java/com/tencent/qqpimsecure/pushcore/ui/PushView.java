package com.tencent.qqpimsecure.pushcore.ui;

/**
 * Base of the view classes a push handler names as the push's control class
 * (PushData.setControlClass): a panel window built from the push's data.
 */
public abstract class PushView extends PushPanel {
}
