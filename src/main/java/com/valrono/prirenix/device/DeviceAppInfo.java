/*
 * Plain holder for maker, model, OS name and OS version, filled by setters and read back by
 * getters with no checks, so any field left unset stays null.
 */
package com.valrono.prirenix.device;

/**
 * Device fields sent with the app version check.
 */
public class DeviceAppInfo {
	private String manufacturer;
	private String model;
	private String os;
	private String osVersion;

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
}
