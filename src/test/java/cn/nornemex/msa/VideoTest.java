/*
 * Exercises the video screens against the MsaServer back end, which is started once per class.
 * Camera-tree tests first run pushPropertyFiles, which starts a SocketClientNew on its own thread
 * and sends 04H for types 0 and 1, waiting each time until the callback gets the reply carrying
 * that request id. Only then is ShipVideoActivity built, and the test waits until its tree has
 * groups. Every activity is built through start, which records its controller so closeScreens can
 * tear it down after each test. Online state is changed with a separate SocketClient sending 07H.
 * Rows are checked through their name text and the resource id their icon drawable was created
 * from.
 */
package cn.nornemex.msa;

import static cn.nornemex.msa.Phone.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.nornemex.cameraTool.VideoMonitorPlayActivity;
import cn.nornemex.cameraTool.VideoRtspPlayActivity;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.SocketClient;
import cn.nornemex.msa.util.SocketClientNew;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import msaserver.MsaServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * 船舶视频, 视频监控 and the RTSP player against the back-end stand-in: the camera tree from
 * the pushed property files (orgs 武汉海事局 and 执法支队; 武汉港码头, 执法码头 and 执法艇 online, 武汉长江大桥
 * offline), the search, playback by the external player, the CCTV lists of bureaus 9, 5 and 4 (opened
 * without extras; stubs/server/data/cctv), the Hikvision player on its SDK stand-in and the RTSP player
 * on the native stand-in.
 */
