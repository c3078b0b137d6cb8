/*
 * Defines a JCE-serializable request record that bundles a timestamp, identifiers, client version
 * data, device strings and nested feature objects under fixed numeric tags 0 to 28. writeTo emits
 * each field with its tag, always for tags 0 to 7 and 16, and for the rest only when the string or
 * object is non-null or the int is non-zero. readFrom decodes the same tags, treating 0 to 7 as
 * required and the rest as optional. It builds each nested value from a static template that is
 * created once and shared by every record. Tag numbers in both methods must stay paired, since the
 * tag, not field order, ties a value to its field on the wire.
 */
package com.tencent.turingmm.core.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class CSGroupRecord extends PrileLia {

    /**
     * These static templates are shared by all instances and created lazily on the first readFrom
     * that needs them; the decoder uses each one only to learn the type of value stored at its
     * tag.
     */
    static AccessibilityInfo cacheAccessbility;
    static ArrayList<CellInfo> cacheCellinfos;
    static ClientInfo cacheClientInfo;
    static byte[] cacheCrashVal;
    static ArrayList<DetectFeature> cacheDetectFeatures;
    static EmulatorFeatures cacheEmulatorFetures;
    static ArrayList<SceneUnit> cacheScenesUnits;
    static TraceRouteIps cacheTraceRouteIps;
    static WifiInfo cacheWifiInfos;
    public String brand;
    public int channel;
    public int clientSdkVer;
    public int clientVer;
    public ClientInfo clientInfo;
    public ArrayList<CellInfo> cellinfos;
    public String deviceId;
    public ArrayList<DetectFeature> detectFeatures;
    public int platform;
    public TraceRouteIps traceRouteIps;
    public long recordTimestamp = 0;
    public int sensorSupprt;
    public byte[] crashVal;
    public ArrayList<SceneUnit> scenesUnits;
    public WifiInfo wifiInfos;
    public EmulatorFeatures emulatorFetures;
    public String imei;
    public String fingerprint;
    public String imsi;
    public int sdkVer;
    public String vid;
    public String idfa;
    public String lc;
    public String requestPackageName;
    public String model;
    public int requestType;
    public AccessibilityInfo accessbility;
    public int root;
    public String uniqueId;

    /**
     * Strings start as "" while nested objects and lists start as null, so a fresh record that is
     * written out carries every optional string tag but none of the nested tags 20 to 22 or 24 to
     * 28. The zero ints at tags 13, 14, 19 and 23 are also left out.
     */
    public CSGroupRecord() {
        this.recordTimestamp = 0L;
        this.uniqueId = "";
        this.scenesUnits = null;
        this.clientVer = 0;
        this.lc = "";
        this.channel = 0;
        this.requestType = 0;
        this.requestPackageName = "";
        this.imei = "";
        this.imsi = "";
        this.brand = "";
        this.model = "";
        this.fingerprint = "";
        this.sensorSupprt = 0;
        this.sdkVer = 0;
        this.deviceId = "";
        this.platform = 0;
        this.idfa = "";
        this.vid = "";
        this.clientSdkVer = 0;
        this.clientInfo = null;
        this.emulatorFetures = null;
        this.accessbility = null;
        this.root = 0;
        this.detectFeatures = null;
        this.cellinfos = null;
        this.wifiInfos = null;
        this.traceRouteIps = null;
        this.crashVal = null;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // Tags 0 to 7 are written unconditionally, which matches readFrom marking exactly these
        // tags as required.
        jceOutputStream.write(this.recordTimestamp, 0);
        jceOutputStream.write(this.uniqueId, 1);
        jceOutputStream.write(this.scenesUnits, 2);
        jceOutputStream.write(this.clientVer, 3);
        jceOutputStream.write(this.lc, 4);
        jceOutputStream.write(this.channel, 5);
        jceOutputStream.write(this.requestType, 6);
        jceOutputStream.write(this.requestPackageName, 7);
        // From tag 8 on, a string, object or array is written only when it is non-null, which
        // pairs with the optional reads in readFrom.
        if (this.imei != null) {
            jceOutputStream.write(this.imei, 8);
        }
        if (this.imsi != null) {
            jceOutputStream.write(this.imsi, 9);
        }
        if (this.brand != null) {
            jceOutputStream.write(this.brand, 10);
        }
        if (this.model != null) {
            jceOutputStream.write(this.model, 11);
        }
        if (this.fingerprint != null) {
            jceOutputStream.write(this.fingerprint, 12);
        }
        // Optional ints are skipped when they are zero. A reader then finds no tag 13 and keeps
        // the value it passed in, which is 0 on a new instance, so sensorSupprt = 0 survives the
        // round trip without taking space.
        if (this.sensorSupprt != 0) {
            jceOutputStream.write(this.sensorSupprt, 13);
        }
        if (this.sdkVer != 0) {
            jceOutputStream.write(this.sdkVer, 14);
        }
        if (this.deviceId != null) {
            jceOutputStream.write(this.deviceId, 15);
        }
        // platform is the only tag after 7 that is written even when it is zero, so tag 16 is
        // always present in the output although readFrom treats it as optional.
        jceOutputStream.write(this.platform, 16);
        if (this.idfa != null) {
            jceOutputStream.write(this.idfa, 17);
        }
        if (this.vid != null) {
            jceOutputStream.write(this.vid, 18);
        }
        if (this.clientSdkVer != 0) {
            jceOutputStream.write(this.clientSdkVer, 19);
        }
        if (this.clientInfo != null) {
            jceOutputStream.write(this.clientInfo, 20);
        }
        if (this.emulatorFetures != null) {
            jceOutputStream.write(this.emulatorFetures, 21);
        }
        if (this.accessbility != null) {
            jceOutputStream.write(this.accessbility, 22);
        }
        if (this.root != 0) {
            jceOutputStream.write(this.root, 23);
        }
        if (this.detectFeatures != null) {
            jceOutputStream.write(this.detectFeatures, 24);
        }
        if (this.cellinfos != null) {
            jceOutputStream.write(this.cellinfos, 25);
        }
        if (this.wifiInfos != null) {
            jceOutputStream.write(this.wifiInfos, 26);
        }
        if (this.traceRouteIps != null) {
            jceOutputStream.write(this.traceRouteIps, 27);
        }
        if (this.crashVal != null) {
            jceOutputStream.write(this.crashVal, 28);
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // Each primitive read passes the field's current value, which the library hands back when
        // an optional tag is absent. The reads follow the same ascending tag order as writeTo.
        this.recordTimestamp = jceInputStream.read(this.recordTimestamp, 0, true);
        this.uniqueId = jceInputStream.readString(1, true);
        // A list template holds one element so the decoder knows which element type to build for
        // tag 2; tags 24 and 25 repeat this pattern.
        if (cacheScenesUnits == null) {
            cacheScenesUnits = new ArrayList<>();
            SceneUnit sceneUnit = new SceneUnit();
            cacheScenesUnits.add(sceneUnit);
        }
        this.scenesUnits = (ArrayList) jceInputStream.read(cacheScenesUnits, 2, true);
        this.clientVer = jceInputStream.read(this.clientVer, 3, true);
        this.lc = jceInputStream.readString(4, true);
        this.channel = jceInputStream.read(this.channel, 5, true);
        this.requestType = jceInputStream.read(this.requestType, 6, true);
        this.requestPackageName = jceInputStream.readString(7, true);
        this.imei = jceInputStream.readString(8, false);
        this.imsi = jceInputStream.readString(9, false);
        this.brand = jceInputStream.readString(10, false);
        this.model = jceInputStream.readString(11, false);
        this.fingerprint = jceInputStream.readString(12, false);
        this.sensorSupprt = jceInputStream.read(this.sensorSupprt, 13, false);
        this.sdkVer = jceInputStream.read(this.sdkVer, 14, false);
        this.deviceId = jceInputStream.readString(15, false);
        this.platform = jceInputStream.read(this.platform, 16, false);
        this.idfa = jceInputStream.readString(17, false);
        this.vid = jceInputStream.readString(18, false);
        this.clientSdkVer = jceInputStream.read(this.clientSdkVer, 19, false);
        // Nested struct templates are built on first use and then reused by every later call on
        // any instance, since the decoder only needs their type.
        if (cacheClientInfo == null) {
            cacheClientInfo = new ClientInfo();
        }
        this.clientInfo = (ClientInfo) jceInputStream.read(cacheClientInfo, 20, false);
        if (cacheEmulatorFetures == null) {
            cacheEmulatorFetures = new EmulatorFeatures();
        }
        this.emulatorFetures = (EmulatorFeatures) jceInputStream.read(cacheEmulatorFetures, 21, false);
        if (cacheAccessbility == null) {
            cacheAccessbility = new AccessibilityInfo();
        }
        this.accessbility = (AccessibilityInfo) jceInputStream.read(cacheAccessbility, 22, false);
        this.root = jceInputStream.read(this.root, 23, false);
        if (cacheDetectFeatures == null) {
            cacheDetectFeatures = new ArrayList<>();
            DetectFeature detectFeature = new DetectFeature();
            cacheDetectFeatures.add(detectFeature);
        }
        this.detectFeatures = (ArrayList) jceInputStream.read(cacheDetectFeatures, 24, false);
        if (cacheCellinfos == null) {
            cacheCellinfos = new ArrayList<>();
            CellInfo cellInfo = new CellInfo();
            cacheCellinfos.add(cellInfo);
        }
        this.cellinfos = (ArrayList) jceInputStream.read(cacheCellinfos, 25, false);
        if (cacheWifiInfos == null) {
            cacheWifiInfos = new WifiInfo();
        }
        this.wifiInfos = (WifiInfo) jceInputStream.read(cacheWifiInfos, 26, false);
        if (cacheTraceRouteIps == null) {
            cacheTraceRouteIps = new TraceRouteIps();
        }
        this.traceRouteIps = (TraceRouteIps) jceInputStream.read(cacheTraceRouteIps, 27, false);
        if (cacheCrashVal == null) {
            // A one-byte array serves as the template for tag 28, which tells the decoder that
            // this tag holds a byte array.
            cacheCrashVal = (byte[]) new byte[1];
            cacheCrashVal[0] = 0;
        }
        this.crashVal = (byte[]) jceInputStream.read(cacheCrashVal, 28, false);
    }
}
