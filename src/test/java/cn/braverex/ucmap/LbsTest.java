/*
 * Runs LBS against Robolectric's shadow of the location manager. simulateLocation feeds fixes, and
 * idleMainLooper runs the callbacks queued on the main thread before the test counts what each
 * listener received. A network request is answered once, so later fixes reach only the listener of
 * the newest request. A GPS listener keeps receiving fixes until closeGPS removes it.
 */
package cn.braverex.ucmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.compat.Compatibility;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import cn.nornemex.msa.AppTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Location through the device's location manager: one network fix for each request, GPS fixes
 * until the listener is closed.
 */
@RunWith(AppTestRunner.class)
public class LbsTest {
	/**
	 * Builds a fix for the named provider, stamped with the current wall-clock time.
	 */
	private static Location fix(String provider, double lat, double lon) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowLocationManager manager =
			shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));

	/**
	 * The app targets SDK 22, where a device leaves GpsStatus open (change 144027538 closes it from
	 * target 31 on); the host turns every change on, so the change is set as a device sets it.
	 */
	@Before
	public void asForTargetSdk22() {
		// The empty set enables nothing and the singleton lists the change as disabled, for every
		// test in the class.
		Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(),
				Collections.singleton(144027538L)));
	}

	@After
	public void clearOverrides() {
		// Removes the override so it does not carry over into later tests in the same process.
		Compatibility.clearOverrides();
	}

	@Test
	public void networkPositionReachesTheListenerOnce() {
		LBS lbs = new LBS(context);
		List<Location> first = new ArrayList<>(), second = new ArrayList<>();
		lbs.getPositionByNetwork(first::add);
		// Two fixes are fed before idling. Only the first, at 121.47, may reach the one-shot
		// listener.
		manager.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 31.23, 121.47));
		manager.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 31.24, 121.48));
		ShadowLooper.idleMainLooper();
		assertEquals(1, first.size());
		assertEquals(121.47, first.get(0).getLongitude(), 1e-9);

		// A new request receives the next fix, while the first list stays at one entry.
		lbs.getPositionByNetwork(second::add);
		manager.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 31.25, 121.49));
		ShadowLooper.idleMainLooper();
		assertEquals(1, first.size());
		assertEquals(31.25, second.get(0).getLatitude(), 1e-9);
	}

	@Test
	public void gpsFixesArriveUntilClosed() {
		LBS lbs = new LBS(context);
		List<Location> fixes = new ArrayList<>();
		LocationListener listener = fixes::add;
		lbs.openGPS(0, 0, listener);
		manager.simulateLocation(fix(LocationManager.GPS_PROVIDER, 30.6, 122.1));
		ShadowLooper.idleMainLooper();
		assertEquals(1, fixes.size());
		// With the change disabled in setup, a status object is still returned while GPS is open.
		assertNotNull(lbs.getGpsStatus());

		lbs.closeGPS(listener);
		// A fix fed after closeGPS must not be delivered, so the count stays at one.
		manager.simulateLocation(fix(LocationManager.GPS_PROVIDER, 30.7, 122.2));
		ShadowLooper.idleMainLooper();
		assertEquals(1, fixes.size());
	}
}
