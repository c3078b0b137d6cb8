/*
 * Fixed set of named error codes built as enum-like constants. Each constructor stores its
 * instance in _values at its index, and toString returns the name.
 */
package eplb;

import java.io.Serializable;

public final class ErrorCode implements Serializable {
	private String name = new String();
	private int code;

	private ErrorCode(int index, int code, String name) {
		this.name = name;
		this.code = code;
		_values[index] = this;
	}

	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * This must stay above the constants: static initializers run in text order, so the
	 * constructors need the array to exist before they write into it.
	 */
	private static ErrorCode[] _values = new ErrorCode[4];

	public static final ErrorCode SUCCESS = new ErrorCode(0, 0, "ERC_SUCC");
	public static final ErrorCode SERVER_ERROR = new ErrorCode(1, -1001, "ERC_SERVER_ERROR");
	public static final ErrorCode TIMEOUT = new ErrorCode(2, -1002, "ERC_TIMEOUT");
	public static final ErrorCode AUTH_FAILED = new ErrorCode(3, -1003, "ERC_AUTH_FAILED");

}
