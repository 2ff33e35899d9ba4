/*
 * Part of the MSA back-end stand-in (see MsaServer): the news pages on newsHost (port 80), from
 * tables news_type, news_item and news_attach (data/mssql/40-addrnews.sql).
 * GET /NewsList.aspx?type=<type id or name>&size=&page= -> one <RECORD> per item of that page, newest
 *     first: title, newstype (the category's name), web (the content page, relative), org; GB2312.
 * GET /NewsContent.aspx?id= -> the item's page (title, department, date, body).
 * GET /imgFocus.aspx?w= -> the newest picture news (category 294) as links to their pages, w wide.
 * GET /attach/<name> -> an attachment's content.
 */
package msaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsHandler implements HttpHandler {
    static final Charset GB2312 = Charset.forName("GB2312");

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex);
        Db db = MsaServer.current().db;
        try {
            if (path.equals("/NewsList.aspx")) {
                String type = q.getOrDefault("type", "");
                int size = Integer.parseInt(q.getOrDefault("size", "20"));
                int page = Integer.parseInt(q.getOrDefault("page", "1"));
                List<Map<String, String>> rows = db.query(1, "select i.id, i.title, t.name newstype, i.org"
                        + " from news_item i join news_type t on t.typeid = i.typeid"
                        + " where cast(t.typeid as varchar) = ? or t.name = ?"
                        + " order by i.pubtime desc, i.id desc offset ? rows fetch next ? rows only",
                        type, type, (page - 1) * size, size);
                StringBuilder b = new StringBuilder();
                for (Map<String, String> r : rows) {
                    r.put("WEB", "NewsContent.aspx?id=" + r.get("ID"));
                    b.append(records(r, "title", "newstype", "web", "org"));
                }
                HttpSide.reply(ex, 200, "text/plain; charset=GB2312", b.toString().getBytes(GB2312));
            } else if (path.equals("/NewsContent.aspx")) {
                List<Map<String, String>> rows = db.query(1,
                        "select title, org, pubtime, body from news_item where cast(id as varchar) = ?",
                        q.getOrDefault("id", ""));
                if (rows.isEmpty()) {
                    HttpSide.reply(ex, 404, "text/plain", new byte[0]);
                    return;
                }
                Map<String, String> r = rows.get(0);
                String html = "<html><body><h3>" + r.get("TITLE") + "</h3><p>" + r.get("ORG") + " "
                        + r.get("PUBTIME") + "</p><div>" + r.get("BODY") + "</div></body></html>";
                HttpSide.reply(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/imgFocus.aspx")) {
                String w = q.getOrDefault("w", "701").replaceAll("\\D", "");
                StringBuilder html = new StringBuilder("<html><body><table width=\"" + w + "\">");
                for (Map<String, String> r : db.query(1,
                        "select top 5 id, title from news_item where typeid = 294 order by pubtime desc")) {
                    html.append("<tr><td><a href=\"NewsContent.aspx?id=").append(r.get("ID")).append("\">")
                            .append(r.get("TITLE")).append("</a></td></tr>");
                }
                html.append("</table></body></html>");
                HttpSide.reply(ex, 200, "text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/attach/")) {
                List<Map<String, String>> rows = db.query(1, "select content from news_attach where name = ?",
                        path.substring("/attach/".length()));
                if (rows.isEmpty()) {
                    HttpSide.reply(ex, 404, "text/plain", new byte[0]);
                } else {
                    HttpSide.reply(ex, 200, "application/octet-stream", rows.get(0).get("CONTENT").getBytes(GB2312));
                }
            } else {
                HttpSide.reply(ex, 404, "text/plain", new byte[0]);
            }
        } catch (SQLException | NumberFormatException e) {
            HttpSide.reply(ex, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The request's query parameters, decoded as UTF-8. */
    static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    /** One row as <RECORD><name>value</name>...</RECORD>, a NULL value left out (as the 10H replies). */
    static String records(Map<String, String> row, String... names) {
        StringBuilder b = new StringBuilder("<RECORD>");
        for (String n : names) {
            String v = row.get(n.toUpperCase());
            if (v != null) {
                b.append('<').append(n).append('>').append(v).append("</").append(n).append('>');
            }
        }
        return b.append("</RECORD>").toString();
    }
}
