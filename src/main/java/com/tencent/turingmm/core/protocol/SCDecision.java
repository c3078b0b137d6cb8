/*
 * Defines the JCE-serializable decision record carried inside SCResult, holding an id, an id type,
 * a probability, optional strings, a timestamp and two integer lists under tags 0 to 10. writeTo
 * always emits tags 0, 1, 2 and 7 and emits the others only when they are non-null or non-zero.
 * readFrom requires tags 0 to 2 and decodes the rest as optional. Both list fields are decoded
 * through static one-element templates that every instance shares.
 */
package com.tencent.turingmm.core.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class SCDecision extends PrileLia {

    static ArrayList<Integer> cacheHistoryRiskType;
    static ArrayList<Integer> cacheRiskType;
    public long recordTimestamp;
    public String deviceId;
    public float probability;
    public String modelVer;
    public String reserved;
    public ArrayList<Integer> historyRiskType;
    public int idType;
    public int platform;
    public int riskScore;
    public ArrayList<Integer> riskType;
    public String uniqueId;

    public SCDecision() {
        this.uniqueId = "";
        this.idType = 0;
        this.probability = 0.0f;
        this.deviceId = "";
        this.modelVer = "";
        this.reserved = "";
        this.recordTimestamp = 0L;
        this.platform = 0;
        this.riskType = null;
        this.riskScore = 0;
        this.historyRiskType = null;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.uniqueId, 0);
        jceOutputStream.write(this.idType, 1);
        jceOutputStream.write(this.probability, 2);
        if (this.deviceId != null) {
            jceOutputStream.write(this.deviceId, 3);
        }
        if (this.modelVer != null) {
            jceOutputStream.write(this.modelVer, 4);
        }
        if (this.reserved != null) {
            jceOutputStream.write(this.reserved, 5);
        }
        // A zero timestamp is left out of the output. Decoding into a new instance then passes 0
        // as the fallback for the missing tag 6, so recordTimestamp still comes back as 0.
        if (this.recordTimestamp != 0) {
            jceOutputStream.write(this.recordTimestamp, 6);
        }
        // platform is written even when it is 0, although readFrom treats tag 7 as optional.
        jceOutputStream.write(this.platform, 7);
        if (this.riskType != null) {
            jceOutputStream.write(this.riskType, 8);
        }
        if (this.riskScore != 0) {
            jceOutputStream.write(this.riskScore, 9);
        }
        if (this.historyRiskType != null) {
            jceOutputStream.write(this.historyRiskType, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.uniqueId = jceInputStream.readString(0, true);
        this.idType = jceInputStream.read(this.idType, 1, true);
        this.probability = jceInputStream.read(this.probability, 2, true);
        this.deviceId = jceInputStream.readString(3, false);
        this.modelVer = jceInputStream.readString(4, false);
        this.reserved = jceInputStream.readString(5, false);
        this.recordTimestamp = jceInputStream.read(this.recordTimestamp, 6, false);
        this.platform = jceInputStream.read(this.platform, 7, false);
        // Each Integer list template holds a single 0 so the decoder knows the list elements are
        // integers. The list is created once and shared by all instances.
        if (cacheRiskType == null) {
            cacheRiskType = new ArrayList<>();
            Integer integer = 0;
            cacheRiskType.add(integer);
        }
        this.riskType = (ArrayList) jceInputStream.read(cacheRiskType, 8, false);
        this.riskScore = jceInputStream.read(this.riskScore, 9, false);
        if (cacheHistoryRiskType == null) {
            cacheHistoryRiskType = new ArrayList<>();
            Integer integer = 0;
            cacheHistoryRiskType.add(integer);
        }
        this.historyRiskType = (ArrayList) jceInputStream.read(cacheHistoryRiskType, 10, false);
    }
}
