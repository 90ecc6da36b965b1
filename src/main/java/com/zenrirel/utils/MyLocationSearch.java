/*
 * Requests location updates from the GPS and network providers that are enabled, and hands the
 * first fix from either one to a caller-supplied LocationResult. getCurrentLocation registers the
 * listeners and reports whether any provider was available. Each listener forwards its fix and
 * then calls removeGPSUpdates, which unregisters both, so updates stop once a fix arrives.
 */
package com.zenrirel.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

// call method "getCurrentLocation()" with an interface "LocationResult" and timeInterval as parameters
// timeInterval : time taken in miliseconds for which you want to update the targeted user's current location.
// This class uses 2 parameters GPS coodinates and NETWORK COORDINATES.
public class MyLocationSearch {

	Context context;
	boolean gps_enabled = false;
	boolean network_enabled = false;
	LocationManager lm;
	LocationResult locationResult;
	
	public boolean getCurrentLocation(Context context, LocationResult result, int timeInterval){
		
		this.context = context;
		this.locationResult = result;
		
		if(lm == null){
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		
		// If the check throws, the flags keep their earlier values; on a first call both are still
		// false, so the method returns false.
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		} catch (Exception ex) {
			ex.printStackTrace();
		}		

		if (!gps_enabled && !network_enabled)	{
			return false;
		}
		
		else{
			
			// A minimum distance of 0 means updates come on time alone, every timeInterval
			// milliseconds, until a fix removes both listeners.
			if (gps_enabled)
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, timeInterval, 0, locationListenerGps);
			if (network_enabled)
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, timeInterval, 0, locationListenerNetwork);

			return true;
		}
	}
	

	LocationListener locationListenerGps = new LocationListener() {
		public void onLocationChanged(Location location) {
			locationResult.gotLocatonSearch(location);
			removeGPSUpdates();
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};
	
	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			locationResult.gotLocatonSearch(location);
			removeGPSUpdates();
		}
		
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};
	
	/**
	 * Callers subclass this to receive the fix, which comes from whichever listener fires first.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocatonSearch(Location location);
	}

	public void removeGPSUpdates(){
		lm.removeUpdates(locationListenerGps);
		lm.removeUpdates(locationListenerNetwork);
	}
}
