/*
 * Stand-in for the MSA back-end server, which can't be had. Written from the app's client code
 * alone (util/SocketClientNew and the screens that call it): it listens on loopback only, answers
 * the 0x68 frame protocol (FrameServer), runs the SQL of request 10H for real on H2 (Db), and
 * serves the HTTP side (HttpSide). Schema, seed data and the two property files are files in
 * stubs/server/data; README says how to add to them.
 *
 * In-process (tests, the start launcher): MsaServer.start() listens on free loopback ports and sets
 * the server setting, the system property msa.host, which BaseActivity reads.
 * Alone: main() listens on fixed loopback ports and prints the msa.host value to pass to the app.
 */
package msaserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public final class MsaServer {
    /** The server setting: "host,originalPort=localPort,..." (read by BaseActivity.serverUrl). */
    public static final String SETTING = "msa.host";
    /** The ports the app's addresses name: frames (m_svrPort), newsHost, OAHost, CCTV list, chart page. */
    static final int FRAME_PORT = 9999;
    static final int[] HTTP_PORTS = {80, 20127, 2013, 800};
    /** Property files served by 04H: type 0 the org file, type 1 the camera file. */
    static final String[] PROPERTY_FILES = {"orginfo.properties", "camera.property"};

    private static MsaServer running;

    final File home;
    final Db db;
    final File uploadDir;
    private final FrameServer frames;
    private final HttpSide http;

    private MsaServer(File home, boolean fixedPorts) throws IOException {
        this.home = home;
        try {
            db = new Db(new File(home, "data"), Long.toString(System.nanoTime()));
        } catch (SQLException e) {
            throw new IOException("stand-in data failed to load: " + e.getMessage(), e);
        }
        uploadDir = Files.createTempDirectory("msa-upload").toFile();
        frames = new FrameServer(this, fixedPorts ? FRAME_PORT : 0);
        http = new HttpSide(new File(home, "http"), fixedPorts);
    }

    /** Starts the stand-in in this JVM (once) on free loopback ports and points the setting at it. */
    public static synchronized MsaServer start() throws IOException {
        if (running == null) {
            running = new MsaServer(new File("stubs/server"), false);
            System.setProperty(SETTING, running.setting());
        }
        return running;
    }

    /** The running stand-in, for HTTP handlers. */
    public static MsaServer current() {
        return running;
    }

    /** A connection to the database of a dbtype (1 = SQL Server mode, 0 = Oracle mode). */
    public static Connection db(int dbtype) throws SQLException {
        return running.db.open(dbtype);
    }

    /** Where 03H uploads are assembled: one folder per form uuid. */
    public File uploadDir() {
        return uploadDir;
    }

    /** The msa.host value that points the app at this stand-in. */
    public String setting() {
        Map<Integer, Integer> ports = new LinkedHashMap<Integer, Integer>();
        ports.put(FRAME_PORT, frames.port());
        ports.putAll(http.ports());
        StringBuilder s = new StringBuilder("127.0.0.1");
        for (Map.Entry<Integer, Integer> e : ports.entrySet()) {
            s.append(',').append(e.getKey()).append('=').append(e.getValue());
        }
        return s.toString();
    }

    /** A property file of stubs/server/data, or null when it is missing. */
    Properties properties(String name) {
        File f = new File(home, "data/" + name);
        if (!f.isFile()) {
            return null;
        }
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (IOException e) {
            return null;
        }
        return p;
    }

    /** Runs the stand-in alone on fixed loopback ports until it is killed. */
    public static void main(String[] args) throws IOException, InterruptedException {
        running = new MsaServer(new File("stubs/server"), true);
        System.out.println("MSA stand-in listening on loopback; uploads in " + running.uploadDir);
        System.out.println("-D" + SETTING + "=" + running.setting());
        Thread.currentThread().join();
    }
}
