/*
 * Drives the evidence screens end to end under Robolectric against the MsaServer back end, which
 * is started once for the class. Each test builds activities through start, presses their views,
 * and waits with runUntil for background work. It then checks the app's SQLite tables through
 * DBHelper, or the server's upload folder and database. The record test chains
 * LawEnforcementActivity, addlawenActivity and customMediaRecorder by taking each started intent
 * and feeding the results back with receiveResult. Step order therefore matters: the form is
 * filled before the photo and voice are added, and saved before it is uploaded.
 */
package cn.nornemex.msa;

import static cn.nornemex.msa.Phone.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.nornemex.msa.db.DBHelper;
import cn.nornemex.msa.util.BaseActivity;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
 * 执法取证 and 评价系统 against the back-end stand-in: a record with a photo and a voice
 * note is stored and uploaded, found again by ship name; an evaluation is acknowledged; the form's
 * own check stops an empty registration number. The login user is 张三 (13800000000) of the base data,
 * the ship 长江货运1号 (registration number 020100001) of the query screens' data.
 */
@RunWith(AppTestRunner.class)
public class EvidenceTest {
    /**
     * Controllers of every screen built through start, kept so that closeScreens can take each one
     * down after the test. The recorder in the first test is built directly and is not in this
     * list.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @BeforeClass
    public static void startStandIn() throws Exception {
        // One server for the whole class, so all four tests share its upload folder and its
        // database.
        MsaServer.start();
    }

    @Before
    public void loggedIn() {
        // The screens read the login user from this static field; no login screen runs, so it is
        // set before each test.
        BaseActivity.global_username = "13800000000";
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) {
            // After setup each controller is resumed, so it goes back down in lifecycle order:
            // pause, then stop, then destroy.
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start, resume and visible, so the returned activity already has its
        // views and has begun its onCreate work; a null intent leaves the screen with a default
        // one.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    @Test
    public void newRecordWithPhotoAndVoiceIsStoredAndUploaded() throws Exception {
        LawEnforcementActivity home = start(LawEnforcementActivity.class, null);
        home.findViewById(R.id.btnzfaj).performClick();
        // The form is built from the intent the home button started, so it sees the same extras
        // the app would pass.
        addlawenActivity form = start(addlawenActivity.class, shadowOf(home).getNextStartedActivity());
        TextView org = form.findViewById(R.id.tvorg);
        // The organisation label is filled in by background work, so the test waits for the text
        // instead of reading it at once.
        runUntil(() -> "指挥中心".equals(org.getText().toString()));
        assertEquals("船舶安检", ((TextView) form.findViewById(R.id.tvtype)).getText().toString());

        EditText djh = form.findViewById(R.id.etdjh);
        djh.requestFocus();
        djh.setText("020100001");
        // Focus leaves etdjh after the number is typed; this is the step after which the test
        // waits for the ship name to appear in etcn.
        form.findViewById(R.id.etremark).requestFocus();
        TextView cn = form.findViewById(R.id.etcn);
        runUntil(() -> "长江货运1号".equals(cn.getText().toString()));

        // A touch rather than a click, since the form's actions answer touches. The camera request
        // is then answered with a 160 by 120 blue bitmap under the "data" extra.
        tap(form.findViewById(R.id.pz));
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        Bitmap shot = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));

        tap(form.findViewById(R.id.ly));
        Intent microphone = shadowOf(form).getNextStartedActivityForResult().intent;
        // The recorder is built from the form's intent so it gets the same "fn" extra. Between
        // start and stop, the test writes the voice bytes itself to filesDir/fn.amr.
        ActivityController<customMediaRecorder> recorder = Robolectric.buildActivity(customMediaRecorder.class, microphone).setup();
        recorder.get().findViewById(R.id.AudioStartBtn).performClick();
        byte[] voice = new byte[13000];
        for (int i = 0; i < voice.length; i++) {
            // A fixed pattern, so the byte-for-byte comparison after upload checks real content.
            // For example, i=7 gives 7*31 + 7/7 = 218, which is stored as the byte -38.
            voice[i] = (byte) (i * 31 + i / 7);
        }
        Files.write(new File(recorder.get().getFilesDir(), microphone.getStringExtra("fn") + ".amr").toPath(), voice);
        recorder.get().findViewById(R.id.AudioStopBtn).performClick();
        assertTrue(recorder.get().isFinishing());
        // The recorder's own result code and intent are handed back to the form unchanged.
        shadowOf(form).receiveResult(microphone, shadowOf(recorder.get()).getResultCode(), shadowOf(recorder.get()).getResultIntent());

        tap(form.findViewById(R.id.save));
        // The save runs in the background; the test waits for exactly one jpg file row with
        // fileupstate 1.
        runUntil(() -> count("select * from zfqzfile where fext='jpg' and fileupstate=1") == 1);
        tap(form.findViewById(R.id.up));
        // Uploads land in uploadDir/<form uuid>/<name>, so this voice file appearing there shows
        // the upload reached the server.
        File voiceUpload = new File(new File(MsaServer.current().uploadDir(), formUuid(form)), microphone.getStringExtra("fn") + ".amr");
        runUntil(voiceUpload::exists);
        tap(form.findViewById(R.id.pz));
        // The record counts as done only when its row shows both formupstate and fileupstate as 1.
        runUntil(() -> count("select * from zfqz where cn='长江货运1号' and formupstate=1 and fileupstate=1") == 1);

        Cursor files = new DBHelper(form).rawQuery("select formuuid, fpath, fname, fext, fileupstate from zfqzfile");
        // Two file rows, the photo and the voice. Each must be marked uploaded, and its bytes
        // under fpath must equal the server's copy under the form's uuid.
        assertEquals(2, files.getCount());
        while (files.moveToNext()) {
            assertEquals(1, files.getInt(4));
            String name = files.getString(2) + "." + files.getString(3);
            File uploaded = new File(new File(MsaServer.current().uploadDir(), files.getString(0)), name);
            assertArrayEquals(name, Files.readAllBytes(new File(files.getString(1), name).toPath()), Files.readAllBytes(uploaded.toPath()));
        }
        files.close();

        // The back key goes straight to the form's onKeyDown, the handler that finishes the form.
        form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(form.isFinishing());

        LawEnforcementActivity again = start(LawEnforcementActivity.class, null);
        // A fresh home screen reads the stored record back. Its first list row is a map whose
        // "state" value for an uploaded record is 已上传.
        Map<?, ?> row = (Map<?, ?>) ((ListView) again.findViewById(R.id.lvzfqz)).getAdapter().getItem(0);
        assertEquals("长江货运1号", row.get("cn"));
        assertEquals("已上传", row.get("state"));
    }

    @Test
    public void searchByShipNameFindsTheStoredRecord() throws Exception {
        store("长江货运1号", "2013-05-06 09:30:00");
        // Both rows are marked uploaded, but only the first name contains 货运, so searching that
        // fragment must give exactly one row.
        store("江汉3号", "2013-05-07 10:00:00");
        LawEnforcementActivity home = start(LawEnforcementActivity.class, null);
        home.findViewById(R.id.btnzfsearch).performClick();
        SearchlawenActivity search = start(SearchlawenActivity.class, shadowOf(home).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.etcnsearch)).setText("货运");
        search.findViewById(R.id.btnSearchLaw).performClick();
        // The search ends by starting the result screen. peek leaves that intent in place for the
        // getNextStartedActivity call below.
        runUntil(() -> shadowOf(search).peekNextStartedActivity() != null);

        searchLawEnforcementActivity result = start(searchLawEnforcementActivity.class, shadowOf(search).getNextStartedActivity());
        ListView rows = result.findViewById(R.id.crew_listview);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("长江货运1号", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("cn"));
        assertEquals("共有1条执法取证记录", ((TextView) result.findViewById(R.id.crewnumber)).getText().toString());
    }

    @Test
    public void evaluationIsSentAndAcknowledged() throws Exception {
        pjActivity pj = start(pjActivity.class, null);
        ((EditText) pj.findViewById(R.id.etcn)).setText("长江货运1号");
        ((EditText) pj.findViewById(R.id.etphone)).setText("13800000000");
        ((EditText) pj.findViewById(R.id.etzxh1)).setText("P0001");
        // The button is pressed only once the screen's connection is up. The acknowledgement is
        // the progress dialog's message turning to 上传成功!.
        runUntil(() -> pj.scn.isConnected);
        pj.findViewById(R.id.btnSearchLaw).performClick();
        runUntil(() -> "上传成功!".equals(message(ShadowDialog.getLatestDialog())));

        try (Connection db = MsaServer.db(1);
             PreparedStatement q = db.prepareStatement("select zxh1, zflb from zfpj where phone=? and shipname=?")) {
            q.setString(1, "13800000000");
            q.setString(2, "长江货运1号");
            ResultSet r = q.executeQuery();
            assertTrue(r.next());
            // The stored values are trimmed so that padding in the database columns does not fail
            // the comparison.
            assertEquals("P0001", r.getString(1).trim());
            assertEquals("0", r.getString(2).trim());
        }
    }

    @Test
    public void savingWithoutRegistrationNumberShowsTheFormsMessage() {
        // With no intent and nothing typed, saving must stop at the form's own check: the error is
        // set on etdjh and no zfqz row is written.
        addlawenActivity form = start(addlawenActivity.class, null);
        tap(form.findViewById(R.id.save));
        assertEquals("请输入登记号!", ((EditText) form.findViewById(R.id.etdjh)).getError().toString());
        assertEquals(0, count("select * from zfqz"));
    }

    private static void store(String cn, String createdt) {
        // Writes a record row directly, bypassing the form; only cn, createdt and both upload
        // flags are set.
        ContentValues values = new ContentValues();
        values.put("cn", cn);
        values.put("createdt", createdt);
        values.put("fileupstate", 1);
        values.put("formupstate", 1);
        new DBHelper(org.robolectric.RuntimeEnvironment.getApplication()).insert("zfqz", null, values);
    }

    private static String formUuid(Activity form) {
        // The record test stores exactly one zfqz row, so the first uuid is that form's.
        Cursor c = new DBHelper(form).rawQuery("select uuid from zfqz");
        c.moveToFirst();
        String uuid = c.getString(0);
        c.close();
        return uuid;
    }

    private static int count(String sql) {
        Cursor c = new DBHelper(org.robolectric.RuntimeEnvironment.getApplication()).rawQuery(sql);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static String message(Dialog dialog) {
        // Only a ProgressDialog yields a message. Any other dialog, or none at all, gives "" so
        // runUntil keeps waiting.
        return dialog instanceof ProgressDialog ? String.valueOf(shadowOf((ProgressDialog) dialog).getMessage()) : "";
    }

    /** A finger on the view: the evidence form's actions answer touches, not clicks. */
    private static void tap(View v) {
        // DOWN and UP at the same moment and at point (1,1) inside the view make a tap with no
        // movement.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
