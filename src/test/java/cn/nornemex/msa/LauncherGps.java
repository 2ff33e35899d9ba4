package cn.nornemex.msa;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The start's GPS status (MSALauncher only; tests keep Robolectric's location manager). A phone
 * blocks the GpsStatus calls only for apps that target SDK 30 or later; Robolectric blocks them on
 * its SDK whatever the app targets. Here they work for the app (it targets 22): the listener is
 * taken, and the status is that of a receiver that hears no satellites.
 */
@Implements(LocationManager.class)
public class LauncherGps extends ShadowLocationManager {

    private static boolean blocked() {
        return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.Q;
    }

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return blocked() ? super.addGpsStatusListener(listener) : true;
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        if (blocked()) {
            throw new UnsupportedOperationException("GpsStatus APIs not supported, please use GnssStatus APIs instead");
        }
        return status != null ? status : GpsStatus.create(new GnssStatus.Builder().build(), 0);
    }
}
