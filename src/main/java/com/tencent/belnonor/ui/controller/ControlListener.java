/*
 * Declares a listener contract with start, finish and cancel notifications, int getters and
 * setters for position, count, state and other settings, an enabled flag, a checked query, and
 * select and error notifications; all state lives in implementers.
 */
package com.tencent.belnonor.ui.controller;

public interface ControlListener {
    void onStart();

    void onFinish();

    void onCancel();

    int getPosition();

    void setPosition(int position);


    int getCount();

    void setCount(int count);

    void setOffset(int offset);

    int getState();

    void setState2(int state);

    void setLimit(int limit);

    void setRange(int min, int max);

    void setMode(int mode);

    void setEnabled(boolean enabled);

    boolean isChecked();

    void onSelect(int position);

    void onError(int messageType);
}
