/*
 * Draws a map layer from tiles fetched by URL and kept in a local cache. The static init sets the
 * map and display zooms through MapLoader and builds a layer with a TileGrid per level, a queue of
 * decoded tiles, a TileLoader running 5 threads and a SQLite tile store under a cache directory,
 * then adds the layer and centers the view. draw finds the visible tiles, paints the background
 * around them and trims decoded images. For each tile it reuses the image, reads bytes from the
 * store or a .dat file, or queues a download. Results go through tileLoaded, which this layer
 * implements for the loader; it decodes and paints each tile, saves downloaded bytes, and ends the
 * draw when all visible tiles have reported.
 */
package cn.braverex.ucmap;

import android.content.Context;
import android.graphics.Paint;
import android.telephony.TelephonyManager;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.mapLayer.ILayer;
import cn.braverex.gridgis.mapLayer.Layer;
import cn.braverex.gridgis.util.FileReader;
import cn.braverex.gridgis.util.FileWriter;
import cn.braverex.gridgis.util.Image;
import cn.braverex.gridgis.util.Queue;

import java.io.File;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TileLayer extends Layer implements TileLoadListener {
private MapControl mapControl;
private int tileWidth, tileHeight;
/**
 * draw trims decoded images once cachedTileCount exceeds maxCacheSize, stopping at minCacheSize;
 * init sets these to 20 and 10.
 */
private int minCacheSize; // in tiles
private int maxCacheSize; // in tiles
/**
 * Number of tiles holding a decoded image; tileLoaded raises it and lowers it on replacement, and
 * draw lowers it when trimming.
 */
private int cachedTileCount;
private TileGrid[] levels;
String cachePath;
private UrlTemplate urlSource;
private IDisplay display;
private String cacheDir;
/**
 * Tiles given an image by tileLoaded; draw takes tiles from it to drop their images.
 */
private Queue tileQueue;
private TileLoader loader;
/**
 * Visible tiles of the current draw not yet reported to tileLoaded; reaching zero finishes the
 * draw.
 */
private int pendingCount;
/**
 * Device pixel of the top-left corner of the first visible tile, reused by each draw.
 */
private IPoint origin = new Point();
/**
 * Serializes store and cache-file access between draw and tileLoaded.
 */
private Lock lock = new ReentrantLock();
private TileStore tileCache;
/**
 * Zoom each download was requested at, so its bytes are saved under that zoom even if the view
 * zoom has changed; it is filled in draw and read in the loader callback.
 */
private final Map<Tile, Byte> requestZooms = new ConcurrentHashMap<>();

static {
	System.loadLibrary("UCMAP");
}

/**
 * urlSource is built only when cachePath is non-null, and draw's download path needs it.
 */
private TileLayer(String cachePath, int rasterLayerType, String name, float min,
                  float max, boolean hScrollEnabled, boolean vScrollEnabled) {
	super(name, 0, 1000, true, true);
	this.cachePath = cachePath;
	if (cachePath != null) {
		this.urlSource = new UrlTemplate(this, cachePath, rasterLayerType);
	}
	this.cacheDir = null;
	this.tileCache = null;
}

static void ensureDirectory(String path) {
	File dir = new File(path);
	if (!dir.exists())
		dir.mkdirs();
}

/**
 * Wraps a new layer in a TileCacheManager for bulk caching over the given levels and bounds, and
 * returns the result of initialize(lic).
 */
public static int cacheTiles(ITileCacheListener listener, String cachePath,
                             int rasterLayerType, int minLevel, int maxLevel, int minCachedLevel, int maxCachedLevel,
                             int dpi, float xmin, float ymin, float xmax, float ymax,
                             String cheCheDir, byte[] lic) {
	TileLayer layer = new TileLayer(cachePath, rasterLayerType,
			cheCheDir,
			0, 1000, true, true);
	TileCacheManager manager = new TileCacheManager(Objects.requireNonNull(layer), listener,
			cachePath, rasterLayerType, minLevel, maxLevel,
			minCachedLevel, maxCachedLevel, dpi, xmin, ymin, xmax, ymax,
			cheCheDir);
	return manager.initialize(lic);
}

/**
 * Returns false without creating a layer when MapLoader gives no zooms, after requesting
 * activation. A null lic is replaced by the file at the license path. The display starts at zoom
 * index 0.
 */
public static boolean init(String cachePath, int rasterLayerType,
                           int levelCount, int type, int dpi, int tileWidth, int tileHeight, float xmin,
                           float ymin, float xmax, float ymax, float r, float c, String name,
                           MapControl mapControl, byte[] lic) {
	// initialize the map
	TelephonyManager tm = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
	float[] zooms = MapLoader.initLayer(null, xmin, ymin, xmax, ymax,
			null, levelCount, tileWidth, tileHeight, dpi, (byte) type,
			lic == null ? FileReader.readAll(App.getInstance().getLicensePath()) : lic,
			cachePath,
			tm, App.getInstance().getPackageName());

	if (zooms == null) {
		RasterLayer.requestActivation(tm);
		return false;
	}

	Envelope env = new Envelope(xmin, xmax, ymin, ymax, (byte) 0);
	mapControl.initMap(env);
	mapControl.getDisplay().getDisplayTransformation()
			.setZooms(zooms, (byte) 0);

	// initialize the layer
	ILayer[] layers = new ILayer[1];
	layers[0] = new TileLayer(cachePath, rasterLayerType,
			name, 0, 1000, true, true);
	TileLayer layer = (TileLayer) layers[0];
	layer.mapControl = mapControl;
	layer.tileWidth = tileWidth;
	layer.tileHeight = tileHeight;
	layer.levels = new TileGrid[levelCount];
	Envelope full = (Envelope) mapControl.getMap().getFullExtent();
	for (int i = 0; i < levelCount; i++) {
		layer.levels[i] = new TileGrid((float) full.getXMin(),
				(float) full.getYMin(), (float) full.getXMax(),
				(float) full.getYMax(), zooms[i] * tileWidth, zooms[i]
				* tileHeight);
	}
	layer.minCacheSize = 10;
	layer.maxCacheSize = 20;
	layer.tileQueue = new Queue(layer.maxCacheSize << 1);
	layer.cachedTileCount = 0;
	layer.loader = new TileLoader();
	layer.loader.startThreads(5, layer);

	// create cache path
	if (layer.cacheDir != null)
		layer.cacheDir = null;
	// Builds "/sdcard/cache" and then "/sdcard/cache/<name>" (for example /sdcard/cache/roads),
	// creating each if absent.
	layer.cacheDir = new StringBuilder(String.valueOf("/sdcard/")).append(
			"cache").toString();
	ensureDirectory(layer.cacheDir);
	layer.cacheDir = String.format("%s/%s", layer.cacheDir, layer.name);
	ensureDirectory(layer.cacheDir);
	layer.tileCache = new SqliteTileStore();
	layer.tileCache.contains(layer.cacheDir);

	mapControl.getMap().addLayers(layers);
	IEnvelope extent = mapControl.getExtent();
	// Centering and refreshing with the layer already added leads to the first draw.
	extent.centerAt(new Point(r, c));
	mapControl.refresh(extent);
	return true;
}

/**
 * Releases the loader, the queue, the store and the grids; draw cannot run afterwards because
 * these fields are null.
 */
public void clear() {
	mapControl = null;
	tileQueue.clear();
	tileQueue = null;
	loader = null;
	display = null;
	origin = null;
	cacheDir = null;
	((SqliteTileStore) tileCache).close3();
	tileCache = null;
	for (int i = 0; i < levels.length; i++) {
		levels[i].dispose();
	}
	levels = null;
	urlSource = null;
	cachePath = null;
}

@Override
public void draw(IDisplay display) {
	if (loader.stopThreads() != 0) {
		try {
			Thread.sleep(500);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}
	this.display = display;
	IDisplayTransformation trans = display.getDisplayTransformation();
	byte zoom = trans.getZoomIndex();
	// Visible tiles for the current zoom, with tiles[0][0] as the top-left tile.
	TileGrid2 grid = levels[zoom].getTilesBottomOriginAlt(trans
			.getVisibleBounds());
	if (grid.tiles == null || grid.rows == 0 || grid.cols == 0) {
		return;
	}

	// update the constant data
	trans.fromMapPoint(new Point(grid.tiles[0][0].mbr.getXMin(),
			grid.tiles[0][0].mbr.getYMax()), origin);
	grid.originX = (short) (int) origin.getX();
	grid.originY = (short) (int) origin.getY();
	pendingCount = grid.rows * grid.cols;

	// draw background
	Paint backPaint = new Paint();
	backPaint.setColor(mapControl.getBackColor());
	int w0 = (int) trans.getDeviceFrame().getXMax(), h0 = (int) trans
			.getDeviceFrame().getYMax();
	// Fills the four strips outside the tile block. Example: 3 columns of 256 pixels starting at
	// originX -40 end at w = 728, so on an 800-pixel frame the strip from 728 to 800 is filled,
	// and no left strip is drawn.
	if (grid.originX > 0) {
		display.getCanvas().drawRect(0, 0, grid.originX, h0, backPaint);
	}
	if (grid.originY > 0) {
		display.getCanvas().drawRect(0, 0, w0, grid.originY, backPaint);
	}
	int w = grid.originX + grid.cols * tileWidth;
	if (w < w0) {
		display.getCanvas().drawRect(w, 0, w0, h0, backPaint);
	}
	int h = grid.originY + grid.rows * tileHeight;
	if (h < h0) {
		display.getCanvas().drawRect(0, h, w0, h0, backPaint);
	}

	// once over maxCacheSize, remove tiles from tileQueue until at most minCacheSize remain
	if (cachedTileCount > maxCacheSize) {
		while (cachedTileCount > minCacheSize) {
			Tile tile = (Tile) tileQueue.remove();
			if (tile == null) {
				break;
			}
			// recycle the tile
			if (tile.image != null) {
				tile.image = null;
				tile.lastModified = -1;
				cachedTileCount--;
			}
		}
	}

	mapControl.noCustomDraw = true;
	// Flushes pending writes before this draw reads from the store.
	if (tileCache != null)
		tileCache.flush();
	for (int i = 0; i < grid.rows; i++) {
		for (int j = 0; j < grid.cols; j++) {
			Tile tile = grid.tiles[i][j];
			if (tile == null) {
				continue;
			}

			// try loading it from the tile store or from disk
			byte[] bytes = null;
			// A tile that already has an image skips loading and goes straight to tileLoaded with
			// null bytes, which only repaints it.
			if (tile.image == null) {
				lock.lock();
				try {
				if (tileCache != null) {
					bytes = tileCache.loadTileData(tile, zoom);
				} else {
					bytes = FileReader.readAll(String.format("%s/%d/%d.dat",
							cacheDir, zoom, tile.num));
					if (bytes == null) {
						bytes = null; // load from network
					} else {
						// first byte is the length of the last-modified text that precedes the image data
						int offset = bytes[0];
						tile.lastModified = Long.parseLong(new String(bytes,
								1, offset));
						int len = bytes.length - (offset + 1);
						byte[] bytes2 = new byte[len];
						System.arraycopy(bytes, offset + 1, bytes2, 0, len);
						bytes = bytes2;
					}
				}
				} finally {
					lock.unlock();
				}

				if (bytes == null) {
					// load from network
					tile.url = urlSource.build(zoom, tile.row, tile.col);
					// Records the zoom before queuing, so the callback can find it.
					requestZooms.put(tile, zoom);
					// if tile image is null, then download
					loader.addRequest(
							tile,
							0,
							(int) origin.getX() + j
									* tileWidth,
							(int) origin.getY() + i
									* tileHeight);
					continue;
				}
			}
			int len = bytes == null ? 0 : bytes.length;
			// Passing false means bytes read from storage are not written back and no repaint is
			// requested per tile.
			tileLoaded(
					tile,
					bytes,
					len,
					null,
					0,
					(int) origin.getX() + j
							* tileWidth,
					(int) origin.getY() + i
							* tileHeight, false);
		}
	}
}

@Override
public synchronized void tileLoaded(Tile tile, byte[] bytes, int len,
		byte[] bytes2, int len2, int x, int y, boolean needClearNoNeeds) {
	if (bytes != null) {
		// Dropping the old image first keeps cachedTileCount equal to the number of tiles with
		// images.
		if (tile.image != null) {
			tile.image = null;
			cachedTileCount--;
		}
		tile.image = new Image();
		// A failed parse drops the image, so the tile is neither counted, saved nor drawn.
		if (!tile.image.parse(bytes, 0, len) && tile.image != null) {
			tile.image = null;
		} else {
			cachedTileCount++;
			tileQueue.insert(tile);
			// Only results with needClearNoNeeds true are saved and trigger a repaint; draw passes
			// false.
			if (needClearNoNeeds) {
				// save the tile data to the tile store or to disk
				lock.lock();
				Byte requested = requestZooms.remove(tile);
				// Falls back to the display's current zoom when no request zoom was recorded.
				byte zoom = requested != null ? requested : display.getDisplayTransformation().getZoomIndex();
				if (tileCache != null) {
					tileCache.putTile(zoom, tile, bytes, len);
				} else {
					// One directory per zoom holding <num>.dat files in the format draw reads: the
					// length of the lastModified text, the text itself, then the image bytes.
					ensureDirectory(String.format("%s/%d", cacheDir, (int) zoom));
					String path = String.format("%s/%d/%d.dat", cacheDir,
							zoom, tile.num);
					FileWriter writer = new FileWriter();
					writer.open(path, true);
					String lastModified = String.format("%d",
							tile.lastModified);
					writer.write(lastModified.length());
					writer.write(lastModified);
					writer.write(bytes);
					writer.close();
				}
				lock.unlock();
			}
		}
	}

	if (tile.image != null) {
		tile.image.draw(display.getCanvas(), x, y, null);
		if (needClearNoNeeds) {
			mapControl.repaint();
		}
	}

	// Every call counts one visible tile; at zero the flag is released, a final repaint is
	// requested and the store is closed.
	pendingCount--;
	if (pendingCount <= 0) {
		mapControl.noCustomDraw = false;
		mapControl.repaint();
		if (tileCache != null) {
			tileCache.close();
		}
	}
}

}
