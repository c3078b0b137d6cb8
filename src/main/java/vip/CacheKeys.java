package vip;

/**
 * Keys of the VIP request-parameter cache (the "VIP" store read by VipCacheUtil).
 */
public class CacheKeys {

    /**
     * Key of the cached overrides of one product's interface, e.g. product 1 and "getVipProds"
     * give "1_getVipProds".
     */
    public static String buildKey(int product, String interfaceName) {
        return product + "_" + interfaceName;
    }
}
