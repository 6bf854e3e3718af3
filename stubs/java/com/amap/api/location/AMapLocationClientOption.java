/* Stand-in for the AMap location SDK's options: only the interval and once-only are used. */
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Battery_Saving, Device_Sensors, Hight_Accuracy
	}

	long interval = 2000;
	boolean once;

	/**
	 * Ignored here, like the address, Wi-Fi and mock setters; AMap applies them.
	 */
	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean need) {
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean once) {
		this.once = once;
		return this;
	}

	public AMapLocationClientOption setWifiActiveScan(boolean scan) {
		return this;
	}

	public AMapLocationClientOption setMockEnable(boolean mock) {
		return this;
	}

	public AMapLocationClientOption setInterval(long ms) {
		interval = ms;
		return this;
	}
}
