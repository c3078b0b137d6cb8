/*
 * Reporting contract for feature-usage events, implemented by SoftUseInfoRecorder, plus flush to
 * request an upload. The parameter names here differ from the implementation's. Argument position
 * alone decides which entity field a value reaches.
 */
package com.tencent.belnonor.sdk.softuseinfoupload;

public interface StatReporter {
     void reportEvent(int featureType);

     void reportEventWithCode(int featureType, int status);

     void reportEventWithCount(int featureType, int value, int sessionTime);

     void reportEventWithValues(int featureType, int duration, int networkType, int sessionCount);

     void reportEventWithText(int featureType, int value, int extraParam, int sessionTime, String srcId);

     void reportSceneEvent(int beginTime, int x, int y, String deviceId);

     void reportNamedEvent(int code, String tag);

     void reportEventList(final int[] featureInfo, int startTime, int endTime, int sessionCount);

     void reportEventPair(int typeId, int value);

     void reportEventTriple(int featureType, int value, int extraParam);

     void reportEventQuad(int typeId, int duration, int value, int extra);

     void flush();
}
