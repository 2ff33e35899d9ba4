/*
 * Part of the MSA back-end stand-in (see MsaServer): the 0x68 frame protocol as the app's client
 * (util/SocketClientNew, SocketClient) writes and parses it. Frame: 0x68, L, L (uint16 LE, total
 * length - 8), 0x68, C, AFN, SEQ, URI[40], DATA, CS, 0x16. Every request is answered with frames
 * carrying its URI; connections hold no state.
 */
package msaserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

final class FrameServer {
    /**
     * Longest reply: the client drops its whole 50 000-byte buffer (SocketClientNew.MAX_BUF_SIZE)
     * when a read would pass it, and it reads up to 7 200 bytes at a time.
     */
    static final int MAX_FRAME = 50000 - 7200;
    /** File data per 0x03 frame, as the client sends its own files. */
    static final int FILE_CHUNK = 6000;
    static final Charset GB2312 = Charset.forName("GB2312");

    private final MsaServer server;
    private final ServerSocket socket;
    /** Camera id to online, from the camera file (status 0 = online), changed by 07H. */
    private final Map<String, Boolean> cameraOnline = new ConcurrentHashMap<String, Boolean>();

    FrameServer(MsaServer server, int port) throws IOException {
        this.server = server;
        Properties cameras = server.properties(MsaServer.PROPERTY_FILES[1]);
        if (cameras != null) {
            for (String id : cameras.getProperty("Cameras", "").split(",")) {
                String[] info = cameras.getProperty(id.trim(), "").split(",");
                if (info.length > 3) {
                    cameraOnline.put(id.trim(), "0".equals(info[3].trim()));
                }
            }
        }
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "msa-frames");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    private void accept() {
        while (true) {
            try {
                Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s), "msa-frames-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads frames as the client's addBuffer does: skip to 0x68, both lengths equal, 0x16 at the end. */
    private void serve(Socket s) {
        try (Socket c = s; InputStream in = c.getInputStream(); OutputStream out = c.getOutputStream()) {
            byte[] buf = new byte[0];
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf = Arrays.copyOf(buf, buf.length + n);
                System.arraycopy(chunk, 0, buf, buf.length - n, n);
                int i = 0;
                while (i < buf.length) {
                    if (buf[i] != 0x68) {
                        i++;
                        continue;
                    }
                    if (i + 5 > buf.length) {
                        break;
                    }
                    if (buf[i + 1] != buf[i + 3] || buf[i + 2] != buf[i + 4]) {
                        i++;
                        continue;
                    }
                    int total = le(buf, i + 1, 2) + 8;
                    if (i + total > buf.length) {
                        break;
                    }
                    if (total < 51 || buf[i + total - 1] != 0x16) {
                        i++;
                        continue;
                    }
                    handle(Arrays.copyOfRange(buf, i, i + total), out);
                    i += total;
                }
                buf = Arrays.copyOfRange(buf, i, buf.length);
            }
        } catch (IOException e) {
            // the client closed or dropped the connection
        }
    }

    private void handle(byte[] f, OutputStream out) throws IOException {
        byte[] uri = Arrays.copyOfRange(f, 9, 49);
        int end = f.length - 2; // DATA is f[49..end)
        try {
            switch (f[7] & 0xff) {
            case 0x01:
                out.write(status(uri, login(str(f, 49, 20), str(f, 69, 40))));
                break;
            case 0x02:
                out.write(status(uri, server.db.update(1, "update THS_security_user set user_pwd = ? where user_mobile = ? or user_name = ?",
                        str(f, 69, 40), str(f, 49, 20), str(f, 49, 20)) > 0 ? 1 : 0));
                break;
            case 0x03:
                out.write(status(uri, upload(f, end)));
                break;
            case 0x04:
                sendPropertyFile(uri, f[49], out);
                break;
            case 0x05:
                out.write(status(uri, newerPropertyFile(f[49], str(f, 50, 14)) ? 1 : 0));
                break;
            case 0x06:
                out.write(status(uri, Boolean.TRUE.equals(cameraOnline.get(str(f, 49, 30))) ? 1 : 0));
                break;
            case 0x07:
                cameraOnline.put(str(f, 49, 30), (f[79] & 0xff) == 99);
                out.write(status(uri, 1));
                break;
            case 0x08:
                out.write(status(uri, storeForm(uri, f, end)));
                break;
            case 0x0d:
                out.write(ships(uri, le(f, 49, 4), le(f, 53, 4), le(f, 57, 4), le(f, 61, 4)));
                break;
            case 0x0f:
                out.write(shipsAround(uri, str(f, 49, 20), le(f, 69, 4), le(f, 73, 4)));
                break;
            case 0x10:
                out.write(query(uri, f[49], gb(f, 50, 1000), gb(f, 1050, end - 1050)));
                break;
            case 0x12:
                out.write(status(uri, server.db.update(1, "insert into zfpj(uuid, phone, shipname, zxh1, zxh2, zflb, createdt) values(?, ?, ?, ?, ?, ?, now())",
                        str(uri, 0, 40), str(f, 49, 20), gb(f, 69, 32), gb(f, 101, 9), gb(f, 110, 9), f[119] & 0xff)));
                break;
            default:
                out.write(status(uri, 0));
            }
        } catch (SQLException | RuntimeException e) {
            System.err.println("msa stand-in: request " + Integer.toHexString(f[7] & 0xff) + "H failed: " + e.getMessage());
            out.write(status(uri, 0));
        }
        out.flush();
    }

    // ---- requests ----

    private int login(String user, String md5) throws SQLException {
        return server.db.query(1, "select user_id from THS_security_user where (user_mobile = ? or user_name = ?) and lower(user_pwd) = lower(?)",
                user, user, md5).isEmpty() ? 0 : 1;
    }

    /** 03H: formuuid[40] 0x01 name[45] index[3] total[3] state[1] len[2] data; assembled per form uuid. */
    private int upload(byte[] f, int end) throws IOException {
        String form = gb(f, 49, 40);
        String name = gb(f, 90, 45);
        int state = f[141];
        int len = le(f, 142, 2);
        if (!plainName(form) || !plainName(name) || 144 + len > end) {
            return 0;
        }
        File dir = new File(server.uploadDir, form);
        dir.mkdirs();
        try (FileOutputStream o = new FileOutputStream(new File(dir, name), state != 1)) {
            o.write(f, 144, len);
        }
        return 1;
    }

    private static boolean plainName(String s) {
        return s.length() > 0 && !s.equals(".") && !s.equals("..") && new File(s).getName().equals(s);
    }

    /** 04H: the property file as 0x03 frames (40 zero bytes, 0x02, name[45], index[3], total[3], state[1], len[2], data). */
    private void sendPropertyFile(byte[] uri, int type, OutputStream out) throws IOException {
        byte[] data = propertyFile(type);
        if (data == null) {
            out.write(status(uri, 0));
            return;
        }
        // one chunk goes as a data frame and an empty closing frame, as the client sends its own
        int chunks = Math.max(1, (data.length + FILE_CHUNK - 1) / FILE_CHUNK);
        int total = chunks == 1 ? 2 : chunks;
        for (int i = 1; i <= total; i++) {
            int from = Math.min((i - 1) * FILE_CHUNK, data.length);
            int to = Math.min(i * FILE_CHUNK, data.length);
            ByteArrayOutputStream d = new ByteArrayOutputStream();
            d.write(new byte[40]);
            d.write(0x02);
            d.write(Arrays.copyOf(MsaServer.PROPERTY_FILES[type].getBytes(StandardCharsets.US_ASCII), 45));
            d.write(leBytes(i, 3));
            d.write(leBytes(total, 3));
            d.write(i == 1 ? 1 : i == total ? 3 : 2);
            d.write(leBytes(to - from, 2));
            d.write(data, from, to - from);
            out.write(frame(0x03, uri, d.toByteArray()));
        }
    }

    /** The text of a property file in GB2312, as the client reads it; null when there is none. */
    private byte[] propertyFile(int type) throws IOException {
        if (type != 0 && type != 1) {
            return null;
        }
        File f = new File(server.home, "data/" + MsaServer.PROPERTY_FILES[type]);
        if (!f.isFile()) {
            return null;
        }
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).getBytes(GB2312);
    }

