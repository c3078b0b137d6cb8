/*
 * One scene's recommendation list with its items, user features and report extras. toString prints
 * each of these, items through RcmdItem.toString, but leaves out timestamp.
 */
package rcmd;

import java.util.List;
import java.util.Map;

/**
 * 推荐结果物品列表
 */
public class RcmdListResult {

	/**
	 * 推荐列表ID
	 */
	public String listId;
	
	/**
	 * 场景ID
	 */
	public int sceneId;

	/**
	 * 推荐结果时间戳
	 */
	public long timestamp;
	
	/**
	 * 用户特征
	 */
	public Map<String,String> userFeatures;
	
	/**
	 * 物品列表
	 */
	public List<RcmdItem> items;
	
	/**
	 * 上报附加信息
	 */
	public Map<String,String> reportExtra;
	
	@Override
	public String toString(){
		return "\n======List Start======"
	+"\n物品列表id="+listId
	+"\n场景id="+sceneId
	+"\n物品列表="+items
	+"\n用户特征="+userFeatures
	+"\n上报附加信息="+reportExtra
	+"\n======List End=========\n";
	}
}
