/*
 * Callback pair that ends a guide flow or an accessibility-helper flow.
 */
package com.tencent.belnonor.permission.taiji;

public interface CheckSolutionCallback {

    public void onGuideCallback();

    public void onAccessibilityCallback();

}
