/*
 * Declares a data backend. It covers total and sync counts, an id map and lookup of an id by int,
 * and conversion of RecordInfo lists into GroupInfo lists. It also covers record and item writes
 * that report success as a boolean, and flush. TaggedEntry carries a key, a value and a flag into
 * the item-level insert and update calls.
 */
package com.tencent.belnonor.sdk.contract;

import com.tencent.belnonor.sdk.defines.GroupInfo;
import com.tencent.qqpim.sdk.model.RecordInfo;

import java.util.List;
import java.util.Map;

public interface DataBackend {
	// query interfaces
	public abstract int getTotalCount();

	public abstract int getSyncCount();

	public abstract Map<String, Integer> getIdMap();

	public abstract String getIdAt(int id);

	public abstract List<GroupInfo> convertRecords(List<RecordInfo> records);

	public abstract List<RecordInfo> getRecords();

	public abstract boolean insertRecords(List<GroupInfo> groups);

	public abstract boolean updateItems(List<String> ids, List<String> formatted, List<TaggedEntry> items);

	public abstract boolean deleteRecords(List<GroupInfo> groups);

	public abstract boolean insertItems(List<String> ids, List<String> formatted, List<TaggedEntry> items);

	public abstract boolean deleteIds(List<String> ids);

	public abstract void flush();

	// Property holder with a flag
	public static class TaggedEntry {

		/**
		 * Starts false; the constructor sets only key and value.
		 */
		public boolean flagged = false;

		public String key;

		public String value;

		public TaggedEntry(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}
}
