/*
 * Runs each query screen (ship, crew, company, contact, dangerous goods, laws) against MsaServer's
 * seeded data. A screen starts either from the function menu grid or directly with the Intent
 * extras its list screen reads. Every screen is built through start, which records its controller
 * so closeScreens can end them all after the test. Tests wait with runUntil for background loads
 * to fill the views. A test then follows a row to its detail screen and on to the detail's record
 * screens, each built from the Intent the previous screen started. text() flattens a view tree for
 * the checks.
 */
package cn.nornemex.msa;

import static cn.nornemex.msa.Phone.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import msaserver.MsaServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The query screens against the back-end stand-in and its seed data
 * (stubs/server/data/mssql/20-queries.sql), each started the way the app starts it.
 */
@RunWith(AppTestRunner.class)
public class QueryScreensTest {
    /**
     * Filled by start in build order; closeScreens walks it after each test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @BeforeClass
    public static void startStandIn() throws Exception {
        MsaServer.start();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) {
            // Pauses, stops and destroys each screen in lifecycle order, so no screen built in a
            // test outlives it.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void shipSearchCountsTheMatchesAndMoreAppendsTheNextPage() {
        // Looks up the function by its grid label on the info-search tab.
        ShipSearchActivity search = fromMenu("船舶查询", R.id.layout_info_search, ShipSearchActivity.class);
        type(search, R.id.et_shipname, "长江货运");
        search.findViewById(R.id.btnSearchShip).performClick();
        ShipListActivity list = next(search, ShipListActivity.class);
        // 18 matches: the first page shows 15, and 更多 appends the other 3.
        assertPages(list.findViewById(R.id.ship_listview), list.findViewById(R.id.shipnumber), "共有18条船舶记录", 18);
    }

    @Test
    public void shipListFiltersByModelAndNavigationArea() {
        // Both filter extras apply together, leaving 3 ships.
        ShipListActivity list = start(ShipListActivity.class, new Intent()
                .putExtra("shipkind", "干货").putExtra("shipnavarea", "B级"));
        ListView rows = list.findViewById(R.id.ship_listview);
        // The count text is read only after rows have appeared.
        runUntil(() -> rowCount(rows) > 0);
        assertEquals("共有3条船舶记录", text(list.findViewById(R.id.shipnumber)));
    }

    @Test
    public void shipDetailShowsTheShipAndItsVisaManningAndInspectionRows() {
        ShipListActivity list = start(ShipListActivity.class, new Intent().putExtra("shipname", "长江货运1号"));
        ListView rows = list.findViewById(R.id.ship_listview);
        runUntil(() -> rowCount(rows) > 0);
        ShipDetailActivity detail = open(list, rows, R.id.shipname, "长江货运1号", ShipDetailActivity.class);
        runUntil(() -> text(detail.findViewById(R.id.tvViewShipCn)).length() > 0);
        assertEquals("内河A级", text(detail.findViewById(R.id.tvViewShiparea)));
        assertEquals("441.2", text(detail.findViewById(R.id.tvViewzjgl)));

        // Detail menu items 0, 1 and 2 open the visa, manning and inspection screens; each check
        // searches that screen's whole text.
        String visas = records(detail, 0, ShipQZ.class);
        assertTrue(visas, visas.contains("上海") && visas.contains("出港") && visas.contains("武汉海事局"));
        String manning = records(detail, 1, ShipPY.class);
        assertTrue(manning, manning.contains("刘大副") && manning.contains("大副"));
        String inspections = records(detail, 2, ShipFSC.class);
        assertTrue(inspections, inspections.contains("消防设备缺陷") && inspections.contains("复查"));
    }

    @Test
    public void crewSearchCountsTheMatchesAndMoreAppendsTheNextPage() {
        CrewSearchActivity search = fromMenu("船员查询", R.id.layout_info_search, CrewSearchActivity.class);
        type(search, R.id.et_crewname, "张海");
        search.findViewById(R.id.btnSearchCrew).performClick();
        CrewListActivity list = next(search, CrewListActivity.class);
        assertPages(list.findViewById(R.id.crew_listview), list.findViewById(R.id.crewnumber), "共有17条船员记录", 17);
    }

    @Test
    public void crewDetailShowsTheMemberAndItsOffenceCertificateAndServiceBookRows() {
        CrewListActivity list = start(CrewListActivity.class, new Intent().putExtra("idcard", "420101198001011001"));
        ListView rows = list.findViewById(R.id.crew_listview);
        runUntil(() -> rowCount(rows) > 0);
        // The ID card extra narrows the list, and the row showing 张海1 is opened.
        CrewDetailActivity detail = open(list, rows, R.id.crewname, "张海1", CrewDetailActivity.class);
        runUntil(() -> text(detail.findViewById(R.id.tvViewIdcard)).length() > 0);
        assertEquals("船长", text(detail.findViewById(R.id.tvViewDuty)));
        assertEquals("2012-08-01", text(detail.findViewById(R.id.tvViewQfsj)));

        String offences = records(detail, 0, CrewOffence.class);
        assertTrue(offences, offences.contains("违章操作") && offences.contains("未按规定值班"));
        String certificates = records(detail, 1, CrewSRZ.class);
        assertTrue(certificates, certificates.contains("CYZS2001") && certificates.contains("CYZS1001"));
        String serviceBooks = records(detail, 2, CrewFWB.class);
        assertTrue(serviceBooks, serviceBooks.contains("FY1001"));
    }

    @Test
    public void companySearchListsCompaniesAndOpensOne() {
        CompanySearchActivity search = fromMenu("公司查询", R.id.layout_info_search, CompanySearchActivity.class);
        type(search, R.id.et_companyname, "长江");
        search.findViewById(R.id.btnSearchCompany).performClick();
        CompanyListActivity list = next(search, CompanyListActivity.class);
        ListView rows = list.findViewById(R.id.ship_listview);
        runUntil(() -> rowCount(rows) > 0);
        assertEquals("共有2条公司记录", text(list.findViewById(R.id.shipnumber)));

        // Opens the listed company and waits for its name before reading the phone field.
        CompanyDetailActivity detail = open(list, rows, R.id.companyname, "武汉长江航运公司", CompanyDetailActivity.class);
        runUntil(() -> text(detail.findViewById(R.id.tvViewcname)).length() > 0);
        assertEquals("027-82700001", text(detail.findViewById(R.id.tvViewmphone)));
    }

    @Test
    public void contactTabListsTheCompanysContacts() {
        CompanySearchActivity search = fromMenu("公司查询", R.id.layout_info_search, CompanySearchActivity.class);
        // The contact tab has its own search field, et_companyorg, but shares the search button.
        search.findViewById(R.id.btncontact).performClick();
        type(search, R.id.et_companyorg, "武汉长江");
        search.findViewById(R.id.btnSearchCompany).performClick();
        ContactsListActivity list = next(search, ContactsListActivity.class);
        ListView rows = list.findViewById(R.id.ship_listview);
        runUntil(() -> rowCount(rows) > 0);
        assertEquals("共有2条公司代表记录", text(list.findViewById(R.id.shipnumber)));
    }

    @Test
    public void dangerousSearchFindsByChineseNameAndOpensTheGoods() {
        DangerousSearchActivity search = fromMenu("危险品", R.id.layout_info_search, DangerousSearchActivity.class);
        ((Spinner) search.findViewById(R.id.sp_dkeyword)).setSelection(1);
        type(search, R.id.et_dkeyword, "汽油");
        search.findViewById(R.id.btnSearchDanger).performClick();
        DangerousListActivity list = next(search, DangerousListActivity.class);
        ListView rows = list.findViewById(R.id.crew_listview);
        runUntil(() -> rowCount(rows) > 0);
        assertEquals("共有1条危险品记录", text(list.findViewById(R.id.crewnumber)));

        DangerousDetailActivity detail = open(list, rows, R.id.dcname, "汽油", DangerousDetailActivity.class);
        runUntil(() -> text(detail.findViewById(R.id.tvViewDCn)).length() > 0);
        assertEquals("UN1203", text(detail.findViewById(R.id.tvViewDgjbh)));
    }

    @Test
    public void lawSearchListsTitlesAndTheDetailJoinsTheBodyChunks() {
        // The law search sits on the layout_oa tab, and its search button reuses the id
        // btnSearchCrew.
        LawSearchActivity search = fromMenu("法律法规", R.id.layout_oa, LawSearchActivity.class);
        type(search, R.id.et_key, "条例");
        search.findViewById(R.id.btnSearchCrew).performClick();
        LawInfoListActivity list = next(search, LawInfoListActivity.class);
        ListView rows = list.findViewById(R.id.crew_listview);
        runUntil(() -> rowCount(rows) > 0);
        assertEquals(2, rowCount(rows));

        LawInfoDetailActivity detail = open(list, rows, R.id.newstitle, "中华人民共和国内河交通安全管理条例",
                LawInfoDetailActivity.class);
        WebView body = detail.findViewById(R.id.wvlaw);
        // Each runUntil round sleeps 20 ms and then idles 100 ms of app time. If the chunks were
        // fetched on the main looper, one idle call would block and the gap between rounds would
        // grow; the assertion below requires every gap to stay under 1000 ms.
        long[] last = {System.currentTimeMillis(), 0}; // the last turn, and the longest gap between two
        runUntil(() -> {
            last[1] = Math.max(last[1], System.currentTimeMillis() - last[0]);
            last[0] = System.currentTimeMillis();
            return shadowOf(body).getLastLoadDataWithBaseURL() != null
                    && shadowOf(body).getLastLoadDataWithBaseURL().data.endsWith("本条例自2002年8月1日起施行。</p>");
        });
        assertTrue("the screen stood still for " + last[1] + " ms while the chunks were asked for", last[1] < 1000);
        String html = shadowOf(body).getLastLoadDataWithBaseURL().data;
        assertTrue(html.startsWith("<h3>第一章 总则</h3>"));
        // endsWith alone would pass with only the last chunk, so the opening heading and the exact
        // length also check the start and the join.
        assertEquals(26098, html.length()); // both chunks, the seam neither lost nor doubled
        assertEquals("国务院令第355号", text(detail.findViewById(R.id.tvpubno)));

        // a law gone since the list showed it: its query answers no row
        LawInfoDetailActivity gone = start(LawInfoDetailActivity.class, new Intent().putExtra("id", "99"));
        WebView none = gone.findViewById(R.id.wvlaw);
        runUntil(() -> shadowOf(none).getLastLoadDataWithBaseURL() != null);
        assertEquals("没有搜索到相关数据!", shadowOf(none).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void searchesThatMatchNothingSayNoData() {
        ShipListActivity list = start(ShipListActivity.class, new Intent().putExtra("shipname", "没有这条船"));
        ListView rows = list.findViewById(R.id.ship_listview);
        // With no matches, the last adapter view, the footer, carries the no-data text.
        runUntil(() -> text(footer(rows)).equals("没有搜索到相关数据!"));

        // A record screen started directly with an Idcard extra that has no rows shows its own
        // empty text.
        ShipQZ visas = start(ShipQZ.class, new Intent().putExtra("Idcard", "CBBSH1002"));
        runUntil(() -> text(visas.findViewById(R.id.contentLayout)).equals("暂无相关数据!"));
    }

    // ---- driving the screens ----

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start and resume; the controller is kept for
        // closeScreens.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** The screen that `from` started last, started with its Intent. */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent it = shadowOf(from).getNextStartedActivity();
        // Checking the class name first makes a wrong screen fail with both names rather than a
        // cast error.
        assertEquals(screen.getName(), it.getComponent().getClassName());
        return start(screen, it);
    }

    /** Taps a function of the function menu on the given tab; BaseActivity.OperationChoice starts the search screen. */
    private <T extends Activity> T fromMenu(String function, int tab, Class<T> screen) {
        // The title extra carries the tab's view id as a string; the menu opens on that tab.
        mainPageActivity menu = start(mainPageActivity.class, new Intent().putExtra("title", String.valueOf(tab)));
        GridView grid = menu.findViewById(R.id.InfoGridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Grid items are maps; the label sits under itemText.
            if (function.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemText"))) {
                // A null view is enough here, since only the position is used to pick the entry.
                grid.performItemClick(null, i, i);
                return next(menu, screen);
            }
        }
        throw new AssertionError(function + " is not on the menu");
    }

    /** Taps the list row whose TextView `id` shows `shown`, and starts the screen it opens. */
    private <T extends Activity> T open(Activity list, ListView rows, int id, String shown, Class<T> screen) {
        for (int i = 0; i < rowCount(rows); i++) {
            // Renders a fresh row for each position to read its text; no recycled view is passed.
            View row = rows.getAdapter().getView(i, null, rows);
            if (shown.equals(text(row.findViewById(id)))) {
                rows.performItemClick(row, i, i);
                return next(list, screen);
            }
        }
        throw new AssertionError(shown + " is not listed");
    }

    /** Picks item `item` of the detail screen's menu and returns the text the record screen shows. */
    private String records(Activity detail, int item, Class<? extends Activity> screen) {
        shadowOf(detail).clickMenuItem(item);
        Activity records = next(detail, screen);
        View content = records.findViewById(R.id.contentLayout);
        // The record screen adds its rows later, so the test waits for the first child.
        runUntil(() -> ((ViewGroup) content).getChildCount() > 0);
        return text(content);
    }

    /** A first page of 15 rows under the count; "更多" appends the rest and, with all `total` shown, goes. */
    private static void assertPages(ListView rows, View count, String countText, int total) {
        // With 18 ships: the count text shows first, 15 rows come before the footer, and 更多 brings
        // 18 rows and no footer.
        runUntil(() -> rowCount(rows) > 0);
        assertEquals(countText, text(count));
        assertEquals(15, rowCount(rows));
        more(rows);
        runUntil(() -> rowCount(rows) > 15);
        assertEquals(total, rowCount(rows));
        assertEquals(0, rows.getFooterViewsCount());
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static View footer(ListView rows) {
        // The ListView's count includes footers, so the last position is the footer whenever one
        // is present.
        return rows.getAdapter().getView(rows.getCount() - 1, null, rows);
    }

    /** Taps "更多" under the list. */
    private static void more(ListView rows) {
        footer(rows).findViewById(R.id.loadMoreButton).performClick();
    }

    private static int rowCount(ListView rows) {
        // Subtracts the footers, so 15 rows plus a 更多 footer counts as 15.
        return rows.getCount() - rows.getFooterViewsCount();
    }

    /** The text of a view and all views inside it. */
    private static String text(View v) {
        // A TextView gives its own text and a ViewGroup joins its children's text in order with no
        // separator; any other view adds nothing.
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
