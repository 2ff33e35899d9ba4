/*
 * Downloads every tile of a rectangular area at several scales into a SqliteTileStore. initialize
 * sets up the layer through MapLoader, which yields one scale per grid, and builds a TileGrid for
 * each scale. It then opens and empties the cache, starts five loader threads and queues every
 * tile with a URL from UrlTemplate. The loader calls tileLoaded once per tile, which stores the
 * tile and reports progress to the listener.
 */
package cn.braverex.ucmap;

import android.telephony.TelephonyManager;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.util.FileReader;

final class TileCacheManager implements TileLoadListener {
  private int gridCount;
  private int zoom;
  private int dpi;
  private int tileWidth;
  private int tileHeight;
  private float minX;
  private float minY;
  private float maxX;
  private float maxY;
  private String cacheDir;
  private TileGrid[] grids;
  /**
   * Sum of rows times columns over all grids; loadedTiles counts tileLoaded calls against it.
   */
  private int totalTiles;
  private int loadedTiles;
  private UrlTemplate urlTemplate;
  private TileLoader loader;
  private SqliteTileStore cache;
  private ITileCacheListener listener;
  private TileLayer layer;

  TileCacheManager(TileLayer layer, ITileCacheListener listener, String urlTemplate,
      int zoomOffset, int gridCount, int zoom, int dpi, int tileWidth, int tileHeight,
      float minX, float minY, float maxX, float maxY, String localFullPath) {
    this.layer = layer;
    this.listener = listener;
    this.urlTemplate = new UrlTemplate(layer, urlTemplate, zoomOffset);
    this.gridCount = gridCount;
    this.zoom = zoom;
    this.dpi = dpi;
    this.tileWidth = tileWidth;
    this.tileHeight = tileHeight;
    this.minX = minX;
    this.minY = minY;
    this.maxX = maxX;
    this.maxY = maxY;
    this.cacheDir = localFullPath;
  }

  /**
   * Returns the total tile count, or -1 if layer setup yields no scales (a refused licence, which
   * asks for activation as RasterLayer does) or the cache cannot be opened. Existing cache rows are
   * deleted first. It returns without waiting for the five loader threads.
   */
  int initialize(byte[] license) {
    int i;
    int j;
    int k;
    TileGrid2 tileGrid;

    int gridCount = this.gridCount;
    TelephonyManager telephonymanager = (TelephonyManager)App.getInstance().getSystemService(
        "phone");
    // With no licence passed in, the one stored at the app's licence path is read.
    if (license == null)
      license = FileReader.readAll(App.getInstance().getLicensePath());
    float scales[] = MapLoader.initLayer(null, minX, minY, maxX, maxY, null,
        gridCount, tileWidth, tileHeight, dpi, (byte)zoom, license, layer.cachePath,
        telephonymanager, App.getInstance().getPackageName());
    if (scales != null) {
      Envelope envelope = (Envelope)Envelope.createEnvelope(minX, maxX, minY, maxY);
      grids = new TileGrid[gridCount];
      totalTiles = 0;
      loadedTiles = 0;

      for (i = 0; i < gridCount; i++) {
        // A grid's tile size in map units is its scale times the tile's pixel size; for example,
        // scale 2.0 and tileWidth 256 give 512.
        grids[i] = new TileGrid((float)envelope.getXMin(), (float)envelope.getYMin(), (float)envelope
            .getXMax(), (float)envelope.getYMax(), scales[i] * tileWidth, scales[i] * tileHeight);
        // The full rectangle is counted, so tiles skipped below as null still add to the total.
        totalTiles += (grids[i].getRowCount() * grids[i].getColCount());
      }
      grids[0].getAllTiles();

      layer.ensureDirectory("/sdcard/cache/" + cacheDir);
      cache = new SqliteTileStore();
      if (!cache.contains("/sdcard/cache/" + cacheDir)) {
        cache = null;
        return -1;
      }

      // This deletes rows for every grid, not only for the grids built here.
      cache.clearAll();

      loader = new TileLoader();
      loader.startThreads(5, this);
      for (i = 0; i < gridCount; i++) {
        tileGrid = grids[i].getAllTiles();
        for (j = 0; j < tileGrid.rows; j++)
          for (k = 0; k < tileGrid.cols; k++) {
            Tile tile = tileGrid.tiles[j][k];
            if (tile == null)
              continue;
            // The grid index is passed as the level, so it is added to the template's zoom offset.
            tile.url = urlTemplate.build(i, tile.row, tile.col);

            loader.addRequest(tile, 0, i, 0);
          }
      }
      return totalTiles;
    } else {
      RasterLayer.requestActivation(telephonymanager);
      return -1;
    }
  }

  @Override
  public void tileLoaded(Tile tile, byte[] bytesLow, int bytesCountLow, byte[] bytesHigh,
      int bytesCountHigh, int super_level, int level, boolean downloaded) {
      // Only the first image is stored, with super_level used as the grid id. Every call advances
      // progress, including calls from downloads that failed.
      cache.putTile(super_level, tile, bytesLow, bytesCountLow);
      if (listener != null) {
        listener.notify(++loadedTiles, totalTiles);
      }
  }
}
