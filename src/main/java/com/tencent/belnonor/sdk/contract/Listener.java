/*
 * Declares one callback that receives an integer progress step.
 */
package com.tencent.belnonor.sdk.contract;

public interface Listener {

	public abstract void onProgress(int step);

}
