package cn.braverex.ucmap;

import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.util.Base64;
import cn.braverex.gridgis.util.Image;

/**
 * 切片在地图上的位置
 *
 */
public class Tile {

    /**
     * Grid position of the tile.
     */
    public int row, col; // position of the tile in the grid
    public IEnvelope mbr; // map bounds of the tile
    public byte[] bytes;
    public String url, url2;
    public Image image, image2;
    public IFeatureClass fClass;
    public long num;
    public byte minServerID, maxServerID, posServerID, posServerID2;
    public long lastModified;
    public int cacheLength;
    public boolean flag, flag2;

    /**
     * Only row and col are set here. mbr stays null, so the bounds-based makeURL cannot be used on
     * such a tile.
     */
    public Tile(int _row, int _col) {
        row = _row;
        col = _col;
    }

    /**
     * lastModified -1 is the same value TileLayer resets a tile to when it evicts the tile's
     * image.
     */
    public Tile(long _num) {
        mbr = null;
        url = null;
        url2 = null;
        image = null;
        image2 = null;
        fClass = null;
        this.lastModified = -1;
        this.num = _num;
        this.bytes = null;
        this.maxServerID = 3;
        this.minServerID = 0;
        this.posServerID = -1;
        this.posServerID2 = -1;
        flag = true;
        flag2 = true;
    }

    /**
     * Releases images, bounds and data. row, col, num and lastModified are kept.
     */
    public void clear() {
        mbr = null;
        url = null;
        url2 = null;
        if (image != null) {
            image.clear();
        }
        image = null;
        if (image2 != null) {
            image2.clear();
        }
        image2 = null;
        fClass = null;
        bytes = null;
    }

    /**
     * Clears the current URL and builds the Bing map URL in native code.
     *
     * @param url
     * @param rasterLayerType
     */
    public void makeBingMapURL(String url, int rasterLayerType) {
        // The URL is cleared before the native call, and the boolean the native call returns is
        // discarded.
        if (this.url != null) {
            this.url = null;
        }
        makeBingMapURL0(url, rasterLayerType);
    }

    private native boolean makeBingMapURL0(String url, int rasterLayerType);

    /**
     * Clears the current URL and builds the Google map URL in native code.
     *
     * @param url
     * @param type
     * @param rasterLayerType
     */
    public void makeGoogleMapURL(String url, int type, int rasterLayerType) {
        makeGoogleMapURL(url, type, rasterLayerType, null, 0);
    }

    public void makeGoogleMapURL(String url, int type, int rasterLayerType, String key, int r) {
        if (this.url != null) {
            this.url = null;
        }
        makeGoogleMapURL0(url, type, rasterLayerType, key, r);
    }

    private native boolean makeGoogleMapURL0(String url, int type, int rasterLayerType, String key, int r);

    @Override
    public String toString() {
        // Only num is shown. Tiles built from row and col print 0.
        return String.format("%d", num);
    }

    /**
     * Takes base64, url, service, key and cachePath as strings, then row and col, in that order.
     */
    private static String urlFormatWithRowCol = Base64.restore(
            "s%?evc=MSrqetGtievrin100lyr%&tl=eal&"
            + "omt%&iearxe=sTlMti=sTlRw%&ieo=dtsfuroaW=="
            + "ssT.liM.t=i&STta%e&eire=aTrsx&%s&liyeeoe=&"
            + "ddTelfCelu%s");

    /**
     * Formats the URL of this tile from the given parts and its row and column.
     *
     * @param base64
     * @param url
     * @param service
     * @param key
     * @param cachePath
     */
    public void makeURL(String base64, String url, String service, String key, String cachePath) {
        this.url = null;
        this.url = String.format(urlFormatWithRowCol, base64, url, service, key, cachePath, row, col);
    }

    private static String urlFormatWithBounds = Base64.restore(
            "s%?AES%&OMT%&EVC="
            + "M&ESO=..&EUS=eMpSS%&"
            + "BX%,f%,fWDH%&EGT%&"
            + "m%G=tWaA&SRL=Vs=B"
            + "ROs=Ifs%N,Rf1%S&1IFT"
            + "1=RdRHYIQHI=EdRlT="
            + "Ed");

    /**
     * Formats the URL of this tile from the given parts, its bounds and its
     * last-modified time.
     *
     * @param base64
     * @param url
     * @param service
     * @param key
     * @param zoom
     * @param rasterLayerType
     */
    public void makeURL(String base64, String url, String service, String key, short zoom, short rasterLayerType) {
        // Requires mbr to be set. The argument order must match the placeholders: bounds, then
        // zoom, rasterLayerType and lastModified.
        this.url = null;
        this.url = String.format(urlFormatWithBounds, base64, url, service, key, mbr.getXMin(), mbr.getYMin(), mbr.getXMax(), mbr.getYMax(), zoom, rasterLayerType, lastModified);
    }
}
