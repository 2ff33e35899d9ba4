/*
 * Draws a tiled base map and also serves as the display transformation's coordinate filter. draw
 * works out the visible tile block for the current zoom and reads each tile from the active tile
 * store or from a per-tile file. Cache misses are queued on a TileLoader, and cached and
 * downloaded bytes both arrive at tileLoaded, which parses, caches, saves, draws and counts down
 * pendingTiles until the refresh finishes. init must run first: it checks a license, builds the
 * per-zoom grids and loader threads, and calls setMapMode, which sets up directories, stores and
 * the offset locator and then calls setMode. Route and local searches start a TileDownloader whose
 * reply comes back through getPageFinished.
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
import cn.braverex.gridgis.display.DisplayTransformation;
import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IDisplayTransformationFilter;
import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IClone;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.mapLayer.Layer;
import cn.braverex.gridgis.util.Base64;
import cn.braverex.gridgis.util.FileReader;
import cn.braverex.gridgis.util.FileWriter;
import cn.braverex.gridgis.util.Image;
import cn.braverex.gridgis.util.Queue;
import cn.nornemex.msa.util.BaseActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenSourceMapLayer extends Layer implements IDisplayTransformationFilter, PageListener, TileLoadListener {

	/**
	 * Number of tile grids init builds, so a zoom index from the display transformation must lie
	 * in 0..18.
	 */
	public static final int GMAP_ZOOM = 19;
	public static final int GMAP_TILE = 256;
	/**
	 * init multiplies this by the tile width to get worldSize: 262144 * 256 = 67108864 units per
	 * side.
	 */
	public static final int GMAP_PARAM = 262144;

	public OpenSourceMapLayer(String name, float maxScale, float minScale, boolean visible, boolean selectable) {
		super(name, maxScale, minScale, visible, selectable);
	}
	
	/**
	 * refreshed is reset by each draw, so this acts once per pass; an immediate control refresh is
	 * requested only when the filter is enabled and the layer is online.
	 */
	private void finishRefresh() {
		if(!this.refreshed) {
			if(this.filterEnabled && !this.offlineMode)
				this.mapControl.refreshAfter(0);
			this.refreshed = true;
		}
	}
	
	/**
	 * File.mkdir creates only the last path component and gives up silently, so the parent
	 * directory must already exist.
	 */
	private static void ensureDirectory(String dirPath) {
		File file = new File(dirPath);
		if(!file.exists()) {
			file.mkdir();
		}
	}

	/**
	 * The new downloader gets this layer as its listener, so the reply reaches getPageFinished
	 * with searchType as resultType (0 local, 1 walking, 2 driving, as the callers use it); the
	 * result is true once start returns.
	 */
	private boolean startSearch(String url, int searchType) {
		if(searchThread != null)
			searchThread = null;
		searchThread = new TileDownloader(this, url, searchType, this);
		searchThread.start();
		return searchThread != null;
	}

	@Override
	public IEnvelope TransformRect(IEnvelope extent, IEnvelope envelope, boolean ddd) {
		return null;
	}

	@Override
	public void beginZoomRate() {
		this.zoomRateActive = true;
	}

	/**
	 * Stops only the search thread started last; tile downloads are not affected.
	 */
	public void cancel() {
		if(this.searchThread != null)
			this.searchThread.cancel();
	}
	@Override
	public void draw(IDisplay display) {
		try {
			// Stops the loader threads from the previous pass and waits 500 ms when stopThreads
			// reports a nonzero value.
			if (this.tileLoader.stopThreads() != 0) {
				Thread.sleep(500);
			}
		} catch (Exception e) {
		}
		this.refreshed = false;
		this.display = display;
		this.displayTransformation = (DisplayTransformation)display.getDisplayTransformation();
		// While the filter is off, the bounds and the grid origin use the plain transformation;
		// both exit paths below put the filter back.
		if(this.filterEnabled) {
			this.displayTransformation.setFilter(null);
		}
		IEnvelope envelope = (IEnvelope)((IClone)this.displayTransformation.getVisibleBounds()).Clone();
		byte zoomIndex = this.displayTransformation.getZoomIndex();
		this.loadZoomIndex = zoomIndex;
		// Calc tiles info.
		this.currentBlock = this.tileGrids[(int)zoomIndex].getTilesBottomOrigin(envelope);
		TileGrid2 tileGrid = this.currentBlock;
		// With an empty block there is nothing to draw, and pendingTiles keeps its old value.
		if (tileGrid.tiles == null || tileGrid.rows == 0 || tileGrid.cols == 0) {
			if(this.filterEnabled) {
				this.displayTransformation.setFilter(this);
			}
			return;
		}
		// The top-left corner (xmin, ymax) of the first tile becomes the screen origin, and each
		// tile is drawn at origin plus col*tileWidth, row*tileHeight; e.g. origin (-40,-100), row
		// 1, col 2 gives (472,156).
		IPoint mapPoint = new cn.braverex.gridgis.geometry.Point(tileGrid.tiles[0][0].mbr.getXMin(), tileGrid.tiles[0][0].mbr.getYMax());
		this.displayTransformation.fromMapPoint(mapPoint, this.screenPoint);
		if(this.filterEnabled) {
			this.displayTransformation.setFilter(this);
		}
		tileGrid.originX = (short)this.screenPoint.getX();
		tileGrid.originY = (short)this.screenPoint.getY();
		// In aerial mode only tiles that are flagged or have no image are counted, matching the
		// tiles the loop below does not skip.
		if(this.mode == 1) { // For Aerial 
			this.pendingTiles = 0;
			for (int row = 0; row < tileGrid.rows; row++)
				for (int col = 0; col < tileGrid.cols; col++) {
					Tile tile = tileGrid.tiles[row][col];
					if (tile != null && (tile.flag2 || tile.image == null))
						pendingTiles++;
				}			
		}
		else {
			this.pendingTiles = tileGrid.rows * tileGrid.cols;
		}
		// Once more than highWaterMark (20) images are held, queued tiles are dropped until at
		// most lowWaterMark (8) remain; a dequeued tile without an image is discarded without
		// changing the count.
		if (this.cachedTileCount > this.highWaterMark)
			while (this.cachedTileCount > this.lowWaterMark) {
				Tile tile = (Tile)this.tileQueue.remove();
				if(tile == null)
					break;
				if(tile.image != null) {
					tile.image = null;
					tile.lastModified = -1;
					this.cachedTileCount--;
					if(tile.image2 != null) {
						tile.image2 = null;
					}
				}
			}
		// Clears the whole device frame with the control's background colour before any tile is
		// drawn.
		Paint paint = new Paint();
		paint.setColor(this.mapControl.getBackColor());
		paint.setStyle(Paint.Style.FILL);
		display.getCanvas().drawRect(0.0F, 0.0F, (float)display.getDisplayTransformation().getDeviceFrame().getXMax(), (float)display.getDisplayTransformation().getDeviceFrame().getYMax(), paint);
		if (this.activeStore != null)
			this.activeStore.flush();
		for (int row = 0; row < tileGrid.rows; row++) {
			for (int col = 0; col < tileGrid.cols; col++) {
				Tile tile = tileGrid.tiles[row][col];
				if (tile == null || (this.mode == 1 && !tile.flag2 && tile.image != null))
					continue;
				byte[] cacheData = null;
				int cacheLength;
				
				// A tile that already has an image skips the cache and goes to tileLoaded with
				// null data, which only redraws it and counts it down.
				if(tile.image == null) {
					// tileLock keeps this read from interleaving with the cache write in
					// tileLoaded.
					this.tileLock.lock();
					try {
					if(this.activeStore != null) {
						cacheData = this.activeStore.loadTileData(tile, zoomIndex);
					}
					else {
						// Cache file layout: one byte n, then n characters of decimal text, then
						// the image bytes; e.g. header 4,"5120" sets lastModified to 5120, which
						// the aerial parser uses as the split offset.
						String path = String.format("%s/%d/%d.dat", this.activeDir, zoomIndex, tile.num);
						byte[] content = FileReader.readAll(path);
						if(content == null) {
							cacheData = null;
						}
						else {
							byte len = content[0];
							String cacheTime = new String(content, 1, len);
							tile.lastModified = Long.parseLong(cacheTime);
							cacheLength = content.length - len - 1;
							cacheData = new byte[cacheLength];
							System.arraycopy(content, len+1, cacheData, 0, cacheLength);
						}
					}
					} finally {
						this.tileLock.unlock();
					}
					boolean needDownload = cacheData == null;
					if(needDownload) {
						// Offline, a missing tile counts as done without being drawn, so the pass
						// can still finish.
						if(this.offlineMode) {
							pendingTiles--;
							if(pendingTiles <= 0)
								finishRefresh();
							continue;
						}
						// The enum is mapped to case numbers 1..3 by buildMapTypeIndex; case 3
						// builds no URL before the request is queued.
						switch (OpenSourceMapLayer.buildMapTypeIndex()[this.mapType.ordinal()]) {
						case 1: { // Google
							if(this.mode != 1)
								tile.makeGoogleMapURL(this.activeVersion, zoomIndex, this.mode);
							else
								tile.makeGoogleMapURL(this.activeVersion, zoomIndex, this.mode, this.labelVersion, 0);
							break;
						}
						case 2: { // Bing
							if(this.mode != 1)
								tile.makeBingMapURL(this.activeVersion, zoomIndex);
							break;
						}
						case 3: { // Baidu
							break;
						}
						}
						// The loader is given the tile's screen position so the downloaded image
						// lands where the cached one would.
						this.tileLoader.addRequest(tile, this.mode, (int)this.screenPoint.getX()+col*this.tileWidth, (int)this.screenPoint.getY()+row*this.tileHeight);
						continue;
					}
				}		
				// Cache hits pass save=false, so tileLoaded does not write the data back.
				cacheLength = cacheData == null? 0:cacheData.length;
				this.tileLoaded(tile, cacheData, cacheLength, null, 0, (int)this.screenPoint.getX()+col*this.tileWidth, (int)this.screenPoint.getY()+row*this.tileHeight, false);
			}
		}
	}

	@Override
	public void endZoomRate() {
		this.zoomRateActive = false;
	}

	public Point fromLonLat(double x, double y) {
		Point point = fromLonLat0(x, y, this.worldSize);
		return point;
	}

	@Override
	public IPoint fromMapPoint(IPoint mapPoint, IPoint deviceRef) {
		if ((-180.0d > mapPoint.getX()) || (mapPoint.getX() > 180.0d)) {
			return null;
		}
		Point offset = getOffset(mapPoint.getX(), mapPoint.getY());
		Point offsetPoint = fromLonLat(mapPoint.getX(), mapPoint.getY());
		this.resultPoint.setX(offsetPoint.getX() + offset.getX());
		this.resultPoint.setY(offsetPoint.getY() + offset.getY());
		return this.resultPoint;
	}

	public OpenSourceMapType getMapMode() {
		return this.mapType;
	}

	public int getMode() {
		return this.mode;
	}

	/**
	 * Gives (0,0) until setMapMode has created the locator.
	 */
	public Point getOffset(double x, double y) {
		if(this.offsetProvider == null)
			return new Point(0, 0);
		Point offset = this.offsetProvider.locatePoint(x, y, this.offsetFile);
		return offset;
	}

	@Override
	public void getPageFinished(byte[] nmea, int resultType) {
		switch(resultType) {
		case 0: { // Local Search
			String json;
			// If the reply cannot be decoded, the listener is not called.
			try {
				json = new String(nmea, 0, nmea.length, "UTF-8");
			} catch (Exception ex) {
				break;
			}
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONObject data = jsonObject.getJSONObject("responseData");
				JSONArray results = data.getJSONArray("results");
				// A required field missing from a result throws and ends the loop; POIs added so
				// far are kept, and the listener below is still called.
				for(int i = 0; i < results.length(); i++) {
					JSONObject poi = (JSONObject)results.opt(i);
					POI point = new POI(this);
					point.lat = Float.parseFloat(poi.getString("lat"));
					point.lon = Float.parseFloat(poi.getString("lng"));
					point.title = poi.getString("titleNoFormatting");
					point.address = poi.getString("streetAddress");
					point.city = poi.getString("city");
					point.region = poi.getString("region");
					point.country  = poi.getString("country");
					// phoneNumbers is optional; without it the POI is kept with an empty list.
					try {
						JSONArray phoneNumbers = poi.getJSONArray("phoneNumbers");
						for(int j = 0; j < phoneNumbers.length(); j++) {
							JSONObject data1= (JSONObject)phoneNumbers.opt(j);
							point.phoneNumbers.addElement(data1.getString("number"));
						}
					} catch (JSONException e) {
					}
					this.pois.addElement(point);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			this.localSearchListener.localSearchFinished(this.pois);
			break;
		}
		case 1: // Walking Path
		case 2: { // Driving Path
			// Fills the shared path, which getPath or getWalkingPath reset before the request.
			if(this.pathSearchListener != null && nmea != null) {
				this.path.parse(nmea, nmea.length);
				this.pathSearchListener.pathSearchFinished(this.path);
			}
			break;
		}
		}
	}

	/**
	 * Needs a path listener, else returns false without a request. The template takes the mode
	 * flag first, then start and end as latitude before longitude.
	 */
	public boolean getPath(float slon, float slat, float elon, float elat, boolean drive) {
		if(this.pathSearchListener == null)
			return false;

		this.path.reset();
		String t = Base64.restore("tht:/asgol.o/asfqotu=m&lz-Nsq&ad=%,fddr@f%mhm=ohpC/%?&g==spd&re@ufp%p&catd.=k%m,lf");

		String url = String.format(t, drive? "&mra=ls&dirflg=dh":"&mra=ls&dirflg=d", slat, slon, elat, elon);
		boolean result = this.startSearch(url, 2);
		return result;
	}

	/**
	 * Same as getPath with search type 1 and no mode flag in the template.
	 */
	public boolean getWalkingPath(float slon, float slat, float elon, float elat) {
		if(this.pathSearchListener == null)
			return false;
		this.path.reset();
		String t = Base64.restore("tht:/asgol.o/asfqotu=m&lz-Nmal&ifgwq&ad=%,fddr@f%C/&?rg==spd&relu=p&p=cstd.rk@mfl%m&hamd==o%h,pf");
		String url = String.format(t, slat, slon, elat, elon);
		boolean result = this.startSearch(url, 1);
		return result;
	}

	@Override
	public IEnvelope getVisibleBounds() {
		if(this.displayTransformation == null)
			return null;
		this.displayTransformation.setFilter(null);
		IEnvelope mapBounds = this.displayTransformation.getVisibleBounds();
		this.displayTransformation.setFilter(this);
		Point lb = this.toLonLat((int)mapBounds.getXMin(), (int)mapBounds.getYMin());
		Point osmBaseOffset = this.getOffset(lb.getX(), lb.getY());
		lb = this.toLonLat((int)(mapBounds.getXMin()-osmBaseOffset.getX()), (int)(mapBounds.getYMin()-osmBaseOffset.getY()));
		Point rt = this.toLonLat((int)mapBounds.getXMax(), (int)mapBounds.getYMax());
		Point osmOffset = this.getOffset(rt.getX(), rt.getY());
		rt = this.toLonLat((int)(mapBounds.getXMax()-osmOffset.getX()), (int)(mapBounds.getYMax()-osmOffset.getY()));
		IPoint points[] = new IPoint[2];
		points[0] = lb;
		points[1] = rt;
		this.visibleEnvelope.defineFromPoints(2, points);
		return this.visibleEnvelope;
	}

	@Override
	public float getZoom(float curZoom) {
		return zoomRateActive ? curZoom * this.zoomRate : curZoom;
	}

	/**
	 * Returns false on a failed license check or any exception, leaving the layer unconfigured.
	 * zoomScales needs at least GMAP_ZOOM entries, and mapTypes holds MapType items that mapIndex
	 * selects.
	 */
	public boolean init(int mapIndex, int cacheMode, float[] zoomScales, Vector mapTypes, String cacheDir, int mode) {
		try {
			TelephonyManager tManager = (TelephonyManager)App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

			// If no file exists at the license path, its directory is searched for a non-directory
			// file whose path contains the device serial and ends in ".sn".
			byte[] license = FileReader.readAll(App.getInstance().getLicensePath());
			if(license == null) {
				String license_path;
				String sn = DataProvider.getSN(tManager, App.getInstance().getPackageName());
				license_path = App.getInstance().getLicensePath();
				license_path = license_path.substring(0, license_path.lastIndexOf('/'));
				File license_dir = new File(license_path);
				// listFiles gives null when the directory is missing: then no file is looked at.
				File[] licenses = license_dir.listFiles();
				for(int i = 0; licenses != null && i < licenses.length; i++) {
					if(licenses[i].isDirectory())
						continue;
					if(licenses[i].getAbsolutePath().indexOf(sn) != -1 && licenses[i].getAbsolutePath().endsWith(".sn")) {
						license_path = licenses[i].getAbsolutePath();
						break;
					}
				}
				license = FileReader.readAll(license_path);
			}

			// On failure, message 257 carrying the key "<serial>_<android id>" goes to the app
			// handler, the same key is written to a file under /sdcard, and init stops.
			if(!DataProvider.checkSN(license, tManager, App.getInstance().getPackageName(), 2)) {
				String sn = DataProvider.getSN(tManager, App.getInstance().getPackageName());
				String android_id = Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID); 
				Message msg = new Message();
				msg.what = 257;
				Bundle data = new Bundle();
				data.putString("key", sn+"_"+android_id);
				msg.setData(data);
				msg.arg1 = 1;
				App.getInstance().getMessageHandler().sendMessage(msg);

				FileWriter writer = new FileWriter();
				writer.open("/sdcard/"+sn+"_"+android_id, true);
				writer.write(sn+"_"+android_id);
				writer.close();
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		this.mode = mode;
		if(cacheDir != null)
			this.cacheDirName = cacheDir;
		this.cacheMode = cacheMode;
		this.mapTypes = new MapType[mapTypes.size()];
		mapTypes.copyInto(this.mapTypes);
		this.tileWidth = GMAP_TILE;
		this.tileHeight = GMAP_TILE;
		this.maxZoom = GMAP_ZOOM;
		this.tileGrids = new TileGrid[this.maxZoom];
		this.worldSize = GMAP_PARAM * this.tileWidth;
		for (int i = 0; i < this.maxZoom; i++) {
			// Every grid spans 0..worldSize on both axes, with tile size scaled per zoom; e.g.
			// scale 0.5 gives 128-unit tiles.
			this.tileGrids[i] = new TileGrid(0, 0, this.worldSize, this.worldSize, this.tileWidth*zoomScales[i], this.tileHeight*zoomScales[i]);
		}
		this.lowWaterMark = 8;
		this.highWaterMark = 20;
		// Capacity is twice the high water mark, 40 tiles.
		this.tileQueue = new Queue(this.highWaterMark<<1);
		this.cachedTileCount = 0;
		// Start TileLoader
		this.tileLoader.startThreads(5, this);
		this.pathSearchListener = null;
		this.localSearchListener = null;
		
		// Build offset file and cache file.
		this.setMapMode(mapIndex);
		return true;
	}

	public boolean isOfflineMode() {
		return this.offlineMode;
	}

	public boolean localSearch(String condition, int start) {
		return this.localSearch(condition, start, 0, 0, 0, 0);
	}

	/**
	 * All four bounds at zero means no viewport. Otherwise sll is bottom,left and sspn is
	 * top,right, and Locale.ROOT keeps a dot as the decimal separator in %f.
	 */
	public boolean localSearch(String condition, int start,
			float left, float bottom, float right, float top) {
		if(this.localSearchListener == null)
			return false;
		this.pois.removeAllElements();
		String cond = urlEncode(condition);
		String url;
		if(left == 0 && bottom == 0 && right == 0 && top == 0)
			url = String.format("http://ajax.googleapis.com/ajax/services/search/local?q=%s&v=1.0&output=json&oe=utf8&ie=utf8&start=%d&key=YOUR_API_KEY&hl=zh-CN", cond, start);
		else
			url = String.format(Locale.ROOT, "http://ajax.googleapis.com/ajax/services/search/local?q=%s&v=1.0&output=json&oe=utf8&ie=utf8&start=%d&sll=%f,%f&sspn=%f,%f&key=YOUR_API_KEY&hl=zh-CN",
					cond, start, bottom, left, top, right);
		boolean result = this.startSearch(BaseActivity.serverUrl(url), 0);
		return result;
	}

	public void setLocalSearchListener(ILocalSearchListener listener) {
		this.localSearchListener = listener;
	}

	/**
	 * Stops the loaders, and returns early if that is interrupted; mapIndex must be a valid index
	 * into mapTypes.
	 */
	public void setMapMode(int mapIndex) {
		try {
			if (this.tileLoader.stopThreads() != 0) {
				Thread.sleep(500);
			}
		} catch (Exception e) {
			return;
		}
		MapType mapType = mapTypes[mapIndex];
		this.mapType = mapType.type;
		this.normalVersion = mapType.version1;
		this.satelliteVersion = mapType.version2;
		this.labelVersion = mapType.version3;
		// The layer name is swapped to "google" or "bing" only to name the cache folders and
		// restored below. For BAIDU the layer name itself is used.
		String name = this.name;
		if(mapType.type == OpenSourceMapType.GOOGLE)
			this.name = "google";
		else if(mapType.type == OpenSourceMapType.BING)
			this.name = "bing";
		if(this.offsetFile != null) {
			this.offsetFile = null;
		}
		if(this.normalCacheDir != null) {
			this.normalCacheDir = null;
		}
		if(this.altCacheDir != null) {
			this.altCacheDir = null;
		}
		if(this.offsetProvider != null) {
			offsetProvider = null;
		}
		this.activeDir = "/sdcard/"+this.cacheDirName;
		ensureDirectory(this.activeDir);
		this.offsetFile = "/sdcard/"+"cache/offset.dat";
		String offsetIndex = "/sdcard/"+"cache/offset.ind";
		// e.g. cacheDirName "cache" with GOOGLE gives /sdcard/cache/google for normal tiles and
		// /sdcard/cache/google1 for aerial tiles.
		this.normalCacheDir = String.format("%s/%s", this.activeDir, this.name);
		ensureDirectory(this.normalCacheDir);
		this.altCacheDir = String.format("%s/%s1", this.activeDir, this.name);
		ensureDirectory(this.altCacheDir);
		this.activeDir = null;
		this.activeDir = this.normalCacheDir;
		ensureDirectory(this.activeDir);
		this.name = name;
		this.offsetProvider = new CoordinateLocator(this, offsetIndex);
		if(this.normalStore != null) {
			this.normalStore = null;
		}
		if(this.altStore != null) {
			this.altStore = null;
		}
		// Only cacheMode 1 opens database stores; otherwise both stores are null and tiles are
		// kept as per-tile files.
		if(this.cacheMode == 1) {
			this.normalStore = new SqliteTileStore();
			this.normalStore.contains(this.normalCacheDir);
			this.altStore = new SqliteTileStore();
			this.altStore.contains(this.altCacheDir);
			this.activeStore = this.normalStore;
		}
		// Reapplies the current mode so the active version, store and directory match the new map
		// type.
		this.setMode(this.mode);
	}

	/**
	 * Mode 1 is ignored for BING, which keeps the previous mode. Mode 0 selects the normal
	 * version, store and directory and mode 1 the aerial ones; any other value only changes mode.
	 */
	public void setMode(int mode) {
		if(this.mapType == OpenSourceMapType.BING && mode == 1 /* Bing is not supported */)
			return;
		this.mode = mode;
		switch(mode) {
		case 0: {
			this.activeVersion = this.normalVersion;
			this.activeStore = this.normalStore;
			this.activeDir = this.normalCacheDir;
			break;
		}
		case 1: {
			this.activeVersion = this.satelliteVersion;
			this.activeStore = this.altStore;
			this.activeDir = this.altCacheDir;
			break;
		}
		}
		
		// Empties the whole memory queue and drops images so tiles of the old mode are reloaded
		// from the new source.
		while(true) {
			Tile tile = (Tile)this.tileQueue.remove();
			if(tile == null)
				break;			
			if(tile.image != null) {
				tile.image = null;
				tile.lastModified = -1;
				this.cachedTileCount--;
				if(tile.image2 != null) {
					tile.image2 = null;
				}
			}
		}				
	}
	/**
	 * Also makes finishRefresh skip its immediate control refresh while offline.
	 */
	public void setOfflineMode(boolean offset) {
		this.offlineMode = offset;
		if(offset)
			this.mapControl.getRefreshManager().endLayerId = -1;
		else
			this.mapControl.getRefreshManager().endLayerId = 0;
	}

	public void setPathSearchListener(IPathSearchListener listener) {
		this.pathSearchListener = listener;
	}

	public void setZoomRate(float rate) {
		this.zoomRate = rate;
	}

	@Override
	synchronized public void tileLoaded(Tile tile, byte[] image, int imageSize, byte[] extraImage, int extraImageSize, int x, int y, boolean save) {
		if(image != null) {
			// Remove old data
			if(tile.image != null) {
				tile.image = null;
				this.cachedTileCount--;
			}
			if(tile.image2 != null) {
				tile.image2 = null;
			}
			boolean parseResult;
			// Get image.
			if(this.mode == 1) { // For Aerial
				if(!save) {
					// lastModified holds where the base image ends and the overlay begins.
					int index = (int)tile.lastModified;
					tile.image = new Image();
					parseResult = tile.image.parse(image, 0, index);
					if(parseResult) {
						tile.image2 = new Image();
						tile.image2.parseWithAlpha(image, index, imageSize - index);
					}
				}
				else {					
					tile.image = new Image();
					parseResult = tile.image.parse(image, 0, imageSize);
					if(!parseResult)
						tile.image = null;
					else{
						tile.image2 = new Image();
						parseResult = tile.image2.parseWithAlpha(extraImage, 0, extraImageSize);
						if(!parseResult)
							tile.image2 = null;
					}
				}
			}
			else {
				tile.image = new Image();
				parseResult = tile.image.parse(image, 0, imageSize);
			}
			// A failed parse leaves the tile without an image; the countdown below still runs.
			if(!parseResult || tile.image == null) {
				tile.image = null;
			}
			else {
				// Put tile in memory.
				this.cachedTileCount++;
				this.tileQueue.insert(tile);
				
				// Save tile image data.
				if(save) {
					// The download is saved only when the base image parsed.
					tile.bytes = extraImage;
					tile.cacheLength = extraImageSize;
					this.tileLock.lock();
					// The zoom recorded by the latest draw picks the folder or key the tile is
					// saved under.
					byte zoomIndex = this.loadZoomIndex;
					// Aerial base and overlay are stored as one record, with lastModified holding
					// the split; e.g. 5000 + 1200 bytes give a 6200-byte record and header "5000".
					if(this.mode == 1) {
						tile.lastModified = imageSize;
						byte[] tileData = new byte[tile.cacheLength+imageSize];
						System.arraycopy(image, 0, tileData, 0, imageSize);
						System.arraycopy(tile.bytes, 0, tileData, imageSize, tile.cacheLength);
						imageSize += tile.cacheLength;
						image = tileData;
					}
					if(this.activeStore != null) {
						if(this.mode == 1)
							this.activeStore.putTile(zoomIndex, tile, image, imageSize);
						else
							this.activeStore.putTile(zoomIndex, tile, image, imageSize);
					}
					else {
						String filePath;
						ensureDirectory(String.format("%s/%d", this.activeDir, zoomIndex));
						filePath = String.format("%s/%d/%d.dat", this.activeDir, zoomIndex, tile.num);
						FileWriter fileWriter = new FileWriter();
						fileWriter.open(filePath, true);
						// Writes the layout draw reads: the text length as one value, then the
						// decimal text, then the data.
						String timeStr = String.format("%d", tile.lastModified);
						fileWriter.write(timeStr.length());
						fileWriter.write(timeStr);
						fileWriter.write(image);
						fileWriter.close();
					}
					this.tileLock.unlock();
				}	
			}
		}
		if(tile.image != null) {
			if(this.mode == 1) { // For Aerial
				tile.image.draw(this.display.getCanvas(), x, y, null);
				if(tile.image2 != null)
					tile.image2.draw(this.display.getCanvas(), x, y, null);
			}
			else {
				tile.image.draw(this.display.getCanvas(), x, y, null);
			}
			// Downloaded tiles arrive after draw has returned, so the control is asked to repaint.
			if(save)
				this.mapControl.repaint();
		}				

		// Once every expected tile has come through, the refresh finishes and the active store is
		// closed.
		this.pendingTiles--;
		if(this.pendingTiles <= 0) {
			this.finishRefresh();
			if(this.activeStore != null)
				this.activeStore.close();
		}
	}

	public Point toLonLat(int x, int y) {
		Point lonlat = toLonLat0(x, y, this.worldSize);
		return lonlat;
	}

	@Override
	public IPoint toMapPoint(int wx, int wy, IPoint mapPoint) {
		Point baseMapPoint = this.toLonLat((int)mapPoint.getX(), (int)mapPoint.getY());
		Point offset = this.getOffset(baseMapPoint.getX(), baseMapPoint.getY());
		Point newPoint = this.toLonLat((int)(mapPoint.getX()-offset.getX()), (int)(mapPoint.getY()-offset.getY()));
		this.resultPoint.setX(newPoint.getX());
		this.resultPoint.setY(newPoint.getY());
		return this.resultPoint;
	}

	@Override
	public IPoint toMapPoint(IPoint deviceRef, IPoint screenRef) {
		Point baseMapPoint = this.toLonLat((int)screenRef.getX(), (int)screenRef.getY());
		Point offset = this.getOffset(baseMapPoint.getX(), baseMapPoint.getY());
		Point newPoint = this.toLonLat((int)(screenRef.getX()-offset.getX()), (int)(screenRef.getY()-offset.getY()));
		this.resultPoint.setX(newPoint.getX());
		this.resultPoint.setY(newPoint.getY());
		screenRef.setX(newPoint.getX());
		screenRef.setY(newPoint.getY());
		return this.resultPoint;
	}
	
	/**
	 * Returns an empty string when encoding throws.
	 */
	private static String urlEncode(String s) {
		String result = "";
		try {
			result = URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Used by draw, tileLoaded and setOfflineMode, so it must be set first.
	 */
	public MapControl mapControl;
	
	private OpenSourceMapType mapType;
	
	// Properties
	private float worldSize;
	private int mode;
	private int maxZoom;
	/**
	 * Number of tiles that hold a parsed image, trimmed in draw between lowWaterMark and
	 * highWaterMark.
	 */
	private int cachedTileCount, highWaterMark, lowWaterMark;
	private Queue tileQueue; // Tile queue for removing tiles.
	private int tileWidth, tileHeight;
	private String normalVersion;
	private String satelliteVersion;
	private String labelVersion;
	private String activeVersion;
	private TileGrid[] tileGrids;
	/**
	 * Tiles still expected in this pass; each tileLoaded call and each offline miss lowers it by
	 * one.
	 */
	private int pendingTiles;
	/**
	 * Makes finishRefresh act only once per draw pass.
	 */
	private boolean refreshed;
	private TileDownloader searchThread;
	private IPathSearchListener pathSearchListener;
	private ILocalSearchListener localSearchListener;
	
	/**
	 * Orders tile cache reads in draw against writes in tileLoaded.
	 */
	private Lock tileLock = new ReentrantLock();
	
	private Path path = new Path(this);
	private Vector pois = new Vector();
	
	/**
	 * Screen position of the current block's top-left corner, reused on each pass.
	 */
	private IPoint screenPoint = new cn.braverex.gridgis.geometry.Point();
	/**
	 * Shared return value of the conversion methods, so callers must copy it before the next
	 * conversion.
	 */
	private Point resultPoint = new cn.braverex.gridgis.geometry.Point();
	private Envelope visibleEnvelope = new Envelope();
	
	// For zoomRate
	private boolean zoomRateActive = false;
	private float zoomRate = 1.0f;

	// Download Queue
	private TileLoader tileLoader = new TileLoader();
	
	// Cache properties
	private String cacheDirName = "cache";
	
	// Map properties
	private MapType[] mapTypes = null;
	
	private CoordinateLocator offsetProvider = null;
	
	private TileGrid2 currentBlock;
	
	private int mapLevel = 0, slotCount = 0;
	
	private String offsetFile = null, normalCacheDir = null, altCacheDir = null, activeDir = null;
	
	private int cacheMode = 0;
	private TileStore activeStore = null, normalStore = null, altStore = null;
	
	// Map display
	private IDisplay display;
	/**
	 * Written by draw and read by tileLoaded on loader threads.
	 */
	private volatile byte loadZoomIndex;
	DisplayTransformation displayTransformation = null;
	
	/**
	 * When true, draw installs this layer as the transformation's filter and removes it while
	 * reading plain bounds.
	 */
	boolean filterEnabled = false;
	
	private boolean offlineMode = false;
	
	// Map mode
	private static int[] mapTypeSwitchMap;
	/**
	 * Built lazily and cached: maps each enum ordinal to its case number, e.g. GOOGLE (ordinal 0)
	 * to 1. A constant the enum lacks leaves its slot 0, so its tiles match no case.
	 */
	private static int[] buildMapTypeIndex()
	{
		if(mapTypeSwitchMap != null)
			return mapTypeSwitchMap;
		int[] result = new int[OpenSourceMapType.values().length];
		try {
			result[OpenSourceMapType.GOOGLE.ordinal()] = 1; 
		} catch(NoSuchFieldError e) {}
		try {
			result[OpenSourceMapType.BING.ordinal()] = 2;
		} catch(NoSuchFieldError e) {}
		try {
			result[OpenSourceMapType.BAIDU.ordinal()] = 3; 
		} catch(NoSuchFieldError e) {}
		mapTypeSwitchMap = result;
		return mapTypeSwitchMap;
	}
	
	// Methods
	private native static Point fromLonLat0(double lon, double lat, float worldSize);
	private native static Point toLonLat0(double x, double y, float worldSize);

	/**
	 * One base map of the configuration: its service and the versions of its map, aerial and label
	 * tiles.
	 */
	public static class MapType
	{
		public OpenSourceMapType type;
		/**
		 * setMapMode reads these as the normal, aerial and label tile versions.
		 */
		public String version1, version2, version3;

		public MapType(OpenSourceMapLayer layer)
		{
		}
	}

	/**
	 * The base map services.
	 */
	public enum OpenSourceMapType
	{
		GOOGLE, BING, BAIDU
	}

	/**
	 * A place found by a local search.
	 */
	public static class POI
	{
		public float lat, lon;
		public String title, address, city, region, country;
		public Vector phoneNumbers = new Vector();

		public POI(OpenSourceMapLayer layer)
		{
		}
	}

	/**
	 * A named point of a route (lon, lat).
	 */
	public static class Placemark
	{
		public String name, description, address;
		public Point point;

		public Placemark(OpenSourceMapLayer layer)
		{
		}
	}
}
