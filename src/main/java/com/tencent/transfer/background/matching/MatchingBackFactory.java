/*
 * Creates the two halves of the matching channel for the background framework: a
 * MatchingBackClient that carries no state, and a MatchingBackServer built with the stored
 * Context.
 */
package com.tencent.transfer.background.matching;

import android.content.Context;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundFactory;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

public class MatchingBackFactory extends BackgroundFactory {

	private Context mContext;

	public MatchingBackFactory(Context context) {
		mContext = context;
	}

	@Override
	public BackgroundClient getClient() {
		return new MatchingBackClient();
	}

	/**
	 * Each call builds a new server, whose constructor creates a Matching and registers Wi-Fi
	 * receivers.
	 */
	@Override
	public BackgroundServer getServer() {
		return new MatchingBackServer(mContext);
	}

}
