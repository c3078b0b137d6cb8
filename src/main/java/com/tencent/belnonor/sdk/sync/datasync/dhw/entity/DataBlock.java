package com.tencent.belnonor.sdk.sync.datasync.dhw.entity;

/**
 * Every setter stores the value as given. No range is checked, and offset is never checked against
 * limit or size.
 */
public class DataBlock {
	
	/**
	 * Base Offset
	 */
	private int baseOffset = 0;

	/**
	 * Current offset
	 */
	private int offset = 0;

	/**
	 * DataBlock limit
	 */
	private int limit = 0;

	/**
	 * Data Size
	 */
	private int size = 0;

	/**
	 * Flags
	 */
	private int flags = 0;

	/**
	 * State
	 */
	private int state = 0;

	/**
	 * Version number
	 */
	private int version = 0;

	/**
	 * Revision
	 */
	private int revision = 0;
	
	/**
	 * Count of added data
	 */
	public int addedCount = 0;
	
	/**
	 * Count of modified data
	 */
	public int modifiedCount = 0;
	
	/**
	 * Count of deleted data
	 */
	public int deletedCount = 0;
	
	/**
	 * Count of unchanged data
	 */
	public int unchangedCount = 0;
	
	/**
	 * Reset count
	 */
	public void reset() {
		// Only the four change counters are cleared. Offset, limit, size, flags, state, version
		// and revision keep their values.
		addedCount = 0;
		modifiedCount = 0;
		deletedCount = 0;
		unchangedCount = 0;
	}
	
	/**
	 * Set state
	 */
	public void setState(int state) {
		this.state = state;
	}
	
	/**
	 * Get state
	 */
	public int getState() {
		return this.state;
	}
	
	/**
	 *  Set version
	 */
	public void setVersion(int version) {
		this.version = version;
	}
	
	/**
	 * Get version
	 */
	public int getVersion() {
		return this.version;
	}
	
	/**
	 * Set revision
	 */
	public void setRevision(int revision) {
		this.revision = revision;
	}
	
	/**
	 * Get revision
	 */
	public int getRevision() {
		return this.revision;
	}
	
	/**
	 * Set offset
	 */
	public void setOffset(int offset) {
		// A negative offset or one past the limit is accepted unchanged.
		this.offset = offset;
	}
	
	/**
	 * Get offset
	 */
	public int getOffset() {
		return this.offset;
	}
	
	/**
	 * Set limit
	 */
	public void setLimit(int limit) {
		// The limit is not compared with the size or the current offset.
		this.limit = limit;
	}
	
	/**
	 * Get limit
	 */
	public int getLimit() {
		return this.limit;
	}
	
	/**
	 * Set size
	 */
	public void setSize(int size) {
		this.size = size;
	}
	
	/**
	 * Get size
	 */
	public int getSize() {
		return this.size;
	}
	
	/**
	 * Set flags
	 */
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	/**
	 * Get flags
	 */
	public int getFlags() {
		return this.flags;
	}
	
}
