/*
 * Stores the device's last known network-provider location as "latitude,longitude" in the pref
 * "pre_location", where CommonUtil.buildSecureParams reads it into the request's risk data.
 * start() does nothing without the coarse location permission. A null last-known location leaves
 * any value stored earlier in place.
 */
package com.zentero.qcoinpay.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.zentero.framework.pref.PrefUtil;

/** Keeps the device's last network location for the requests' risk data. */
public class LocationHelper {

	private final Context context;

	public LocationHelper(Context context) {
		this.context = context;
	}

	public void start() {
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		Location location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			PrefUtil.putString(context, "pre_location", location.getLatitude() + "," + location.getLongitude());
		}
	}
}
