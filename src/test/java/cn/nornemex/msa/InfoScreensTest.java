/*
 * Walks the information screens against the MsaServer back end and its seed data. Each test starts
 * a list screen and waits with runUntil for its rows, then reads cells built through the adapter.
 * It clicks a row, starts the detail screen from the intent the list started, and waits for the
 * detail's text or WebView HTML. One test starts a screen against a port nothing listens on and
 * only later relays that port to the server. This checks that a request made before the connection
 * exists is still delivered once the connection is up.
 */
package cn.nornemex.msa;

import static cn.nornemex.msa.Phone.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import msaserver.MsaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.nornemex.msa.util.BaseActivity;

/**
 * The information screens of the function menu against the back-end stand-in and its
 * seed data (stubs/server/data/mssql/30-info.sql): each list shows its rows and opens its detail
 * with the right record, started the way the app starts them.
 */
@RunWith(AppTestRunner.class)
public class InfoScreensTest {
    /**
     * Controllers of every screen built through start, so stopScreens can take each down after the
     * test.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @BeforeClass
    public static void server() throws IOException {
        // Started once for the class; every test reads the same seed data.
        MsaServer.start();
    }

    /** As MSAActivity does first in the app: NavAnnounce, SafeWarning and navaidInfo connect before their super.onCreate. */
    @Before
    public void pointAtTheStandIn() {
        // Restores the host and port statics before each test, so the port swap in the connection
        // test cannot carry over into later tests.
        BaseActivity.applyServerSetting();
    }

    @After
    public void stopScreens() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void dutyWaterLevelsOfToday() throws Exception {
        DutyInfoClassActivity kinds = start(DutyInfoClassActivity.class, new Intent());
        // Row 0 of the duty kinds opens the water list. Its 13 seed rows run from 重庆 at 162.35
        // down to 葛洲坝下泄.
        click(kinds, R.id.commListView, 0);
        DutyWaterListActivity water = next(kinds, DutyWaterListActivity.class);
        ListView lv = water.findViewById(R.id.crew_listview);
        runUntil(() -> rows(lv) == 13);
        assertEquals("重庆", text(row(lv, 0), R.id.dcity));
        assertEquals("162.35", text(row(lv, 0), R.id.dwater));
        assertEquals("葛洲坝下泄", text(row(lv, 12), R.id.dcity));
        assertEquals("王值班", text(water, R.id.tvwzb));
    }

    @Test
    public void dutyDetailFollowsThePickedDayAndSaysWhenItHasNoData() throws Exception {
        DutyInfoClassActivity kinds = start(DutyInfoClassActivity.class, new Intent());
        click(kinds, R.id.commListView, 1);
        DutyInfoDetailActivity detail = next(kinds, DutyInfoDetailActivity.class);
        WebView wv = detail.findViewById(R.id.wvduty);
        // The detail first shows its default day, whose WebView mentions 界牌水道.
        runUntil(() -> html(wv).contains("界牌水道"));
        assertEquals("李审核", text(detail, R.id.etcheck));

        // The month is given 1-based, so 5 means May. May 3 has a duty record, while May 4 has
        // none, so the page shows the no-data text and the check field becomes empty.
        pickDay(detail, R.id.imgdutyde, 2013, 5, 3);
        runUntil(() -> html(wv).contains("宝塔洲水道"));
        assertEquals("孙值班", text(detail, R.id.etzb));

        pickDay(detail, R.id.imgdutyde, 2013, 5, 4);
        runUntil(() -> html(wv).contains("没有搜索到相关数据!"));
        assertEquals("", text(detail, R.id.etcheck));
    }

    @Test
    public void meetingNoticeListOpensItsMeeting() throws Exception {
        MeetingInfoListActivity list = noticeList(0);
        ListView lv = list.findViewById(R.id.crew_listview);
        // Two rows, the footer not counted; the first is dated 2013-05-02.
        runUntil(() -> rows(lv) == 2);
        assertEquals("2013-05-02", text(row(lv, 0), R.id.newstime));
        lv.performItemClick(null, 0, 0);
        MeetingInfoDetailActivity meeting = next(list, MeetingInfoDetailActivity.class);
        runUntil(() -> text(meeting, R.id.tvViewName).equals("汛期安全工作会议"));
        // The topic keeps its line break, so both lines come through as one text with \n between
        // them.
        assertEquals("部署汛期安全工作\n通报近期险情", text(meeting, R.id.tvViewTopic));
        assertEquals("三楼会议室", text(meeting, R.id.tvViewPl));
    }

