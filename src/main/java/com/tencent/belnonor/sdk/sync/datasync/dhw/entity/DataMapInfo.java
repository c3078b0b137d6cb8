package com.tencent.belnonor.sdk.sync.datasync.dhw.entity;

import java.util.List;
import java.util.Map;

public class DataMapInfo {
	
	/**
	 * Data
	 */
	private Map<String, List<String>> entries = null;
	
	/**
	 * Data Index
	 */
	private List<String> keys = null;
	
	/**
	 * Set Data
	 */
	public void setEntries(Map<String, List<String>> entries) {
		// The map is kept by reference, so later changes by the caller show through getEntries.
		this.entries = entries;
	}
	
	/**
	 * Get Data
	 */
	public Map<String, List<String>> getEntries() {
		return this.entries;
	}
	
	/**
	 * Set data index
	 */
	public void setKeys(List<String> keys) {
		// The list is kept by reference. Like entries, it is null until set.
		this.keys = keys;
	}
	
	/**
	 * Get data index
	 */
	public List<String> getKeys() {
		return this.keys;
	}
	
}
