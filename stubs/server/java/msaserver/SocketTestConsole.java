/*
 * Runs the app's console tester util/SocketTest against the MSA back-end stand-in (README):
 * under Robolectric, since the app's classes log through android.util.Log (printed with
 * -Drobolectric.logging=stdout). With msa.host unset or empty it starts the stand-in in this JVM.
 * Not a test (its name does not end in Test): mvn -q test-compile exec:exec@sockettest.
 */
package msaserver;

import cn.nornemex.msa.AppTestRunner;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.SocketTest;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SocketTestConsole {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(SocketTestConsole.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void console() throws Exception {
        String host = System.getProperty(MsaServer.SETTING);
        if (host == null || host.isEmpty()) {
            MsaServer.start();
        }
        BaseActivity.applyServerSetting();
        // where MSAActivity keeps the downloaded files
        BaseActivity.CachePath = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
        SocketTest.main(new String[0]);
    }
}
