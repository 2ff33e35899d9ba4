/*
 * Part of the MSA back-end stand-in (see MsaServer): the update check on newsHost (port 80).
 * GET /UpdateList.xml lists the versions of table app_update in the form BaseActivity.parseVersion
 * reads (the htc block first, a space before each "/>"), with the base URL the request came in on;
 * GET /<name> of a listed APK sends the package this build made (target/resources.ap_).
 */
package msaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class UpdateHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            List<Map<String, String>> apps = MsaServer.current().db.query(1,
                    "select applicationid, ver, name from app_update order by applicationid");
            if (path.equals("/UpdateList.xml")) {
                StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"gb2312\"?>\n<updatelist>\n");
                x.append("<url>http://").append(ex.getRequestHeaders().getFirst("Host")).append("/</url>\n");
                for (Map<String, String> app : apps) {
                    x.append("<application applicationID=\"").append(app.get("APPLICATIONID")).append("\">\n");
                    x.append("<file ver=\"").append(app.get("VER")).append("\" name=\"").append(app.get("NAME")).append("\" />\n");
                    x.append("</application>\n");
                }
                HttpSide.reply(ex, 200, "text/xml; charset=gb2312", x.append("</updatelist>\n").toString().getBytes(StandardCharsets.US_ASCII));
                return;
            }
            File apk = new File("target/resources.ap_");
            for (Map<String, String> app : apps) {
                if (path.equals("/" + app.get("NAME")) && apk.isFile()) {
                    HttpSide.reply(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
                    return;
                }
            }
            HttpSide.reply(ex, 404, "text/plain", new byte[0]);
        } catch (SQLException e) {
            HttpSide.reply(ex, 500, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }
}
