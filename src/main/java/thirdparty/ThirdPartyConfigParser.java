/*
 * Builds a ThirdPartyConfig from the flat key-value map the base class parses out of a config
 * file. A whitelist of package names comes first: one built-in name plus each package from limit
 * that is installed at or above its listed versionCode. The all, others and manufactorPriority
 * entries are then filtered through that whitelist, so packages not in it are dropped. Any
 * exception during parsing is printed and the partly filled config is still returned; only a null
 * map gives null.
 */
package thirdparty;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.AppContext;
import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParser;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 本地第三方应用类,配置解析器
 *
 */
public class ThirdPartyConfigParser extends AbsConfigFileParser {
    
    // map<key, value>, keys: on, checkTime, limit, all, others, manufactorPriority
    @Override
    public ConfigResult getConfig(int fileId) {
        FileLog.logInfo("ThirdPartyResultConfigFileParser", "parseConfigFile() fileId = " + fileId);
        HashMap<String, String> mapParas = null;
        mapParas = parseConfigFile3(fileId);
        // An empty map is not rejected; it yields the defaults with enabled false.
        if (null == mapParas) {
            return null;
        } 
        return parseConfig(mapParas);
    }

    private ThirdPartyConfig parseConfig(Map<String, String> mapParas) {
        ThirdPartyConfig mConfig = new ThirdPartyConfig();
        try {
            String on = mapParas.get("on");
            if (!TextUtils.isEmpty(on)) {
                // Boolean.valueOf gives true only for the text true in any letter case; any other
                // text turns the feature off.
                mConfig.enabled = Boolean.valueOf(on);
            } else {
                mConfig.enabled = false;
            }
            String checkTime = mapParas.get("checkTime");
            if (!TextUtils.isEmpty(checkTime)) {
                // Long.valueOf throws on non-numeric text, which jumps to the outer catch and
                // leaves all three package collections as the constructor's empty ones.
                mConfig.checkInterval = Long.valueOf(checkTime);
            } 

            // build limit list
            Set<String> limits = new HashSet<String>();
            // This name is allowed whether or not that app is installed or listed in limit.
            limits.add("com.tencent.belnonor");
            String limitString = mapParas.get("limit");
            if (!TextUtils.isEmpty(limitString)) {
                // limit uses ; between entries and , between package name and minimum versionCode,
                // for example a.b,120;c.d,300.
                String[] limitItems = limitString.split(";");
                if (null != limitItems
                        && limitItems.length > 0) {
                    for (String limitItem : limitItems) {
                        String[] items = limitItem.split(",");
                        // Entries with fewer than two fields are skipped; fields after the version
                        // are not read.
                        if (null != items && items.length >= 2) {
                            String packageName = items[0];
                            // A non-numeric version is outside the inner try, so it aborts the
                            // whole parse at the outer catch.
                            int minVer = Integer.valueOf(items[1]);
                            // use the min version
                            try {
                                // getPackageInfo throws NameNotFoundException for an app that is
                                // not installed; the inner catch logs it and only that entry is
                                // skipped.
                                PackageInfo info = AppContext.context.getPackageManager().getPackageInfo(
                                        packageName, PackageManager.GET_ACTIVITIES);
                                if (null != info) {
                                    // For limit entry x,120, an installed x with versionCode 119
                                    // is left out and one with 120 is allowed.
                                    if (info.versionCode >= minVer) {
                                        limits.add(packageName);
                                    }
                                }
                            } catch (Throwable e) {
                                FileLog.logError(this.toString(), e.toString());
                            }
                        }
                    }
                }
            }

            // config allPackages 
            mConfig.allPackages = new ArrayList<String>();
            String allpackages = mapParas.get("all");
            if (!TextUtils.isEmpty(allpackages)) {
                // Config order is kept, and a package listed twice in all is added twice.
                String[] pagItems = allpackages.split(";");
                if (null != pagItems
                        && pagItems.length > 0) {
                    for (String packageItem : pagItems) {
                        if (limits.contains(packageItem)) {
                            mConfig.allPackages.add(packageItem);
                        }
                    }
                }
            }

            // config otherPackages
            String otherPackages = mapParas.get("others");
            mConfig.otherPackages = new ArrayList<String>();
            if (!TextUtils.isEmpty(otherPackages)) {
                String[] pagItems = otherPackages.split(";");
                if (null != pagItems
                        && pagItems.length > 0) {
                    for (String otPackageItem : pagItems) {
                        if (limits.contains(otPackageItem)) {
                            mConfig.otherPackages.add(otPackageItem);
                        }
                    }
                }
            }
            
            // manufactorPriority
            String priority = mapParas.get("manufactorPriority");
            mConfig.manufactorPriority = new HashMap<String, List<String>>();
            if (!TextUtils.isEmpty(priority)) {
                // Entries are separated by @@, each a key, a comma, then ;-separated packages, for
                // example k1,p1;p2@@k2,p3.
                String[] itemInfo = priority.split("@@");
                if (null != itemInfo
                        && itemInfo.length > 0) {
                    for (String info : itemInfo) {
                        String[] infoArray = info.split(",");
                        // An entry without a comma is skipped; text after a second comma is not
                        // read.
                        if (null != infoArray && infoArray.length >= 2) {
                            String[] packages = infoArray[1].split(";");
                            if (null != packages && packages.length > 0) {
                                List<String> packageList = new ArrayList<String>();
                                for (String packageItem : packages) {
                                    if (limits.contains(packageItem)) {
                                        packageList.add(packageItem);
                                    }
                                }
                                // A key whose packages are all filtered out still gets an empty
                                // list, and a repeated key replaces the earlier list.
                                mConfig.manufactorPriority.put(infoArray[0], packageList);
                            }
                        }
                    }
                }
            }
            
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mConfig;
    }

}
