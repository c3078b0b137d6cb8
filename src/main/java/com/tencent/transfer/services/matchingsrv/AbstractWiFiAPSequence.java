/*
 * Declares abstract steps for a Wi-Fi and hotspot sequence: opening and closing Wi-Fi, opening and
 * closing an access point, and connecting to one. Most steps come as a public method, an inner
 * variant and a success hook. openWifi and innerOpenWifi each also take an int times, and only the
 * inner overload returns a boolean.
 */
package com.tencent.transfer.services.matchingsrv;

public abstract class AbstractWiFiAPSequence {

    public abstract void openWifi();

    public abstract void openWifi(int times);

    public abstract void innerOpenWifi();

    public abstract boolean innerOpenWifi(int times);

    public abstract void openWifiSuccess();

    public abstract void closeWifi();

    public abstract void innerCloseWifi();

    public abstract void closeWifiSuccess();

    public abstract void openAP(String ssid);

    public abstract void innerOpenAP(String ssid);

    public abstract void openAPSuccess();

    public abstract void closeAP();

    public abstract void innerCloseAP();

    public abstract void closeAPSuccess();

    public abstract int connAP(String ssid, int apencrypttype, String passwd);

    public abstract void innerConnAP();
}
