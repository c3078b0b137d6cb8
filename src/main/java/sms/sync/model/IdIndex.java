/*
 * Holds a list of ids and a map from string keys to id lists; setters store and getters return the
 * same references, so a caller's later changes show through.
 */
package sms.sync.model;

import java.util.List;
import java.util.Map;

public class IdIndex {
	private		Map<String, List<String>> index = null;
	private		List<String> ids = null;
	
	public void setIndex(Map<String, List<String>> value) {
		index = value;
	}
	
	public Map<String, List<String>> getIndex() {
		return index;
	}
	
	public void setIds(List<String> value) {
		ids = value;
	}
	
	public List<String> getIds() {
		return ids;
	}
}
