/*
 * Copies entries from the engine's stored server list into display and info objects, and forwards
 * the other calls to the engine. getInstance gets the engine before it creates the instance, so
 * the static engine field is set before any instance method runs. addItem starts a recover,
 * removeByIndex queues an item by id, removeItem queues the first item of a selection, and
 * clearItems stops the restore.
 */
package app.pridano;

import BELNONOR.RecoverItemInfo;
import BELNONOR.RecoverSoftInfo;

import app.selection.RecoverSelection;

import com.tencent.belnonor.sdk.accesslayer.def.SoftwareRecoverInfo;

import java.util.ArrayList;

/**
 * Singleton front end that delegates every call to PridaNoEngine.
 */
public class PridaNoFacade implements PridaNoManager {

    private static volatile PridaNoFacade instance;
    private static PridaNoEngine engine;

    public static PridaNoFacade getInstance(){
        if (null == instance){
            synchronized (PridaNoFacade.class){
                if (null == instance){
                    engine = PridaNoEngine.getInstance();
                    instance = new PridaNoFacade();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so the only instance comes from getInstance.
     */
    private PridaNoFacade(){

    }

    @Override
    public void setObserver(PridaNoObserver observer) {
        engine.setListener(observer);
    }

    /**
     * Runs a recover query and returns the engine's status code, not a number of items.
     */
    @Override
    public int getRecoverCount() {
        return engine.queryRecover();
    }

    /**
     * Returns null until a recover query has succeeded. With filterNoFile set, entries whose size
     * is 0 or less are dropped. indexInRespRecoverList keeps each entry's position in the full
     * list, so selections still index the engine list. For example, sizes 0 and 300 give one entry
     * with index 1 and size 307,200 bytes.
     */
    @Override
    public ArrayList<SoftwareRecoverInfo> getRecoverList(boolean filterNoFile) {
        ArrayList<RecoverItemInfo> recoverList = engine.recoverList;
        if (null == recoverList) {
            return null;
        }

        int size = recoverList.size();
        ArrayList<SoftwareRecoverInfo> l = new ArrayList<SoftwareRecoverInfo>();
        for (int i = 0; i < size; ++i) {
            RecoverItemInfo item = recoverList.get(i);
            if (!filterNoFile || item.softwareSize > 0L) {
                SoftwareRecoverInfo info = new SoftwareRecoverInfo();
                info.flags = item.flags;
                info.name = item.name;
                info.order = item.order;
                info.software_icon = item.softwareIcon;
                info.software_id = item.softwareId;
                info.software_name = item.softwareName;
                info.software_size = item.softwareSize * 1024L;
                info.software_uid = item.softwareUid;
                info.software_url = item.softwareUrl;
                info.software_verify = item.softwareVerify;
                info.software_version = item.softwareVersion;
                info.versioncode = item.versionCode;
                info.secureFlags = item.secureFlags;
                info.indexInRespRecoverList = i;
                l.add(info);
            }
        }
        return l;
    }

    /**
     * 按 id List 查找对应的 recover 软件信息
     */
    @Override
    public ArrayList<RecoverSoftInfo> getSoftInfoList(ArrayList<Integer> idList) {
        // Returns null for a null id list. Otherwise it needs a stored list, skips ids at or past
        // its end, and keeps the order and any repeats found in idList.
        if (idList == null) {
            return null;
        }
        final ArrayList<RecoverItemInfo> recoverList = engine.recoverList;
        final ArrayList<RecoverSoftInfo> resultList = new ArrayList<RecoverSoftInfo>();
        final int lx = recoverList.size();
        for (int i : idList) {
            if(i >= lx) {
                continue;
            }
            RecoverItemInfo item = recoverList.get(i);
            RecoverSoftInfo info = new RecoverSoftInfo();
            info.flags = item.flags;
            info.softwareName = item.softwareName;
            info.softwareUid = item.softwareUid;
            info.softwareVerify = item.softwareVerify;
            info.softwareVersion = item.softwareVersion;
            info.versionCode = item.versionCode;
            resultList.add(info);
        }
        return resultList;
    }

    @Override
    public boolean addItem(RecoverSelection s) {
	 	return engine.startRecover(s);
    }

    @Override
    public long getTotalSize() {
	 	return engine.getTotalSize();
    }

    @Override
    public void removeByIndex(int i) {
		engine.selectRecoverItem(i);
    }
	
	/*
	 * 添加到队列中
	 * @param s 添加的软件列表
	 */
    @Override
    public void removeItem(RecoverSelection s) {
	 	engine.startSingleRecover(s);
    }
	
	/*
	 * 停止还原软件
	 */
    @Override
    public void clearItems() {
		engine.clearRecoverQueue();
    }
}
