/*
 * Draws a map layer from tiles held in a local read-only tile store. init checks the store at the
 * layer's path, derives the map extent and tile sizes from its header, gets the zoom scales from
 * MapLoader, sets the map extent and display zooms, then calls initLevels to build one TileGrid
 * per zoom index. draw must only run after init has returned true, because the grids, the store
 * and the background paint are all set there. On each draw the visible tiles of the current zoom
 * are read from the store and painted. The last two zoom indexes have no tiles of their own and
 * are drawn by magnifying tiles of the level below them.
 */
package cn.braverex.ucmap;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.mapLayer.Layer;
import cn.braverex.gridgis.util.FileReader;
import cn.braverex.gridgis.util.FileWriter;
import cn.braverex.gridgis.util.Image;
import cn.braverex.gridgis.util.Queue;

import java.io.File;

public class RasterLayer extends Layer {

    /**
     * Tile size in device pixels; at rate 1 it is also the step between neighbouring tiles on
     * screen.
     */
    private int tileWidth, tileHeight;
    /**
     * Store that draw reads tile bytes from; it is the one created and checked in init.
     */
    private ReadOnlyTileStore header;
    /**
     * One grid per zoom index, indexed directly by the display's zoom index; init makes
     * levelInfo[0] + 2 of them.
     */
    private TileGrid[] levels;
    private String path;
    private MapControl mapControl;
    /**
     * Number of top zoom indexes drawn by scaling; it stays 0 until initLevels sets it, which
     * keeps draw's scaling branch off.
     */
    private int extraLevels;
    private int queueSize;
    /**
     * Paint in the map control's back color, created in init; draw fills the whole device frame
     * with it before painting tiles.
     */
    private Paint backPaint;

    /**
     * Only stores the path; init must succeed before draw, since levels, header and backPaint are
     * still null here.
     */
    public RasterLayer(String path, String name, float min, float max,
            boolean hScrollEnabled, boolean vScrollEnabled) {
        super(name, min, max, hScrollEnabled, vScrollEnabled);
        this.path = path;
        this.extraLevels = 0;
    }

    /**
     * Builds every level's grid over the map's full extent with that level's scale from zooms, and
     * keeps header and mapControl for draw; zooms needs at least levelCount entries, and the
     * method returns true in every case.
     */
    private boolean initLevels(ReadOnlyTileStore header, int tileWidth, int tileHeight, float[] zooms,
            int levelCount, int extraLevels, MapControl mapControl) {
        this.mapControl = mapControl;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        levels = new TileGrid[levelCount];
        // Fixed at 2 to match the two levels init adds to levelCount.
        this.extraLevels = 2;
        // The grids use the full extent set by mapControl.getMap().init in init, so that call has
        // to come first.
        Envelope full = (Envelope) mapControl.getMap().getFullExtent();
        for (int i = 0; i < levelCount; i++) {
            levels[i] = new TileGrid(
                    (float) full.getXMin(), (float) full.getYMin(),
                    (float) full.getXMax(), (float) full.getYMax(),
                    zooms[i], tileWidth, tileHeight);
        }
        queueSize = 20;
        new Queue(queueSize << 1);
        this.header = header;
        return true;
    }

