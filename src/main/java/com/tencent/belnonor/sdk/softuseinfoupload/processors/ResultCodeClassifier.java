/*
 * Sorts integer result codes into three classes and answers yes-or-no questions about them. No
 * state is shared, so calls may come in any order. classifyCode applies fixed codes and inclusive
 * ranges in order, then falls back to isKnownErrorCode, returning 0, 1 or 2. isFinalCode and
 * isWarningCode each test their own set of codes, apart from that classification.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

public class ResultCodeClassifier {
    /**
     * Each of these four codes lies in 30046 to 30050, so classifyCode returns 0 and isWarningCode
     * returns true for every one of them.
     */
    public static final int[] specialCodes = new int[] {30047, 30046, 30048, 30050};

    /**
     * The first matching rule wins, and any code that matches none, including zero or a negative
     * value, gets 1. For example, 30012 hits the 30008 to 30020 range and returns 0, while 30100
     * matches nothing here and is not a known error code, so it returns 1.
     */
    public static int classifyCode(int code) {
        if (code == 30006) return 2;
        if (code == 30041 || code == 30079 || code == 30272) return 0;
        if (code == 30714 || code == 31372) return 2;

        // All bounds are inclusive. 30036 returns 0 here without being a warning code.
        if ((code >= 30008 && code <= 30020)
                || (code >= 30028 && code <= 30030)
                || (code >= 30034 && code <= 30036)
                || (code >= 30046 && code <= 30050)) return 0;

        // Codes on the known-error list also classify as 0, for example 30890 from the 30875 to
        // 30898 range.
        if (isKnownErrorCode(code)) return 0;

        return 1;
    }

    /**
     * Independent of classifyCode: 30002 and 39998 match none of its rules, so both classify as 1
     * even though they count as final here.
     */
    public static boolean isFinalCode(int code) {
        return code == 30002 || code == 39998;
    }

    /**
     * True when the code lies in one of the inclusive ranges below or equals one of the single
     * codes in the switch, and false otherwise; classifyCode uses it as its last check before
     * returning 1.
     */
    @Deprecated
    public static boolean isKnownErrorCode(int code) {
        // 检测是否在事前知道的错误码中
        if ((code >= 30627 && code <= 30628) ||
                (code >= 30875 && code <= 30898) ||
                (code >= 30929 && code <= 30940) ||
                (code >= 30946 && code <= 30951) ||
                (code >= 31055 && code <= 31065) ||
                (code >= 31076 && code <= 31079) ||
                (code >= 31082 && code <= 31089) ||
                (code >= 31100 && code <= 31107) ||
                (code >= 31112 && code <= 31128) ||
                (code >= 31159 && code <= 31161) ||
                (code >= 31171 && code <= 31172) ||
                (code >= 31393 && code <= 31394) ||
                (code >= 31932 && code <= 31933) ||
                (code >= 32486 && code <= 32487) ||
                (code >= 32499 && code <= 32522) ||
                (code >= 32538 && code <= 32563) ||
                (code >= 32579 && code <= 32580) ||
                (code >= 32736 && code <= 32738) ||
                (code >= 32793 && code <= 32798) ||
                (code >= 32967 && code <= 32984) ||
                (code >= 33057 && code <= 33062) ||
                (code >= 33135 && code <= 33136) ||
                (code >= 33206 && code <= 33209) ||
                (code >= 33211 && code <= 33213) ||
                (code >= 33218 && code <= 33220) ||
                (code >= 33239 && code <= 33240) ||
                (code >= 33306 && code <= 33319) ||
                (code >= 33341 && code <= 33343) ||
                (code >= 33387 && code <= 33388) ||
                (code >= 33457 && code <= 33461) ||
                (code >= 33564 && code <= 33569) ||
                (code >= 33695 && code <= 33705) ||
                (code >= 33712 && code <= 33715) ||
                (code >= 33872 && code <= 33873) ||
                (code >= 33928 && code <= 33929) ||
                (code >= 33961 && code <= 33963) ||
                (code >= 33986 && code <= 33987) ||
                (code >= 34013 && code <= 34014) ||
                (code >= 34535 && code <= 34543) ||
                (code >= 34563 && code <= 34564) ||
                (code >= 34825 && code <= 34831) ||
                (code >= 34933 && code <= 34939) ||
                (code >= 35021 && code <= 35022) ||
                (code >= 35872 && code <= 35874) ||
                (code >= 36009 && code <= 36011) ||
                (code >= 36148 && code <= 36149) ||
                (code >= 36243 && code <= 36246) ||
                (code >= 36252 && code <= 36256) ||
                (code >= 36263 && code <= 36266) ||
                (code >= 36301 && code <= 36302) ||
                (code >= 36450 && code <= 36451)) {
            return true;
        }

        // Single codes outside the ranges, including six-digit ones such as 264529. 30272 also
        // appears in classifyCode's own check, so it gives 0 either way.
        switch (code) {
            case 30086:
            case 30101:
            case 30130:
            case 30272:
            case 30723:
            case 30768:
            case 30772:
            case 30780:
            case 30837:
            case 30969:
            case 30971:
            case 31174:
            case 31447:
            case 31741:
            case 31813:
            case 31864:
            case 32285:
            case 32289:
            case 32297:
            case 32344:
            case 32405:
            case 32770:
            case 32918:
            case 33203:
            case 33234:
            case 33237:
            case 33304:
            case 33376:
            case 33426:
            case 33452:
            case 33463:
            case 33478:
            case 33783:
            case 33793:
            case 33869:
            case 33934:
            case 33954:
            case 33957:
            case 34025:
            case 34032:
            case 34078:
            case 34085:
            case 34126:
            case 34465:
            case 34468:
            case 34471:
            case 34506:
            case 34533:
            case 34623:
            case 34724:
            case 34967:
            case 35055:
            case 35235:
            case 35322:
            case 35565:
            case 35753:
            case 35755:
            case 36249:
            case 36401:
            case 264529:
            case 264627:
            case 265197:
            case 266032:
                return true;
            default:
                return false;
        }
    }

    /**
     * 30836 and 30838 are warnings yet classify as 1, while 30837 between them is a known error
     * code rather than a warning.
     */
    public static boolean isWarningCode(int code) {
        return code == 30836
                || code == 30838
                || (code >= 30028 && code <= 30030)
                || (code >= 30034 && code <= 30035)
                || (code >= 30046 && code <= 30050);
    }
}
