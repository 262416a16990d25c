/*
 * Holds device identifiers as strings; DeviceInfoProvider fills it.
 */
package mobi.zendanix.integrate.util;

/**
 * 设备信息
 */
public class DeviceInfo {

	/**
	 * Every field starts as an empty string, so an identifier that could not be read reads back as
	 * "" rather than null. A getter returns null only if a setter was given null.
	 */
	private String imei = "";
	private String imsi = "";
	private String mac = "";
	private String androidId = "";
	private String serialNumber = "";

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getAndroidId() {
		return androidId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
}
