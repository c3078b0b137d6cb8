package com.tencent.transfer.services.dataprovider.dao.bookmark;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;

import app.sdk.syncengine.TccErrorCode;
import app.transfer.BackupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Bookmarks added in one batch of inserts; entityToBuilder gives each insert its columns.
 */
public class SYSBookmarkDaoV2 extends SYSBookmarkDao {

    public SYSBookmarkDaoV2(Context context) {
        super(context);
    }

    /**
     * The entity's TITLE and URL, marked as a bookmark created now.
     */
    protected void entityToBuilder(BackupItem component, ContentProviderOperation.Builder builder) {
        builder.withValues(toValues(component));
        builder.withValue(COL_BOOKMARK, 1);
        builder.withValue(COL_CREATED, System.currentTimeMillis());
    }

    /**
     * Inserts the entities in one batch; newIds gets the new id of each (null for a null entity or
     * when the batch fails), results its CalendarErrorCode. False when the batch failed.
     */
    @Override
    public boolean add(List entities, List newIds, int[] results) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < entities.size(); i++) {
            BackupItem entity = (BackupItem) entities.get(i);
            if (entity != null) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(BOOKMARKS_URI);
                entityToBuilder(entity, builder);
                ops.add(builder.build());
                positions.add(i);
            }
        }
        String[] ids = new String[entities.size()];
        boolean ok = true;
        if (!ops.isEmpty()) {
            try {
                ContentProviderResult[] inserted = contentResolver.applyBatch(BOOKMARKS_URI.getAuthority(), ops);
                for (int k = 0; k < inserted.length && k < positions.size(); k++) {
                    if (inserted[k].uri != null) {
                        ids[positions.get(k)] = String.valueOf(ContentUris.parseId(inserted[k].uri));
                    }
                }
            } catch (Exception e) {
                ok = false;
            }
        }
        for (int i = 0; i < ids.length; i++) {
            newIds.add(ids[i]);
            results[i] = ids[i] != null ? TccErrorCode.TCC_ERR_NONE.toInt()
                    : TccErrorCode.TCC_ERR_DATA_COMMAND_FAILED.toInt();
        }
        return ok;
    }
}
