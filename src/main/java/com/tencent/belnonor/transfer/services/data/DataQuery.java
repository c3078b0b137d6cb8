/*
 * Mutable query passed to DataAccessor.read; limit and offset both start at zero.
 */
package com.tencent.belnonor.transfer.services.data;

public class DataQuery {
	public String key;
	public int limit = 0;
	public int offset = 0;
	public boolean enabled;
}
