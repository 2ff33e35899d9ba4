/*
 * Puts a MapView into a Robolectric activity, copies the DayBright.ini asset into a temporary
 * folder and asks the control to load it. loadMap must return false, and the map must keep no
 * layers and an extent as wide as the control. After the main looper runs, a LicenseDialog must be
 * showing as an application overlay. Its message must carry the machine code built from
 * DataProvider.getSN and ANDROID_ID. The activity must not be finishing afterwards.
 */
package cn.braverex.gridgis.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.nornemex.msa.AppTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A map view on a screen loads the chart file shipped with the app: the licence stand-in refuses,
 * the view keeps an empty map and the licence dialog shows the machine code over the running screen.
 */
@RunWith(AppTestRunner.class)
public class MapLicenceTest {
	/**
	 * Gives each test a fresh directory, which JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadingTheShippedChartShowsTheLicenceDialogWithTheMachineCode() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapView view = new MapView(activity, null);
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		MapControl control = view.getMapControl();
		assertTrue("the first layout creates the control", control != null && control.getWidth() > 0);

		// The asset is copied into a real file because loadMap takes a file path.
		File chart = folder.newFile("DayBright.ini");
		try (InputStream in = activity.getAssets().open("ucmap/DayBright.ini")) {
			Files.copy(in, chart.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The application instance serves as the Context for the telephony service and settings
		// lookups below.
		App app = App.getInstance();

		assertFalse(control.loadMap(chart.getPath(), (byte) 0));
		// Runs work that loadMap left on the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("the map stays empty", 0, control.getMap().getLayerCount());
		// After the failed load, the extent width must still equal the control's width in pixels.
		assertEquals(control.getWidth(), control.getExtent().getWidth(), 1e-9);
		// Draws the empty map once synchronously before the dialog checks.
		control.refreshSync();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog instanceof LicenseDialog && dialog.isShowing());
		// TYPE_APPLICATION_OVERLAY puts the dialog in a system overlay window rather than one tied
		// to the activity's window.
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
		String sn = DataProvider.getSN((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE),
				app.getPackageName());
		// The serial must be exactly 16 uppercase hex digits; on failure, the assertion message
		// shows the serial that was read.
		assertTrue(sn, sn.matches("[0-9A-F]{16}"));
		String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The message is the fixed text, a newline, then the serial and ANDROID_ID joined by an
		// underscore.
		assertEquals("License Error,your machine code is\n" + sn + "_" + androidId,
				shadowOf(dialog).getMessage().toString());
		assertFalse("the screen keeps running", activity.isFinishing());
	}
}
