/*
 * Data-access contract for stored contacts: counting, bulk add and update from parallel lists with
 * a lengths array, adding and batch-querying BackupItems, deleting by id, and name lookup.
 */
package app.transfer;

import java.util.List;

public interface ContactDao {
    public int queryNumber();
    public boolean add(List names, List phones, int[] lengths);
    public String add(BackupItem items);
    public boolean update(List phones, int[] lengths);
    public int delete(String[] ids);
    public BackupItem[] queryBatch(String[] ids);
    public boolean addAndDel();
    // 返回的只有entityid。
    public List getAllEntityId(List varCard, boolean includeAdd);
    public String queryNameById(String entityId);
}
