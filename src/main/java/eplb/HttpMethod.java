/*
 * Named HTTP method constants in the same pattern as ErrorCode: GET at index 0 with code 0, POST
 * at index 1 with code 1.
 */
package eplb;

import java.io.Serializable;

public final class HttpMethod implements Serializable {
	private String name = new String();
	private int code;

	private HttpMethod(int index, int code, String name) {
		this.name = name;
		this.code = code;
		_values[index] = this;
	}

	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * Sized 2 to match the two constructor indexes; it must precede the constants, which write
	 * into it.
	 */
	private static HttpMethod[] _values = new HttpMethod[2];

	public static final HttpMethod GET = new HttpMethod(0, 0, "EHM_GET");
	public static final HttpMethod POST = new HttpMethod(1, 1, "EHM_POST");

}
