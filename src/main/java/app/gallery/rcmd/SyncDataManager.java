package app.gallery.rcmd;

import app.syncdata.GameInfoItem;
import app.syncdata.LocalDataItem;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

public class SyncDataManager {
    public static final String TAG = "b";
    /**
     * volatile keeps other threads from seeing a half-built instance through the unlocked first
     * check.
     */
    private static volatile SyncDataManager instance;
    private List<GameInfoItem> serverData;
    private List<LocalDataItem> localData;
    private int serverTotalCount;
    private int localTotalCount;

    public static SyncDataManager getInstance() {
        if (instance == null) {
            synchronized (SyncDataManager.class) {
                if (instance == null) {
                    instance = new SyncDataManager();
                }
            }
        }

        return instance;
    }

    public List<GameInfoItem> getServerData() {
        return serverData;
    }

    /**
     * The count is kept as given and need not equal the list size.
     */
    public void setServerData(List<GameInfoItem> infoItemList, int totalCount) {
        serverData = infoItemList;
        serverTotalCount = totalCount;
    }

    public int getServerTotalCount() {
        return serverTotalCount;
    }

    public List<LocalDataItem> getLocalData() {
        return localData;
    }

    public int getLocalCount() {
        FileLog.logInfo(TAG, "getLocalCount=" + localTotalCount);
        return localTotalCount;
    }

    public void setLocalData(List<LocalDataItem> itemList, int totalCount) {
        FileLog.logInfo(TAG, "setLocalData totalCount=" + totalCount);
        localData = itemList;
        localTotalCount = totalCount;
    }

    /**
     * Private so getInstance is the only way to get one.
     */
    private SyncDataManager() {

    }
}
