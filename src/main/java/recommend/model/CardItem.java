/*
 * Holds one check item's code, priority, timestamp, visibility, display data and status flags.
 * Equality compares only code and priority, so two cards for the same check and priority match
 * even when their other fields differ.
 */
package recommend.model;

import doctor.model.DoctorRecommendData;

/**
 * 代表一个检查项目，同时包含显示状态所需的信息。
 */
public class CardItem {
    
    public CardItem(){
    }
    
    public CardItem(int code){
        this.code = code;
    }

    /**
     * 检查项编号
     */
    public int                  code;

    public int                  priority;

    /**
     * 时间戳
     */
    public long                 timestamp;

    /**
     * 是否可见
     */
    public boolean              visible;

    public int                  type;

    /**
     * 显示所需的数据
     */
    public DoctorRecommendData data;
    
    public static final int     STATUS_NORMAL  = 0;
    
    /**
     * 显示状态
     */
    public int                  status  = STATUS_NORMAL;

    public boolean pinned = false;
    
    public boolean hidden = false;

    @Override
    public boolean equals(Object other) {
        if(other == null)
            return false;
        if(!(other instanceof CardItem)) {
            return false;
        }
        CardItem ci = (CardItem)other;
        // Only code and priority decide equality: code 1014 with priority 2 equals another 1014/2
        // card whatever its timestamp, visibility, data or flags.
        return this.code == ci.code && this.priority == ci.priority;
    }
    
    @Override
    public String toString() {
        // Prints only code and visibility, for example "[1014 true]".
        return "[" + code + " " + visible + "]";
    }
}