@RunWith(AppTestRunner.class)
public class VideoTest {
    /**
     * An instance field, so each test starts with an empty list and closes only its own screens.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @BeforeClass
    public static void startStandIn() throws Exception {
        MsaServer.start();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) {
            // Each screen is taken down in lifecycle order, pause then stop then destroy, in the
            // order the screens were started.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void cameraTreeShowsOrgsAndCamerasWithTheirOnlineState() throws Exception {
        ShipVideoActivity video = shipVideo();
        ExpandableListView tree = video.getExpandableListView();
        ExpandableListAdapter adapter = tree.getExpandableListAdapter();
        // The pushed org file yields exactly two top-level orgs.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("武汉海事局", adapter.getGroup(0));
        assertEquals("执法支队", adapter.getGroup(1));
        // The isLastChild flag matches each row's place: child 1 is the last of group 0, and child
        // 0 is not.
        assertCamera(adapter.getChildView(0, 0, false, null, tree), "武汉港码头", R.drawable.online);
        assertCamera(adapter.getChildView(0, 1, true, null, tree), "武汉长江大桥", R.drawable.offline);
        assertCamera(adapter.getChildView(1, 0, true, null, tree), "执法码头", R.drawable.online);

        // The status is restored in the finally block so that later tests still see this camera
        // offline, even if an assertion fails.
        cameraStatus("050101121000012", 99);
        try {
            tree.expandGroup(0);
            // A new child view is built on every poll, so the check sees the adapter's current
            // state rather than a view built before the status change.
            runUntil(() -> icon(adapter.getChildView(0, 1, true, null, tree)) == R.drawable.online);
            assertCamera(adapter.getChildView(0, 0, false, null, tree), "武汉港码头", R.drawable.online);
        } finally {
            cameraStatus("050101121000012", 0);
        }
    }

    @Test
    public void searchFindsTheOnlineCamerasByName() throws Exception {
        ShipVideoActivity video = shipVideo();
        ((EditText) video.findViewById(R.id.videoEtSearch)).setText("码头");
        video.findViewById(R.id.videoBtnSearch).performClick();
        // Robolectric only records the started intent, so the test builds the search screen from
        // it itself.
        ShipVideoSearchActivity found = start(ShipVideoSearchActivity.class, shadowOf(video).getNextStartedActivity());
        ListView rows = found.findViewById(R.id.lvadgroup);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("武汉港码头", name(rows.getAdapter().getView(0, null, rows)));
        assertEquals("执法码头", name(rows.getAdapter().getView(1, null, rows)));

        ((EditText) video.findViewById(R.id.videoEtSearch)).setText("大桥");
        video.findViewById(R.id.videoBtnSearch).performClick();
        // The only camera whose name contains 大桥 is offline, so the search lists nothing and shows
        // a toast instead.
        assertEquals("没有信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingACameraStartsThePlayerWithTheRewrittenAddress() throws Exception {
        ShipVideoActivity video = shipVideo();
        ExpandableListView tree = video.getExpandableListView();
        tree.expandGroup(0);
        tree.expandGroup(1);
        assertEquals("执法艇", name(tree.getExpandableListAdapter().getChildView(1, 1, true, null, tree)));
        // With both groups expanded the flat positions are: 0 group 0, 1 and 2 its cameras, 3
        // group 1, 4 and 5 its cameras. Position 5 is therefore 执法艇, and position 2 below is the
        // offline 武汉长江大桥.
        tree.performItemClick(null, 5, 0);
        Intent player = shadowOf(video).getNextStartedActivity();
        assertEquals("com.minovo.ui.VideoPlayer", player.getAction());
        // The address the player receives is rebuilt from BaseActivity.msAddress, port 554 and the
        // camera id.
        assertEquals("rtsp://" + BaseActivity.msAddress + ":554/live/050101121000014", player.getStringExtra("url"));

        tree.performItemClick(null, 2, 0);
        assertEquals("您选择的摄像头不可用,请重新选择", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cctvListsABureausCamerasAndATapStartsItsPlayer() throws Exception {
        ShipVideoActivityCCTV cctv = start(ShipVideoActivityCCTV.class, new Intent()
                .putExtra("cctv", "指挥中心").putExtra("orgIndex", "9"));
        ExpandableListView tree = cctv.getExpandableListView();
        ExpandableListAdapter adapter = tree.getExpandableListAdapter();
        // The bureau's camera list loads asynchronously, so the test waits for both groups.
        runUntil(() -> adapter.getGroupCount() == 2);
        assertEquals("芜湖港区", adapter.getGroup(0));
        assertEquals("芜湖局机关", adapter.getGroup(1));
        assertEquals(2, adapter.getChildrenCount(1));
        assertEquals("大屏", name(adapter.getChildView(1, 0, false, null, tree)));
        tree.expandGroup(1);
        // Only group 1 is expanded, so position 0 is group 0, 1 is group 1, 2 is 大屏 and 3 is its
        // second camera, which the player shows as 会商室.
        tree.performItemClick(null, 3, 0);
        Intent hikvision = shadowOf(cctv).getNextStartedActivity();
        // Resolving through the package manager checks that the intent, as recorded, reaches
        // VideoMonitorPlayActivity under the manifest.
        assertEquals(VideoMonitorPlayActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(hikvision, 0).activityInfo.name);
        VideoMonitorPlayActivity hik = start(VideoMonitorPlayActivity.class, hikvision);
        assertEquals("会商室", ((TextView) hik.findViewById(R.id.textViewname_hik)).getText().toString());
        // Playback is confirmed by a log line under the player's tag naming the device, channel 2
        // and a numeric result.
        runUntil(() -> ShadowLog.getLogsForTag("VideoMonitorPlayActivity").stream()
                .anyMatch(l -> l.msg.matches("Play 192\\.0\\.2\\.91:8000/2=\\d+")));

        RadioGroup bureaus = cctv.findViewById(R.id.channelBar);
        // Switching bureau reloads the tree. The old bureau also had two groups, so the wait
        // checks the first group's name as well as the count.
        bureaus.getChildAt(5).performClick();
        runUntil(() -> adapter.getGroupCount() == 2 && "阳逻港区".equals(adapter.getGroup(0)));
        // Collapsing and then expanding makes sure group 1 is expanded for the new data, so
        // position 2 is its first camera.
        tree.collapseGroup(1);
        tree.expandGroup(1);
        tree.performItemClick(null, 2, 0);
        Intent player = shadowOf(cctv).getNextStartedActivity();
        assertEquals("com.minovo.ui.VideoPlayer", player.getAction());
        assertEquals("rtsp://127.0.0.1:554/live/5010001&admin&1", player.getStringExtra("url"));
    }

    @Test
    public void aBureauWithoutDataShowsNoneOfThePreviousBureausCameras() throws Exception {
        ShipVideoActivityCCTV cctv = start(ShipVideoActivityCCTV.class, new Intent()
                .putExtra("cctv", "指挥中心").putExtra("orgIndex", "9"));
        ExpandableListAdapter adapter = cctv.getExpandableListView().getExpandableListAdapter();
        // Waits for the first bureau's data, so the later empty tree can only come from the
        // switch.
        runUntil(() -> adapter.getGroupCount() == 2);
        ((RadioGroup) cctv.findViewById(R.id.channelBar)).getChildAt(1).performClick();
        runUntil(() -> "数据加载失败,请返回主界面重试".equals(ShadowToast.getTextOfLatestToast()));
        // Zero groups shows that the failed load cleared the previous bureau's cameras instead of
        // keeping them.
        assertEquals(0, adapter.getGroupCount());
    }

    @Test
    public void rtspPlayerStartsThroughTheNativeLibrary() throws Exception {
        // An implicit intent by action name; the resolve check below confirms the manifest maps it
        // to the RTSP player.
        Intent intent = new Intent("cn.nornemex.cameraTool.VideoRtspPlayActivity")
                .putExtra("rtsp", "rtsp://127.0.0.1:554/live/050101121000011");
        assertEquals(VideoRtspPlayActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        VideoRtspPlayActivity player = start(VideoRtspPlayActivity.class, intent);
        View play = player.findViewById(R.id.btn_Login_rtsp);
        play.performClick();
        runUntil(() -> ShadowLog.getLogsForTag("VideoRtspPlayActivity").stream().anyMatch(l -> "Play Black=0".equals(l.msg)));
        // The play button is hidden once playback has started.
        assertEquals(View.GONE, play.getVisibility());

        // Back starts the CCTV list rather than just closing the player. The test builds that
        // screen from the intent and waits for its own bureau's data.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(player).getNextStartedActivity();
        assertEquals(ShipVideoActivityCCTV.class.getName(), back.getComponent().getClassName());
        ExpandableListAdapter offices = start(ShipVideoActivityCCTV.class, back).getExpandableListView().getExpandableListAdapter();
        runUntil(() -> offices.getGroupCount() == 2 && "长江局调度中心".equals(offices.getGroup(0)));
    }

    /** 船舶视频 once the home page's 04H has put the org and camera files into the cache folder. */
    private ShipVideoActivity shipVideo() throws Exception {
        // The files go into the cache before the screen is built, because the screen builds its
        // tree from them.
        pushPropertyFiles();
        ShipVideoActivity video = start(ShipVideoActivity.class, null);
        runUntil(() -> video.getExpandableListView().getExpandableListAdapter().getGroupCount() > 0);
        return video;
    }