    @Test
    public void otherNoticeListOpensItsNotice() throws Exception {
        MeetingInfoListActivity list = noticeList(1);
        ListView lv = list.findViewById(R.id.crew_listview);
        runUntil(() -> rows(lv) == 2);
        assertEquals("关于开展船舶安全检查的通知", text(row(lv, 0), R.id.newstitle));
        lv.performItemClick(null, 0, 0);
        NotificationInfoDetailActivity notice = next(list, NotificationInfoDetailActivity.class);
        WebView wv = notice.findViewById(R.id.newsWebView);
        runUntil(() -> html(wv).contains("船舶安全专项检查"));
        assertTrue(html(wv).contains("<font size=5>关于开展船舶安全检查的通知</font>"));
    }

    @Test
    public void faxListOpensItsFax() throws Exception {
        MeetingInfoListActivity list = noticeList(2);
        ListView lv = list.findViewById(R.id.crew_listview);
        runUntil(() -> rows(lv) == 2);
        lv.performItemClick(null, 0, 0);
        FaxInfoDetailActivity fax = next(list, FaxInfoDetailActivity.class);
        runUntil(() -> text(fax, R.id.tvFaxnum).equals("海传〔2013〕18号"));
        assertTrue(html(fax.findViewById(R.id.wvfax)).contains("确保通航安全"));
        // The fax detail also shows its picture frame.
        assertEquals(View.VISIBLE, fax.findViewById(R.id.pictureFrameLayout).getVisibility());
    }

    @Test
    public void detailOfAMissingRecordSaysSo() throws Exception {
        // Id 999 is absent from the seed data; both detail screens must then hold only the no-data
        // line in loadMoreView.
        Intent it = new Intent().putExtra("id", "999").putExtra("notificationtype", "明文传真");
        FaxInfoDetailActivity fax = start(FaxInfoDetailActivity.class, it);
        MeetingInfoDetailActivity meeting = start(MeetingInfoDetailActivity.class, new Intent().putExtra("id", "999"));
        runUntil(() -> noDataShown(fax) && noDataShown(meeting));
    }

