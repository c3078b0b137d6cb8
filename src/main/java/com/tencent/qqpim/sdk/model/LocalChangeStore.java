/*
 * Keeps one DbChangeSet in a static field and writes change sets to a file named
 * local_data_changed in the app's files directory through SerializeUtil. The field and the file
 * are separate: saving does not update current, and setCurrent writes nothing.
 */
package com.tencent.qqpim.sdk.model;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.syncmodel.DbChangeSet;
import com.tencent.belnonor.sdk.utils.SerializeUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.io.IOException;

public class LocalChangeStore {

    private static DbChangeSet current = null;

    public static void setCurrent(DbChangeSet current) {
        LocalChangeStore.current = current;
    }

    public static DbChangeSet getCurrent() {
        return current;
    }

    /**
     * 清空数据变化
     */
    public static void resetChanges() {
        // Overwrites the file with a newly constructed DbChangeSet.
        saveChanges(new DbChangeSet());
    }

    /**
     * 保存数据变化 DbChangeSet
     */
    public static void saveChanges(DbChangeSet paramDbChangeSet) {
        if (paramDbChangeSet == null) {
            return;
        }
        // Null input is skipped above, and a write failure is only logged, so callers get no sign
        // that saving failed.
        try {
            SerializeUtil.saveObject2(getFilePath(), paramDbChangeSet);
        } catch (IOException localIOException) {
            Logger.e("DataChangedUtil", "saveLocalChangedToFile(), " + localIOException.toString());
        }
    }

    private static String getFilePath() {
        return ContextHolder.context.getFilesDir().getAbsolutePath() + File.separator + "local_data_changed";
    }

}