    private static void pushPropertyFiles() throws Exception {
        // Pointing CachePath at the app's files directory gives the received files a writable
        // place that the screen reads from.
        BaseActivity.CachePath = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
        BaseActivity.applyServerSetting();
        final List<String> done = new ArrayList<String>();
        SocketClientNew scn = new SocketClientNew(replies(done));
        // The client's run loop connects on its own thread, so the test polls isConnected before
        // sending.
        new Thread(scn).start();
        runUntil(() -> scn.isConnected);
        for (int type = 0; type < 2; type++) {
            // A fresh UUID per request lets the wait match this reply and no other.
            String uri = UUID.randomUUID().toString();
            scn.send_04H(type, uri);
            runUntil(() -> {
                // The callback runs on the client's thread, so the list is read and written under
                // its lock.
                synchronized (done) {
                    return done.contains(uri);
                }
            });
        }
        scn.stop();
    }

    /** A client's screen that notes the request ids of the status and file replies it gets. */
    private static CallBack_Event replies(final List<String> uris) {
        // Only the three-argument status callback records anything; error and record callbacks are
        // ignored.
        return new CallBack_Event() {
            public void socketError(int state) {
            }
            public void socketReceiveData(String command, String rtn, int rtncode, String param) {
            }
            public void socketReceiveData(int status, int viewid, String uri) {
                synchronized (uris) {
                    uris.add(uri);
                }
            }
            public void socketError(int state, int sendSequence, SocketClient c) {
            }
        };
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume before the test touches its
        // views.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    private static void assertCamera(View row, String name, int icon) {
        assertEquals(name, name(row));
        assertEquals(icon, icon(row));
    }

    private static int icon(View row) {
        // The shadow's creating resource id is compared with R.drawable.online or
        // R.drawable.offline.
        return shadowOf(((ImageView) row.findViewById(R.id.mychildCursor)).getDrawable()).getCreatedFromResId();
    }

    /** A camera reports its state to the back end (07H; 99 online, 0 offline). */
    private static void cameraStatus(String camera, int status) throws Exception {
        final List<String> acked = new ArrayList<String>();
        SocketClient sc = new SocketClient(replies(acked), 0);
        // The status is sent only over a connected socket; the test fails at once if connect does
        // not succeed.
        assertTrue(sc.connect());
        sc.send_07H(camera, status);
        runUntil(() -> {
            synchronized (acked) {
                // Any reply counts as the acknowledgement, since this client sends only the one
                // 07H.
                return !acked.isEmpty();
            }
        });
        sc.close();
    }

    private static String name(View row) {
        // Tree rows hold the name in childdescription and search rows in videoSearchName; the
        // fallback lets one helper read both.
        TextView t = row.findViewById(R.id.childdescription);
        if (t == null) {
            t = row.findViewById(R.id.videoSearchName);
        }
        return t.getText().toString();
    }
}
