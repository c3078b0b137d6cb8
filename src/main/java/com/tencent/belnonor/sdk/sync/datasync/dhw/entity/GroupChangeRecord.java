package com.tencent.belnonor.sdk.sync.datasync.dhw.entity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public class GroupChangeRecord {
	
	/**
	 * Synchronous operation type
	 */
	public enum ChangeType {
		/**
		   * Add data
		   */
		ADD,
		/**
		   * Modify data
		   */
		MDF,
		/**
		   * Delete data
		   */
		DEL
	};
	
	/**
	 * Operation type
	 */
	public ChangeType changeType = ChangeType.ADD;
	
	/**
	 * Group info ID
	 */
	public String groupId = null;
	
	/**
	 * 	Sync index
	 */
	public int index = 0;
	
	/**
	 * Group name 
	 */
	public String name = null;
	
	/**
	 * Group members 
	 */
	public ArrayList<String> members = null;
	
	/**
	 * Group remark 
	 */
	public String remark = null;
	
	/**
	 * Extra data
	 */
	public String extra = null;
	
	/**
	 * Get checksum of the name and members
	 */
	public long getChecksum() {
		// Only the name and members feed the checksum, so changing groupId, index, remark or extra
		// leaves it the same.
		return computeChecksum(name, members);
	}
	
	/**
	 * CRC32 over the UTF-8 bytes of the name followed by all members; 0 if encoding fails
	 */
	public static long computeChecksum(String name, List<String> members) {
		CRC32 crc32 = new CRC32();
		StringBuilder builder = new StringBuilder();
		if (name != null) {
			builder.append(name);
		}
		if (members != null && members.size() != 0) {
			for (String member : members) {
				// Members are joined with no separator, so ["ab","c"] and ["a","bc"] give the same
				// checksum. A null member adds the text "null".
				builder.append(member);
			}
		}
		try {
			byte[] buffer = builder.toString().getBytes("UTF-8");
			crc32.update(buffer);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// CRC32 of empty input is also 0, so this result looks the same as a null name with no
			// members.
			return 0;
		}
		return crc32.getValue();
	}
}
