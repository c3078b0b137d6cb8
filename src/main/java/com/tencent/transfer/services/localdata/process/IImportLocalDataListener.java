/*
 * Callbacks a restore worker fires for each data type it imports: begin, progress as current of
 * total, end with the result, and taskEnd once the worker has no more records.
 */
package com.tencent.transfer.services.localdata.process;

import com.tencent.transfer.services.localdata.access.LocalImportResult;

public interface IImportLocalDataListener {
    void onDataBegin(int dataType);
    
    void onDataEnd(int dataType, LocalImportResult localImportResult);
    
    void onRestoreProgressChange(int dataType, int current, int total);
    
    void taskEnd();
}
