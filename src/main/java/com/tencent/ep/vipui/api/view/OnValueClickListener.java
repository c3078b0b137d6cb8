/*
 * Callback that is handed one string value when a click happens.
 */
package com.tencent.ep.vipui.api.view;

public interface OnValueClickListener {
    void onClick(String value);
}
