package app.model3;

import java.io.Serializable;
import java.util.List;

/**
 * 获取待Sync的id列表
 * 
 */
public class CollectResult implements Serializable {

    /**
     * 原始key
     */
    private String key;

    /**
     * 待删除的id列表
     */
    private List<String> deleteIds = null;

    /**
     * 待新增的id列表
     */
    private List<String> addIds = null;
    
    /**
     * 异常联系人的数量
     */
    private int exceptionCount = 0;
    
    /**
     * 各种类型的数量
     */
    public int addCount = 0;
    public int modifyCount = 0;
    public int deleteCount = 0;
    public int unchangedCount = 0;
    
    /**
     * 版本
     */
    public int version = -1;

    /**
     * key starts as an empty string, not null. addIds and deleteIds stay null until set, so
     * callers must check for null.
     */
    public CollectResult() {
    	setKey("");
    }

    public void setExceptionCount(int count){
    	this.exceptionCount = count;
    }
    
    public int getExceptionCount(){
    	return this.exceptionCount;
    }
    
	/**
	 * 该模块是否有更新
	 * @return 有更新返回true, 否则false
	 */
    public boolean hasChanges(){
        // unchangedCount and exceptionCount are not counted, so a result holding only invalid
        // contacts reports no changes.
        return (addCount + modifyCount + deleteCount) == 0 ? false : true;
    }

	/**
	 * 设置key
	 * @param key key
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * 设置新增的id
	 * @param addIds  新增的id
	 */
	public void setAddIds(List<String> addIds) {
		this.addIds = addIds;
	}

	/**
	 * 设置删除的id
	 * @param deleteIds 删除的id
	 */
	public void setDeleteIds(List<String> deleteIds) {
		this.deleteIds = deleteIds;
	}
	
	/**
	 * 获取新增的id 
	 * @return 新增的id
	 */
	public List<String> getAddIds() {
		return addIds;
	}
	
	/**
	 * 获取删除的id
	 * @return 删除的id
	 */
	public List<String> getDeleteIds() {
		return deleteIds;
	}
	
}
