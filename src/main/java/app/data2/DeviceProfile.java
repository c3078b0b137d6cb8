/*
 * Plain holder of device and client attributes such as screen size, hardware figures, OS and
 * product strings and a protocol version. They are read and written through getters and setters
 * with no logic between them. Defaults are 0 for numbers, empty strings for text and 1 for the
 * protocol version. A fresh instance therefore returns no null from its String getters unless a
 * setter stores null.
 */
package app.data2;

public class DeviceProfile {
	public void setSdkVersion(int sdkVersion) {
		this.sdkVersion = sdkVersion;
	}
	public int getSdkVersion() {
		return sdkVersion;
	}
	public void setOsType(int osType) {
		this.osType = osType;
	}
	public int getOsType() {
		return osType;
	}
	public int getNetType() {
		return netType;
	}
	/**
	 * Screen and hardware figures are shorts with a range of -32768 to 32767; a caller casting a
	 * larger int, such as (short) 40000, stores -25536.
	 */
	public void setScreenWidth(short screenWidth) {
		this.screenWidth = screenWidth;
	}
	public short getScreenWidth() {
		return screenWidth;
	}
	public void setScreenHeight(short screenHeight) {
		this.screenHeight = screenHeight;
	}
	public short getScreenHeight() {
		return screenHeight;
	}
	public void setDpi(short dpi) {
		this.dpi = dpi;
	}
	public short getDpi() {
		return dpi;
	}
	public void setCpuCores(short cpuCores) {
		this.cpuCores = cpuCores;
	}
	public short getCpuCores() {
		return cpuCores;
	}
	public void setBatteryLevel(short batteryLevel) {
		this.batteryLevel = batteryLevel;
	}
	public short getBatteryLevel() {
		return batteryLevel;
	}
	public void setMemoryMb(short memoryMb) {
		this.memoryMb = memoryMb;
	}
	public short getMemoryMb() {
		return memoryMb;
	}
	public void setStorageMb(short storageMb) {
		this.storageMb = storageMb;
	}
	public short getStorageMb() {
		return storageMb;
	}
	public short getSignalLevel() {
		return signalLevel;
	}
	public short getBatteryState() {
		return batteryState;
	}
	public int getSimType() {
		return simType;
	}
	/**
	 * Stores the reference as given; passing null replaces the empty-string default with null.
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
	public String getOsVersion() {
		return osVersion;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getProductName() {
		return productName;
	}
	public void setProtocolVersion(int protocolVersion) {
		this.protocolVersion = protocolVersion;
	}
	public int getProtocolVersion() {
		return protocolVersion;
	}
	public short getCpuLoad() {
		return cpuLoad;
	}
	public short getDiskFreeMb() {
		return diskFreeMb;
	}
	public short getRamFreeMb() {
		return ramFreeMb;
	}
	public short getThreadCount() {
		return threadCount;
	}
	public void setThreadCount(short threadCount) {
		this.threadCount = threadCount;
	}
	public short getLastError() {
		return lastError;
	}
	public void setLastError(short lastError) {
		this.lastError = lastError;
	}
	public short getRetryDelay() {
		return retryDelay;
	}
	public void setRetryDelay(short retryDelay) {
		this.retryDelay = retryDelay;
	}
	private int sdkVersion = 0;
    private int osType = 0;
    private int netType = 0;
    private short screenWidth = 0;
    private short screenHeight = 0;
    private short dpi = 0;
    private short cpuCores = 0;
    private short batteryLevel = 0;
    private short memoryMb = 0;
    private short storageMb = 0;
    private short signalLevel = 0;
    private short batteryState = 0;
    private int simType = 0;
    private String deviceId = "";
    private String osVersion = "";
    private String productName = "";
    /**
     * Starts at 1, unlike every other numeric field here, which starts at 0.
     */
    private int protocolVersion = 1;
    private short cpuLoad = 0;
    private short diskFreeMb = 0;
    private short ramFreeMb = 0;
    private short threadCount = 0;
    private short lastError = 0;
    private short retryDelay = 0;
}
