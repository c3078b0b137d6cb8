/*
 * State that a controller can receive: metadata and data maps keyed by string, an integer-indexed
 * map, the last id, and a payload that is parsed in and read out in blocks.
 */
package sdk.transfer.data;

import java.util.Map;

import sms.sync.model.EntityData;
import sms.sync.model.EntityMeta;

public interface SyncState {
	void setMetaMap(Map<String, EntityMeta> map);
	void setEntityMap(Map<String, EntityData> map);
	void setLastId(String lastId);
	void setPayload(byte[] payload);
	
	Map<String, EntityMeta> getMetaMap();
	Map<String, EntityData> getEntityMap();
	Map<Integer, EntityData> getIndexMap();
	String getLastId();
	byte[] getPayloadPart(int blocksz);
	int parsePayload(byte[] content);
	DataController.DataStatus getStatus();
	
	boolean isValid();
	void clear();
}
