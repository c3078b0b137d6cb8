/*
 * Checked exception for service activation and registration that carries only a message.
 */
package com.tencent.wscl.wsframework.access;

public class WsServiceException extends Exception {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	public WsServiceException(String detailMessage) {
		super(detailMessage);
	}
}
