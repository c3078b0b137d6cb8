package com.tencent.belnonor.sdk.sync.datasync.dhw.entity;

import java.util.List;

/**
 * The data array is kept by reference. Mode defaults to ADD and cached to false.
 */
public class PhotoInfo {
	
	/**
	 * Operation type Enum 
	 */
	public enum ChangeMode {
		/**
		 * Add
		 */
		ADD,
		/**
		 * Modify
		 */
		MDF,
		/**
		 * Delete
		 */
		DEL		
	};
	
	/**
	 * Photo URLs
	 */
	public List<String> urls = null;
	
	/**
	 * Name of photo
	 */
	public String name = null;
	
	/**
	 * Data stream of photo
	 */
	public byte[] data = null;
	
	/**
	 * Operation type of photo
	 */
	public ChangeMode mode = ChangeMode.ADD;
	
	/**
	 * Whether it is Cache
	 */
	public boolean cached = false;
}
