package cn.braverex.ucmap;

import android.location.Location;
import android.location.LocationListener;

/**
 * Hands the first network fix to the listener of LBS.getPositionByNetwork, then stops the
 * updates so that the next request can register its own listener.
 */
final class NetworkLocationListener implements LocationListener
{
	private final LBS lbs;

	NetworkLocationListener(LBS lbs)
	{
		this.lbs = lbs;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		LocationListener listener = lbs.callbackListener;
		lbs.locationManager.removeUpdates(this);
		lbs.callbackListener = null;
		if (listener != null)
			listener.onLocationChanged(location);
	}
}
