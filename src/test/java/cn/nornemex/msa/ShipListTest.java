/*
 * Drives the AIS ship-list screen under Robolectric against the MsaServer back end, which is
 * started once for the whole class. Each test builds a fresh MainAisBAct map, opens shipActivity
 * through search with a search text, waits with runUntil for rows or the result text, and checks
 * them. Rows are read back from the list's adapter with footer views left out. Teardown destroys
 * the list that search opened along with the map.
 */
package cn.nornemex.msa;

import static cn.nornemex.msa.Phone.runUntil;
import static cn.nornemex.msa.Phone.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.nornemex.msa.util.BaseActivity;

import com.baidu.mapapi.GeoPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import msaserver.MsaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The AIS ship list opened from the Baidu monitor: a search runs 10H on the stand-in's AIS tables,
 * a tap centres the map on the chosen ship, a search without matches says so, and the next page
 * goes on where the first one ended.
 */
@RunWith(AppTestRunner.class)
public class ShipListTest {
	/**
	 * Rebuilt in openMap for every test, so each test starts from a newly set-up map.
	 */
	private ActivityController<MainAisBAct> map;
	/**
	 * Assigned by search; close destroys it after each test.
	 */
	private ActivityController<shipActivity> listScreen;

	@BeforeClass
	public static void server() throws IOException {
		// Runs once per class, so all tests share one server and its seeded ships.
		MsaServer.start();
	}

	@Before
	public void openMap() {
		BaseActivity.applyServerSetting();
		// Static selection is cleared so the MMSI checked after a tap can only come from the
		// current test.
		MainAisBAct.selectAis_ship = null;
		map = Robolectric.buildActivity(MainAisBAct.class).setup();
	}

	@After
	public void close() {
		listScreen.destroy();
		map.destroy();
	}

	/** Opens the list as the map's search button does; its first page is asked for after a second. */
	private shipActivity search(String text) throws InterruptedException {
		// Both extras are passed as strings, the way the map's search button sends them.
		Intent it = new Intent(map.get(), shipActivity.class).putExtra("mapIndex", "0").putExtra("search", text);
		listScreen = Robolectric.buildActivity(shipActivity.class, it).setup();
		// Gives the list's delayed first-page request time to go out before the test starts
		// polling.
		pass(1500);
		return listScreen.get();
	}

	private static List<String> rows(shipActivity list) {
		ListView flv = (ListView) list.findViewById(R.id.flv);
		List<String> rows = new ArrayList<String>();
		// The adapter count includes footers, e.g. 10 ships plus one footer gives 11, so the loop
		// reads positions 0 to 9 only.
		for (int i = 0; i < flv.getAdapter().getCount() - flv.getFooterViewsCount(); i++)
			rows.add(((TextView) flv.getAdapter().getView(i, null, flv).findViewById(R.id.shipname)).getText().toString());
		return rows;
	}

	@Test
	public void searchListsTheMatchingShipsAndATapCentresTheMapOnOne() throws Exception {
		shipActivity list = search("长江");
		// Replies arrive asynchronously, so the test polls until both expected ships are listed.
		runUntil(() -> rows(list).size() >= 2);
		assertEquals(Arrays.asList("长江货运1号(413770001)", "长江货运2号(413770006)"), rows(list));

		ListView flv = (ListView) list.findViewById(R.id.flv);
		// Position 1 is the second row, 长江货运2号 with MMSI 413770006, which the centre and MMSI
		// checks below expect.
		flv.performItemClick(flv.getAdapter().getView(1, null, flv), 1, 0);

		GeoPoint center = MainAisBAct.mapView.getMapCenter();
		// The map centre is kept in microdegrees, e.g. 30572000 / 1e6 = 30.572, compared within
		// 1e-5.
		assertEquals(30.572, center.getLatitudeE6() / 1e6, 1e-5);
		assertEquals(114.296, center.getLongitudeE6() / 1e6, 1e-5);
		assertEquals("413770006", MainAisBAct.selectAis_ship.getMmsi());
		assertTrue("the list closes", list.isFinishing());
	}

	@Test
	public void searchWithoutMatchesSaysSo() throws Exception {
		shipActivity list = search("不存在的船");
		// No rows will ever come here, so the wait is on the result text view existing instead.
		runUntil(() -> list.rsView != null);
		assertEquals(0, rows(list).size());
		assertEquals("没有搜索到相关数据!", list.rsView.getText().toString());
	}

	@Test
	public void nextPageGoesOnWhereTheFirstEnded() throws Exception {
		shipActivity list = search("41377");
		// The page size is read from the screen, so the test follows whatever size the list uses.
		runUntil(() -> rows(list).size() >= list.pageSize);
		assertEquals("a full first page", list.pageSize, rows(list).size());
		list.findViewById(R.id.loadMoreButton).performClick();
		// The next-page request is also delayed, so time passes before polling for all 20 rows.
		pass(2000);
		runUntil(() -> rows(list).size() >= 20);
		List<String> rows = rows(list);
		List<String> mmsis = new ArrayList<String>();
		for (String row : rows)
			mmsis.add(row.replaceAll(".*\\((\\d+)\\)", "$1"));
		assertEquals("every seeded ship once", 20, rows.size());
		// The TreeSet drops duplicates, so 20 distinct MMSIs means no page was repeated.
		assertEquals(20, new TreeSet<String>(mmsis).size());
	}

	@Test
	public void aSecondTapBeforeTheNextPageArrivesSkipsNoPage() throws Exception {
		shipActivity list = search("41377");
		runUntil(() -> rows(list).size() >= list.pageSize);
		list.findViewById(R.id.loadMoreButton).performClick();
		// Two taps before the reply arrives must still end in exactly 20 rows, with no page
		// skipped or doubled.
		list.findViewById(R.id.loadMoreButton).performClick();
		pass(2000);
		runUntil(() -> rows(list).size() >= 20);
		assertEquals("every seeded ship once", 20, rows(list).size());
	}
}
