package app.shark;

import com.tencent.qqpim.common.sharknetwork.dao.GuidDao;

/**
 * 提供Shark引擎已保存的guid: the guid the engine got before (stored by SharkManager.getGuid), so a
 * new session starts with it.
 */
public class GuidVidProvider {

    /**
     * The stored guid, "" when the engine has not got one yet.
     */
    public String getGuid() {
        return GuidDao.getInstance().getGuid();
    }
}
