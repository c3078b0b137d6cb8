/*
 * Supplies the card-list configuration: the parsed data config when one exists, otherwise a
 * fallback holding three rule groups built by the private builders in a fixed order (default,
 * boolean, string). execute does nothing, so getConfigData carries all the behavior. Each builder
 * fills the same group fields (caller rules, flags, install list, one extra parameter keyed by a
 * decoded preference value) and logs what it built.
 */
package app.config.strategy;

import app.AppContext;
import app.configfile.parse.ConfigParserManager;
import app.zalbelia.CallerRule;
import app.zalbelia.ExtraParam;
import app.zalbelia.HuaweiZalbeLia;
import app.zalbelia.ZalbeLiaConfig;
import app.zalbelia.OppoZalbeLia;
import app.zalbelia.ValueType;
import app.zalbelia.VivoZalbeLia;
import com.tencent.wscl.wslib.platform.FileLog;
import util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CardListConfigStrategy implements ConfigFileStrategy {

    @Override
    public void execute() {

    }

    @Override
    public Object getConfigData() {
        // The fallback is not cached: each call that finds no parsed config builds new groups,
        // decoding and logging again.
        ZalbeLiaConfig cardList = ConfigParserManager.getDataConfig();
        if (cardList == null) {
            cardList = new ZalbeLiaConfig();
            cardList.rules = new ArrayList<>();
            cardList.rules.add(buildDefaultConfigGroup());
            cardList.rules.add(buildBooleanConfigGroup());
            cardList.rules.add(buildStringConfigGroup());
        }
        return cardList;
    }

    /**
     * Fallback group with no caller rules and needCaller false, whose single extra parameter is a
     * STRING value read through PreferenceUtil.decode.
     */
    private HuaweiZalbeLia buildStringConfigGroup() {
        HuaweiZalbeLia group = new HuaweiZalbeLia();
        group.callers = new ArrayList<CallerRule>();
        group.allPkg = false;
        group.cmdSwitch = false;
        group.needCaller = false;
        group.installApps = new ArrayList<String>();
        group.extraParams = new HashMap<String, ExtraParam>();
        ExtraParam ep = new ExtraParam();
        ep.type = ValueType.STRING;
        ep.value = PreferenceUtil.decode(AppContext.context, "");
        String emptyStr = PreferenceUtil.decode(AppContext.context, "");
        group.extraParams.put(emptyStr, ep);
        FileLog.logInfo("", "" + emptyStr +  "" + ep.value);
        return group;
    }

    /**
     * Fallback group that requires a caller: one CallerRule with weight 100 and needCaller true,
     * plus a single BOOLEAN extra parameter whose value text comes from PreferenceUtil.decode.
     */
    private VivoZalbeLia buildBooleanConfigGroup() {
        VivoZalbeLia group = new VivoZalbeLia();
        group.callers = new ArrayList<CallerRule>();
        CallerRule cr = new CallerRule();
        cr.pkg = PreferenceUtil.decode(AppContext.context, "");
        cr.weight = 100;
        group.callers.add(cr);
        group.allPkg = false;
        group.cmdSwitch = false;
        group.needCaller = true;
        group.installApps = new ArrayList<String>();
        group.extraParams = new HashMap<String, ExtraParam>();
        ExtraParam ep = new ExtraParam();
        ep.type = ValueType.BOOLEAN;
        ep.value = PreferenceUtil.decode(AppContext.context, "");
        String emptyStr = PreferenceUtil.decode(AppContext.context, "");
        group.extraParams.put(emptyStr, ep);
        FileLog.logInfo("", cr.pkg + "" + emptyStr +  "" + ep.value);
        return group;
    }

    /**
     * Like the boolean group, but the STRING extra parameter reuses the caller package as its
     * value, so the rule and the parameter always agree.
     */
    private OppoZalbeLia buildDefaultConfigGroup() {
        OppoZalbeLia group = new OppoZalbeLia();
        group.callers = new ArrayList<CallerRule>();
        CallerRule cr = new CallerRule();
        cr.pkg = PreferenceUtil.decode(AppContext.context, "");
        cr.weight = 100;
        group.callers.add(cr);
        group.allPkg = false;
        group.cmdSwitch = false;
        group.needCaller = true;
        group.installApps = new ArrayList<String>();
        group.extraParams = new HashMap<String, ExtraParam>();
        ExtraParam ep = new ExtraParam();
        ep.type = ValueType.STRING;
        ep.value = cr.pkg;
        String emptyStr = PreferenceUtil.decode(AppContext.context, "");
        group.extraParams.put(emptyStr, ep);
        FileLog.logInfo("", cr.pkg + "" + emptyStr +  "" + ep.value);
        return group;
    }
}
