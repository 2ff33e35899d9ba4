/*
 * Part of the MSA back-end stand-in (see MsaServer): the CCTV camera lists on port 2013 that
 * ShipVideoActivityCCTV reads. GET /<bureau>/office.txt (the bureau's offices as properties) and
 * /<bureau>/<office id>_<0 指挥中心|1 政务大厅>.txt (one camera a line) send the file of
 * stubs/server/data/cctv with that path, UTF-8 as the screen reads it; any other path is 404.
 */
package msaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class CctvHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange ex) throws IOException {
        File root = new File(MsaServer.current().home, "data/cctv").getCanonicalFile();
        File f = new File(root, ex.getRequestURI().getPath()).getCanonicalFile();
        if (f.isFile() && f.getPath().startsWith(root.getPath() + File.separator)) {
            HttpSide.reply(ex, 200, "text/plain; charset=utf-8", Files.readAllBytes(f.toPath()));
        } else {
            HttpSide.reply(ex, 404, "text/plain", new byte[0]);
        }
    }
}
