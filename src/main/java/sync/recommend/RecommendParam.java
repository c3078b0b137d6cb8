/*
 * Wraps the recommend items that RecommendConfigParser accepted; the parser returns null instead
 * of an instance with an empty list.
 */
package sync.recommend;

import app.config2.ConfigResult;

import java.util.List;

/**
 * 配置文件实体对象
 */
public class RecommendParam extends ConfigResult {
    public List<RecommendItem> items;

    @Override
    public String toString() {
        return "SyncMainRecommendParam{" +
                "mRecommendItemList=" + items +
                '}';
    }
}
