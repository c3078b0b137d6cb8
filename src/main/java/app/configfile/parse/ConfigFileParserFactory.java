package app.configfile.parse;

import configfile100016.ConfigFile100016Parser;

/**
 * 根据配置文件ID创建对应的解析器，未知ID返回null
 */
class ConfigFileParserFactory {

    /**
     * Returns a new parser on every call, with no caching. Only the IDs listed below have a
     * parser; any other ID returns null, so callers must check before use.
     */
    static ConfigFileParser createParser(int fileId) {
        switch (fileId) {
            // Case labels are the raw config file IDs. Most parsers live in a package named after
            // their ID, so adding an ID means adding both a case and a matching parser class.
            case 40304:
                return new configfile40304.ConfigFile40304Parser();
            case 40307:
                // 40307 and 40820 use parsers from outside the per-ID packages, so their classes
                // cannot be located from the ID alone.
                return new com.tencent.belnonor.common.configfile.parse.splash.SplashConfigParser();
            case 40309:
                return new configfile40309.ConfigFile40309Parser();
            case 40356:
                return new configfile40356.ConfigFile40356Parser();
            case 40429:
                return new configfile40429.ConfigFile40429Parser();
            case 40434:
                return new configfile40434.ConfigFile40434Parser();
            case 40437:
                return new configfile40437.ConfigFile40437Parser();
            case 40449:
                return new configfile40449.ConfigFile40449Parser();
            case 40467:
                return new configfile40467.ConfigFile40467Parser();
            case 40517:
                return new configfile40517.ConfigFile40517Parser();
            case 40586:
                return new configfile40586.ConfigFile40586Parser();
            case 40598:
                return new configfile40598.ConfigFile40598Parser();
            case 40640:
                return new configfile40640.ConfigFile40640Parser();
            case 40651:
                return new configfile40651.ConfigFile40651Parser();
            case 40653:
                return new configfile40653.ConfigFile40653Parser();
            case 40654:
                return new configfile40654.ConfigFile40654Parser();
            case 40655:
                return new configfile40655.ConfigFile40655Parser();
            case 40679:
                return new configfile40679.ConfigFile40679Parser();
            case 40687:
                return new configfile40687.ConfigFile40687Parser();
            case 40688:
                return new configfile40688.ConfigFile40688Parser();
            case 40698:
                return new configfile40698.ConfigFile40698Parser();
            case 40747:
                return new configfile40747.ConfigFile40747Parser();
            case 40769:
                return new configfile40769.ConfigFile40769Parser();
            case 40782:
                return new configfile40782.ConfigFile40782Parser();
            case 40819:
                return new configfile40819.ConfigFile40819Parser();
            case 40820:
                return new com.tencent.belnonor.common.configfile.parse.permissiontips.PermissionTipsParser();
            case 40823:
                return new configfile40823.ConfigFile40823Parser();
            case 40837:
                return new configfile40837.ConfigFile40837Parser();
            case 40883:
                return new configfile40883.ConfigFile40883Parser();
            case 40887:
                return new configfile40887.ConfigFile40887Parser();
            case 40888:
                return new configfile40888.ConfigFile40888Parser();
            case 40893:
                return new configfile40893.ConfigFile40893Parser();
            case 40910:
                return new configfile40910.ConfigFile40910Parser();
            case 100012:
                return new configfile100012.ConfigFile100012Parser();
            case 100013:
                return new configfile100013.ConfigFile100013Parser();
            case 100014:
                return new configfile100014.ConfigFile100014Parser();
            case 100016:
                return new ConfigFile100016Parser();
            case 100017:
                return new configfile100017.ConfigFile100017Parser();
            case 100018:
                return new configfile100018.ConfigFile100018Parser();

            // Unknown IDs fall through to null instead of throwing.
            default: {
                return null;
            }
        }
    }
}
