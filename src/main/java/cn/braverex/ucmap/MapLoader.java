/*
 * Builds a map on a MapControl from an XML description file. The root element gives the map
 * extent, the layer count and an optional centre. Each element child of the root describes one
 * layer, and its fields are read by position, not by name. Depending on the type text in the first
 * field, a WMSLayer or an OpenSourceMapLayer is created, the display's zoom resolutions are set,
 * and the layer is initialised. Layers are then either added to the map together at the end or
 * placed into slot 0 when a LocalMap entry is loaded. If a centre is given, the view is recentred
 * and the call blocks until the refresh thread stops.
 */
package cn.braverex.ucmap;

import android.telephony.TelephonyManager;

import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.display.DisplayTransformation;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IClone;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.mapLayer.ILayer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Static-only loader. Its only state is the shared protocolVersion passed to every layer
 * initialisation.
 */
public final class MapLoader {
    /**
     * Passed unchanged as the first argument to every WMSLayer and OpenSourceMapLayer init call in
     * loadMapXML.
     */
    private static int protocolVersion = 1;

    /**
     * Native entry point declared here and implemented outside Java; no Java code in this class
     * calls it.
     */
    static native float[] initLayer(MapControl mapControl, float x1, float x2,
            float y1, float y2, float[] fZooms, int mapCurZoomLevel, int x,
            int y, float fZoomRate, byte byOpacity,
            byte[] bytLayerIdentifier, String strLayerName, TelephonyManager TelPhoneMger,
            String strInputMapCacheFolderPath);

    /**
     * Uses the defaults of no cache folder, animation step 0, zoom rate 1.0 and online mode, which
     * only the OpenSourceMap branch consumes.
     */
    public static final boolean loadMapXML(MapControl mapControl, String strFilePath) {
        return loadMapXML(mapControl, strFilePath, null, 0, 1.0F, false);
    }

    /**
     * Returns false on a parse failure, a missing required attribute, a failed network fetch, or
     * any layer init or local map load that fails. Malformed numbers or missing elements are not
     * caught here, so they throw out of this method.
     */
    public static final boolean loadMapXML(MapControl mapControl, String strFilePath,
            String strFolderPath, int iRefreshAnimationStep,
            float mapZoomRate, boolean mapOfflineMode) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc;
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Only this parse step is guarded: any parser or I/O error is printed and reported as
            // false.
            doc = builder.parse(new File(strFilePath));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        Element root = doc.getDocumentElement();
        if (root == null)
            return true;

        // The maxExtent attribute is required and must hold exactly four comma-separated numbers,
        // passed to createEnvelope in the order written.
        Node curNode = root.getAttributeNode("maxExtent");
        if (curNode == null)
            return false;
        String[] szTokens = curNode.getNodeValue().split(",");
        if (szTokens.length != 4)
            return false;
        IEnvelope env = Envelope
                .createEnvelope(Float.parseFloat(szTokens[0]),
                        Float.parseFloat(szTokens[1]),
                        Float.parseFloat(szTokens[2]),
                        Float.parseFloat(szTokens[3]));
        // A separate copy is made so the WMS layers get an envelope object distinct from the one
        // handed to initMap.
        IEnvelope gcsEnv = (IEnvelope) ((IClone) env).Clone();

        mapControl.initMap(env);
        szTokens[0] = szTokens[1] = szTokens[2] = szTokens[3] = null;

        curNode = root.getAttributeNode("numberOfLayers");
        if (curNode == null)
            return false;
        // Sizes the layers array and bounds the loop. Declaring more layers than there are child
        // elements makes the walk run past the last child.
        int iLayerCount = Integer.parseInt(curNode.getNodeValue());
        Point pCenter = null;
        // The optional centre is "a,b"; only the first two tokens are read, so fewer than two
        // tokens throws.
        curNode = root.getAttributeNode("center");
        if (curNode != null) {
            szTokens = curNode.getNodeValue().split(",");
            pCenter = new Point(Float.parseFloat(szTokens[0]),
                    Float.parseFloat(szTokens[1]));
            szTokens[0] = szTokens[1] = null;
        }

