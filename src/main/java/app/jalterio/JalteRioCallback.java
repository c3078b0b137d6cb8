/*
 * Receives the outcome of each JalteRioManager request: parsed cards and groups, account data,
 * success flags for authorization, leaving and dissolving a group, server codes inside a PMessage,
 * and onNeedAuth for answers the manager maps to re-authorization.
 */
package app.jalterio;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

import app.gold.model.ScoreInfo;
import app.gold.model.TaskDetail;
import app.gold.model.TaskFilter;
import app.gold.model.TaskItem;

import java.util.List;

/**
 * 微信名片管理回调接口
 */
public interface JalteRioCallback {
    void onCollectCards(List<TaskFilter> cards);
    void onCardGroups(List<TaskItem> groups);
    void onUserInfo(TaskDetail userInfo);
    void onCollectionCardInfo(ScoreInfo cardInfo);
    void onHasSubChanged(boolean hasSub);
    void onAuthResult(boolean success);
    void onDropOutResult(boolean success);
    void onDissolveResult(boolean success);
    void onError(PMessage msg);
    void onNeedAuth();
}
