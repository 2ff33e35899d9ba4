/*
 * Opens mainPageActivity the way a home tab does, with the tab's view id as a string in the
 * "title" extra. It checks the tab title and the function cells shown after a function tap, a
 * touch on another tab, and a left swipe. Phone.prepare runs before each test, and cell titles are
 * read through HomeTest.titles.
 */
package cn.nornemex.msa;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The function menu as the home tabs open it: the tab's functions, tabs, swipes, a function's screen. */
@RunWith(AppTestRunner.class)
public class FunctionMenuTest {
    @Before
    public void setUp() throws Exception {
        Phone.prepare();
    }

    static mainPageActivity open(String title) {
        Intent intent = new Intent().putExtra("title", title);
        // The intent names the screen's class in the app's package explicitly, alongside the title
        // extra.
        return Robolectric.buildActivity(mainPageActivity.class, intent.setClassName("cn.nornemex.msa",
                mainPageActivity.class.getName())).setup().get();
    }

    private static void assertTab(mainPageActivity menu, String title, String... functions) {
        assertEquals(title, ((TextView) menu.findViewById(R.id.tvTitle)).getText().toString());
        // Cell titles are compared in order, so the tab's function order is part of the check.
        assertEquals(Arrays.asList(functions), HomeTest.titles((GridView) menu.findViewById(R.id.InfoGridView)));
    }

    @Test
    public void functionStartsItsScreen() {
        mainPageActivity menu = open("2131230813");
        assertTab(menu, "信息查询", "船员查询", "船舶查询", "公司查询", "危险品", "助航信息");
        GridView grid = menu.findViewById(R.id.InfoGridView);
        // Position 1 is the second cell, 船舶查询, which must start ShipSearchActivity. A null view is
        // enough for the listener to be reached.
        grid.performItemClick(null, 1, 0);
        assertEquals(ShipSearchActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
    }

    @Test
    public void tabTouchSwitchesInPlace() {
        mainPageActivity menu = open("2131230812");
        View tab = menu.findViewById(R.id.layout_maritime_business);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP, with no DOWN before it, switches tabs; the same activity then shows
        // the other tab's title and functions.
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTab(menu, "海事业务", "船位监控", "船舶导航", "航行通警告", "安全预警", "值班信息", "视频监控");
    }

    @Test
    public void swipeLeftOnTheLastTabWrapsToTheFirst() {
        mainPageActivity menu = open("2131230815");
        View grid = menu.findViewById(R.id.InfoGridView);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        // The finger ends at x=40, 260 pixels left of where it went down at x=300. That swipe on
        // the screen opened at 2131230815 must land on 执法取证.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 40, 100, 0));
        assertTab(menu, "执法取证", "执法取证", "评价系统");
    }
}
