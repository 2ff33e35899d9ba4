/*
 * Part of the MSA back-end stand-in (see MsaServer): the local search the map's base layer calls
 * (OpenSourceMapLayer.localSearch, GET /ajax/services/search/local?q=&start=..., port 80). It finds
 * the places of table poi whose name holds q and answers, four from start, in the JSON the layer
 * reads: responseData.results[] with lat, lng, titleNoFormatting, streetAddress, city, region,
 * country and phoneNumbers[].number.
 */
package msaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalSearchHandler implements HttpHandler {
    private static final int PAGE = 4;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String q = query.getOrDefault("q", "");
        int start;
        try {
            start = Integer.parseInt(query.getOrDefault("start", "0"));
        } catch (NumberFormatException e) {
            start = 0;
        }
        try {
            List<Map<String, String>> rows = MsaServer.current().db.query(1,
                    "select lat, lng, title, street_address, city, region, country, phone from poi"
                    + " where title like ? order by poi_id offset ? rows fetch next ? rows only", "%" + q + "%", Math.max(start, 0), PAGE);
            StringBuilder json = new StringBuilder("{\"responseData\":{\"results\":[");
            for (int i = 0; i < rows.size(); i++) {
                Map<String, String> r = rows.get(i);
                json.append(i == 0 ? "{" : ",{");
                field(json, "lat", r.get("LAT")).append(',');
                field(json, "lng", r.get("LNG")).append(',');
                field(json, "titleNoFormatting", r.get("TITLE")).append(',');
                field(json, "streetAddress", r.get("STREET_ADDRESS")).append(',');
                field(json, "city", r.get("CITY")).append(',');
                field(json, "region", r.get("REGION")).append(',');
                field(json, "country", r.get("COUNTRY")).append(",\"phoneNumbers\":[");
                if (r.get("PHONE") != null) {
                    field(json.append('{'), "number", r.get("PHONE")).append('}');
                }
                json.append("]}");
            }
            json.append("]},\"responseStatus\":200}");
            HttpSide.reply(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (SQLException e) {
            HttpSide.reply(ex, 500, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Appends "name":"value" with the value escaped for JSON. */
    private static StringBuilder field(StringBuilder json, String name, String value) {
        json.append('"').append(name).append("\":\"");
        for (char c : (value == null ? "" : value).toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20) {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"');
    }
}
