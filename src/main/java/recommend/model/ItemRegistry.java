/*
 * Builds a map from check-item ids to DoctorTask instances. Which tasks go in depends on a feature
 * flag, the device variant check, a permission limit check and the permissionStatus argument.
 * loadItems clears and refills the map, and reload calls it with 0. Until one of them has run,
 * getItem, getItemCount and getAllItems find nothing. Each later load replaces the previous set
 * entirely.
 */
package recommend.model;

import app.ui.util.MiuiJumpUtil;

import com.tencent.belnonor.permission.PermissionCheckLimit;

import doctor.task.AutoRunPermissionDoctorTask;
import doctor.task.AutoSyncDoctorTask;
import doctor.task.ContactChangeDoctorTask;
import doctor.task.ContactPermissionDoctorTask;
import doctor.task.DataSecurityDoctorTask;
import doctor.task.DoctorTask;
import doctor.task.PelbeRenShortcutTask;
import doctor.task.BradeFenDoctorTask;
import doctor.task.FileCheckDoctorTask;
import doctor.task.MergeContactDoctorTask;
import doctor.task.RubbishCleanDoctorTask;
import doctor.task.SmsCleanDoctorTask;
import doctor.task.SoftLockDoctorTask;
import doctor.task.WechatCleanCheckTask;

import feature.flags.FeatureFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 以条目id为key的图方便工具类，用于快速访问若干条目
 * 
 */
public final class ItemRegistry {

    /**
     * 检查项条目集合
     */
    private Map<Integer, DoctorTask> items = new HashMap<Integer, DoctorTask>();

    /**
     * 重新加载项目
     */
    public void reload() {
        // Status 0 takes every permissionStatus == 0 branch below, so SMS clean and, where the
        // branch allows, the contact merge, abnormal-contact and contact-change tasks are
        // included.
        loadItems(0);
    }

    /**
     * 加载项目，执行下面代码后，有效条目被添加
     */
    public void loadItems(int permissionStatus) {
    	// Clearing first keeps tasks that the new conditions exclude from surviving an earlier
    	// load. Each load also creates fresh task instances.
    	items.clear();
    	
        items.put(1014, new WechatCleanCheckTask());// 微信清理
        items.put(1011, new AutoRunPermissionDoctorTask());// 自启动权限
        items.put(1012, new PelbeRenShortcutTask());
        items.put(1015, new RubbishCleanDoctorTask());// 垃圾清理
        // Id 1016 exists only while FeatureFlags.enabled is true, whichever device branch follows.
        if (FeatureFlags.enabled) {
        	items.put(1016, new FileCheckDoctorTask());// 文件检查
        }
        
        if(MiuiJumpUtil.isMiuiVersion()) {
            items.put(1001, new SoftLockDoctorTask());// 软件锁
            items.put(1002, new AutoSyncDoctorTask());// 自动同步
            items.put(1003, new DataSecurityDoctorTask());// 数据安全
            // Any non-zero permissionStatus leaves SMS clean (1005) out on both branches.
            if (permissionStatus == 0) {
            	items.put(1005, new SmsCleanDoctorTask());// 短信清理
            }
            items.put(1006, new ContactChangeDoctorTask());// 联系人变更
            
        } else {
            items.put(1001, new SoftLockDoctorTask());// 软件锁
            items.put(1002, new AutoSyncDoctorTask());// 自动同步
            items.put(1007, new ContactPermissionDoctorTask());// 通讯录权限
            if (permissionStatus == 0) {
            	items.put(1005, new SmsCleanDoctorTask());// 短信清理
            }
            // When the limit check is true, status 0 adds 1004, 1009 and 1006 but not 1003, and
            // any other status adds only 1003. For example, a non-variant device with the limit
            // true and status 1 ends with 1014, 1011, 1012, 1015, 1001, 1002, 1007 and 1003, plus
            // 1016 if the flag is on.
            if (PermissionCheckLimit.shouldNotCheckAndRunLimit()) {
                if (permissionStatus == 0) {
                	 items.put(1004, new MergeContactDoctorTask());// 合并联系人
                    items.put(1009, new BradeFenDoctorTask());// 异常联系人
                    items.put(1006, new ContactChangeDoctorTask());// 联系人变更
                } else {
                    items.put(1003, new DataSecurityDoctorTask());// 数据安全
                   
                }
            } else {
            	 // Without the limit, all four contact-related tasks are added regardless of
            	 // permissionStatus.
            	 items.put(1004, new MergeContactDoctorTask());// 合并联系人
                 items.put(1003, new DataSecurityDoctorTask());// 数据安全
                 items.put(1009, new BradeFenDoctorTask());// 异常联系人
                 items.put(1006, new ContactChangeDoctorTask());// 联系人变更
               
            }
        }
        
    }

    /**
     * 获得一个条目
     * 
     * @return 返回由id指定的条目，如果id无效，则返回null
     */
    public DoctorTask getItem(int id) {
        return items.get(id);
    }

    /**
     * Returns the task's getCategory() value for the id, or 0 when that id was not loaded.
     */
    public int getItemCount(int id) {
        DoctorTask item = items.get(id);
        if(item ==null){
          return 0;
        }
        return item.getCategory();
    }
    /**
     * 获得全部条目
     * 
     * @return 全部条目，没有条目时返回null
     */
    public List<DoctorTask> getAllItems() {
        // Returns null rather than an empty list when nothing is loaded, so callers must check for
        // null.
        if (items == null || items.size() <= 0) {
            return null;
        }
        java.util.List<DoctorTask> result = new ArrayList<DoctorTask>();
        // Result order follows HashMap iteration, not insertion or id order.
        for (Iterator<?> it = items.entrySet().iterator(); it.hasNext();) {
            Entry<Integer, DoctorTask> e = (Entry<Integer, DoctorTask>) it.next();
            if (e == null) {
                continue;
            }
            result.add(e.getValue());
        }
        return result;
    }

}
