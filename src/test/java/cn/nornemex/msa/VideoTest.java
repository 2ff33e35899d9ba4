package cn.nornemex.msa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.nornemex.cameraTool.VideoMonitor;
import cn.nornemex.cameraTool.VideoRtspPlayActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import msaserver.MsaServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * 视频监控 and the RTSP player (issue 12) against the back-end stand-in: the CCTV lists of bureaus 9
 * and 5 (stubs/server/data/cctv) with their players, and the RTSP player on the native stand-in.
 */
@RunWith(AppTestRunner.class)
public class VideoTest {
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @BeforeClass
    public static void startStandIn() throws Exception {
        MsaServer.start();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void cctvListsABureausCamerasAndATapStartsItsPlayer() throws Exception {
        ShipVideoActivityCCTV cctv = start(ShipVideoActivityCCTV.class, new Intent()
                .putExtra("cctv", "指挥中心").putExtra("orgIndex", "9"));
        ExpandableListView tree = cctv.getExpandableListView();
        ExpandableListAdapter adapter = tree.getExpandableListAdapter();
        waitUntil(() -> adapter.getGroupCount() == 2);
        assertEquals("芜湖港区", adapter.getGroup(0));
        assertEquals("芜湖局机关", adapter.getGroup(1));
        assertEquals(2, adapter.getChildrenCount(1));
        assertEquals("大屏", name(adapter.getChildView(1, 0, false, null, tree)));
        tree.expandGroup(1);
        tree.performItemClick(null, 2, 0);
        Intent hikvision = shadowOf(cctv).getNextStartedActivity();
        assertEquals("cn.nornemex.cameraTool.VideoMonitorPlayActivity", hikvision.getAction());
        assertTrue(hikvision.getSerializableExtra("videoMonitor") instanceof VideoMonitor);

        RadioGroup bureaus = cctv.findViewById(R.id.channelBar);
        bureaus.getChildAt(5).performClick();
        waitUntil(() -> adapter.getGroupCount() == 2 && "阳逻港区".equals(adapter.getGroup(0)));
        tree.collapseGroup(1);
        tree.expandGroup(1);
        tree.performItemClick(null, 2, 0);
        Intent player = shadowOf(cctv).getNextStartedActivity();
        assertEquals("com.minovo.ui.VideoPlayer", player.getAction());
        assertEquals("rtsp://127.0.0.1:554/live/5010001&admin&1", player.getStringExtra("url"));
    }

    @Test
    public void rtspPlayerStartsThroughTheNativeLibrary() throws Exception {
        Intent intent = new Intent("cn.nornemex.cameraTool.VideoRtspPlayActivity")
                .putExtra("rtsp", "rtsp://127.0.0.1:554/live/050101121000011");
        assertEquals(VideoRtspPlayActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        VideoRtspPlayActivity player = start(VideoRtspPlayActivity.class, intent);
        View play = player.findViewById(R.id.btn_Login_rtsp);
        play.performClick();
        waitUntil(() -> ShadowLog.getLogsForTag("VideoRtspPlayActivity").stream().anyMatch(l -> "Play Black=0".equals(l.msg)));
        assertEquals(View.GONE, play.getVisibility());

        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(player).getNextStartedActivity();
        assertEquals(ShipVideoActivityCCTV.class.getName(), back.getComponent().getClassName());
        assertTrue(start(ShipVideoActivityCCTV.class, back).getExpandableListView() != null);
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    private static String name(View row) {
        TextView t = row.findViewById(R.id.childdescription);
        if (t == null) {
            t = row.findViewById(R.id.videoSearchName);
        }
        return t.getText().toString();
    }

    /** Runs the main looper (its clock too) while the app's socket threads work, until done holds. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
