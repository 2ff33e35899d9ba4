/*
 * Part of the MSA back-end stand-in (see MsaServer): the chart page of the ship-position monitor
 * (YimaEncDemo) on port 800, the page stubs/server/http/WebYimaEnc.html. The page draws the ships
 * the app hands to it; it fetches nothing itself.
 */
package msaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ChartPageHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange ex) throws IOException {
        File page = new File(MsaServer.current().home, "http/WebYimaEnc.html");
        HttpSide.reply(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(page.toPath()));
    }
}
