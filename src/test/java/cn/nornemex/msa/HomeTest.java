/*
 * Builds the home screen with the static state that login would leave behind. It then checks the
 * quick-function grid against NavigationList, the start of a tapped function and its move to the
 * front, and a tab starting mainPageActivity. It also checks the news list and the org, camera and
 * department data sent by the back end. Each test opens fresh screens through open, and tearDown
 * destroys them.
 */
package cn.nornemex.msa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.nornemex.msa.db.NavigationList;
import cn.nornemex.msa.db.NavigationListItem;
import cn.nornemex.msa.util.BaseActivity;

import conf.CameraConf;
import conf.OrgConf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The home screen as login leaves it: the quick-function grid, its clicks, the tabs, the back-end data. */
@RunWith(AppTestRunner.class)
public class HomeTest {
    private Application app;
    /**
     * Every home screen opened by a test; one test opens two, and tearDown destroys each.
     */
    private final List<ActivityController<newHomePageAcitivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = Phone.prepare();
        // what the login screen leaves behind in a fresh process: the server setting applied, the
        // cache folder, the user
        BaseActivity.applyServerSetting();
        BaseActivity.CachePath = app.getFilesDir().getAbsolutePath();
        BaseActivity.global_username = "13800000000";
        BaseActivity.global_orgName = null;
        // tmpflag is reset through reflection so that each test starts with it false.
        ReflectionHelpers.setStaticField(newHomePageAcitivity.class, "tmpflag", false);
    }

    @After
    public void tearDown() {
        for (ActivityController<newHomePageAcitivity> c : opened) {
            c.destroy();
        }
    }

    private newHomePageAcitivity open() {
        ActivityController<newHomePageAcitivity> c = Robolectric.buildActivity(newHomePageAcitivity.class).setup();
        opened.add(c);
        return c.get();
    }

    static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Cells are built through the adapter rather than read from the grid's children, so
            // cells that are not laid out still count.
            View cell = grid.getAdapter().getView(i, null, grid);
            titles.add(((TextView) cell.findViewById(R.id.textView_ItemText)).getText().toString());
        }
        return titles;
    }

    @Test
    public void gridShowsTheSeededFunctions() {
        Set<String> seeded = new HashSet<>();
        for (NavigationListItem group : new NavigationList().getNavigationList()) {
            for (NavigationListItem item : group.getItems()) {
                seeded.add(item.getTitle());
            }
        }
        List<String> shown = titles((GridView) open().findViewById(R.id.InfoGridView));
        assertEquals(12, shown.size());
        // Twelve cells with no title repeated, each of them a function seeded in NavigationList.
        assertEquals(12, new HashSet<>(shown).size());
        assertTrue(shown.toString(), seeded.containsAll(shown));
    }

    @Test
    public void tappedFunctionStartsItsScreenAndMovesFirst() {
        GridView grid = open().findViewById(R.id.InfoGridView);
        int position = titles(grid).indexOf("船员查询");
        grid.performItemClick(grid.getChildAt(position), position, 0);
        assertEquals(CrewSearchActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());

        // A second home screen, opened after the tap, lists 船员查询 first, so the used function was
        // stored at the front.
        assertEquals("船员查询", titles((GridView) open().findViewById(R.id.InfoGridView)).get(0));
    }

    @Test
    public void tabOpensTheFunctionMenuOnThatTab() {
        View tab = open().findViewById(R.id.layout_oa);
        long now = SystemClock.uptimeMillis();
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent menu = Phone.nextStarted();
        assertEquals(mainPageActivity.class.getName(), menu.getComponent().getClassName());
        // The tab's own view id, as a decimal string, is what the menu receives as its title.
        assertEquals(String.valueOf(R.id.layout_oa), menu.getStringExtra("title"));
    }

    @Test
    public void newsListShowsTheNoticesAtOpenAndRefreshAppendsTheNextPage() {
        newHomePageAcitivity home = open();
        ListView news = home.findViewById(R.id.homenewslistView);
        // The first page of 10 notices arrives in the background. A refresh must bring the list to
        // 15 titles, all distinct, so the next page is appended rather than repeated.
        Phone.runUntil(() -> news.getAdapter() != null && news.getAdapter().getCount() == 10);
        assertEquals("关于汛期船舶安全管理的通告", NewsOATest.texts(news, R.id.newstitle).get(0));

        home.findViewById(R.id.imgBtnRefreshNews).performClick();
        Phone.runUntil(() -> news.getAdapter().getCount() == 15);
        assertEquals(15, new HashSet<>(NewsOATest.texts(news, R.id.newstitle)).size());
    }

    @Test
    public void backEndSendsOrgAndCameraFilesAndTheDepartment() {
        open();
        // These values arrive in separate background replies, so the test waits until all three
        // are present before checking the parent organisation name.
        Phone.waitUntil("the org and camera files and the department", () -> !OrgConf.getOrgInfo("Root").isEmpty()
                && !CameraConf.getCameras().isEmpty() && "指挥中心".equals(BaseActivity.global_orgName));
        assertEquals("武汉海事局", BaseActivity.global_orgPName);
    }
}
