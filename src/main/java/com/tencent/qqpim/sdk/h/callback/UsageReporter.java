/*
 * Usage-statistics contract implemented by UsageInfoUploader: the count, pair, triple, quad and
 * text calls each queue one feature record, reportArray and updateQuad queue an update over
 * feature ids, and the rest queue upload or app start and exit events.
 */
package com.tencent.qqpim.sdk.h.callback;

public interface UsageReporter {
    void reportOldVersion();

    void reportDefault();

    void reportArray(int[] featureIds, int limit, int flags, int duration);

    void reportTriple(int featureId, int count, int limit);

    void reportTripleText(int a, int b, int c, String text);

    void reportQuad(int featureId, int a, int b, int c);

    void reportQuadText(int featureId, int a, int b, int c, String text);


    /**
     * In UsageInfoUploader this posts at once on the caller's thread and returns the transport's
     * code instead of queuing.
     */
    int reportText(String url, String value);


    void reportCount(int featureId);

    void reportPair(int featureId, int count);

    void reportUploadNow();


    void updateCountPair(int featureId, int param);

    void reportCountText(int featureId, String param);

    void updateCountTriple(int featureId, int param1, int param2);

    void updateQuad(int featureId, int a, int b, int c);

    void reportAppStart();

    void reportAppExit();

}
