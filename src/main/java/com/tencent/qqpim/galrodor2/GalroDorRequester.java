package com.tencent.qqpim.galrodor2;

public interface GalroDorRequester {

	/**
	 * Results are delivered through GalroDorCallback, not returned.
	 */
	public abstract void requestGalroDor3(int rcmd);
}
