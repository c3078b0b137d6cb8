/*
 * Callback through which SyncInitLogic hands each status Message to its user.
 */
package app.sync;

import android.os.Message;

/*
* 用于中介SyncInitLogic 与其使用者之间的交流（UI）
*/
public interface SyncInitLogicListener {
	void notitySyncInitLogicMsg(Message msg);
}
