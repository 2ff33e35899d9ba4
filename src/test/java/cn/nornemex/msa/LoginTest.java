/*
 * Drives the login activity under Robolectric against the back-end whose database MsaServer.db
 * opens, and checks what each start or tap leads to: the next started activity, a toast, or what
 * config.txt holds. Most tests go through open(), which builds the activity and waits until its
 * connection flag is set, then through logIn(), which fills both fields, taps the button and idles
 * past the app's delayed send. Tests that seed config.txt write it before the activity is built,
 * so the activity reads it at start. The static global_username is cleared before each test, and
 * each test's controller is destroyed after it.
 */
package cn.nornemex.msa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.nornemex.msa.util.BaseActivity;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;

import msaserver.MsaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Login (01H, authorised by the back-end), remember and auto-login through config.txt, the update check. */
@RunWith(AppTestRunner.class)
public class LoginTest {
    private Application app;
    private ActivityController<MSAActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = Phone.prepare();
        BaseActivity.global_username = null;
    }

    @After
    public void tearDown() {
        // Every test assigns controller, either in open() or directly, so this destroys the
        // activity that test built.
        controller.destroy();
    }

    private MSAActivity open() {
        controller = Robolectric.buildActivity(MSAActivity.class).setup();
        MSAActivity login = controller.get();
        // Polls scn.isConnected so that no field is filled or tapped before the activity's
        // connection is up.
        Phone.waitUntil("the connection", () -> login.scn.isConnected);
        return login;
    }

    private void logIn(MSAActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.loginuser)).setText(user);
        ((EditText) login.findViewById(R.id.loginpass)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // the app sends the login 3 s after the tap
        Phone.idleFor(3500);
    }

    @Test
    public void seededUserReachesHome() {
        MSAActivity login = open();
        logIn(login, "13800000000", "123456");
        Intent next = Phone.nextStarted();
        assertEquals(newHomePageAcitivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() {
        MSAActivity login = open();
        logIn(login, "13800000000", "654321");
        // The refusal comes back from the back-end later, so the test polls for the toast instead
        // of asserting at once.
        Phone.waitUntil("the refusal", () -> ShadowToast.showedToast("登陆失败，请检查用户名和密码的有效性或者是否已授权"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyPasswordIsNotSent() {
        MSAActivity login = open();
        logIn(login, "13800000000", "");
        // This toast comes straight from the tap. Idling another 3.5 s afterwards shows that
        // nothing is started later either.
        assertTrue(ShadowToast.showedToast("请填写登陆信息"));
        Phone.idleFor(3500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rememberedPasswordIsFilledIn() {
        MSAActivity login = open();
        ((EditText) login.findViewById(R.id.loginuser)).setText("13800000000");
        ((EditText) login.findViewById(R.id.loginpass)).setText("123456");
        login.findViewById(R.id.chkItem1).performClick();
        // Destroying the first activity and building a second one stands in for a restart. The
        // password can only reappear if the tick was written to config.txt.
        controller.destroy();

        MSAActivity again = open();
        assertEquals("123456", ((EditText) again.findViewById(R.id.loginpass)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.chkItem1)).isChecked());
    }

    @Test
    public void untickingRememberIsKeptForTheNextStart() throws Exception {
        try (FileOutputStream out = app.openFileOutput("config.txt", 0)) {
            // This seed differs from autoLoginLogsInAtStart's seed only in the second field, which
            // is 1 there, so this start is expected not to log in.
            out.write("1,0,13800000000,123456".getBytes(StandardCharsets.US_ASCII));
        }
        MSAActivity login = open();
        // The box starts ticked from the seeded line, so this click unticks it.
        login.findViewById(R.id.chkItem1).performClick();
        controller.destroy();

        MSAActivity again = open();
        assertEquals("", ((EditText) again.findViewById(R.id.loginpass)).getText().toString());
        assertFalse(((CheckBox) again.findViewById(R.id.chkItem1)).isChecked());
    }

    @Test
    public void aPasswordNotRememberedIsNotWrittenDown() throws Exception {
        MSAActivity login = open();
        logIn(login, "13800000000", "123456");
        String config = new String(Files.readAllBytes(app.getFileStreamPath("config.txt").toPath()), StandardCharsets.US_ASCII);
        // The file's content is the assertion message, so a failure shows what was written.
        assertFalse(config, config.contains("123456"));
    }

    @Test
    public void newerVersionIsOffered() throws Exception {
        // The update changes every row of app_update, so finally puts the value back to 1.0 and
        // later tests do not see an update offered.
        setVersion("1.1");
        try {
            controller = Robolectric.buildActivity(MSAActivity.class).setup();
            Intent check = Phone.nextStarted();
            assertEquals(CheckVerActivity.class.getName(), check.getComponent().getClassName());
            assertEquals("1.1", check.getStringExtra("strVer"));
            assertEquals("msa.apk", check.getStringExtra("strName"));
        } finally {
            setVersion("1.0");
        }
    }

    private static void setVersion(String version) throws Exception {
        try (Connection c = MsaServer.db(1);
                PreparedStatement s = c.prepareStatement("update app_update set ver = ?")) {
            s.setString(1, version);
            s.executeUpdate();
        }
    }

    @Test
    public void autoLoginLogsInAtStart() throws Exception {
        try (FileOutputStream out = app.openFileOutput("config.txt", 0)) {
            out.write("1,1,13800000000,123456".getBytes(StandardCharsets.US_ASCII));
        }
        controller = Robolectric.buildActivity(MSAActivity.class).setup();
        Phone.waitUntil("the connection", () -> controller.get().scn.isConnected);
        // 3500 ms covers the app's 3 s wait before sending the login, as in logIn.
        Phone.idleFor(3500);
        assertEquals(newHomePageAcitivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
    }
}
