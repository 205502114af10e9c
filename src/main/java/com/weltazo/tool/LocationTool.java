/*
 * Resolves the device position to a postal address and hands the first match to an
 * OnObtainListener. The constructor either answers at once from the last known GPS fix, or
 * registers for network location updates. In the second case onLocationChanged delivers the result
 * later, on the first fix.
 */
package com.weltazo.tool;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位
 */
public class LocationTool implements LocationListener{
	/** 接口 */
	private OnObtainListener listener;
	private LocationManager locationManager;
	private final String TAG=getClass().getSimpleName();
	private Activity context;
	
	public LocationTool(Activity context,OnObtainListener listener){
		this.listener=listener;
		this.context=context;
		locationManager=(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// 是否可用
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// 获取位置
			Location location=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// With a cached GPS fix the listener is called before the constructor returns; with no
			// cached fix the code falls back to network updates.
			if (location!=null) {
				List<Address> addresses=getlocationName(location);
				if (addresses!=null&&addresses.size()!=0) {
					listener.onObatain(addresses.get(0));
				}
			}else {
				//从网络得到地址信息
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
			}
		}else {
			locationManager
			.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location!=null) {
			// Updates are removed on the first non-null fix, so the listener is called at most
			// once per registration.
			locationManager.removeUpdates(this);
			List<Address> addresses=getlocationName(location);
			if (addresses!=null&&addresses.size()!=0) {
				listener.onObatain(addresses.get(0));
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}
	
	/**根据经纬度，得到位置信息*/
	private List<Address> getlocationName(Location location){
		double lat=location.getLatitude();
		double lng=location.getLongitude();
		List<Address> addresses=null;
		//定位
		Geocoder geocoder=new Geocoder(context, Locale.getDefault());
		try {
			// Asks for at most one address. An IOException leaves the result null, callers then
			// skip the listener, and no result is reported.
			addresses=geocoder.getFromLocation(lat, lng, 1);
		} catch (IOException e) {
			
		}
		return addresses;
	}
            
}