        // Once set by any layer's LocalMap entry, the flag stays true for the rest of the loop and
        // suppresses the bulk addLayers call at the end.
        boolean bLocalMapEnabled = false;
        ILayer layers[] = new ILayer[iLayerCount];
        // childNode walks the root's element children in step with i; curNode walks the fields
        // inside the current layer element.
        Node childNode = GeometryEntry.firstElementChild(root);
        for (int i = 0; i < iLayerCount; ++i) {
            curNode = GeometryEntry.firstElementChild(childNode);
            // The first field's text selects the branch. The comparison is case-insensitive, and a
            // type matching no branch leaves layers[i] null.
            String szLayerType = curNode.getFirstChild().getNodeValue();

            boolean bWMTS = szLayerType.equalsIgnoreCase("WMTS");
            String szServiceUrl, szNamespace, szNamespaceURI, szWFSServerUrl;
            // WMTS and WMSWithCache share the same field order, except that WMTS has two extra
            // fields (directories and buffer path) after the resolutions.
            if (bWMTS || szLayerType.equalsIgnoreCase("WMSWithCache")) {
                curNode = GeometryEntry.nextElementSibling(curNode);
                String szLayerName = curNode.getFirstChild().getNodeValue();

                curNode = GeometryEntry.nextElementSibling(curNode);
                szServiceUrl = curNode.getFirstChild().getNodeValue();

                curNode = GeometryEntry.nextElementSibling(curNode);
                // The WFS URL, namespace and namespace URI fields may be empty elements, in which
                // case null is passed on to the layer.
                szWFSServerUrl = (curNode.getFirstChild() != null) ? curNode
                        .getFirstChild().getNodeValue() : null;

                curNode = GeometryEntry.nextElementSibling(curNode);
                szNamespace = (curNode.getFirstChild() != null) ? curNode
                        .getFirstChild().getNodeValue() : null;

                curNode = GeometryEntry.nextElementSibling(curNode);
                szNamespaceURI = (curNode.getFirstChild() != null) ? curNode
                        .getFirstChild().getNodeValue() : null;

                curNode = GeometryEntry.nextElementSibling(curNode);
                // The preloaded envelope is used only by the WMTS path (initLayerWithCache). The
                // plain cached-WMS path passes gcsEnv instead.
                szTokens = curNode.getFirstChild().getNodeValue().split(",");
                IEnvelope envWithPreLoaded = Envelope.createEnvelope(
                        Float.parseFloat(szTokens[0]),
                        Float.parseFloat(szTokens[1]),
                        Float.parseFloat(szTokens[2]),
                        Float.parseFloat(szTokens[3]));
                szTokens[0] = szTokens[1] = szTokens[2] = szTokens[3] = null;

                curNode = GeometryEntry.nextElementSibling(curNode);
                String szResolutions[] = curNode.getFirstChild()
                        .getNodeValue().split(",");
                int zoomLevels = szResolutions.length;
                float[] dResolutions = new float[zoomLevels];
                byte u = 0;
                // a negative resolution marks the initial zoom level
                for (int j = 0; j < zoomLevels; ++j) {
                    // For example, "0.5,-0.25,0.125" yields resolutions {0.5, 0.25, 0.125} with u
                    // = 1. If several values are negative the last one wins, and with none u stays
                    // 0.
                    dResolutions[j] = Float.parseFloat(szResolutions[j]);
                    if (dResolutions[j] < 0) {
                        dResolutions[j] = -dResolutions[j];
                        u = (byte) j;
                    }
                    szResolutions[j] = null;
                }
                // The display transformation gets its own copy of the array, so later changes to
                // either array do not reach the other.
                float[] dResolutionsBackup = new float[zoomLevels];
                System.arraycopy(dResolutions, 0, dResolutionsBackup, 0,
                        zoomLevels);
                mapControl.getDisplay().getDisplayTransformation()
                        .setZooms(dResolutionsBackup, u);

                String szDirectories[] = null;
                String szImageBufferPath = null;
                // The directories are split on commas and passed as an array; the buffer path is
                // passed as a single string.
                if (bWMTS) {
                    curNode = GeometryEntry.nextElementSibling(curNode);
                    szDirectories = curNode.getFirstChild().getNodeValue()
                            .split(",");

                    curNode = GeometryEntry.nextElementSibling(curNode);
                    szImageBufferPath = curNode.getFirstChild().getNodeValue();
                }

                curNode = GeometryEntry.nextElementSibling(curNode);
                String szImageFormat = curNode.getFirstChild().getNodeValue();

                curNode = GeometryEntry.nextElementSibling(curNode);
                String szSRS = curNode.getFirstChild().getNodeValue();

                curNode = GeometryEntry.nextElementSibling(curNode);
                short iPreloadNum = Short.parseShort(curNode.getFirstChild()
                        .getNodeValue());

                curNode = GeometryEntry.nextElementSibling(curNode);
                short iPreloadThreadNum = Short.parseShort(curNode
                        .getFirstChild().getNodeValue());

                // The type (WMTS or not) decides which init is called. Either init failing aborts
                // the whole load with false.
                layers[i] = new WMSLayer(szLayerName, 0, 1000, true, true);
                WMSLayer wmsLayer = (WMSLayer) layers[i];
                if (!bWMTS) {
                    if (!wmsLayer.initLayer(protocolVersion, szServiceUrl,
                            gcsEnv, dResolutions, zoomLevels, szSRS,
                            szImageFormat, iPreloadNum,
                            iPreloadThreadNum))
                        return false;
                } else if (!wmsLayer.initLayerWithCache(protocolVersion,
                        szServiceUrl, gcsEnv, dResolutions, zoomLevels,
                        szSRS, szImageFormat, iPreloadNum,
                        iPreloadThreadNum, szDirectories,
                        szImageBufferPath, envWithPreLoaded))
                    return false;

                wmsLayer.setWFSServerUrl(szWFSServerUrl);
                wmsLayer.setNamespace(szNamespace, szNamespaceURI);
                wmsLayer.mapControl = mapControl;

                // Up to two optional trailing elements follow, in any order. AxisOrderWFS11 sets
                // isInclusive when its text contains "latlong", IDField is read, and LocalMap
                // loads a local map.
                curNode = GeometryEntry.nextElementSibling(curNode);
                if (curNode != null) {

                    if (curNode.getNodeName().equalsIgnoreCase("AxisOrderWFS11")) {
                        String szData = curNode.getFirstChild().getNodeValue();
                        if (szData.indexOf("latlong") != -1)
                            wmsLayer.isInclusive = true;
                    } else if (curNode.getNodeName().equalsIgnoreCase("IDField")) {
                        String szData = curNode.getFirstChild().getNodeValue();
                    } else if (curNode.getNodeName().equalsIgnoreCase("LocalMap")) {
                        String szData = curNode.getFirstChild().getNodeValue();
                        // A LocalMap that fails to load aborts the whole load; on success the
                        // display label colour is taken from the loaded map.
                        if (mapControl.getMap().load(szData, 1) == null)
                            return false;
                        bLocalMapEnabled = true;
                        mapControl.getDisplay().setLabelColor(
                                mapControl.getMap().getLabelColor());
                    }

                    curNode = GeometryEntry.nextElementSibling(curNode);
                    if (curNode != null) {
                        if (curNode.getNodeName().equalsIgnoreCase(
                                "AxisOrderWFS11")) {
                            String szData = curNode.getFirstChild()
                                    .getNodeValue();
                            if (szData.indexOf("latlong") != -1)
                                wmsLayer.isInclusive = true;
                        } else if (curNode.getNodeName().equalsIgnoreCase(
                                "IDField")) {
                            String szData = curNode.getFirstChild()
                                    .getNodeValue();
                        } else if (curNode.getNodeName().equalsIgnoreCase(
                                "LocalMap")) {
                            String szData = curNode.getFirstChild()
                                    .getNodeValue();
                            if (mapControl.getMap().load(szData, 1) == null)
                                return false;
                            bLocalMapEnabled = true;
                            mapControl.getDisplay().setLabelColor(
                                    mapControl.getMap().getLabelColor());
                        }
                    }
                }
                // With a local map, this layer replaces slot 0 of the map's existing layer array
                // instead of being added at the end. The refresh manager's endLayerId is set to 0
                // and the layer is flagged with refreshOnComplete.
                if (bLocalMapEnabled) {
                    if (mapControl.getMap().getLayers()[0] != null)
                        mapControl.getMap().getLayers()[0] = null;
                    mapControl.getMap().getLayers()[0] = layers[i];
                    mapControl.getRefreshManager().endLayerId = 0;
                    wmsLayer.refreshOnComplete = true;
                }

            } else if (szLayerType.equalsIgnoreCase("WMSWithDynamicIP")) {
                // fetch the server address that replaces "[IP]" in the configured URLs
                String szAddress = "";
                try {
                    URL url = new URL("http://www.mapvendor.example/register.html");
                    // This static setter affects every HttpURLConnection in the process, not only
                    // this one.
                    HttpURLConnection.setFollowRedirects(true);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setRequestMethod("GET");
                    conn.setUseCaches(false);
                    conn.addRequestProperty("Accept", "*/*");
                    conn.addRequestProperty("User-Agent",
                            "Mozilla/4.0 (compatible; MSIE)");
                    conn.connect();
                    // A non-200 status is turned into an exception so that the catch below reports
                    // it as false.
                    if (conn.getResponseCode() != 200)
                        throw new IOException("Response code not ok");
                    InputStream is = conn.getInputStream();
                    try {
                        // The body is read as exactly Content-Length bytes. An unknown (-1) or
                        // zero length returns false, and the finally block still closes the stream
                        // and disconnects.
                        int nLength = conn.getContentLength();
                        if (nLength <= 0)
                            return false;
                        byte[] responseBuffer = new byte[nLength];
                        new DataInputStream(is).readFully(responseBuffer);
                        // The bytes are decoded with the platform default charset, and the whole
                        // body, unchanged, becomes the address text.
                        szAddress = new String(responseBuffer);
                    } finally {
                        is.close();
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                curNode = GeometryEntry.nextElementSibling(curNode);
                String szLayerName = curNode.getFirstChild().getNodeValue();

                curNode = GeometryEntry.nextElementSibling(curNode);
                // Every "[IP]" in the service URL and the WFS URL is replaced with the fetched
                // address. In this branch those fields and both namespace fields must have text.
                szServiceUrl = curNode.getFirstChild().getNodeValue()
                        .replace("[IP]", szAddress);

                curNode = GeometryEntry.nextElementSibling(curNode);
                szWFSServerUrl = curNode.getFirstChild().getNodeValue()
                        .replace("[IP]", szAddress);

                curNode = GeometryEntry.nextElementSibling(curNode);
                szNamespace = curNode.getFirstChild().getNodeValue();

                curNode = GeometryEntry.nextElementSibling(curNode);
                szNamespaceURI = curNode.getFirstChild().getNodeValue();

                curNode = GeometryEntry.nextElementSibling(curNode);
                szTokens = curNode.getFirstChild().getNodeValue().split(",");
                IEnvelope envWithPreLoaded = Envelope.createEnvelope(
                        Float.parseFloat(szTokens[0]),
                        Float.parseFloat(szTokens[1]),
                        Float.parseFloat(szTokens[2]),
                        Float.parseFloat(szTokens[3]));
                szTokens[0] = szTokens[1] = szTokens[2] = szTokens[3] = null;

                curNode = GeometryEntry.nextElementSibling(curNode);
                String szResolutions[] = curNode.getFirstChild()
                        .getNodeValue().split(",");
                int zoomLevels = szResolutions.length;
                float[] dResolutions = new float[zoomLevels];
                byte u = 0;
                // a negative resolution marks the initial zoom level
                for (int j = 0; j < zoomLevels; ++j) {
                    dResolutions[j] = Float.parseFloat(szResolutions[j]);
                    if (dResolutions[j] < 0) {
                        dResolutions[j] = -dResolutions[j];
                        u = (byte) j;
                    }
                    szResolutions[j] = null;
                }
                float[] dResolutionsBackup = new float[zoomLevels];
                System.arraycopy(dResolutions, 0, dResolutionsBackup, 0,
                        zoomLevels);
                mapControl.getDisplay().getDisplayTransformation()
                        .setZooms(dResolutionsBackup, u);

                curNode = GeometryEntry.nextElementSibling(curNode);
                String szImageFormat = curNode.getFirstChild().getNodeValue();

                curNode = GeometryEntry.nextElementSibling(curNode);
                String szSRS = curNode.getFirstChild().getNodeValue();

                curNode = GeometryEntry.nextElementSibling(curNode);
                short iPreloadNum = Short.parseShort(curNode.getFirstChild()
                        .getNodeValue());

                curNode = GeometryEntry.nextElementSibling(curNode);
                short iPreloadThreadNum = Short.parseShort(curNode
                        .getFirstChild().getNodeValue());

                layers[i] = new WMSLayer(szLayerName, 0, 1000, true, true);
                WMSLayer wmsLayer = (WMSLayer) layers[i];
                // Unlike the cached branches, the plain init here receives the preloaded envelope
                // rather than gcsEnv.
                if (!wmsLayer.initLayer(protocolVersion, szServiceUrl, envWithPreLoaded,
                        dResolutions, zoomLevels, szSRS, szImageFormat,
                        iPreloadNum, iPreloadThreadNum))
                    return false;

                wmsLayer.setWFSServerUrl(szWFSServerUrl);
                wmsLayer.setNamespace(szNamespace, szNamespaceURI);
                wmsLayer.mapControl = mapControl;

                // Same optional trailing elements as above, except that LocalMap is not recognised
                // for this layer type.
                curNode = GeometryEntry.nextElementSibling(curNode);
                if (curNode != null) {
                    if (curNode.getNodeName().equalsIgnoreCase("AxisOrderWFS11")) {
                        String szData = curNode.getFirstChild().getNodeValue();
                        if (szData.indexOf("latlong") != -1)
                            wmsLayer.isInclusive = true;
                    } else if (curNode.getNodeName().equalsIgnoreCase("IDField")) {
                        String szData = curNode.getFirstChild().getNodeValue();
                    }

                    curNode = GeometryEntry.nextElementSibling(curNode);
                    if (curNode != null) {
                        if (curNode.getNodeName().equalsIgnoreCase(
                                "AxisOrderWFS11")) {
                            String szData = curNode.getFirstChild()
                                    .getNodeValue();
                            if (szData.indexOf("latlong") != -1)
                                wmsLayer.isInclusive = true;
                        } else if (curNode.getNodeName().equalsIgnoreCase(
                                "IDField")) {
                            String szData = curNode.getFirstChild()
                                    .getNodeValue();
                        }
                    }
                }
            }

            // A separate if, not part of the chain above. The first two fields are the initial
            // zoom index and the integer passed to init as deleteCacheDate.
            if (szLayerType.equalsIgnoreCase("OpenSourceMap")) {
                curNode = GeometryEntry.nextElementSibling(curNode);
                int zoomLevelBase = Integer.parseInt(curNode.getFirstChild()
                        .getNodeValue());

                curNode = GeometryEntry.nextElementSibling(curNode);
                int deleteCacheDate = Integer.parseInt(curNode.getFirstChild()
                        .getNodeValue());

                curNode = GeometryEntry.nextElementSibling(curNode);
                // The layer is created before the MapType loop because each MapType is constructed
                // with a reference to it.
                Vector<OpenSourceMapLayer.MapType> mapTypes = new Vector<OpenSourceMapLayer.MapType>();
                layers[i] = new OpenSourceMapLayer("", 0, 1000, true, true);
                OpenSourceMapLayer openSourceMapLayer = (OpenSourceMapLayer) layers[i];
                // Consecutive MapType elements are consumed. The loop stops at the first element
                // with another name, or at the end, and curNode is left there for the LocalMap
                // check.
                while ((curNode != null)
                        && curNode.getNodeName().equalsIgnoreCase("MapType")) {
                    OpenSourceMapLayer.MapType mapType = new OpenSourceMapLayer.MapType(openSourceMapLayer);
                    Node node = GeometryEntry.firstElementChild(curNode);
                    String szValue = node.getFirstChild().getNodeValue();
                    // Type text that matches neither of the two recognised names leaves
                    // mapType.type at whatever MapType's constructor sets.
                    if (szValue.equalsIgnoreCase("GOOGLE"))
                        mapType.type = OpenSourceMapLayer.OpenSourceMapType.GOOGLE;
                    else if (szValue.equalsIgnoreCase("BING"))
                        mapType.type = OpenSourceMapLayer.OpenSourceMapType.BING;

                    node = GeometryEntry.nextElementSibling(node);
                    // The three version elements must exist but may be empty, in which case the
                    // version stays unset.
                    if (node.getFirstChild() != null)
                        mapType.version1 = node.getFirstChild().getNodeValue();
                    node = GeometryEntry.nextElementSibling(node);
                    if (node.getFirstChild() != null)
                        mapType.version2 = node.getFirstChild().getNodeValue();
                    node = GeometryEntry.nextElementSibling(node);
                    if (node.getFirstChild() != null)
                        mapType.version3 = node.getFirstChild().getNodeValue();

                    curNode = GeometryEntry.nextElementSibling(curNode);
                    mapTypes.addElement(mapType);
                }

                // An optional LocalMap here must have text. A failed load aborts with false;
                // otherwise label colour and the local-map flag are set as in the WMS branches.
                if ((curNode != null)
                        && curNode.getNodeName().equalsIgnoreCase("LocalMap")
                        && (curNode.getFirstChild() != null)) {
                    String szData = curNode.getFirstChild().getNodeValue();
                    if (mapControl.getMap().load(szData, 1) == null)
                        return false;
                    bLocalMapEnabled = true;
                    mapControl.getDisplay().setLabelColor(
                            mapControl.getMap().getLabelColor());
                }

                // These are nineteen fixed resolutions, each half the previous: index 0 is 2^18 =
                // 262144 and index 18 is 262144 / 2^18 = 1. zoomLevelBase is cast to a byte to
                // pick the initial level.
                int nLayers = 19;
                float[] dResolutions = new float[nLayers];
                dResolutions[0] = (float) (Math.pow(2, 18));
                for (int j = 1; j < nLayers; ++j)
                    dResolutions[j] = dResolutions[j - 1] / 2;
                mapControl.getDisplay().getDisplayTransformation()
                        .setZooms(dResolutions, (byte) zoomLevelBase);

                if (bLocalMapEnabled) {
                    if (mapControl.getMap().getLayers()[0] != null)
                        mapControl.getMap().getLayers()[0] = null;
                    mapControl.getMap().getLayers()[0] = layers[i];
                }

                // init receives the same resolutions array given to setZooms, not a copy. The
                // slot-0 placement above already happened before init runs.
                if (!openSourceMapLayer.init(deleteCacheDate, protocolVersion,
                        dResolutions, mapTypes, strFolderPath,
                        iRefreshAnimationStep))
                    return false;
                openSourceMapLayer.mapControl = mapControl;
                // The centre is converted after init: fromLonLat plus the layer's offset at the
                // same coordinates gives the point later used to centre the view.
                if (pCenter != null) {
                    Point p = openSourceMapLayer.fromLonLat(pCenter.getX(),
                            pCenter.getY());
                    Point thisp = openSourceMapLayer.getOffset(pCenter.getX(),
                            pCenter.getY());
                    pCenter.setX(p.getX() + thisp.getX());
                    pCenter.setY(p.getY() + thisp.getY());
                }

                // With a local map, the layer is attached as the filter of the display
                // transformation, and endLayerId is reset to 0.
                if (bLocalMapEnabled) {
                    mapControl.getRefreshManager().endLayerId = 0;
                    openSourceMapLayer.displayTransformation = (DisplayTransformation) mapControl
                            .getDisplay().getDisplayTransformation();
                    openSourceMapLayer.displayTransformation
                            .setFilter(openSourceMapLayer);
                    openSourceMapLayer.filterEnabled = true;
                }

                // Offline mode and zoom rate come straight from the caller; the short overload
                // passes false and 1.0.
                openSourceMapLayer.setOfflineMode(mapOfflineMode);
                openSourceMapLayer.setZoomRate(mapZoomRate);

            }

            // Advances to the next layer element whatever type was handled, including unknown
            // types.
            childNode = GeometryEntry.nextElementSibling(childNode);
        }

        // Without a local map, all layers, including any null slots left by unknown types, are
        // added in file order in one call.
        if (!bLocalMapEnabled)
            mapControl.getMap().addLayers(layers);
        // The current extent is centred on pCenter, which the OpenSourceMap branch may already
        // have converted, and then refreshed.
        if (pCenter != null) {
            IEnvelope curEnvelope2 = mapControl.getExtent();
            curEnvelope2.centerAt(pCenter);
            mapControl.refresh(curEnvelope2);

            try {
                // Polls every 200 ms until the refresh thread stops, so the method returns only
                // after the first centred refresh. An interrupt is printed and the method still
                // returns true.
                while (mapControl.getRefreshManager().isThreadRunning())
                    Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }
}