    @Override
    public void draw(IDisplay display) {
        if (!getVisible()) {
            return;
        }
        IDisplayTransformation trans = display.getDisplayTransformation();
        int w0 = (int) trans.getDeviceFrame().getXMax(), h0 = (int) trans.getDeviceFrame().getYMax();
        // Clearing the whole frame first lets areas with no tile data show the back color.
        display.getCanvas().drawRect(0, 0, w0, h0, backPaint);
        int zoom = trans.getZoomIndex();
        // tiles[0][0] is the top-left visible tile, and the grid's rows and cols cover the visible
        // bounds.
        TileGrid2 grid = levels[zoom].getTilesTopOrigin(trans.getVisibleBounds());
        if (grid.tiles == null || grid.rows == 0 || grid.cols == 0) {
            return;
        }

        // Maps the top-left corner of the first tile (its xmin and ymax) to device pixels; p2 is
        // where painting starts.
        Point p = new Point(grid.tiles[0][0].mbr.getXMin(), grid.tiles[0][0].mbr.getYMax());
        Point p2 = new Point();
        trans.fromMapPoint(p, p2);
        grid.originX = (short) (int) p2.getX();
        grid.originY = (short) (int) p2.getY();
        // Pixel step between painted tiles; it is multiplied by rate when tiles are magnified.
        int winx = tileWidth;
        int winy = tileHeight;
        int rate = 1;
        int dr = 0;
        // zoom levels beyond the stored ones are drawn by scaling up tiles of the deepest stored level
        if (extraLevels > 0 && (zoom > levels.length - extraLevels - 1)) {
            // Example with 10 levels and extraLevels 2: the deepest level with tiles is 7, so zoom
            // 8 gives dr 1 and rate 2, and zoom 9 gives dr 2 and rate 4.
            dr = zoom - (levels.length - extraLevels - 1);
            rate = (int) (1.0 * Math.pow(2.0, dr));
            winx *= rate;
            winy *= rate;
            // Tiles are then read at that deeper level, so the visible row and column range is
            // converted into its grid below.
            zoom = levels.length - extraLevels - 1;
            int rows = 0, cols = 0, row = 0, col = 0;
            // At dr 1 each stored tile covers 2 by 2 visible tiles. Example with 4 visible rows:
            // starting at row 4 (even) gives stored row 2 and 2 rows (covering 4 to 7). Starting
            // at row 5 gives stored row 2 and 3 rows (covering 4 to 9).
            if (dr == 1) {
                if (grid.tiles[0][0].row % 2 == 0) {
                    p2.setY(p2.getY() + 128);
                    rows = (grid.rows - 1) / 2 + 1;
                    row = grid.tiles[0][0].row / 2;
                } else {
                    p2.setY(p2.getY() - 128);
                    rows = (grid.rows - 0) / 2 + 1;
                    row = (grid.tiles[0][0].row - 1) / 2;
                }
                if (grid.tiles[0][0].col % 2 == 0) {
                    p2.setX(p2.getX() + 128);
                    cols = (grid.cols - 1) / 2 + 1;
                    col = grid.tiles[0][0].col / 2;
                } else {
                    p2.setX(p2.getX() - 128);
                    cols = (grid.cols - 0) / 2 + 1;
                    col = (grid.tiles[0][0].col - 1) / 2;
                }
            } else if (dr == 2) {
                // At dr 2 each stored tile covers 4 by 4 visible tiles, and row % 4 picks the
                // shift and the rounding. Example: first row 6 with 5 rows (6 to 10) is case 2,
                // giving stored row (6 - 2) / 4 = 1 and (5 + 1) / 4 + 1 = 2 rows, which are stored
                // rows 1 and 2.
                switch (grid.tiles[0][0].row % 4) {
                    case 0:
                        p2.setY(p2.getY() + 384);
                        rows = (grid.rows - 1 + 4) / 4;
                        row = grid.tiles[0][0].row / 4;
                        break;
                    case 1:
                        p2.setY(p2.getY() + 128);
                        rows = grid.rows / 4 + 1;
                        row = (grid.tiles[0][0].row - 1) / 4;
                        break;
                    case 2:
                        p2.setY(p2.getY() - 128);
                        rows = (grid.rows + 1) / 4 + 1;
                        row = (grid.tiles[0][0].row - 2) / 4;
                        break;
                    case 3:
                        p2.setY(p2.getY() - 384);
                        rows = (grid.rows + 2) / 4 + 1;
                        row = (grid.tiles[0][0].row - 3) / 4;
                        break;
                }
                switch (grid.tiles[0][0].col % 4) {
                    case 0:
                        p2.setX(p2.getX() + 384);
                        cols = (grid.cols - 1 + 4) / 4;
                        col = grid.tiles[0][0].col / 4;
                        break;
                    case 1:
                        p2.setX(p2.getX() + 128);
                        cols = grid.cols / 4 + 1;
                        col = (grid.tiles[0][0].col - 1) / 4;
                        break;
                    case 2:
                        p2.setX(p2.getX() - 128);
                        cols = (grid.cols + 1) / 4 + 1;
                        col = (grid.tiles[0][0].col - 2) / 4;
                        break;
                    case 3:
                        p2.setX(p2.getX() - 384);
                        cols = (grid.cols + 2) / 4 + 1;
                        col = (grid.tiles[0][0].col - 3) / 4;
                        break;
                }
            }
            // The grid is overwritten in place with tiles of the deeper level; these new tiles
            // carry only row and col, with no map bounds.
            grid.rows = rows;
            grid.cols = cols;
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    grid.tiles[i][j] = new Tile(row + i, col + j);
                }
            }
        }

        // Held true for the whole painting loop and set back to false after it.
        mapControl.noCustomDraw = true;
        for (int i = 0; i < grid.rows; i++) {
            for (int j = 0; j < grid.cols; j++) {
                Tile tile = grid.tiles[i][j];
                if (tile == null) {
                    continue;
                }
                byte[] bytes = null;
                // try to load tile from the store
                bytes = header.loadTileData(tile, zoom);

                // A tile with no data is skipped, leaving the background visible.
                if (bytes == null) {
                    continue;
                }
                Image image = new Image();
                image.parse(bytes, 0, bytes.length);
                // Tells the image to magnify itself by rate when drawn.
                image.setRate(rate);
                if (rate == 1) {
                    // At rate 1, tile (i, j) is placed at p2 plus j tile widths and i tile
                    // heights.
                    image.draw(display.getCanvas(), (int) p2.getX() + j * winx, (int) p2.getY() + i * winy, null);
                } else {
                    // offset and r1 are chosen per dr and use the same fixed amounts p2 was
                    // shifted by above.
                    int offset = 0;
                    double r1 = 0;
                    if (dr == 1) {
                        offset = 128;
                        r1 = 0.5;
                    } else if (dr == 2) {
                        offset = 384;
                        r1 = 1.5;
                    }
                    int offsetX = j * winx;
                    offsetX += (int) p2.getX();
                    int offsetY = (int) p2.getY() + i * winy;
                    // Test if the image is not complete.
                    if (image.getHeight() != tileHeight) {
                        // Example at dr 1 with a tile of height 200: offsetY is reduced by 128 -
                        // (int) (200 * 0.5) = 28.
                        offsetY -= offset - (int) (image.getHeight() * r1);
                    }
                    if (image.getWidth() != tileWidth) {
                        offsetX -= offset - (int) (image.getWidth() * r1);
                    }
                    image.draw(display.getCanvas(),
                            offsetX,
                            offsetY, null);
                }
            }
        }
        mapControl.noCustomDraw = false;
    }

    /**
     * Returns false when the store does not have the path, or when MapLoader gives no zooms (in
     * which case activation is requested). On success it sets the map extent, the display zooms
     * with a start index chosen from dpi, and the per-level grids.
     */
    public boolean init(final MapControl mapControl, double dpi) {
        ReadOnlyTileStore header = new ReadOnlyTileStore();

        if (!header.contains(path)) {
            return false;
        }

        // initialize the map
        final double[] bounds = header.getBounds();
        // The extent is bounds[0] to bounds[0] + bounds[1] * levelInfo[3] in x, and from bounds[3]
        // at the top down to bounds[3] + bounds[5] * levelInfo[4] in y. Example: bounds[0] 100,
        // bounds[1] 0.5 and levelInfo[3] 2000 give xmax 1100.
        final int[] levelInfo = header.getLevelInfo();
        int tileWidth = levelInfo[1], tileHeight = levelInfo[2];
        // Two more zoom indexes than the store has levels; draw handles them by scaling.
        int levelCount = levelInfo[0] + 2;
        float mapXMin = (float) bounds[0], mapYMin = (float) (bounds[3] + bounds[5] * levelInfo[4]);
        float mapXMax = (float) (bounds[0] + bounds[1] * levelInfo[3]), mapYMax = (float) bounds[3];
        int zoom = levelInfo[0] - 1;
        byte type = 0;
        // Starts at levelInfo[3] / levelInfo[1] and is halved levelInfo[0] - 1 times. Example:
        // 4096 / 256 = 16 with 4 levels becomes 16, 8, 4, 2.
        float dpiTmp = (float) levelInfo[3] / levelInfo[1];
        for (int i = 0; i < zoom; i++) {
            dpiTmp /= 2;
        }
        // initialize the layer
        // check the license
        TelephonyManager tm = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // When the license path cannot be read, the first non-directory file in the same directory
        // whose path contains the serial and ends in ".sn" is read instead. If none matches,
        // readAll is called on the directory path itself.
        byte[] lic = FileReader.readAll(App.getInstance().getLicensePath());
        if (lic == null) {
            String sn = DataProvider.getSN(tm, App.getInstance().getPackageName());
            String str = App.getInstance().getLicensePath();
            // Keeps the text before the last '/', which is the directory of the license path.
            str = str.substring(0, str.lastIndexOf('/'));
            File dir = new File(str);
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].isDirectory() && files[i].getAbsolutePath().indexOf(sn) != -1 && files[i].getAbsolutePath().endsWith(".sn")) {
                        str = files[i].getAbsolutePath();
                        break;
                    }
                }
            }
            lic = FileReader.readAll(str);
        }
        float[] zooms = MapLoader.initLayer(null, mapXMin, mapYMin,
                mapXMax, mapYMax, null,
                levelCount, tileWidth, tileHeight, dpiTmp, type, lic, null,
                tm, App.getInstance().getPackageName());
        // No zooms from MapLoader stops init here, after sending the activation request.
        if (zooms == null) {
            requestActivation(tm);
            return false;
        }
        Envelope env = new Envelope(mapXMin, mapXMax, mapYMin, mapYMax, type);
        mapControl.getMap().init(env);
        // Starts at the first index whose scale is below dpi, minus one, clamped to at least 0.
        // With zooms 8, 4, 2, 1: dpi 3 gives 1, dpi 10 gives 0, and dpi 0.5 (none below) gives 3.
        byte initZoomIndex = (byte) zooms.length;
        for (byte i = 0; i < zooms.length; i++) {
            if (zooms[i] < dpi) {
                initZoomIndex = i;
                break;
            }
        }
        initZoomIndex--;
        if (initZoomIndex == zooms.length) {
            initZoomIndex--;
        }
        if (initZoomIndex < 0) {
            initZoomIndex++;
        }
        // backPaint exists only after this point, so draw depends on init having got this far.
        backPaint = new Paint();
        backPaint.setColor(mapControl.getBackColor());
        mapControl.getDisplay().getDisplayTransformation().setZooms(zooms, initZoomIndex);
        return initLevels(header, tileWidth, tileHeight, zooms, levelCount, 2, mapControl);
    }

    /**
     * Asks for activation: message 257 with the key sn_uid goes to the application's handler, and
     * the key is written to a file under /sdcard.
     */
    static void requestActivation(TelephonyManager tm) {
        // need to activate
        String sn = DataProvider.getSN(tm, App.getInstance().getPackageName());
        String uid = Settings.Secure.getString(App.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // sendMessage queues the message on the application's handler; arg1 is set to 1 alongside
        // the key.
        Message msg = new Message();
        msg.what = 257;
        Bundle bundle = new Bundle();
        bundle.putString("key", sn + "_" + uid);
        msg.setData(bundle);
        msg.arg1 = 1;
        App.getInstance().getMessageHandler().sendMessage(msg);
        FileWriter fw = new FileWriter();
        fw.open("/sdcard/" + sn + "_" + uid, true);
        fw.write(sn + "_" + uid);
        fw.close();
    }

}
