/*
 * One recommended item with its scene, score, features and report context. clone delegates to copy
 * instead of Object.clone, so the clone gets its own feature map.
 */
package rcmd;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 推荐物品
 */
public class RcmdItem implements Serializable,Cloneable{
	
	/**
	 * 场景ID
	 */
	public int sceneId;
	
	/**
	 * 物品ID
	 */
	public String itemId;
	
	/**
	 * 物品类型
	 */
	public int itemType;
	
	/**
	 * 物品特征
	 */
	public Map<String, String> itemFeatures;
	
	/**
	 * 推荐上报上下文
	 */
	public String context;
	
	/**
	 * 推荐分数
	 */
	public double score;
	
	/**
	 * 物品说明
	 */
	public String description;
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
	
	@Override
	public String toString(){
		return "\n******Item Start********"
	+"\n场景id="+sceneId
	+"\n物品id="+itemId
	+"\n物品类型="+itemType
	+"\n上报上下文="+context
	+"\n评分="+score
	+"\n物品描述="+description
	+"\n物品特征="+itemFeatures
	+"\n*******Item End*******\n";
	}

	public RcmdItem copy() {
		RcmdItem r = new RcmdItem();
		r.sceneId = sceneId;
		r.itemId = itemId;
		r.itemType = itemType;
		r.itemFeatures = new HashMap<String, String>();
		// itemFeatures is iterated directly, so it must be non-null here. Entries go one by one
		// into a new HashMap, so later edits to either map stay separate, while the strings
		// themselves are shared.
		for(Map.Entry<String, String> e : itemFeatures.entrySet()) {
			r.itemFeatures.put(e.getKey(), e.getValue());
		}
		r.context = context;
		r.score = score;
		r.description = description;
		return r;
	}
}
