// Stand-in for deviceinfo.DeviceInfo of the Shark network SDK (the maker's client for its own
// server; not served by any registry): the device information an outlet (sharkcore.BaseOutlet)
// builds for the server's guid request. Only the fields the app fills; strings start empty, numbers
// at 0. The stand-in engine sends the device's ids and model, the app's package and full version
// with its guid request.
package deviceinfo;

public class DeviceInfo {

    public String imei = "";
    public String imsi = "";
    public String sid = "";
    public String mac = "";
    public String channelNumber = "";
    public String guid = "";
    public int productId = 0;
    public String lcCode = "";
    public int buildNo = 0;
    public String buildChannel = "";
    public int loginType = 0;
    public int majorVersion = 0;
    public int networkType = 0;
    public String packageName = "";
    public String deviceId = "";
    public int sdkVersion = 0;
    public String androidId = "";
    public int localeId = 0;
    public int appId = 0;
    public String cpuAbi2 = "";
    public String localIp = "";
    public String ssid = "";
    public String resolution = "";
    public long memTotalKb = 0L;
    public String bssid = "";
    public long totalMem = 0L;
    public long availMem = 0L;
    public String sdCardId = "";
    public String bluetoothMac = "";
    public String wifiMac = "";
    public int processId = 0;
    public String fullVersion = "";
    public String sharkVersion = "";
    public String model = "";
    public String screenSize = "";
    public String screenDensity = "";
    public String buildProduct = "";
    public String buildFingerprint = "";
    public String localeLanguage = "";
    public String localeRegion = "";
    public String countryCode = "";
    public String boardPlatform = "";
    public String mediatekPlatform = "";
    public String lcdDensity = "";
    public String productName = "";
    public String releaseVersion = "";
    public int systemFlag = 0;
    public String channel = "";
    public int reserved = 0;
    public String systemVersion = "";
    public long primaryStorageSize = 0L;
    public long secondaryStorageSize = 0L;
    public String systemUserAgent = "";
    public String userAgent = "";
    public String oaid = "";
}