    /** 05H: true when the server's file has another Level than the client's. */
    private boolean newerPropertyFile(int type, String level) {
        Properties p = type == 0 || type == 1 ? server.properties(MsaServer.PROPERTY_FILES[type]) : null;
        return p != null && !p.getProperty("Level", "").equals(level);
    }

    /** 08H: uuid in the URI; djh[20] phone[40] cn[30] en[30] zxh[15] orgname[40] zftype[1] remark. */
    private int storeForm(byte[] uri, byte[] f, int end) throws SQLException {
        return server.db.update(1, "merge into zfqz(uuid, djh, phone, cn, en, zxh, orgname, zftype, remark, createdt) key(uuid)"
                + " values(?, ?, ?, ?, ?, ?, ?, ?, ?, now())", gb(uri, 0, 40), gb(f, 49, 20), gb(f, 69, 40), gb(f, 109, 30),
                gb(f, 139, 30), gb(f, 169, 15), gb(f, 184, 40), f[224] & 0xff, gb(f, 225, end - 225)) > 0 ? 1 : 0;
    }

    private static final String SHIP_COLUMNS = "m,x,y,c,s,cn,en,com";
    private static final String SHIPS = "select d.mmsi as m, d.longitude as x, d.latitude as y, d.course as c, d.speed as s,"
            + " a.cn as cn, a.en as en, c.com as com from AIS_DYNAMIC_DATA d left join ais_cn_ship a on a.mmsi = d.mmsi"
            + " left join ais_ship_com c on c.com_id = a.com_id"
            + " where d.longitude between ? and ? and d.latitude between ? and ? order by d.mmsi";

