package com.valrono.prirenix.device;

/**
 * The phone's maker, model, system and API level, as reported with events and to web pages.
 */
public class DeviceInfo {
	private String manufacturer;
	private String model;
	private String os;
	private String version;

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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
