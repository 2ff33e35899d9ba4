package cn.nornemex.msa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.nornemex.msa.db.ais_ship_po;
import cn.nornemex.msa.util.BaseActivity;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import msaserver.MsaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The AIS monitor on the Baidu map: the stand-in's ships in the map's box (0dH) become overlay
 * items, and a tap on one shows its details; the zoom buttons, arrows and view point move the map.
 */
@RunWith(AppTestRunner.class)
public class MainAisBActTest {
	private ActivityController<MainAisBAct> controller;

	@BeforeClass
	public static void server() throws IOException {
		MsaServer.start();
	}

	@Before
	public void start() {
		BaseActivity.applyServerSetting();
		// as in a fresh process: no ships of an earlier screen; and a poll every second, not every 15 s
		MainAisBAct.aisShipList = new ArrayList<ais_ship_po>();
		MainAisBAct.selectAis_ship = null;
		BaseActivity.MapSendThreadSleep = 1000;
		controller = Robolectric.buildActivity(MainAisBAct.class).setup();
	}

	@After
	public void stop() {
		controller.destroy();
		// The interval is static, so it is put back to the 15 s value for whatever runs next in
		// the same JVM.
		BaseActivity.MapSendThreadSleep = 15000;
	}

	@Test
	public void showsTheShipsOfItsBoxAndATapShowsOnesDetails() throws Exception {
		MainAisBAct act = controller.get();
		// Waits at most 200 rounds of 50 ms, about 10 s. idleFor moves the main looper's clock,
		// and the real sleep gives time to any work outside that looper.
		for (int i = 0; i < 200 && MainAisBAct.aisShipList.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// A final idle runs whatever the filled list posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		Set<String> mmsis = new TreeSet<String>();
		for (ais_ship_po po : MainAisBAct.aisShipList)
			mmsis.add(po.getMmsi());
		assertEquals("the ships on the Wuhan reach", "[413770004, 413770005, 413770006, 413770010, 413770011]", mmsis.toString());
		// The last ItemizedOverlay in the map's list is taken as the ships' layer. If there is
		// none, ships stays null and size() throws.
		ItemizedOverlay<?> ships = null;
		for (Overlay o : MainAisBAct.mapView.getOverlays())
			if (o instanceof ItemizedOverlay)
				ships = (ItemizedOverlay<?>) o;
		assertEquals(5, ships.size());

		// 30585000 and 114310000 are microdegrees (30.585 N, 114.31 E), turned into the map's
		// pixels. The assertions expect this point to hit ship 413770005.
		Point p = MainAisBAct.mapView.getProjection().toPixels(new GeoPoint(30585000, 114310000), null);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same pixel, 50 ms apart, make a tap.
		MainAisBAct.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		MainAisBAct.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, act.findViewById(R.id.shipInfoLayout).getVisibility());
		assertEquals("江城号\nJIANGCHENG", ((TextView) act.findViewById(R.id.shipName)).getText().toString());
		assertEquals("413770005", ((TextView) act.findViewById(R.id.shipMMSI)).getText().toString());
		assertEquals("7.1kn", ((TextView) act.findViewById(R.id.shipSpeed)).getText().toString());
	}

	@Test
	public void zoomArrowAndViewPointMoveTheMap() throws Exception {
		MainAisBAct act = controller.get();
		MapView map = MainAisBAct.mapView;
		int zoom = map.getZoomLevel();
		press(act, R.id.ais_imgZoomout); // setMapZoom(true), as MainAisAct's zoom-in
		assertEquals(zoom + 1, map.getZoomLevel());
		press(act, R.id.ais_imgZoomin);
		assertEquals(zoom, map.getZoomLevel());

		GeoPoint before = map.getMapCenter();
		press(act, R.id.ais_imgfx_top); // the map moves up: the view goes south
		assertTrue(map.getMapCenter().getLatitudeE6() < before.getLatitudeE6());
		assertEquals(before.getLongitudeE6(), map.getMapCenter().getLongitudeE6());

		// setViewPointWin is private, so it is called through reflection.
		Method viewPoint = MainAisBAct.class.getDeclaredMethod("setViewPointWin");
		viewPoint.setAccessible(true);
		viewPoint.invoke(act);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// 114°18' is 114.3 and 30°35' is about 30.5833; the assertions below allow 1E-5 degree.
		String[] typed = { "114", "18", "30", "35" };
		int[] fields = { R.id.longitude_D, R.id.longitude_F, R.id.latitude_D, R.id.latitude_F };
		for (int i = 0; i < fields.length; i++)
			((EditText) dialog.findViewById(fields[i])).setText(typed[i]);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(114.3, map.getMapCenter().getLongitudeE6() / 1E6, 1E-5);
		assertEquals(30 + 35 / 60.0, map.getMapCenter().getLatitudeE6() / 1E6, 1E-5);
	}

	/**
	 * Only a down event at (0,0) is sent. The tests expect each button to act on it, and idle then
	 * runs what it posted.
	 */
	private static void press(MainAisBAct act, int button) {
		long t = SystemClock.uptimeMillis();
		act.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
