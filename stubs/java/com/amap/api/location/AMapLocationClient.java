/* Stand-in for the AMap location SDK client: reports system property pailifan.location ("lng,lat,province,city") to the listeners on the main thread, every interval unless once. */
package com.amap.api.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Reports the pailifan.location system property or its default, instead of locating
			// the device as the AMap SDK does.
			String[] p = System.getProperty("pailifan.location", "121.4737,31.2304,上海市,上海市").split(",");
			AMapLocation location = new AMapLocation(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()),
					p.length > 2 ? p[2].trim() : null, p.length > 3 ? p[3].trim() : null);
			for (AMapLocationListener l : new ArrayList<AMapLocationListener>(listeners)) {
				l.onLocationChanged(location);
			}
			if (!option.once) {
				handler.postDelayed(this, option.interval);
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener l) {
		listeners.add(l);
	}

	public void unRegisterLocationListener(AMapLocationListener l) {
		listeners.remove(l);
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	public void stopLocation() {
		handler.removeCallbacks(tick);
	}

	public void onDestroy() {
		stopLocation();
		listeners.clear();
	}
}
