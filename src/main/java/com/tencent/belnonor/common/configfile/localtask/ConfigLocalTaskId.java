/*
 * Lists the task id strings. Each one is tagged with a LocalTaskDef that names the
 * AbConfigLocalTask subclass ConfigLocalTaskFactory creates when asked for that id. The factory
 * reads these fields by reflection, so a new task needs both a constant here and its annotation.
 */
package com.tencent.belnonor.common.configfile.localtask;

import com.tencent.belnonor.common.configfile.localtask.task.TimeMachineLocalTask;
import com.tencent.belnonor.common.configfile.localtask.task.VipFileBackupLocalTask;
import com.tencent.belnonor.common.configfile.localtask.task.VipFileConversionLocalTask;
import com.tencent.belnonor.common.configfile.localtask.task.VipImportAndExportLocalTask;
import com.tencent.belnonor.common.configfile.localtask.task.VipRecycleLocalTask;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 本地估算类引导的配置项
 */

@Retention(RetentionPolicy.SOURCE)
public @interface ConfigLocalTaskId {
    /**
     * Constant values must be unique; if two match, the factory uses whichever matching field
     * reflection lists first.
     */
    @LocalTaskDef(task = TimeMachineLocalTask.class)
    String VIP_TIME_MACHINE_RECOMMEND   = "vip_time_machine";       //时光机增强版权益

    @LocalTaskDef(task = VipRecycleLocalTask.class)
    String VIP_RECYCLE_RECOMMEND       = "vip_recycle";       //回收站增强版权益

    @LocalTaskDef(task = VipFileConversionLocalTask.class)
    String FILE_CONVERSION              = "vip_file_conversion";

    @LocalTaskDef(task = VipFileBackupLocalTask.class)
    String FILE_BACK_UP                 = "vip_file_backup";

    @LocalTaskDef(task = VipImportAndExportLocalTask.class)
    String VIP_IMPORT_AND_EXPORT        = "vip_import_and_export";
}
