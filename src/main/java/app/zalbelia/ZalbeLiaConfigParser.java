/*
 * Turns one config file, read as a flat key-to-string map, into a ZalbeLiaConfig of install rules.
 * buildZalbeLiaConfig passes each of the three non-empty rule values, with its type code, to
 * buildZalbeLia. buildZalbeLia picks the subclass, splits the text with
 * ConfigFileUtil.parseAtAtKeyValues, and fills the fields through parseJson, parseCallers and
 * parseLines. A rule that fails to parse is left out, and the others are kept.
 */
package app.zalbelia;

import android.text.TextUtils;

import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParser;
import configfile.util.ConfigFileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZalbeLiaConfigParser extends AbsConfigFileParser
{

    @Override
    public ConfigResult getConfig(int fileId)
    {
        HashMap<String, String> cfgMap = parseConfigFile3(fileId);
        // Only a null map gives null; any other map, even one with no rule keys, gives a config
        // with an empty list.
        if (cfgMap == null)
        {
            return null;
        }
        return buildZalbeLiaConfig(cfgMap);
    }
    
    /**
     * These codes only choose which ZalbeLia subclass to build.
     */
    private final int oppoType = 1;
    
    private final int vivoType = 2;
    
    private final int huaweiType = 3;
    
    /**
     * 构造安装规则配置
     *
     * @param cfgMap 安装规则配置文件
     * @return 安装规则配置
     */
    private ZalbeLiaConfig buildZalbeLiaConfig(Map<String, String> cfgMap)
    {
        ZalbeLiaConfig result = new ZalbeLiaConfig();
        
        try
        {
            String oppo = cfgMap.get("oppo");
            String vivo = cfgMap.get("vivo");
            String huawei = cfgMap.get("hw");
            ZalbeLia or = null;
            // Rules are added in a fixed order, type 1, then 2, then 3, and a missing or empty key
            // adds nothing.
            if (!TextUtils.isEmpty(oppo))
            {
                or = buildZalbeLia(oppoType, oppo);
                if (or != null)
                {
                    result.rules.add(or);
                }
            }
            
            if (!TextUtils.isEmpty(vivo))
            {
                or = buildZalbeLia(vivoType, vivo);
                if (or != null)
                {
                    result.rules.add(or);
                }
            }
            if (!TextUtils.isEmpty(huawei))
            {
                or = buildZalbeLia(huaweiType, huawei);
                if (or != null)
                {
                    result.rules.add(or);
                }
            }
        }
        catch (Throwable e)
        {
            // A throw here keeps the rules already added and still returns result, so this method
            // never returns null.
            e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * 构造安装规则
     *
     * @param type        OPPO、VIVO 或华为
     * @param ruleContent 配置文件内容
     * @return 安装规则
     */
    private ZalbeLia buildZalbeLia(int type, String ruleContent)
    {
        if (TextUtils.isEmpty(ruleContent))
        {
            return null;
        }
        ZalbeLia result = null;
        if (type == oppoType)
        {
            result = new OppoZalbeLia();
        }
        else if (type == vivoType)
        {
            result = new VivoZalbeLia();
        }
        else if (type == huaweiType)
        {
            result = new HuaweiZalbeLia();
        }
        // An unknown type code builds no subclass and returns null before any parsing.
        if (result == null)
        {
            return result;
        }
        Map<String, String> rulesMap = ConfigFileUtil.parseAtAtKeyValues(ruleContent);
        // If any field fails to parse, the whole rule is dropped and null is returned.
        try
        {
            // Any non-zero value turns the switch on, so "2" gives true and "0" gives false;
            // allpkg follows the same rule.
            int cmdSwi = Integer.valueOf(rulesMap.get("switch"));
            result.cmdSwitch = cmdSwi != 0;
            int allPkg = Integer.valueOf(rulesMap.get("allpkg"));
            result.allPkg = allPkg != 0;
            result.installApps = parseJson(rulesMap.get("install"));
            result.callers = parseCallers(rulesMap.get("caller"));
            //extra
            result.extraParams = parseLines(rulesMap.get("extra"));
            // Boolean.valueOf keeps needCaller true only for "true" in any letter case, so "1"
            // sets it to false, while an empty value keeps the default.
            if (!TextUtils.isEmpty(rulesMap.get("needCaller")))
            {
                result.needCaller = Boolean.valueOf(rulesMap.get("needCaller"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return result;
    }
    
    /**
     * Returns an empty map rather than null for empty input, so extraParams is never null after a
     * rule parses.
     */
    private Map<String, ExtraParam> parseLines(String extra)
    {
        Map<String, ExtraParam> result = new HashMap<String, ExtraParam>();
        if (TextUtils.isEmpty(extra))
        {
            return result;
        }
        // The pipes are escaped because split takes a regex; an unescaped || would match the empty
        // string and split between every character.
        String[] extras = extra.split("\\|\\|");
        if (extras != null && extras.length > 0)
        {
            for (String jo : extras)
            {
                if (!TextUtils.isEmpty(jo))
                {
                    // key;value;type
                    String[] parts = jo.split(";");
                    // Segments with fewer than three parts are skipped and any parts past the
                    // third are ignored. Because split drops trailing empty strings, "k;v;" is
                    // skipped. For "a;1;0||b;x" only a is kept, as value 1 of type INT, and a
                    // repeated key keeps its last segment.
                    if (parts != null && parts.length >= 3)
                    {
                        ExtraParam ep = new ExtraParam();
                        ep.value = parts[1];
                        // A non-numeric type throws out of this method, and buildZalbeLia
                        // then drops the whole rule.
                        ep.type = ValueType.from(Integer.valueOf(parts[2]));
                        result.put(parts[0], ep);
                    }
                }
                
            }
        }
        return result;
    }
    
    private List<String> parseJson(String installJsonApp)
    {
        // Only splits on ||, with no further parsing: "a||||b" gives a, an empty string and b, and
        // empty input gives null rather than an empty list.
        if (TextUtils.isEmpty(installJsonApp))
        {
            return null;
        }
        List<String> result = new ArrayList<String>();
        String[] ja = installJsonApp.split("\\|\\|");
        if (ja != null && ja.length > 0)
        {
            for (String jo : ja)
            {
                result.add(jo);
            }
        }
        return result;
    }
    
    private List<CallerRule> parseCallers(String callers)
    {
        if (TextUtils.isEmpty(callers))
        {
            return null;
        }
        List<CallerRule> result = new ArrayList<CallerRule>();
        String[] calleres = callers.split("\\|\\|");
        if (calleres != null && calleres.length > 0)
        {
            for (String caller : calleres)
            {
                // Each segment goes to parseKeyValues with ; as the separator, and a null result
                // skips that segment.
                Map<String, String> callerMap = ConfigFileUtil.parseKeyValues(";", caller);
                if (callerMap != null)
                {
                    try
                    {
                        CallerRule cr = new CallerRule();
                        cr.pkg = callerMap.get("pkg");
                        // A missing or non-numeric weight throws here, which skips only this
                        // caller and not the rule; a missing pkg stores null over the empty
                        // default.
                        cr.weight = Integer.valueOf(callerMap.get("weight"));
                        result.add(cr);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        return result;
    }
}
