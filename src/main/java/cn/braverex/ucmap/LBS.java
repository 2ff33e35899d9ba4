/*
 * Wraps the Android LocationManager, looking up the GPS and network providers once at
 * construction; requests for a provider that was null are skipped silently.
 */
package cn.braverex.ucmap;

import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;

public class LBS {
	
	LocationManager locationManager;
	private LocationProvider gpsProvider; 
	private LocationProvider networkProvider; 
	
	// Network Provider
	final LocationListener networkListener;
	LocationListener callbackListener;
	
	public LBS(Context context){
		networkListener = new NetworkLocationListener(this);
		locationManager = (LocationManager) context .getSystemService(android.content.Context.LOCATION_SERVICE); 
		gpsProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
		networkProvider = locationManager
				.getProvider(LocationManager.NETWORK_PROVIDER); 		
	}
	
	/**
	 * dtime is the minimum update interval in milliseconds and ddistence the minimum distance in
	 * meters, both passed through unchanged.
	 */
	public void openGPS(int dtime,float ddistence,LocationListener listener){
		if (gpsProvider != null) locationManager
				.requestLocationUpdates(gpsProvider.getName(),
						dtime, ddistence, listener);
	}
	
	public void closeGPS(LocationListener listener){
		if(listener!=null)
			this.locationManager.removeUpdates(listener);
	}
	
	/**
	 * Get GPS Status
	 */
	public GpsStatus getGpsStatus()
	{
		return locationManager.getGpsStatus(null);
	}
	
	/**
	 * Get Position By network
	 */
	public void getPositionByNetwork(LocationListener listener)
	{
		// Only the first caller is kept while callbackListener stays set, and later calls are
		// ignored. Updates go to networkListener, built with this LBS, at a 1000 ms minimum
		// interval and a 0.01 meter minimum distance.
		if (networkProvider != null && callbackListener==null)
		{
			callbackListener = listener;
			locationManager.requestLocationUpdates(networkProvider.getName(), 1000, (float)0.01, networkListener); 
		}
	}
	
}
