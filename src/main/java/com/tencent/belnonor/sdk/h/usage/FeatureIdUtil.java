/*
 * Classifies integer feature ids with fixed lookups: getFeatureType puts an id into one of three
 * FeatureType categories. It checks its own case lists first, and asks isExtendedFeature only for
 * ids those lists do not name. isSpecialFeature and isTrackedFeature are separate yes/no
 * membership checks. Every id in the two public arrays maps to TYPE_ADDITION. The methods read no
 * fields, so they can be called in any order.
 */
package com.tencent.belnonor.sdk.h.usage;

public class FeatureIdUtil {

    /**
     * Result of getFeatureType; each id gets exactly one of these categories.
     */
    public enum FeatureType {
        /**
         * 新功能类别
         */
        TYPE_ADDITION,
        /**
         * 一天一次功能类别
         */
        TYPE_ONE_DAY,
        /**
         * 更新类别
         */
        TYPE_UPDATE;
    }


    /**
     * Four ids, each of which also appears in additionFeatureIds.
     */
    public final static int[] primaryFeatureIds = new int[]{
            30047,
            30046,
            30048,
            30050
    };

    /**
     * Twelve ids; getFeatureType returns TYPE_ADDITION for every one of them through its first
     * case list.
     */
    public final static int[] additionFeatureIds = new int[]{
            30047,
            30049,
            30048,
            30050,
            30046,
            30028,
            30029,
            30030,
            30034,
            30035,
            30036,
            30079
    };

    /**
     * True only for 30002 and 39998, both of which getFeatureType classes as TYPE_ONE_DAY because
     * neither appears in its lists.
     */
    public static boolean isSpecialFeature(int featureId) {
        boolean ret = false;
        switch (featureId) {
            case 30002:
            case 39998:
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * 判断特征id的类型
     *
     * @return 特征值的类型
     */
    public static FeatureType getFeatureType(int featureId) {
        // Every branch of the switch reassigns this, so the default case decides the result for
        // ids not listed.
        FeatureType retType = FeatureType.TYPE_ONE_DAY;
        switch (featureId) {
            // Ids 30204, 30271 and 30272 are also listed by isExtendedFeature; matching them here
            // first gives the same TYPE_ADDITION result.
            case 30008:
            case 30009:
            case 30010:
            case 30011:
            case 30012:
            case 30013:
            case 30014:
            case 30015:
            case 30016:
            case 30017:
            case 30018:
            case 30019:
            case 30020:
            case 30028:
            case 30029:
            case 30030:
            case 30034:
            case 30035:
            case 30036:
            case 30079:
            case 30047:
            case 30048:
            case 30049:
            case 30050:
            case 30204:
            case 30041:
            case 30046:
            case 30271:
            case 30272:
                retType = FeatureType.TYPE_ADDITION;
                break;
            case 30006:
            case 30714:
                // Only these two ids are TYPE_UPDATE; no other method adds to this category.
                retType = FeatureType.TYPE_UPDATE;
                break;
            default:
                // 扩展功能自动按照新功能处理
                if (isExtendedFeature(featureId)) {
                    retType = FeatureType.TYPE_ADDITION;
                } else {
                    // Example: 30130 is not in the lists above but isExtendedFeature accepts it,
                    // so it becomes TYPE_ADDITION; 30836 is in neither list and ends here as
                    // TYPE_ONE_DAY.
                    retType = FeatureType.TYPE_ONE_DAY;
                }
                break;
        }
        return retType;
    }

    /**
     * 是否为按新功能类别处理的扩展功能
     *
     * @param featureId 特征码
     * @return 当前结果
     */
    public static boolean isExtendedFeature(int featureId) {
        boolean ret = false;
        // Case order has no effect; the result is true only for the ids listed, and any other id
        // gives false.
        switch (featureId) {
            case 30130:
            case 30494:
            case 30627:
            case 30628:
            case 30768:
            case 30772:
            case 30780:
            case 30086:
            case 30101:
            case 30204:
            case 30271:
            case 30272:
            case 30723:
            case 30837:
            case 30929:
            case 30930:
            case 30931:
            case 30932:
            case 30933:
            case 30934:
            case 30935:
            case 30936:
            case 30937:
            case 30938:
            case 30939:
            case 30940:
            case 30875:
            case 30876:
            case 30877:
            case 30878:
            case 30879:
            case 30880:
            case 30881:
            case 30883:
            case 30884:
            case 30885:
            case 30886:
            case 30888:
            case 30882:
            case 30887:
            case 30889:
            case 30893:
            case 30891:
            case 30890:
            case 30894:
            case 30897:
            case 30896:
            case 30898:
            case 30892:
            case 30895:
            case 30946:
            case 30947:
            case 30948:
            case 30949:
            case 30950:
            case 30951:
            case 30969:
            case 30971:
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * 主要需要统计的一些功能点id
     */
    public static boolean isTrackedFeature(int featureId) {
        boolean ret = false;
        // Overlaps additionFeatureIds but leaves out 30036 and 30079 and adds 30836 and 30838,
        // which getFeatureType classes as TYPE_ONE_DAY.
        switch (featureId) {
            case 30047:
            case 30048:
            case 30049:
            case 30050:
            case 30046:

            case 30028:
            case 30029:
            case 30030:
            case 30034:
            case 30035:

            case 30836:
            case 30838:
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }
}
