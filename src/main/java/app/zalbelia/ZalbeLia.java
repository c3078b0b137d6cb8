/*
 * Holds one parsed install rule: switches, allowed packages, weighted callers and typed extra
 * parameters, all filled in by ZalbeLiaConfigParser.
 */
package app.zalbelia;

import java.util.List;
import java.util.Map;

public class ZalbeLia
{
    /**
     * 总开关
     */
    public boolean cmdSwitch = false;
    
    /**
     * 是否授权所有应用
     */
    public boolean allPkg = false;
    
    /**
     * 授权规则
     */
    public List<String> installApps;
    
    /**
     * 调用规则
     */
    public List<CallerRule> callers;
    
    /**
     * 附加规则
     */
    public Map<String, ExtraParam> extraParams;
    
    /**
     * Stays true unless the rule text has a non-empty needCaller value.
     */
    public boolean needCaller = true;
    

    
    /**
     * Logs only the two switches, installApps and callers; null lists print as null.
     */
    @Override
    public String toString()
    {
        StringBuilder buff = new StringBuilder();
        buff.append("cmdSwitch=");
        buff.append(cmdSwitch);
        buff.append(" allPkg=");
        buff.append(allPkg);
        buff.append(" installApps=");
        buff.append(installApps);
        buff.append(" callers=");
        buff.append(callers);
        return buff.toString();
    }
}
