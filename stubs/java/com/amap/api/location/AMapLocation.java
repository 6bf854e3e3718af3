/* Stand-in for the AMap location SDK's location: a Location with province and city. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final String province, city;

	public AMapLocation(double lng, double lat, String province, String city) {
		super("amap");
		setLongitude(lng);
		setLatitude(lat);
		this.province = province;
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
