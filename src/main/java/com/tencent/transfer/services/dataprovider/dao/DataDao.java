package com.tencent.transfer.services.dataprovider.dao;

import com.tencent.transfer.services.dataprovider.object.CalendarComponent;

import java.util.List;

/**
 * Access to one kind of phone data (messages, call log, bookmarks, calendar events) as entities,
 * the way the data providers read and write it during a transfer.
 */
public interface DataDao {

    /**
     * Ids of the entities to transfer.
     */
    List<String> getAllEntityId(List<String> folderIds, boolean readConfig);

    /**
     * Number of entities in the store, as a cross-check of getAllEntityId.
     */
    int queryNumber();

    /**
     * Entities for the given ids.
     */
    CalendarComponent[] queryBatch(String[] ids);

    /**
     * Adds the entities; newIds receives the ids they got, results one CalendarErrorCode per
     * entity. True when the batch ran.
     */
    boolean add(List<CalendarComponent> entities, List<String> newIds, int[] results);

    /**
     * Updates the entities by their ids; results receives one CalendarErrorCode per entity.
     */
    boolean update(List<CalendarComponent> entities, int[] results);

    /**
     * Deletes every entity of the store; one of the DaoResult codes.
     */
    int deleteAll();

    /**
     * Display name of the entity with this id, or null when the store has none.
     */
    String queryNameById(String id);
}
