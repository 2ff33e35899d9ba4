/*
 * Drives the marine navigation screen under Robolectric with MsaServer running. Before each test,
 * setUp resets shared static state in BaseActivity and marineNavigationAct, copies a chart file to
 * the emulated memory card, and points the licence path into a temporary folder; after each test,
 * tearDown destroys the screen and restores the poll interval. Each test opens the screen and lets
 * simulated and real time pass so the licence check can run. It dismisses the licence dialog and
 * then fills the view-point dialog from the options menu, checking either the ships the poll
 * delivers or the re-prompt after bad input.
 */
package cn.nornemex.msa;

import static cn.nornemex.msa.Phone.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.controls.LicenseDialog;
import cn.nornemex.msa.db.ais_ship_po;
import cn.nornemex.msa.util.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import msaserver.MsaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 船舶导航, opened from the function menu: the screen loads its chart from the memory card and ends at the licence dialog (no
 * licence here), keeps running, and polls 0dH for the ships around the view point set from its
 * options menu.
 */
@RunWith(AppTestRunner.class)
public class MarineNavigationTest {
	/**
	 * A fresh, empty folder per test; the licence path points at product.sn inside it, and the
	 * test writes no such file, so the licence error dialog is the expected outcome.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Kept as a field so stop() can destroy whichever screen the test built.
	 */
	private ActivityController<marineNavigationAct> controller;

	@BeforeClass
	public static void server() throws IOException {
		MsaServer.start();
	}

	@Before
	public void chartOnTheMemoryCard() throws IOException {
		BaseActivity.applyServerSetting();
		BaseActivity.MapSendThreadSleep = 1000; // a poll every second, not every 15 s
		// The list is static and the first test reads it to collect the polled MMSIs, so a fresh
		// list keeps ships from an earlier test from ending that loop early.
		marineNavigationAct.aisShipList = new ArrayList<ais_ship_po>();
		File charts = new File("/mnt/sdcard/ucmap");
		charts.mkdirs();
		// REPLACE_EXISTING lets repeated runs overwrite the copied file; try-with-resources closes
		// the asset stream.
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("ucmap/DayBright.ini")) {
			Files.copy(in, new File(charts, "DayBright.ini").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		App.getInstance().setLicensePath(folder.getRoot() + "/product.sn");
	}

	@After
	public void stop() {
		controller.destroy();
		// The interval is static, so without restoring it the one-second poll would carry into
		// later tests in the same JVM.
		BaseActivity.MapSendThreadSleep = 15000;
	}

	@Test
	public void showsTheLicenceDialogAndPollsTheShipsAroundTheViewPoint() throws Exception {
		Phone.prepare();
		GridView menu = FunctionMenuTest.open("2131230814").findViewById(R.id.InfoGridView);
		menu.performItemClick(null, 1, 0);
		// Building the activity from the Intent the menu started gives it the same extras as a
		// real launch.
		controller = Robolectric.buildActivity(marineNavigationAct.class, Phone.nextStarted()).setup();
		marineNavigationAct act = controller.get();
		// pass(1500) advances the main looper 50 ms at a time, 30 times, sleeping 50 ms of real
		// time each step so background work can answer.
		pass(1500);
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(licence instanceof LicenseDialog && licence.isShowing());
		assertTrue(shadowOf(licence).getMessage().toString().startsWith("License Error,your machine code is"));
		licence.dismiss();

		// Menu item id 2, titled 视点切换, is the view-point dialog; clickMenuItem below uses the same
		// id.
		assertEquals("视点切换", shadowOf(act).getOptionsMenu().findItem(2).getTitle().toString());
		shadowOf(act).clickMenuItem(2);
		AlertDialog viewPoint = ShadowAlertDialog.getLatestAlertDialog();
		// 114°32.3' E, 30°40.6' N: the chart page's default view
		((EditText) viewPoint.findViewById(R.id.longitude_D)).setText("114");
		((EditText) viewPoint.findViewById(R.id.longitude_F)).setText("32.3");
		((EditText) viewPoint.findViewById(R.id.latitude_D)).setText("30");
		((EditText) viewPoint.findViewById(R.id.latitude_F)).setText("40.6");
		viewPoint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Set<String> mmsis = new TreeSet<String>();
		// At most 100 rounds of pass(50), about 5 s, stopping at the first ship seen; the TreeSet
		// sorts and drops duplicates, so repeated polls or arrival order cannot change the string
		// compared below.
		for (int i = 0; i < 100 && mmsis.isEmpty(); i++) {
			pass(50);
			for (ais_ship_po po : marineNavigationAct.aisShipList)
				mmsis.add(po.getMmsi());
		}
		assertEquals("[413770001, 413770002, 413770003]", mmsis.toString());
		assertTrue("the screen keeps running", !act.isFinishing());
	}

	@Test
	public void aLoneDecimalPointInTheViewPointAsksAgain() throws Exception {
		Phone.prepare();
		controller = Robolectric.buildActivity(marineNavigationAct.class).setup();
		marineNavigationAct act = controller.get();
		pass(1500);
		// The licence dialog comes first; dismissing it makes the view-point dialog the latest
		// one.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(act).clickMenuItem(2);
		AlertDialog viewPoint = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) viewPoint.findViewById(R.id.longitude_D)).setText("114");
		((EditText) viewPoint.findViewById(R.id.longitude_F)).setText(".");
		((EditText) viewPoint.findViewById(R.id.latitude_D)).setText("30");
		((EditText) viewPoint.findViewById(R.id.latitude_F)).setText("40.6");
		viewPoint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pass(100);
		// A lone "." as minutes must be rejected with this toast.
		assertEquals("坐标值输入错误，请检查重新输入!", ShadowToast.getTextOfLatestToast());
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog instance is shown, so the test compares identity against the old one.
		assertTrue(again != viewPoint && again.isShowing());
	}
}
