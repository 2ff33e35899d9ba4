/*
 * Exercises the options menu on mainPageActivity while a saved user is logged in. setUp fills
 * BaseActivity's static login fields and builds the screen. Each test then clicks a menu item by
 * id (1 for the password, 2 for logout, 998 for about) and checks the dialog, toast, started
 * screen or stored data. The password test reads the user's row in MsaServer database 1 directly
 * and writes the old value back afterwards, so later tests see the seeded password.
 */
package cn.nornemex.msa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.nornemex.msa.util.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import msaserver.MsaServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The options menu of every screen, here on the function menu (a screen without its own socket). */
@RunWith(AppTestRunner.class)
public class OptionsMenuTest {
    /**
     * Rebuilt in setUp, so every test starts from a freshly created screen.
     */
    private mainPageActivity screen;

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
        // These statics are what the logout test later expects written to config.txt.
        BaseActivity.global_username = "13800000000";
        BaseActivity.global_pwd = "123456";
        BaseActivity.global_rememberPwd = true;
        BaseActivity.global_autoLogin = true;
        screen = Robolectric.buildActivity(mainPageActivity.class).setup().get();
    }

    /**
     * Opens menu item 1, fills the new and confirm fields, and submits. idleFor(0) runs the tasks
     * already posted without moving the clock.
     */
    private AlertDialog passwordDialog(String password, String confirm) {
        shadowOf(screen).clickMenuItem(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_dpasswd)).setText(password);
        ((EditText) dialog.findViewById(R.id.et_fpasswd)).setText(confirm);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idleFor(0);
        return dialog;
    }

    /**
     * Reads the stored password for the test user's mobile; it relies on that row existing.
     */
    private static String storedPassword() throws Exception {
        try (Connection c = MsaServer.db(1);
                PreparedStatement s = c.prepareStatement("select user_pwd from THS_security_user where user_mobile = ?")) {
            s.setString(1, "13800000000");
            try (ResultSet r = s.executeQuery()) {
                r.next();
                return r.getString(1);
            }
        }
    }

    @Test
    public void passwordChangeReachesTheBackEnd() throws Exception {
        String before = storedPassword();
        try {
            passwordDialog("654321", "654321");
            Phone.waitUntil("the answer", () -> ShadowToast.showedToast("密码修改成功"));
            // Compared ignoring case against the value the back end is expected to store for the
            // new password.
            assertTrue(storedPassword().equalsIgnoreCase("c3a5d5e3db1f84500ea96e43e1d80fe1"));
        } finally {
            try (Connection c = MsaServer.db(1);
                    PreparedStatement s = c.prepareStatement("update THS_security_user set user_pwd = ? where user_mobile = ?")) {
                s.setString(1, before);
                s.setString(2, "13800000000");
                s.executeUpdate();
            }
        }
    }

    @Test
    public void differingConfirmationIsNotSent() throws Exception {
        passwordDialog("654321", "654322");
        assertTrue(ShadowToast.showedToast("两次输入的密码不一致，请重新输入"));
        // A mismatched confirmation must not touch the password kept in memory.
        assertEquals("123456", BaseActivity.global_pwd);
    }

    @Test
    public void logoutOpensLoginWithoutAutoLogin() throws Exception {
        shadowOf(screen).clickMenuItem(2);
        assertEquals(MSAActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
        try (BufferedReader r = new BufferedReader(new InputStreamReader(screen.openFileInput("config.txt")))) {
            // The first line of config.txt must hold four comma-separated fields, ending with the
            // user and password set in setUp.
            assertEquals("1,0,13800000000,123456", r.readLine());
        }
    }

    @Test
    public void aboutShowsTheVersion() {
        shadowOf(screen).clickMenuItem(998);
        Intent about = Phone.nextStarted();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity shown = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The shown version must equal the version string resource.
        assertEquals(shown.getString(R.string.version),
                ((TextView) shown.findViewById(R.id.tvAboutVersion)).getText().toString());
    }
}
