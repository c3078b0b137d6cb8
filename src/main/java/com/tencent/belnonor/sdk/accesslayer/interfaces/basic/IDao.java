package com.tencent.belnonor.sdk.accesslayer.interfaces.basic;

import com.tencent.belnonor.sdk.contract.SyncItem;

import java.util.List;

/**
 * Access to one kind of local data (contacts, SMS, call log) as SyncItems, each addressed by its
 * entity id (the key).
 */
public interface IDao {

    /**
     * Outcome of a write to the local data.
     */
    enum ENUM_IDaoReturnValue {
        ACTION_SUCCEED, ACTION_FAILED, ENTITY_NOT_FOUND
    }

    /**
     * Adds one item.
     *
     * @return the entity id of the new item, or null on failure
     */
    String add(SyncItem item);

    /**
     * Adds the items in one go.
     *
     * @param items     the items to add
     * @param entityIds receives the entity id of each added item, in order
     * @param results   receives a result code per item
     * @return true if the batch was written
     */
    boolean add(List<SyncItem> items, List<String> entityIds, int[] results);

    ENUM_IDaoReturnValue delete(String entityId);

    ENUM_IDaoReturnValue delete(String[] entityIds);

    ENUM_IDaoReturnValue deleteAll();

    boolean isExisted(String entityId);

    /**
     * @return every item, or null if the data cannot be read
     */
    List<?> query();

    SyncItem query(String entityId);

    SyncItem query(String entityId, SyncItem.FilterType type);

    /**
     * Reads the items of the given entity ids.
     */
    SyncItem[] queryBatch(String[] entityIds);

    /**
     * @return the number of items
     */
    int queryNumber();

    String queryNameById(String id);

    ENUM_IDaoReturnValue update(SyncItem item);

    /**
     * Updates the items in one go; results receives a result code per item.
     */
    boolean update(List<SyncItem> items, int[] results);

    /**
     * @param entityIds restricts the result to these ids, or null for all
     * @param isImsi    whether to read the ids for the current SIM only
     * @return the entity ids
     */
    List<String> getAllEntityId(List<String> entityIds, boolean isImsi);

    /**
     * Checks that the data can be written here, by adding an entry and deleting it again.
     *
     * @return true when both worked
     */
    boolean addAndDel();
}