    @Test
    public void leaderListOpensMorningAndAfternoonRowsThatStayOnReturn() throws Exception {
        LeaderDynamicActivity leaders = start(LeaderDynamicActivity.class, new Intent());
        ListView lv = leaders.findViewById(R.id.leaderdlist);
        // The wait includes the first row's area, so the assertions below read the loaded rows.
        runUntil(() -> rows(lv) == 2 && text(row(lv, 0), R.id.leaderarea).equals("局机关"));
        assertEquals("赵一局长", text(row(lv, 0), R.id.leadername));
        lv.performItemClick(null, 0, 0);
        Intent it = shadowOf(leaders).getNextStartedActivity();
        ActivityController<LeaderDynamicDetailActivity> c =
                Robolectric.buildActivity(LeaderDynamicDetailActivity.class, it).setup();
        started.add(c);
        ListView days = c.get().findViewById(R.id.leaderdlist);
        // The leader's detail splits each day into a 上午 and a 下午 row, four rows in all.
        runUntil(() -> rows(days) == 4);
        assertEquals("上午", text(row(days, 0), R.id.leaderArea));
        assertEquals("局机关主持召开局务会", text(row(days, 0), R.id.leaderDContent));
        assertEquals("下午", text(row(days, 1), R.id.leaderArea));
        assertEquals("宜昌分局检查三峡坝区通航", text(row(days, 2), R.id.leaderDContent));

        // back from another screen: onStart asks again, and the answer replaces the rows
        c.pause().stop().restart().resume();
        // After the restart, the test waits for the connection, runs two seconds of posted work,
        // waits until scn has no tasks left, and idles again. Only then is the row count read, so
        // a late reply cannot change it afterwards.
        runUntil(() -> c.get().scn.isConnected);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        runUntil(() -> c.get().scn.getTaskCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Still 4 rows, not 8, after the second answer.
        assertEquals(4, rows(days));
    }

    @Test
    public void navigationNoticesOfBothTabsOpenTheirNotice() throws Exception {
        NavAnnounceActivity nav = start(NavAnnounceActivity.class, new Intent());
        ListView lv = nav.findViewById(R.id.lv);
        runUntil(() -> rows(lv) == 2);
        assertEquals("汉口水道航标调整通告", text(row(lv, 0), R.id.navinfotitle));
        lv.performItemClick(null, 0, 0);
        NotificationInfoDetailActivity notice = next(nav, NotificationInfoDetailActivity.class);
        runUntil(() -> html(notice.findViewById(R.id.newsWebView)).contains("7号红浮"));

        nav.findViewById(R.id.btnNavInfo).performClick();
        // The 通航信息 tab reloads the same list with one row, and its detail carries that tab's
        // title.
        runUntil(() -> rows(lv) == 1);
        lv.performItemClick(null, 0, 0);
        NotificationInfoDetailActivity info = next(nav, NotificationInfoDetailActivity.class);
        assertEquals("通航信息", text(info, R.id.tvTitle));
        runUntil(() -> html(info.findViewById(R.id.newsWebView)).contains("单向通航"));
    }

    @Test
    public void aTabShowsNoneOfTheTabLeftBeforeItsReply() throws Exception {
        NavAnnounceActivity nav = start(NavAnnounceActivity.class, new Intent());
        ListView lv = nav.findViewById(R.id.lv);
        runUntil(() -> rows(lv) == 2);
        nav.findViewById(R.id.btnNavInfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reply to 通航信息 arrives while the main looper is not running, before the switch back
        // to the channel tab.
        Thread.sleep(1000); // the 通航信息 reply comes while the screen is busy
        nav.findViewById(R.id.btnChannel).performClick();
        runUntil(() -> rows(lv) == 2);
        // The list must end with the two channel notices, not the late 通航信息 row.
        assertEquals("汉口水道航标调整通告", text(row(lv, 0), R.id.navinfotitle));
    }

    @Test
    public void navigationNoticesAskedBeforeTheConnectionArriveOnceItIsUp() throws Exception {
        BaseActivity.applyServerSetting();
        int framePort = BaseActivity.m_svrPort;
        // Binding port 0 picks a free port. It is closed at once so that, for now, nothing listens
        // there.
        ServerSocket later = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        int port = later.getLocalPort();
        later.close();
        BaseActivity.m_svrPort = port;
        NavAnnounceActivity nav;
        try {
            // The screen connects at creation, so it must be started while the port points at the
            // empty one.
            nav = start(NavAnnounceActivity.class, new Intent());
        } finally {
            // The real port is restored even if start fails, so later screens and tests reach the
            // server.
            BaseActivity.m_svrPort = framePort;
            BaseActivity.applyServerSetting();
        }
        // the first page is asked while nothing listens: it waits in sendList for the connection
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Only now does something listen on the port, forwarding to the server's frame port.
        relay(new ServerSocket(port, 5, InetAddress.getLoopbackAddress()), framePort);
        ListView lv = nav.findViewById(R.id.lv);
        runUntil(() -> rows(lv) == 2);
        lv.performItemClick(null, 1, 0);
        Intent it = shadowOf(nav).getNextStartedActivity();
        // Row 1's intent carries id "52", so the first page arrived and rows map to their own ids.
        assertEquals("52", it.getStringExtra("id"));
    }

    @Test
    public void safetyWarningListOpensItsWarning() throws Exception {
        SafeWarningActivity warnings = start(SafeWarningActivity.class, new Intent());
        ListView lv = warnings.findViewById(R.id.commListView);
        runUntil(() -> rows(lv) == 2);
        assertEquals("大风蓝色预警", text(row(lv, 0), R.id.navinfotitle));
        lv.performItemClick(null, 0, 0);
        NotificationInfoDetailActivity warning = next(warnings, NotificationInfoDetailActivity.class);
        WebView wv = warning.findViewById(R.id.newsWebView);
        runUntil(() -> html(wv).contains("6级大风"));
        // The warning HTML starts with the font and centred title wrapper, exactly as asserted.
        assertTrue(html(wv).startsWith("<font size=4><p align='center'><font size=5>大风蓝色预警</font></p><br>"));
    }

    @Test
    public void navaidWeatherWaterLevelsAndChannelDepth() throws Exception {
        navaidInfo navaid = start(navaidInfo.class, new Intent());
        ListView lv = navaid.findViewById(R.id.lv);
        // The weather tab shows three city rows by default, with the release time in weatherTime.
        runUntil(() -> rows(lv) == 3);
        View chongqing = row(lv, 0);
        assertEquals("重庆", text(chongqing, R.id.city));
        assertEquals("多云转晴", text(chongqing, R.id.m3));
        assertEquals("16~25℃", text(chongqing, R.id.m2));
        assertEquals("2013.5.03 06:00 发布", text(navaid, R.id.weatherTime));

        navaid.findViewById(R.id.btnWaterLevel).performClick();
        // The water-level tab has five stations, each with a level, a change such as 涨0.10, and a
        // second reading.
        runUntil(() -> rows(lv) == 5);
        View yichang = row(lv, 0);
        assertEquals("宜昌", text(yichang, R.id.city));
        assertEquals("45.20米", text(yichang, R.id.m1));
        assertEquals("涨0.10", text(yichang, R.id.s1));
        assertEquals("45.30米", text(yichang, R.id.m2));
        View hukou = row(lv, 4);
        assertEquals("湖口", text(hukou, R.id.city));
        assertEquals("12.80米", text(hukou, R.id.m1));
        // The last station, 湖口, has its second reading row rlr2 gone.
        assertEquals(View.GONE, hukou.findViewById(R.id.rlr2).getVisibility());

        navaid.findViewById(R.id.btnWaterDepth).performClick();
        // The depth tab has three rows. The wait checks the first city, since the row count alone
        // matches the weather tab.
        runUntil(() -> rows(lv) == 3 && text(row(lv, 0), R.id.city).equals("宜宾至重庆"));
        assertEquals("维护尺度：2.9×50×560", text(row(lv, 0), R.id.t2));
        assertEquals("第18期（2013年5月1日至5月10日）", text(navaid, R.id.weatherTime));
    }

    // ---- helpers ----

    private <T extends Activity> T start(Class<T> cls, Intent it) {
        // setup brings the screen to resumed, so its onCreate requests are already under way.
        ActivityController<T> c = Robolectric.buildActivity(cls, it).setup();
        started.add(c);
        return c.get();
    }

    /** Starts the screen that from started last, checking that it is of class cls. */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent it = shadowOf(from).getNextStartedActivity();
        // The started intent must name cls before the screen is built from it.
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return start(cls, it);
    }

    /** The notice list of the given row of the notice categories (会议通知, 其他通知, 明文传真, 友情提示). */
    private MeetingInfoListActivity noticeList(int position) {
        NotificationClassActivity kinds = start(NotificationClassActivity.class, new Intent());
        // A row of the categories opens MeetingInfoListActivity for that category.
        click(kinds, R.id.commListView, position);
        return next(kinds, MeetingInfoListActivity.class);
    }

    private static void click(Activity a, int listId, int position) {
        ((ListView) a.findViewById(listId)).performItemClick(null, position, 0);
    }

    /** Picks a day in the screen's date dialog (month 1-12) and confirms it. */
    private static void pickDay(Activity a, int imageId, int year, int month, int day) {
        a.findViewById(imageId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
        // Confirming the dialog is what makes the screen load the chosen day.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The data rows a list shows (its footer left out). */
    private static int rows(ListView lv) {
        // A null adapter counts as 0 rows, so runUntil can poll before any data arrives; footer
        // views are subtracted.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    private static View row(ListView lv, int position) {
        // A null convertView makes the adapter build a fresh row, so rows not on screen can be
        // read too.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String html(WebView wv) {
        // "" until any HTML is loaded, so contains checks simply stay false while waiting.
        return shadowOf(wv).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(wv).getLastLoadDataWithBaseURL().data;
    }

    private static boolean noDataShown(Activity a) {
        LinearLayout view = a.findViewById(R.id.loadMoreView);
        // The no-data state is exactly one child text, 没有搜索到相关数据!, in loadMoreView.
        return view.getChildCount() == 1 && ((TextView) view.getChildAt(0)).getText().toString().equals("没有搜索到相关数据!");
    }

    /** Accepts one connection on ss and relays it both ways to the stand-in's frame port. */
    private static void relay(ServerSocket ss, int to) {
        Thread t = new Thread(() -> {
            // The server socket accepts a single connection. All three sockets close when the
            // copying ends.
            try (ServerSocket s = ss; Socket a = s.accept(); Socket b = new Socket(InetAddress.getLoopbackAddress(), to)) {
                Thread back = new Thread(() -> pipe(b, a));
                back.start();
                // One thread per direction: back copies from the server to the screen, while this
                // thread copies from the screen to the server and then waits for back.
                pipe(a, b);
                back.join();
            } catch (IOException | InterruptedException e) {
                // the screen went away
            }
        });
        // A daemon thread, so a relay left open does not keep the test JVM running.
        t.setDaemon(true);
        t.start();
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        // Closing the input stream closes the from socket, which also ends the copy running the
        // other way.
        try (InputStream in = from.getInputStream()) {
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                // Each chunk is flushed at once, so replies are not held back in a buffer.
                out.flush();
            }
        } catch (IOException e) {
            // closed
        }
    }
}
