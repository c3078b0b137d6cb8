/*
 * Serializable wrapper pairing a GameInfo with an enabled flag, a raw byte array and a
 * GameExtraInfo state.
 */
package com.tencent.belnonor.apps.gamereservate.ui.object;

import app.normeria.GameExtraInfo;
import app.normeria.GameInfo;

import java.io.Serializable;

public class QuateVoInfo implements Serializable {
	public boolean enabled;
	public GameInfo info;
	public byte[] data;

	public GameExtraInfo state;

	public QuateVoInfo() {
	}

	/**
	 * Passes the source's GameInfo to the GameInfo constructor, while data and state share the
	 * source's references, so changes made through them show in both objects.
	 */
	public QuateVoInfo(QuateVoInfo info) {
		this.enabled = info.enabled;
		this.info = new GameInfo(info.info);
		this.data = info.data;
		this.state = info.state;
	}
}
