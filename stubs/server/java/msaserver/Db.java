/*
 * Part of the MSA back-end stand-in (see MsaServer): the two databases on H2 that request 10H
 * queries, dbtype 1 in SQL Server mode (data/mssql) and dbtype 0, the AIS database, in Oracle mode
 * (data/oracle). Each folder's *.sql files run in name order. The client's SQL runs as sent, after
 * the few rewrites its dialect needs that H2 does not take as is.
 */
package msaserver;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.h2.engine.Mode;

public final class Db {
    private final String[] urls = new String[2];
    /** Keeps the in-memory databases open while the stand-in runs. */
    private final Connection[] keep = new Connection[2];

    static {
        // Oracle orders a DISTINCT query by a column it does not select (the AIS ship search does)
        Mode.getInstance("Oracle").allowUnrelatedOrderByExpressionsInDistinctQueries = true;
    }

    Db(File dataDir, String id) throws SQLException {
        urls[1] = "jdbc:h2:mem:msa1_" + id + ";MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
        urls[0] = "jdbc:h2:mem:msa0_" + id + ";MODE=Oracle";
        String[] folders = {"oracle", "mssql"};
        for (int dbtype = 0; dbtype < 2; dbtype++) {
            keep[dbtype] = DriverManager.getConnection(urls[dbtype]);
            try (Statement s = keep[dbtype].createStatement()) {
                // column names the client's SQL uses that H2 takes for keywords
                s.execute("SET NON_KEYWORDS LIMIT, VALUE, YEAR, MONTH, DAY, HOUR, MINUTE, SECOND, USER, KEY");
                String cls = Db.class.getName();
                s.execute("CREATE ALIAS DATALENGTH FOR '" + cls + ".datalength'");
                s.execute("CREATE ALIAS SUBSTRING_MS FOR '" + cls + ".substringMs'");
                s.execute("CREATE ALIAS FUN_GETPY FOR '" + cls + ".funGetPY'");
                s.execute("CREATE ALIAS NUMTODSINTERVAL FOR '" + cls + ".numToDsInterval'");
                File[] files = new File(dataDir, folders[dbtype]).listFiles((d, n) -> n.endsWith(".sql"));
                if (files != null) {
                    Arrays.sort(files);
                    for (File f : files) {
                        PreparedStatement run = keep[dbtype].prepareStatement("RUNSCRIPT FROM ? CHARSET 'UTF-8'");
                        run.setString(1, f.getAbsolutePath());
                        run.execute();
                    }
                }
            }
        }
    }

    Connection open(int dbtype) throws SQLException {
        return DriverManager.getConnection(urls[dbtype == 0 ? 0 : 1]);
    }

    /** Rewrites the client's SQL where its dialect differs from what H2 runs in that mode. */
    static String dialect(int dbtype, String sql) {
        if (dbtype == 0) {
            return sql;
        }
        // owner prefix; SQL Server's substring counts a start below 1 against the length
        return sql.replaceAll("(?i)\\bdbo\\.", "").replaceAll("(?i)\\bsubstring\\s*\\(", "SUBSTRING_MS(");
    }

    /** Runs a query and returns its rows, each a map from the upper-case column label to its text (null kept out). */
    List<Map<String, String>> query(int dbtype, String sql, Object... params) throws SQLException {
        try (Connection c = open(dbtype); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, String> row = new HashMap<String, String>();
                    for (int i = md.getColumnCount(); i >= 1; i--) {
                        String v = text(rs.getObject(i));
                        if (v != null) {
                            row.put(md.getColumnLabel(i).toUpperCase(), v);
                        }
                    }
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    /** Runs an update and returns the number of rows it changed. */
    int update(int dbtype, String sql, Object... params) throws SQLException {
        try (Connection c = open(dbtype); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        }
    }

    /** A value as the client reads it: dates as yyyy-MM-dd HH:mm:ss, plain decimals, text right-trimmed. */
    static String text(Object v) throws SQLException {
        if (v == null) {
            return null;
        }
        if (v instanceof java.util.Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((java.util.Date) v);
        }
        if (v instanceof java.time.LocalDateTime) {
            return v.toString().replace('T', ' ').replaceAll("^(.{19}).*$", "$1");
        }
        if (v instanceof Double || v instanceof Float) {
            v = new BigDecimal(v.toString());
        }
        if (v instanceof BigDecimal) {
            BigDecimal d = ((BigDecimal) v).stripTrailingZeros();
            return d.signum() == 0 ? "0" : d.toPlainString();
        }
        if (v instanceof Clob) {
            Clob c = (Clob) v;
            v = c.getSubString(1, (int) c.length());
        }
        return v.toString().replaceAll("\\s+$", "");
    }

    // ---- functions the client's SQL calls ----

    /** SQL Server datalength: the length of the stored text (H2 stores characters). */
    public static Integer datalength(String s) {
        return s == null ? null : s.length();
    }

    /** SQL Server substring: positions before 1 still count against the length. */
    public static String substringMs(String s, int start, int length) {
        if (s == null) {
            return null;
        }
        int from = Math.max(start, 1) - 1;
        int to = Math.min(s.length(), Math.max(start + length - 1, 0));
        return from >= to ? "" : s.substring(from, to);
    }

    /** dbo.fun_getPY: the upper-case pinyin initial of each Chinese character, other characters upper-cased. */
    public static String funGetPY(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) {
            String[] py = PinyinHelper.toHanyuPinyinStringArray(ch);
            b.append(py != null && py.length > 0 ? Character.toUpperCase(py[0].charAt(0)) : Character.toUpperCase(ch));
        }
        return b.toString();
    }

    /** Oracle numtodsinterval(n, 'minute'|'second'|'hour'|'day'). */
    public static Duration numToDsInterval(long n, String unit) {
        return Duration.of(n, ChronoUnit.valueOf(unit.trim().toUpperCase() + "S"));
    }
}