    /** 0dH: the ships inside a box of longitudes and latitudes (degrees x 1e6, either order). */
    private byte[] ships(byte[] uri, long x1, long x2, long y1, long y2) throws SQLException {
        return records(uri, SHIP_COLUMNS, server.db.query(0, SHIPS, Math.min(x1, x2) / 1e6, Math.max(x1, x2) / 1e6,
                Math.min(y1, y2) / 1e6, Math.max(y1, y2) / 1e6));
    }

    /** 0fH: the ships around one ship, half a width and half a height (degrees x 1e6) on each side. */
    private byte[] shipsAround(byte[] uri, String mmsi, long halfWidth, long halfHeight) throws SQLException {
        List<Map<String, String>> at = server.db.query(0, "select longitude as x, latitude as y from AIS_DYNAMIC_DATA where mmsi = ?", mmsi);
        if (at.isEmpty()) {
            return status(uri, 0);
        }
        long x = Math.round(Double.parseDouble(at.get(0).get("X")) * 1e6);
        long y = Math.round(Double.parseDouble(at.get(0).get("Y")) * 1e6);
        return ships(uri, x - halfWidth, x + halfWidth, y - halfHeight, y + halfHeight);
    }

    /** 10H: dbtype[1] columns[1000] sql; the rows of the query as records, or 0x00 status 0 when there are none. */
    private byte[] query(byte[] uri, int dbtype, String columns, String sql) throws SQLException {
        return records(uri, columns, server.db.query(dbtype, Db.dialect(dbtype, sql)));
    }

    /**
     * 0x0a reply: tname[30], count[1] (signed, at most 127), then for each row
     * {@code <RECORD><col>value</col>...</RECORD>} in GB2312 for the requested columns, a NULL left
     * out. Whole rows that would pass the client's buffer are dropped.
     */
    private static byte[] records(byte[] uri, String columns, List<Map<String, String>> rows) {
        if (rows.isEmpty()) {
            return status(uri, 0);
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        int count = 0;
        for (Map<String, String> row : rows) {
            StringBuilder r = new StringBuilder("<RECORD>");
            for (String col : columns.split(",")) {
                String v = row.get(col.trim().toUpperCase());
                if (col.trim().length() > 0 && v != null) {
                    r.append('<').append(col.trim()).append('>').append(v).append("</").append(col.trim()).append('>');
                }
            }
            byte[] b = r.append("</RECORD>").toString().getBytes(GB2312);
            if (51 + 31 + content.size() + b.length > MAX_FRAME) {
                break;
            }
            content.write(b, 0, b.length);
            count++;
        }
        byte[] data = new byte[31 + content.size()];
        data[30] = (byte) Math.min(count, 127);
        System.arraycopy(content.toByteArray(), 0, data, 31, content.size());
        return frame(0x0a, uri, data);
    }

    // ---- frames and fields ----

    static byte[] status(byte[] uri, int status) {
        return frame(0x00, uri, new byte[] {(byte) status});
    }

    static byte[] frame(int afn, byte[] uri, byte[] data) {
        byte[] f = new byte[51 + data.length];
        int len = f.length - 8;
        f[0] = f[5] = 0x68;
        f[1] = f[3] = (byte) len;
        f[2] = f[4] = (byte) (len >> 8);
        f[6] = 0x00;
        f[7] = (byte) afn;
        f[8] = 0x60;
        System.arraycopy(uri, 0, f, 9, 40);
        System.arraycopy(data, 0, f, 49, data.length);
        int cs = 0;
        for (int i = 6; i < f.length - 2; i++) {
            cs += f[i];
        }
        f[f.length - 2] = (byte) cs;
        f[f.length - 1] = 0x16;
        return f;
    }

    /** Unsigned little-endian integer. */
    static int le(byte[] b, int at, int len) {
        long v = 0;
        for (int i = len - 1; i >= 0; i--) {
            v = v * 256 + (b[at + i] & 0xff);
        }
        return (int) v;
    }

    static byte[] leBytes(long v, int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            b[i] = (byte) (v >> (8 * i));
        }
        return b;
    }

    /** A zero-filled text field: up to its first NUL, trimmed. */
    static String str(byte[] b, int at, int len) {
        return field(b, at, len, StandardCharsets.US_ASCII);
    }

    static String gb(byte[] b, int at, int len) {
        return field(b, at, len, GB2312);
    }

    private static String field(byte[] b, int at, int len, Charset cs) {
        int end = Math.max(at, Math.min(at + Math.max(len, 0), b.length));
        int nul = at;
        while (nul < end && b[nul] != 0) {
            nul++;
        }
        return new String(b, at, nul - at, cs).trim();
    }
}
