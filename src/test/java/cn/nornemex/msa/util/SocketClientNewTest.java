/*
 * Checks SocketClientNew against the MsaServer back end the way the screens call it. Before each
 * test a client is built with a callback that turns replies into strings on the received queue and
 * error states into integers on the errors queue. Its run loop is started on a new thread, and
 * setup waits up to ten seconds for it to report state 103 before any test sends. Each test then
 * sends requests and takes replies one at a time through next, which fails when nothing arrives
 * within ten seconds. Teardown stops the client.
 */
package cn.nornemex.msa.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.nornemex.msa.AppTestRunner;
import cn.nornemex.msa.db.strZFQZFilePO;

import conf.CameraConf;
import conf.OrgConf;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import msaserver.MsaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The app's own client, SocketClientNew, against the back-end stand-in, as the screens use it. */
@RunWith(AppTestRunner.class)
public class SocketClientNewTest {
    /** What the client hands to its screen: "status uri" for 0x00 and file replies, "records uri count content" for 0x0a. */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    /**
     * Error states reported by the client; setup expects 103 as the first one.
     */
    private final BlockingQueue<Integer> errors = new LinkedBlockingQueue<Integer>();
    private SocketClientNew scn;

    @BeforeClass
    public static void server() throws Exception {
        MsaServer.start();
    }

    @Before
    public void connect() throws Exception {
        BaseActivity.applyServerSetting();
        // CachePath must be set before 04H replies arrive, since the property files are written
        // there.
        BaseActivity.CachePath = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
        scn = new SocketClientNew(new CallBack_Event() {
            public void socketError(int state) {
                errors.add(state);
            }
            public void socketReceiveData(String command, String rtn, int rtncode, String param) {
                // The command argument carries the request id that send_10H returned, which the
                // query test compares against.
                received.add("records " + command + " " + rtncode + " " + param);
            }
            public void socketReceiveData(int sendSequence, int rtncode, String errMsg) {
                // Despite the parameter names, the first int is the status and the string is the
                // request id, e.g. "1 <uuid>" for an accepted login.
                received.add(sendSequence + " " + errMsg);
            }
            public void socketError(int state, int sendSequence, SocketClient sc) {
            }
        });
        new Thread(scn).start();
        // A timeout yields null, which fails this equality check rather than hanging.
        assertEquals(Integer.valueOf(103), errors.poll(10, TimeUnit.SECONDS));
    }

    @After
    public void stop() {
        // Stops the client's thread after each test, so every test gets its own connection.
        scn.stop();
    }

    private String next() throws InterruptedException {
        // poll returns null after ten seconds; the assertion turns that into a clear failure.
        String r = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no reply", r);
        return r;
    }

    @Test
    public void loginIsAcceptedWithTheRightPasswordAndRefusedWithAWrongOne() throws Exception {
        String ok = UUID.randomUUID().toString();
        // The password is sent as its MD5 string. The same phone number and device id with a
        // different password gets status 0.
        scn.send_01H("13800000000", new MD5().getMD5ofStr("123456"), ok, "860000000000001");
        assertEquals("1 " + ok, next());
        String wrong = UUID.randomUUID().toString();
        scn.send_01H("13800000000", new MD5().getMD5ofStr("654321"), wrong, "860000000000001");
        assertEquals("0 " + wrong, next());
    }

    @Test
    public void queryReturnsTheMatchingRowsAndNothingAsStatusZero() throws Exception {
        // the home screen's query of the user's department (newHomePageAcitivity)
        String sql = "SELECT top 1 a.Department as di,b.name as ds,PoliceNo as p \n"
                + " ,(select top 1 name from tblDepartMent where deptno=cast(b.parentid as varchar)) as pn \n"
                + "\t  FROM [THS_security_user] a,tblDepartMent b \n"
                + "\twhere cast(a.[Department] as varchar)=b.DeptNo and user_mobile like '%s' \n"
                + "\torder by p desc \n";
        // send_10H returns the request id it used. The reply carries return code 1 and one RECORD
        // element holding the four named fields.
        String uri = scn.send_10H(1, "di,ds,p,pn", String.format(sql, "13800000000"));
        assertEquals("records " + uri + " 1 <RECORD><di>3</di><ds>指挥中心</ds><p>P0001</p><pn>武汉海事局</pn></RECORD>", next());
        // An unknown mobile number matches no rows, and that comes back as a plain status-0 reply
        // rather than as records.
        uri = scn.send_10H(1, "di,ds,p,pn", String.format(sql, "13000000000"));
        assertEquals("0 " + uri, next());
    }

    @Test
    public void uploadOfAMultiFrameFileIsAcknowledgedFrameByFrame() throws Exception {
        File dir = Files.createTempDirectory("zfqz").toFile();
        // 13000 bytes make send_03H split the file into 3 frames, as its return value shows, each
        // acknowledged separately.
        byte[] data = new byte[13000];
        for (int i = 0; i < data.length; i++) {
            // Bytes are i*7 truncated to a byte, so a dropped or reordered frame changes the
            // stored content.
            data[i] = (byte) (i * 7);
        }
        Files.write(new File(dir, "photo.jpg").toPath(), data);
        strZFQZFilePO po = new strZFQZFilePO();
        po.setFormuuid(UUID.randomUUID().toString());
        po.setFpath(dir.getPath());
        po.setFname("photo");
        po.setFext("jpg");
        assertEquals(3, scn.send_03H(po));
        for (int i = 0; i < 3; i++) {
            // Acknowledgements carry po.getUuid(), not the form uuid set above.
            assertEquals("1 " + po.getUuid(), next());
        }
        // The server stores the upload under its upload directory in a folder named by the form
        // uuid, keeping name and extension.
        assertArrayEquals(data, Files.readAllBytes(new File(MsaServer.current().uploadDir(), po.getFormuuid() + "/photo.jpg").toPath()));
    }

    @Test
    public void cameraStatusIsAnsweredEveryTimeItIsAsked() throws Exception {
        // the video screen asks again on each refresh
        for (int i = 0; i < 7; i++) {
            // Sent seven times on one connection; each reply must end with the camera id asked
            // about.
            scn.send_06H("050101121000011");
            assertTrue(next().endsWith(" 050101121000011"));
        }
    }

    @Test
    public void propertyFilesArriveInTheCacheFolder() throws Exception {
        String uri = UUID.randomUUID().toString();
        scn.send_04H(0, uri);
        // The file reply for type 0 comes as status 0 with the request id.
        assertEquals("0 " + uri, next());
        assertEquals("cjmsa", OrgConf.getOrgInfo("Root"));
        // The value reads as Latin-1 characters, so converting it back to ISO-8859-1 bytes and
        // decoding those as gb2312 recovers the Chinese org names.
        assertEquals("武汉海事局,执法支队", new String(OrgConf.getOrgInfo("cjmsa").getBytes("ISO-8859-1"), "gb2312"));
        uri = UUID.randomUUID().toString();
        scn.send_04H(1, uri);
        assertEquals("0 " + uri, next());
        // Type 1 delivers the camera list, which must include this camera.
        assertTrue(CameraConf.getCameras().contains("050101121000011"));
        assertTrue(new File(BaseActivity.CachePath, "camera.property").isFile());
    }
}
