/*
 * Displays a tiled WMS map layer and edits features through WFS on the same server. draw works out
 * the tiles that cover the visible bounds at the current zoom level. It takes each tile from
 * memory or from the disk or SQLite cache, or queues it on a TileLoader whose threads call back
 * into tileLoaded, which decodes, caches and paints the image and counts down the tiles still
 * pending. The query and edit methods build WFS GetFeature, DescribeFeatureType and Transaction
 * XML, send it with SendRequest or downloadBytes, and parse GML or a transaction summary from the
 * reply. Field names, the shape field and the geometry type are shared state that getFieldNames
 * overwrites for whichever layer it describes. initLayer or initLayerWithCache must run first and
 * setWFSServerUrl after it, because initialisation resets the server fields to null.
 */
package cn.braverex.ucmap;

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
import cn.braverex.gridgis.geodatabase.DynamicFeatureClass;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.ILineString;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.IPolygon;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.mapLayer.Layer;
import cn.braverex.gridgis.util.Base64;
import cn.braverex.gridgis.util.BufferedReader;
import cn.braverex.gridgis.util.FileReader;
import cn.braverex.gridgis.util.FileWriter;
import cn.braverex.gridgis.util.Image;
import cn.braverex.gridgis.util.Queue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class WMSLayer extends Layer implements TileLoadListener {
	protected String WFSServerUrl;
	protected String WMSServerUrl;
	protected boolean isEditMode;
	protected String curEditLayer;
	protected String Namespace;
	protected String namespaceURL;
	protected String idField;
	protected String shapeFieldName;
	protected int geometryType;
	protected Vector fieldNames;
	protected DynamicFeatureClass fClass;
	protected GetFeatureResult getFeatureResult;
	protected IGetFeatureListener gfListener;
	/**
	 * Passed unchanged into every spatial filter and GML writer call; initLayerWithCache sets it
	 * to false.
	 */
	boolean isInclusive;
	/**
	 * When draw finds more than cacheTrimLimit decoded tiles in memory, it releases the oldest
	 * from tileQueue until only cacheTrimTarget remain; initialisation sets these to 20 and 10.
	 */
	int cacheTrimLimit;
	int cacheTrimTarget;
	/**
	 * Number of tiles holding a decoded image; tileLoaded raises it and trimming in draw lowers
	 * it, and draw uses it to decide when to trim.
	 */
	int cachedTileCount;
	/**
	 * Decoded tiles in the order they were loaded, so the head is the oldest; it is created with
	 * room for twice cacheTrimLimit.
	 */
	Queue tileQueue;
	/**
	 * When true, tileLoaded asks the map control for another refresh once the last tile of a draw
	 * has reported.
	 */
	boolean refreshOnComplete;
	protected TileStore pStorage; // handles tile disk caching if configured.
	private String cacheDirectory; // cache directory.

	protected String server;
	protected int port;
	protected String page;
	protected String username;
	protected String password;
	private String styleParam;
	protected boolean checked;
	/**
	 * One grid per resolution level, indexed by the display's zoom index; it is null when no
	 * resolutions were given.
	 */
	protected TileGrid[] grids;
	private short tileWidth;
	private short tileHeight;

	/**
	 * Tiles of the current draw that have not yet reported through tileLoaded; draw sets it to
	 * rows times cols.
	 */
	protected int tileCount;
	protected String projection;
	protected String format;

	MapControl mapControl;
	protected int resolutionCount;
	private IDisplay currentDisplay;
	/**
	 * Zoom level of the current draw, which tileLoaded uses when it writes fetched tiles to the
	 * cache; it is volatile because the callback can run on loader threads.
	 */
	private volatile int loadZoomIndex;
	/**
	 * Keeps cache reads in draw from overlapping cache writes in tileLoaded.
	 */
	private Lock drawLock;

	/**
	 * The clipped tile set from the last draw; getFeatureInfo searches it to find the tile under a
	 * screen point.
	 */
	protected TileGrid2 qr;
	private TileLoader tileLoader;
	protected String url;
	protected IEnvelope maxExtent;
	protected float[] resolutions;
	
	/**
	 * Only creates the field list, the lock and the defaults; the layer cannot draw until
	 * initLayer or initLayerWithCache has set the URL, the grids and the loader.
	 */
	WMSLayer(String name, float minScale, float maxScale, boolean visible,
			 boolean vis) {
		super(name, minScale, maxScale, visible, vis);
		fieldNames = new Vector();
		drawLock = new ReentrantLock();
		refreshOnComplete = false;
		styleParam = null;
	}

	/**
	 * Deletes a file directly, or a directory after deleting its contents depth first, because a
	 * directory must be empty before it can be removed; a path that does not exist only prints a
	 * message.
	 */
	private void deleteRecursive(File dirOrFile) {
		if(dirOrFile.exists()){
			if(dirOrFile.isFile()) {
				dirOrFile.delete();
			}else if(dirOrFile.isDirectory()){
				File[] files=dirOrFile.listFiles();
				for(int i=0;i<files.length;i++){
					deleteRecursive(files[i]);
				}
			}
			dirOrFile.delete();//删掉目录
		}else{
			System.out.println("所删除的文件不存在！"+'\n');
		}
	}
	
	/**
	 * Creates only the last path element, so the parent must already exist; that is why
	 * initLayerWithCache creates /sdcard/cache before the per-layer folder.
	 */
	private static void ensureDirectory(String dirName) {
		File dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdir();
		}
	}

	/**
	 * Reorders a feature's values into the order of fieldNames by matching names against the
	 * feature class fields. Example: fieldNames [name, code], class fields [code, name, area] and
	 * values [7, A, 3] give [A, 7]; a name with no match gets an empty string. It returns false
	 * without touching the feature when either list is empty. updateFeatureValues reads values by
	 * fieldNames position, so it depends on this alignment.
	 */
	public boolean NormalizeFeatureValues(IFeatureClass fc, IFeature f) {
		int nFields1 = fieldNames.size();
		int nFields2 = fc.getFields().length;
		if (nFields1 <= 0 || nFields2 <= 0) {
			return false;
		}
		String[] vs = new String[nFields1];

		// 遍历第一个结构的属性字段
		boolean existField;
		for (int i = 0; i < nFields1; i++) {
			existField = false;
			// 遍历第二个结构的属性字段，进行字段名匹配
			for (int j = 0; j < nFields2; j++) {
				// 若匹配则保存字段值，停止继续遍历第二个结构的字段列表。
				if (((String) fieldNames.get(i)).equals(fc.getFields()[j])) {
					existField = true;
					vs[i] = f.getValue(j);
					break;
				}
			}
			// 若在第二个结构没有找到匹配的字段，保存为空值。
			if (!existField) {
				vs[i] = "";
			}
		}
		f.setValues(vs);
		return true;
	}

	protected byte[] SendRequest(String server, int port, String user,
			String password, String page, String query, String fid,
			String fversion) {
		byte[] result = null;
		int bytesRead = 0;
		int len = 0;
		HttpURLConnection httpConn = null;
		InputStream is = null;

		try {
			// open connection for reading
			String urlString = String.format("http://%s:%d/%s", server, port,
					page);
			URL url = new URL(urlString);
			httpConn = (HttpURLConnection) url
					.openConnection();
			if (user != null && !user.isEmpty()) {
				String up = user + ":" + password;
				String sep = Base64.encode(up.getBytes());
				String authorization = "Basic " + sep;
				httpConn.setRequestProperty("Authorization", authorization);
			}

			byte[] bQuery = query.getBytes("UTF-8");
			httpConn.setRequestProperty("Content-Type",
					"text/xml; charset=utf-8");
			String contentlength = String.format("%d", bQuery.length);
			httpConn.setRequestProperty("Content-Length", contentlength);
			// 设置附加的请求头
			if (fid != null && fversion != null) {
				httpConn.setRequestProperty(fid, fversion);
			}

			httpConn.setDoOutput(true);
			OutputStream out = httpConn.getOutputStream();
			out.write(bQuery);
			out.flush();
			out.close();

			if (httpConn.getResponseCode() != 200) {
				throw new IOException("Response code not ok");
			}
			is = httpConn.getInputStream();
			// Without a usable Content-Length a 500 KB buffer is used. Reading stops at the buffer
			// size or at end of stream, and a short read is copied into an array of exactly the
			// bytes read.
			len = httpConn.getContentLength();
			if (len <= 0)
				len = 500 * 1024;
			byte[] buffer = new byte[len];
			int read;
			while (bytesRead < len
					&& (read = is.read(buffer, bytesRead, Math.min(1024, len - bytesRead))) != -1) {
				bytesRead += read;
			}
			if (len != bytesRead) {
				byte[] data = new byte[bytesRead];
				System.arraycopy(buffer, 0, data, 0, bytesRead);
				result = data;
				buffer = null;
				System.gc();
			} else {
				result = buffer;
			}

		} catch (Exception e) {
			result = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return result;
	}

	void setWFSServerUrl(String url) {
		if (url != null) {
			this.WFSServerUrl = url;
			char[] data = url.toCharArray();
			data[url.length() - 2] = 'm';
			this.WMSServerUrl = String.valueOf(data);

			int startIndex = WFSServerUrl.indexOf(':', 5);
			if (startIndex != -1) {
				this.server = this.WFSServerUrl.substring(7, startIndex);
				int endIndex = this.WFSServerUrl.indexOf('/', startIndex);
				this.port = Integer.parseInt(this.WFSServerUrl.substring(
						startIndex + 1, endIndex));
				this.page = this.WFSServerUrl
						.substring(endIndex + 1, url.length());
			} else {
				startIndex = this.WFSServerUrl.indexOf('/', 7);
				this.server = this.WFSServerUrl.substring(7, startIndex);
				this.port = 80;
				this.page = this.WFSServerUrl.substring(startIndex + 1,
						url.length());
			}
		}
	}

	void setNamespace(String prefix, String url) {
		Namespace = prefix;
		namespaceURL = url;
	}

	/**
	 * Sets up a plain tiled layer with no per-level URLs, no style and no clip bounds.
	 */
	boolean initLayer(int type, String url, IEnvelope maxExtent,
			float[] resolutions, int resolutionCount, String projection,
			String format, short tileWidth, short tileHeight) {
		return initLayerWithCache(type, url, maxExtent, resolutions, resolutionCount, projection, format, tileWidth, tileHeight, null, null, null);
	}
	/**
	 * Checks the license first and returns false if the check fails or throws. Only then does it
	 * store the tile parameters, build the grids, reset edit state, set up the tile cache and
	 * start the loader threads.
	 */
	boolean initLayerWithCache(int type, String url, IEnvelope maxExtent,
			float[] resolutions, int resolutionCount, String projection,
			String format, short tileWidth, short tileHeight, String[] urls, String style, IEnvelope clip) {
		try{
			TelephonyManager tm = (TelephonyManager)App.getInstance().getSystemService(App.getInstance().TELEPHONY_SERVICE);
			// When the license file cannot be read, the license directory is searched for a file
			// ending in .sn whose path contains the serial code.
			byte[] pData = FileReader.readAll(App.getInstance().getLicensePath());
			//读取存放序列号的文件[FileName].sn
			if (pData == null) {
				String snCode = DataProvider.getSN(tm,App.getInstance().getPackageName());
				String pathName = App.getInstance().getLicensePath();
				String fileName = pathName.substring(0, pathName.lastIndexOf('/'));
				File fArray = new File(fileName);
				File[] file = fArray.listFiles();
				for(int i = 0; file != null && i < file.length; i++) {
					if (!file[i].isDirectory()) {
						if(file[i].getAbsolutePath().indexOf(snCode) != -1 && file[i].getAbsolutePath().endsWith(".sn")) {
							pathName = file[i].getAbsolutePath();
							break;
						}
					}
				}	
				pData = FileReader.readAll(pathName);
			}
			// If the check fails, the serial code and the Android ID are sent to the app's message
			// handler and written to a file under /sdcard before returning false.
			if (!DataProvider.checkSN(pData,tm, App.getInstance().getPackageName(), 4)) {
				String snCode = DataProvider.getSN(tm,App.getInstance().getPackageName());
				String android_id = Settings.Secure.getString(App.getInstance().getContentResolver(),Settings.Secure.ANDROID_ID); 
				Message msg = new Message();
				msg.what=0x101; 
				Bundle data = new Bundle();
				data.putString("key", snCode+"_"+android_id);
				msg.setData(data); 
				msg.arg1 = 1;
				App.getInstance().getMessageHandler().sendMessage(msg);

				FileWriter wt = new FileWriter();
				String snFileName = "/sdcard/" + snCode +"_"+android_id;
				wt.open(snFileName, true);
				wt.write(snCode +"_"+android_id);
				wt.close(); 
				return false;
			}
		}catch(Exception e){
			return false;
		}
		this.url = url;
		this.maxExtent = maxExtent;
		this.resolutions = resolutions;
		styleParam = style;
		this.resolutionCount = resolutionCount;
		this.projection = projection;
		this.format = format;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		// Tile size in map units is the level's resolution times the tile size in pixels; for
		// example, resolution 2.0 with 256 pixel tiles gives 512 units per tile.
		if (resolutionCount > 0) {
			grids = new TileGrid[resolutionCount];
			for (int i = 0; i < resolutionCount; i++) {
				grids[i] = new TileGrid((float) maxExtent.getXMin(),
										(float) maxExtent.getYMin(),
										(float) maxExtent.getXMax(),
										(float) maxExtent.getYMax(),
										resolutions[i] * tileWidth,
										resolutions[i] * tileHeight);
				// A non-null style gives each grid clip bounds and a per-level URL, so in that
				// case urls needs an entry for every level and clip must be non-null.
				if(styleParam != null) {
					grids[i].setClipBounds((float)clip.getXMin(), (float)clip.getYMin(), (float)clip.getXMax(), (float)clip.getYMax());
					grids[i].setUrl(urls[i]);
				}
			}
		} else {
			grids = null;
		}

		qr = null;

		// Clears all WFS state, so setWFSServerUrl, setNamespace and setEditLayer must be called
		// again after initialisation.
		isEditMode = false;
		WFSServerUrl = null;
		WMSServerUrl = null;
		curEditLayer = null;
		Namespace = null;
		namespaceURL = null;
		idField = null;
		fClass = null;
		geometryType = 0;
		shapeFieldName = null;
		getFeatureResult = null;

		cacheTrimLimit = 20;
		cacheTrimTarget = 10;
		tileQueue = new Queue(cacheTrimLimit << 1);
		cachedTileCount = 0; // number of tiles cached.
		username = null;
		password = null;

		// Builds /sdcard/cache/<layer name> with every ':' in the path turned into '_'; for
		// example, a layer named ns:roads uses /sdcard/cache/ns_roads.
		cacheDirectory = "/sdcard/";
		cacheDirectory = cacheDirectory + "cache";
		ensureDirectory(cacheDirectory);
		cacheDirectory = String.format("%s/%s", cacheDirectory, name);
		cacheDirectory = cacheDirectory.replace(':', '_');
		ensureDirectory(cacheDirectory);

		pStorage = null;
		// Type 1 keeps tiles in a SqliteTileStore; any other type writes one file per tile under
		// the cache directory.
		if (type == 1) {
			pStorage = new SqliteTileStore();
			pStorage.contains(cacheDirectory);
		}

		checked = false;
		isInclusive = false;
		
		server = null;
		page = null;

		// The five loader threads report finished tiles back to this layer through tileLoaded.
		tileLoader = new TileLoader();
		tileLoader.startThreads(5, this);
		return true;
	}
	
	/**
	 * Fetches a URL with GET and returns the body, or null on a non-OK status or any exception.
	 * Redirects are followed through the global HttpURLConnection setting. A 256000 byte buffer is
	 * used when the length is unknown, with the same trimming as SendRequest.
	 */
	byte[] downloadBytes(String strURL, Long lastmodified) {

		byte[] result = null;
		int bytesRead = 0;
		int len = 0;

		HttpURLConnection httpConn = null;
		InputStream is = null;
		try {
			// open connection for reading
			URL url = new URL(strURL);

			HttpURLConnection.setFollowRedirects(true);
			httpConn = (HttpURLConnection) url
					.openConnection();
			httpConn.setRequestMethod("GET");
			httpConn.setUseCaches(false);
			httpConn.addRequestProperty("Accept", "*/*");
			httpConn.addRequestProperty("User-Agent",
					"Mozilla/4.0 (compatible; MSIE)");
			httpConn.connect();

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Response code not ok");
			}
			is = httpConn.getInputStream();
			len = httpConn.getContentLength();
			if (len <= 0)
				len = 256000;
			byte[] buffer = new byte[len];
			int read;
			while (bytesRead < len
					&& (read = is.read(buffer, bytesRead, Math.min(1024, len - bytesRead))) != -1) {
				bytesRead += read;
			}
			if (len != bytesRead) {
				byte[] data = new byte[bytesRead];
				System.arraycopy(buffer, 0, data, 0, bytesRead);
				result = data;
				buffer = null;
				System.gc();
			} else {
				result = buffer;
			}
			if (lastmodified != null) {
				httpConn.getLastModified();
			}

		} catch (Exception e) {
			result = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return result;
	}

	/**
	 * Edit mode needs a WFS URL. While it is on, draw requests every tile again instead of using
	 * cached images, so edits show up.
	 */
	public boolean beginEdit() {
		if (WFSServerUrl == null) {
			return false;
		}
		isEditMode = true;
		return true;
	}

	/**
	 * Writes to pStorage when there is one; otherwise it writes cacheDirectory/<level>/<tile
	 * num>.dat holding the timestamp length, the decimal lastModified text and then the image
	 * bytes, which is the layout loadTile reads back. Without pStorage it always returns true.
	 */
	protected boolean cacheTile(int level, Tile tile, byte[] data, int len) {
		boolean flag = true;
		if (pStorage != null) {
			flag = pStorage.putTile(level, tile, data, len);
		} else {
			ensureDirectory(String.format("%s/%d", cacheDirectory, level));
			String fname = String.format("%s/%d/%d.dat", cacheDirectory, level,
					tile.num);
			FileWriter fs = new FileWriter();
			fs.open(fname, true);
			// the last modified time of this tile.
			String lastMod = String.format("%d", tile.lastModified);
			fs.write(lastMod.length());
			fs.write(lastMod);
			fs.write(data);
			fs.close();
		}
		return flag;
	}

	/**
	 * Clears the cache for every level, either through the tile store or by deleting the whole
	 * cache directory tree.
	 */
	protected void clearCache() {
		if (pStorage != null) {
			pStorage.clearAll();
		} else {
			String fname = String.format("%s/", cacheDirectory);
			File fs = new File(fname);
			deleteRecursive(fs);
		}
	}

	/**
	 * Sends a WFS Transaction Delete for the feature and returns true when the server's summary
	 * reports a nonzero delete count. The feature is identified by the FeatureId layer.oid, or by
	 * idField equal to its oid when idField is set.
	 */
	public boolean deleteFeature(IFeature f) {
		if (f == null) {
			return false;
		}

		f.getShape().recalcEnvelope();
		String doc = null;
		IEnvelope env = f.getExtent();
		if (idField == null) {
			doc = String
					.format("<wfs:Transaction service=\"WFS\" version=\"1.1.0\" xmlns:wfs=\"http://www.opengis.net/wfs\" xmlns:gml=\"http://www.opengis.net/gml\" xmlns:ogc=\"http://www.opengis.net/ogc\" xmlns:%s=\"%s\"><wfs:Delete typeName=\"%s:%s\"><ogc:Filter><ogc:FeatureId fid=\"%s.%d\"/></ogc:Filter></wfs:Delete></wfs:Transaction>",
							Namespace, namespaceURL, Namespace, curEditLayer,
							curEditLayer, f.getOid());
		} else {
			doc = String
					.format("<wfs:Transaction service=\"WFS\" version=\"1.1.0\" xmlns:wfs=\"http://www.opengis.net/wfs\" xmlns:gml=\"http://www.opengis.net/gml\" xmlns:ogc=\"http://www.opengis.net/ogc\" xmlns:%s=\"%s\"><wfs:Delete typeName=\"%s:%s\"><ogc:Filter><ogc:PropertyIsEqualTo><ogc:PropertyName>%s</ogc:PropertyName><ogc:Literal>%d</ogc:Literal></ogc:PropertyIsEqualTo></ogc:Filter></wfs:Delete></wfs:Transaction>",
							Namespace, namespaceURL, Namespace, curEditLayer,
							idField, f.getOid());
		}
		// 根据特征的范围生成BBOX的URL
		String bbox = null;
		// A feature with no extent is treated as a point and padded by a small fixed amount on
		// each side. The bbox header value has the form
		// layer;format;projection;xmin,ymin,xmax,ymax.
		if (env == null) {
			Point pt = (Point) f.getShape();
			bbox = String.format(Locale.ROOT, "%s;%s;%s;%f,%f,%f,%f", name, format,
					projection, pt.getX()
							- 9.999999974752427E-7,
					pt.getY() - 9.999999974752427E-7,
					pt.getX() + 9.999999974752427E-7,
					pt.getY() + 9.999999974752427E-7);
		} else {
			bbox = String.format(Locale.ROOT, "%s;%s;%s;%f,%f,%f,%f", name, format,
					projection, env.getXMin(), env.getYMin(), env.getXMax(),
					env.getYMax());
		}

		byte[] pData = SendRequest(server, port, username, password,
				page, doc, "id", bbox);
		int resVal = parseWFSTResult(pData, WFSTransactionType.Delete);
		if (resVal == 0) {
			return false;
		}
		return true;
	}

	// 绘制图层
	@Override
	public void draw(IDisplay display) {
		if(url == null)
			return;
		if (tileLoader.stopThreads() != 0) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		currentDisplay = display;
		IDisplayTransformation trans = display.getDisplayTransformation();
		int zoomIndex = trans.getZoomIndex();
		loadZoomIndex = zoomIndex;
		// zoomIndex must be a valid index into grids; the clipped set is kept so getFeatureInfo
		// can hit-test the tiles drawn last.
		qr = grids[zoomIndex].getTilesClipped(trans
				.getVisibleBounds());
		TileGrid2 tiles = qr;
		if (tiles.tiles == null) {
			return;
		}

		Point basePt = new Point();
		if (tiles.rows == 0 || tiles.cols == 0) {
			return;
		}

		// Screen position of the top-left tile's upper-left corner; tile (i, j) is placed
		// tileWidth*j to its right and tileHeight*i away from it vertically.
		trans.fromMapPoint(new Point(tiles.tiles[0][0].mbr.getXMin(),
				tiles.tiles[0][0].mbr.getYMax()), basePt);
		tiles.originX = (short) basePt.getX();
		tiles.originY = (short) basePt.getY();
		tileCount = tiles.rows * tiles.cols;

		int i = 0, j = 0;

		Paint paint = new Paint();
		paint.setColor(mapControl.getBackColor());
		int x0 = (int) trans.getDeviceFrame().getXMax();
		int y0 = (int) trans.getDeviceFrame().getYMax();
		display.getCanvas().drawRect(0, 0, x0, y0, paint);

		// 如果大于设定的缓存阀值，则释放最旧的缓存，直到缓存的大小等于设定的目标值。
		Tile t;

		// Trimming only starts above the limit and then drops the oldest tiles down to the target;
		// for example, 21 cached tiles fall to 10. Releasing an image also resets lastModified to
		// -1, and the loop stops early if the queue runs empty.
		if (cachedTileCount > cacheTrimLimit) {
			while (cachedTileCount > cacheTrimTarget) {
				t = (Tile) tileQueue.remove();
				if (t == null) {
					break;
				}
				if (t.image != null) {
					t.image = null;
					t.lastModified = -1;
					cachedTileCount--;
				}
			}
		}

		// Stays set until tileLoaded handles the last tile of this draw.
		mapControl.noCustomDraw = true;
		if (pStorage != null) {
			pStorage.flush();
		}
		for (i = 0; i < tiles.rows; i++) {
			for (j = 0; j < tiles.cols; j++) {
				t = tiles.tiles[i][j];
				byte[] rsp = null;
				// With no image in memory, the cache is read under drawLock so the read cannot
				// overlap a cache write from tileLoaded.
				if (t.image == null) {
					drawLock.lock();
					try {
						rsp = loadTile(t, zoomIndex);
					} finally {
						drawLock.unlock();
					}
					// On a cache miss the tile's request URL is built, with or without the style
					// and the per-level URL, and queued together with its screen position.
					if (rsp == null) {
						if(styleParam == null)
							t.makeURL(url, name, format, projection, tileWidth, tileHeight);
						else {
							t.makeURL(url, name, format, styleParam, grids[zoomIndex].getUrl());
						}
						tileLoader.addRequest(t, 0, (int) basePt.getX() + tileWidth * j, (int) basePt.getY() -tileHeight * i);
					} else {
						if (isEditMode) {
							if(styleParam == null)
								t.makeURL(url, name, format, projection, tileWidth, tileHeight);
							else {
								t.makeURL(url, name, format, styleParam, grids[zoomIndex].getUrl());
							}
							tileLoader.addRequest(t, 0, (int) basePt.getX() + tileWidth * j, (int) basePt.getY() -tileHeight * i);
						} else {
							// On a cache hit outside edit mode, the cached bytes are decoded and
							// drawn immediately.
							checked = true;
							tileLoaded(t, rsp, rsp == null ? 0 : rsp.length,
									null, 0, (int) basePt.getX() + tileWidth * j,
									(int) basePt.getY() -tileHeight * i, false);
							if (!checked) {
								checked = true;
								if(styleParam == null)
									t.makeURL(url, name, format, projection, tileWidth, tileHeight);
								else {
									t.makeURL(url, name, format, styleParam, grids[zoomIndex].getUrl());
								}
								String url2 = String.format("%s&lm=%d", t.url,
										t.lastModified);
								Long lastmodified = new Long(0);
								byte[] rsp2 = downloadBytes(url2, lastmodified);
								int len2 = rsp2.length;
								if (lastmodified == 0 && rsp2 != null) {
									checked = false;
								}
								if (len2 == 1 && rsp2 != null) {
									rsp2 = null;
								}
								if (rsp2 != null && len2 != 0
										&& lastmodified != 0
										&& t.lastModified != -1) {
									t.lastModified = lastmodified;
									clearCache();
									if (t.image != null) {
										t.image = null;
									}
								}
								tileLoader.addRequest(t, 0, (int) basePt.getX() + tileWidth * j, (int) basePt.getY() -tileHeight * i);
							}
						}
					}
				} else {
					// A tile already in memory is redrawn with null data, which paints its
					// existing image, unless edit mode forces a fresh download.
					if (isEditMode) {
						if(styleParam == null)
							t.makeURL(url, name, format, projection, tileWidth, tileHeight);
						else {
							t.makeURL(url, name, format, styleParam, grids[zoomIndex].getUrl());
						}
						tileLoader.addRequest(t, 0, (int) basePt.getX() + tileWidth * j, (int) basePt.getY() -tileHeight * i);
					} else {
						tileLoaded(t, rsp, rsp == null ? 0 : rsp.length, null,
								0, (int) basePt.getX() + tileWidth * j,
								(int) basePt.getY() -tileHeight * i, false);
					}
				}
			}
		}
	}
	
	
	public void endEdit() {
		isEditMode = false;
	}

	public String getEditLayer() {
		return curEditLayer;
	}

	public boolean getEditMode() {
		return isEditMode;
	}

	/**
	 * Builds one WFS GetFeature document with a Query per layer parameter that lists the return
	 * fields, SortBy properties and a Filter, and posts it. It returns null for no parameters, no
	 * reply or no feature classes in the GML. Otherwise it pairs each class name with its class
	 * and also keeps the result in getFeatureResult.
	 */
	public GetFeatureResult getFeature(QueryParam param) {
		GetFeatureResult gfResult = null;
		if (param == null || param.getParamCount() == 0)
			return gfResult;

		String query = String
				.format("<wfs:GetFeature service=\"WFS\" version=\"1.1.0\" xmlns:wfs=\"http://www.opengis.net/wfs\" xmlns:gml=\"http://www.opengis.net/gml\" xmlns:ogc=\"http://www.opengis.net/ogc\" xmlns:%s=\"%s\" maxFeatures=\"%d\" srsName=\"%s\">",
						Namespace, namespaceURL, param.getMaxFeatures(),
						projection);

		int nParam = param.getParamCount();
		for (int i = 0; i < nParam; i++) {
			QueryLayerParam lParam = param.getParam(i);
			String mostQuery = String.format("<wfs:Query typeName=\"%s\">",
					lParam.getLayerName());
			query += mostQuery;

			Vector temp = lParam.getReturnFields();
			int nCount = temp.size();
			for (int j = 0; j < nCount; j++) {
				mostQuery = String.format(
						"<ogc:PropertyName>%s</ogc:PropertyName>",
						temp.get(j));
				query += mostQuery;
			}

			temp = lParam.getOrderbyFields();
			nCount = temp.size();
			if (nCount > 0) {
				query += "<ogc:SortBy>";
				for (int j = 0; j < nCount; j++) {
					mostQuery = String
							.format("<ogc:SortProperty><ogc:PropertyName>%s</ogc:PropertyName></ogc:SortProperty>",
									temp.get(j));
					query += mostQuery;
				}
				query += "</ogc:SortBy>";
			}

			// 根据查询条件类型构造查询条件串
			if (!lParam.getAttFilter().isEmpty() && !lParam.getSpatialFilter().isEmpty()) {
				mostQuery = String
						.format("<ogc:Filter><ogc:And>%s%s</ogc:And></ogc:Filter>",
								lParam.getSpatialFilter(),
								lParam.getAttFilter());
				query += mostQuery;
			} else {
				if (!lParam.getSpatialFilter().isEmpty()) {
					mostQuery = String.format(
							"<ogc:Filter>%s</ogc:Filter>",
							lParam.getSpatialFilter());
					query += mostQuery;
				} else {
					if (!lParam.getAttFilter().isEmpty()) {
						mostQuery = String.format(
								"<ogc:Filter>%s</ogc:Filter>",
								lParam.getAttFilter());
						query += mostQuery;
					}
				}
			}

			query += "</wfs:Query>";
		}
		query += "</wfs:GetFeature>";
		byte[] rsp = SendRequest(server, port, username, password,
				page, query, null, null);
		if (rsp != null) {
			int len = rsp.length;
			GMLReader reader = new GMLReader(rsp, len);
			reader.readAllGML3();

			if (reader.fClasses.size() > 0) {
				Vector name = new Vector();
				Vector fc = new Vector();
				Set set = reader.fClasses.keySet();
				Iterator it = set.iterator();
				while (it.hasNext()) {
					name.addElement((String) it.next());
					fc.addElement((DynamicFeatureClass) reader.fClasses.get((String) name.elementAt(name
							.size() - 1)));
				}
				if (getFeatureResult != null) {
					getFeatureResult = null;
				}
				getFeatureResult = new GetFeatureResult(name, fc);
				return getFeatureResult;
			}

		}

		return gfResult;
	}

	/**
	 * Approximates the circle by an octagon with vertices every 45 degrees at the given radius,
	 * closed by repeating the first vertex. Example: centre (0,0) and radius 10 give (10,0), about
	 * (7.07,7.07), (0,10) and so on. Every layer gets a Within filter, and a layer without a name
	 * or a field description makes the method return null.
	 */
	public GetFeatureResult getFeatureByCircle(IPoint point, float radius,
			QueryParam param) {
		GetFeatureResult gfResult = null;

		int nParamCount = param.getParamCount();
		if (nParamCount <= 0) {
			return gfResult;
		}

		// 根据中心点和半径生成圆查询条件
		IPoint[] points = new IPoint[9];
		for (int i = 0; i < 8; i++) {
			points[i] = new Point((float) (point.getX() + radius * Math.cos(i
					* Math.PI / 4)), (float) (point.getY() + radius * Math.sin(i
					* Math.PI / 4)));
		}
		points[8] = new Point(points[0].getX(), points[0].getY());
		LinearRing ring = new LinearRing(points, 9);
		Polygon poly = new Polygon(ring);

		for (int i = 0; i < nParamCount; i++) {
			QueryLayerParam lParam = param.getParam(i);
			if (lParam.getLayerName() == null) {
				return null;
			}
			if (!getFieldNames(lParam.getLayerName())) {
				return null;
			}
			lParam.SpatialFilterInsert(SpatialOperator.Within, poly,
					null, 0, shapeFieldName, projection, 5, isInclusive);
		}
		return getFeatureKeepEditLayer(param);
	}

	/**
	 * Describes each layer's fields and adds an Intersects filter with the line; any layer that
	 * fails makes the whole query return null.
	 */
	public GetFeatureResult getFeatureByLine(ILineString line, QueryParam param) {
		GetFeatureResult gfResult = null;
		int nParamCount = param.getParamCount();
		if (nParamCount <= 0) {
			return gfResult;
		}

		for (int i = 0; i < nParamCount; i++) {
			QueryLayerParam lParam = param.getParam(i);
			if (lParam.getLayerName() == null) {
				return gfResult;
			}
			if (!getFieldNames(lParam.getLayerName())) {
				return gfResult;
			}
			lParam.SpatialFilterInsert(SpatialOperator.Intersects,
					(LineString) line, null, 0, shapeFieldName, projection, 3,
					isInclusive);
		}
		return getFeatureKeepEditLayer(param);
	}

	/**
	 * Builds a filter around a point for each layer, chosen by the geometry type of the layer just
	 * described. The tolerance is six pixels expressed in map units: 1000 visible units over 500
	 * pixels give 2 units per pixel and a tolerance of 12. Points must fall Within the square,
	 * lines must Intersect its outline and surfaces must Contain the point; other types return
	 * null.
	 */
	public GetFeatureResult getFeatureByPoint(IPoint screenPoint,
			QueryParam param, IDisplayTransformation trans) {
		int nParamCount = param.getParamCount();
		if (nParamCount <= 0) {
			return null;
		}

		// 生成查询条件
		for (int i = 0; i < nParamCount; i++) {
			QueryLayerParam lParam = param.getParam(i);
			if (lParam.getLayerName() == null) {
				return null;
			}
			// The edit layer's fields are already loaded, so only other layers are described
			// again.
			if (curEditLayer == null
					|| !curEditLayer.equals(lParam.getLayerName())) {
				if (!getFieldNames(lParam.getLayerName())) { // 根据图层名获取属性字段
					return null;
				}
			}

			switch (geometryType) {
			case 1: // point
			case 8: // multiPoint
			{
				double tolerance = (trans.getVisibleBounds().getWidth() / trans
						.getDeviceFrame().getWidth()) * 6;
				IPoint[] mulPts = new IPoint[5];
				mulPts[0] = new Point(screenPoint.getX() - tolerance,
						screenPoint.getY() - tolerance);
				mulPts[1] = new Point(screenPoint.getX() - tolerance,
						screenPoint.getY() + tolerance);
				mulPts[2] = new Point(screenPoint.getX() + tolerance,
						screenPoint.getY() + tolerance);
				mulPts[3] = new Point(screenPoint.getX() + tolerance,
						screenPoint.getY() - tolerance);
				mulPts[4] = new Point(screenPoint.getX() - tolerance,
						screenPoint.getY() - tolerance);

				LinearRing ring = new LinearRing(mulPts, 5);
				Polygon polygon = new Polygon(ring);
				lParam.SpatialFilterInsert(SpatialOperator.Within, polygon, null,
						0, shapeFieldName, projection, 5, isInclusive);
			}
				break;
			case 3: // curve
			case 12: // multiCurve
			{
				double tolerance = (trans.getVisibleBounds().getWidth() / trans
						.getDeviceFrame().getWidth()) * 6;
				IPoint[] mulPts = new IPoint[5];
				mulPts[0] = new Point(screenPoint.getX() - tolerance,
						screenPoint.getY() - tolerance);
				mulPts[1] = new Point(screenPoint.getX() - tolerance,
						screenPoint.getY() + tolerance);
				mulPts[2] = new Point(screenPoint.getX() + tolerance,
						screenPoint.getY() + tolerance);
				mulPts[3] = new Point(screenPoint.getX() + tolerance,
						screenPoint.getY() - tolerance);
				mulPts[4] = new Point(mulPts[0].getX(), mulPts[0].getY());
				LineString ls = new LineString(mulPts);
				lParam.SpatialFilterInsert(SpatialOperator.Intersects, ls, null,
						0, shapeFieldName, projection, 3, isInclusive);
			}
				break;
			case 5: // surface
			case 10: // multiSurface
			{
				lParam.SpatialFilterInsert(SpatialOperator.Contains,
						(Point) screenPoint, null, 0, shapeFieldName,
						projection, 1, isInclusive);
			}
				break;
			default:
				return null;
			}
		}
		return getFeatureKeepEditLayer(param);
	}

	public GetFeatureResult getFeatureByPolygon(IPolygon polygon,
			QueryParam param) {
		GetFeatureResult gfResult = null;
		int nParamCount = param.getParamCount();
		if (nParamCount <= 0) {
			return gfResult;
		}
		for (int i = 0; i < nParamCount; i++) {
			QueryLayerParam lParam = param.getParam(i);
			if (lParam.getLayerName() == null) {
				return gfResult;
			}
			if (!getFieldNames(lParam.getLayerName())) {
				return gfResult;
			}
			lParam.SpatialFilterInsert(SpatialOperator.Within, (Polygon) polygon,
					null, 0, shapeFieldName, projection, 5, isInclusive);
		}
		return getFeatureKeepEditLayer(param);
	}

	public GetFeatureResult getFeatureByRect(IEnvelope bbox, QueryParam param) {
		GetFeatureResult gfResult = null;
		int nParamCount = param.getParamCount();
		if (nParamCount <= 0) {
			return gfResult;
		}
		for (int i = 0; i < nParamCount; i++) {
			QueryLayerParam lParam = param.getParam(i);
			if (lParam.getLayerName() == null) {
				return gfResult;
			}
			if (!getFieldNames(lParam.getLayerName())) {
				return gfResult;
			}
			lParam.SpatialFilterInsert(SpatialOperator.BBOX, null, bbox, 0,
					shapeFieldName, projection, geometryType, isInclusive);
		}
		return getFeatureKeepEditLayer(param);
	}

	/**
	 * Describing the queried layers overwrites fieldNames, shapeFieldName and geometryType, so the
	 * edit layer is described again afterwards to restore them for the editing calls.
	 */
	private GetFeatureResult getFeatureKeepEditLayer(QueryParam param) {
		GetFeatureResult result = getFeature(param);
		if (curEditLayer != null) {
			getFieldNames(curEditLayer);
		}
		return result;
	}

	public DynamicFeatureClass getFeatureClass() {
		return fClass;
	}

	/**
	 * Maps the screen position to map coordinates and finds the last-drawn tile that strictly
	 * contains it, so a point on a tile edge matches no tile. It then sends a WMS GetFeatureInfo
	 * for that tile with the pixel offset inside it. It returns null when nothing was drawn, no
	 * tile contains the point, or the reply cannot be parsed.
	 */
	public FeatureInfo getFeatureInfo(IDisplayTransformation trans, int x, int y) {
		if (qr == null) {
			return null;
		}

		Point pt = new Point();
		trans.toMapPoint(x, y, pt);
		
		IEnvelope mbr = null;
		boolean findTile = false;
		int rowNumber = 0;
		int colNumber = 0;
		for (int i = 0; i < qr.rows; i++) {
			for (int j = 0; j < qr.cols; j++) {
				mbr = qr.tiles[i][j].mbr;
				if (mbr != null) {
					if (pt.getX() > mbr.getXMin()
							&& pt.getX() < mbr.getXMax()
							&& pt.getY() > mbr.getYMin()
							&& pt.getY() < mbr.getYMax()) {
						findTile = true;
						rowNumber = i;
						colNumber = j;
						// Breaking here leaves mbr holding the found tile's bounds, which the
						// request below uses.
						break;
					}
				}
			}
			if (findTile) {
				break;
			}
		}
		if (!findTile) {
			return null;
		}
		// 根据得到的瓦片范围和屏幕坐标点生成WMS的GetFeatureInfo请求URL
		String url = null;
		// Pixel offset inside the tile, worked out from the stored origin in the same way draw
		// places tiles.
		int px = x - (qr.originX + colNumber * tileWidth);
		int py = y - (qr.originY - rowNumber * tileHeight);
		url = String
				.format(Locale.ROOT, "%s?LAYERS=%s&FORMAT=%s&SERVICE=WMS&VERSION=1.1.1&REQUEST=GetFeatureInfo&SRS=%s&BBOX=%f,%f,%f,%f&WIDTH=%d&HEIGHT=%d&STYLES=&QUERY_LAYERS=%s&X=%d&Y=%d",
						this.url, name, format, projection, mbr.getXMin(),
						mbr.getYMin(), mbr.getXMax(), mbr.getYMax(), tileWidth,
						tileHeight, name, px, py);
		// 发出GetFeatureInfo请求
		byte[] rsp = downloadBytes(url, null);
		if (rsp == null) {
			return null;
		}
		// 将返回的结果串内容填入到字段名和字段值向量中
		ByteArrayInputStream in = new ByteArrayInputStream(rsp);
		InputStreamReader sin = new InputStreamReader(in);
		BufferedReader br = new BufferedReader(sin);
		Vector fields = new Vector();
		Vector values = new Vector();
		String line = null;
		try {
			line = br.readLine();
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		if (line == null || line == "") {
			return null;
		}
        
		// 首行为图层名，作为第一个字段
		fields.addElement("所属图层");
		int begInd = line.indexOf('\'', 0);
		int endInd = line.indexOf('\'', begInd + 1);
		if (begInd != -1 && endInd != -1) {
			values.addElement(line.substring(begInd + 1, endInd));
		} else {
			fields.removeElementAt(0);
			return null;
		}

		// 读取剩余的字段信息
		while (true) {
			try {
				line = br.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			if (line == null || line.isEmpty()) {
				break;
			}
			int pos = line.indexOf('=', 0);
			if (pos != -1) {
				fields.addElement(line.substring(0, pos));
				values.addElement(line.substring(pos + 1, line.length()));
			}
		}
		FeatureInfo fInfo = new FeatureInfo(this);
		fInfo.fields = fields;
		fInfo.values = values;

		return fInfo;
	}

	public int getFieldCount() {
		return fieldNames.size();
	}

	public String getFieldName(int index) {
		if (index >= fieldNames.size()) {
			return null;
		}
		return (String) fieldNames.get(index);
	}

	/**
	 * Describes a layer with DescribeFeatureType and fills fieldNames with every declared property
	 * in order. A type starting with gml or GML marks the shape field and sets geometryType from
	 * the type name; an unrecognised geometry type returns false. fieldNames is cleared first, so
	 * after a failure it is empty or partly filled.
	 */
	public boolean getFieldNames(String layerName) {
		fieldNames.removeAllElements();
		String url = String
				.format("%s?request=DescribeFeatureType&typename=%s:%s&service=WFS&version=1.1.0",
						WFSServerUrl, Namespace, layerName);
		byte[] rsp = downloadBytes(url, null);
		if (rsp == null) {
			return false;
		}
		int len = rsp.length;

		Document doc = null;
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			String strValue = new String(rsp, 0, len, "UTF-8");
			doc = builder.parse(new InputSource(new StringReader(strValue)));
		} catch (Exception e) {
			return false;
		}
		Element rootElem = doc.getDocumentElement();
		if (rootElem == null) {
			return false;
		}

		Node subNode = GeometryEntry.firstElementChild(rootElem);
		boolean hasSubNode = false;
		while (subNode != null) {
			if (subNode.getNodeName().indexOf("complexType") != -1) {
				hasSubNode = true;
				break;
			}
			subNode = subNode.getNextSibling();
		}
		if (!hasSubNode) {
			return false;
		}

		// Descends four levels of first element children from the complexType to the first
		// property declaration; a missing level returns false.
		subNode = GeometryEntry.firstElementChild(subNode);
		if (subNode == null) {
			return false;
		}
		subNode = GeometryEntry.firstElementChild(subNode);
		if (subNode == null) {
			return false;
		}
		subNode = GeometryEntry.firstElementChild(subNode);
		if (subNode == null) {
			return false;
		}
		subNode = GeometryEntry.firstElementChild(subNode);
		if (subNode == null) {
			return false;
		}
		String fieldType = null;
		String fieldName = null;
		do {
			Node node = ((Element) subNode).getAttributeNode("name");
			if (node != null) {
				fieldName = node.getNodeValue();
			} else {
				fieldName = "";
			}
			node = ((Element) subNode).getAttributeNode("type");
			if (node != null) {
				fieldType = node.getNodeValue();
				if (fieldType != null
						&& (fieldType.startsWith("gml") || fieldType
								.startsWith("GML"))) {
					if (shapeFieldName != null) {
						shapeFieldName = null;
					}
					shapeFieldName = fieldName;
					// The Multi types are tested before their single forms because, for example,
					// MultiPoint also contains Point.
					if (fieldType.indexOf("MultiPoint") != -1) {
						geometryType = 8;
					} else if (fieldType.indexOf("Point") != -1) {
						geometryType = 1;
					} else if (fieldType.indexOf("MultiLineString") != -1
							|| fieldType.indexOf("MultiCurve") != -1) {
						geometryType = 12;
					} else if (fieldType.indexOf("LineString") != -1
							|| fieldType.indexOf("Curve") != -1) {
						geometryType = 3;
					} else if (fieldType.indexOf("MultiSurface") != -1
							|| fieldType.indexOf("MultiPolygon") != -1) {
						geometryType = 10;
					} else if (fieldType.indexOf("Surface") != -1
							|| fieldType.indexOf("Polygon") != -1) {
						geometryType = 5;
					} else if (fieldType.indexOf("Geometry") != -1) {
						geometryType = 100;
					} else {
						shapeFieldName = null;
						geometryType = 0;
						return false;
					}
				}
			}
			fieldNames.addElement(fieldName);
			subNode = GeometryEntry.nextElementSibling(subNode);
		} while (subNode != null);
		return true;

	}

	public int getGeometryType() {
		return geometryType;
	}

	public String getProjection() {
		return projection;
	}

	public String getShapeFieldName() {
		return shapeFieldName;
	}

	public String getWFSServerURL() {
		return WFSServerUrl;
	}

	/**
	 * Requires a described layer. It serialises the feature as GML3 inside an element named after
	 * the edit layer, sends a WFS Insert, and returns true when the summary reports a nonzero
	 * insert count. The feature's extent goes into the id header as in deleteFeature.
	 */
	public boolean insertFeature(IFeature feature) {
		if (shapeFieldName == null || geometryType == 0 || feature == null) {
			return false;
		}

		String gml = GMLWriter.toGML3(fieldNames, feature, shapeFieldName,
				projection, geometryType, isInclusive);
		feature.getShape().recalcEnvelope();
		String doc = null;
		IEnvelope env = feature.getExtent();
		doc = String
				.format("<wfs:Transaction service=\"WFS\" version=\"1.1.0\" xmlns:wfs=\"http://www.opengis.net/wfs\" xmlns:gml=\"http://www.opengis.net/gml\"><wfs:Insert><%s>%s</%s></wfs:Insert></wfs:Transaction>",
						curEditLayer, gml, curEditLayer);
		// 根据特征的范围生成BBOX的URL
		String bbox = null;
		if (env == null) {
			Point pt = (Point) feature.getShape();
			bbox = String.format(Locale.ROOT, "%s;%s;%s;%f,%f,%f,%f", name, format,
					projection, pt.getX()
							- 9.999999974752427E-7,
					pt.getY() - 9.999999974752427E-7,
					pt.getX() + 9.999999974752427E-7,
					pt.getY() + 9.999999974752427E-7);
		} else {
			bbox = String.format(Locale.ROOT, "%s;%s;%s;%f,%f,%f,%f", name, format,
					projection, env.getXMin(), env.getYMin(), env.getXMax(),
					env.getYMax());
		}
		byte[] pData = SendRequest(server, port, username, password,
				page, doc, "id", bbox);
		int resVal = parseWFSTResult(pData, WFSTransactionType.Insert);
		if (resVal == 0) {
			return false;
		}
		return true;

	}

	/**
	 * Reads a tile from the store, or else from the .dat file written by cacheTile. The first byte
	 * gives the length of the timestamp text, which is parsed into tile.lastModified, and the
	 * remaining bytes are the image; for example, bytes 4, '1', '2', '3', '4' and then the image
	 * set lastModified to 1234. It returns null when no file exists.
	 */
	protected byte[] loadTile(Tile tile, int level) {
		if (pStorage != null)
			return pStorage.loadTileData(tile, level);

		String fname = String.format("%s/%d/%d.dat", cacheDirectory, level,
				tile.num);
		byte[] data = FileReader.readAll(fname);
		if (data == null)
			return null;
		int lengthSize = data[0]; // first byte contains the length of timestamp
									// field.
		tile.lastModified = Long.parseLong(new String(data, 1, lengthSize));
		int imageSize = data.length - (lengthSize + 1);
		byte[] img = new byte[imageSize];
		System.arraycopy(data, 1 + lengthSize, img, 0, imageSize);
		return img;
	}

	/**
	 * Returns the count from the summary element whose name contains Insert, Update or Delete; for
	 * example, a totalDeleted of 1 gives 1. Only the first three element children of
	 * wfs:TransactionSummary are checked. Null data, a parse failure or no match gives 0, which
	 * callers treat as failure.
	 */
	protected int parseWFSTResult(byte[] pData, WFSTransactionType pResType) {

		int resVal = 0;
		if (pData == null) {
			return resVal;
		}
		Document doc = null;
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			String strValue = new String(pData, 0, pData.length, "UTF-8");
			doc = builder.parse(new InputSource(new StringReader(strValue)));
		} catch (Exception e) {
			return resVal;
		}
		Element rootElem = doc.getDocumentElement();
		if (rootElem == null) {
			return resVal;
		}

		Node subNode = rootElem.getFirstChild();
		while (subNode != null && !subNode.getNodeName().equals("wfs:TransactionSummary")) {
			subNode = subNode.getNextSibling();
		}

		if (subNode == null) {
			return resVal;
		}

		String targetName = null;
		subNode = GeometryEntry.firstElementChild(subNode);
		switch (pResType) {
		case Insert:
			targetName = "Insert";
			break;
		case Update:
			targetName = "Update";
			break;
		case Delete:
			targetName = "Delete";
			break;
		default:
			break;
		}
		if (subNode != null && subNode.getNodeName().indexOf(targetName) != -1) {
			resVal = Integer.parseInt(subNode.getFirstChild().getNodeValue());
			return resVal;
		}

		subNode = subNode == null ? null : GeometryEntry.nextElementSibling(subNode);
		if (subNode != null && subNode.getNodeName().indexOf(targetName) != -1) {
			resVal = Integer.parseInt(subNode.getFirstChild().getNodeValue());
			return resVal;
		}

		subNode = subNode == null ? null : GeometryEntry.nextElementSibling(subNode);
		if (subNode != null && subNode.getNodeName().indexOf(targetName) != -1) {
			resVal = Integer.parseInt(subNode.getFirstChild().getNodeValue());
			return resVal;
		}
		return resVal;
	}

	/**
	 * Queries the edit layer at the point for at most one feature, replaces fClass with the first
	 * returned class and returns its first feature. It only handles geometry types that
	 * getFeatureByPoint has a filter for; any other type, or no hit, returns null.
	 */
	public IFeature select(IPoint point, IDisplayTransformation trans) {
		if (curEditLayer == null) {
			return null;
		}

		IFeature feature = null;
		switch (geometryType) {
		case 1:
		case 3:
		case 5:
		case 8:
		case 10:
		case 12: {
			QueryParam param = new QueryParam();
			param.setMaxFeatures(1);
			param.createAndAddQueryLayerParam(curEditLayer);
			GetFeatureResult result = getFeatureByPoint(point, param, trans);
			if (result != null && result.getCount() > 0) {
				if (fClass != null) {
					int len = fClass.getFields().length;
					String[] pData = fClass.getFields();
					for (int i = 0; i < len; i++) {
						pData[i] = null;
					}
					fClass = null;
				}
				fClass = (DynamicFeatureClass) result.getFeatureClass(0);

				// The result's class list is emptied so that fClass is the only reference this
				// layer keeps.
				result.fClasses.removeAllElements();
				if (fClass.getFeatureCount() > 0) {
					feature = fClass.getFeature(0);
					return feature;
				}
			}
			return null;
		}
		default:
			return null;
		}
	}

	/**
	 * Works like select, but requests GetFeatureWithLock with the filter in the query string and
	 * the fixed property name the_geom, and reads the GML3 reply directly. A one byte reply,
	 * geometry type 100 or an unknown type returns null.
	 */
	public IFeature selectWithLock(IPoint point, IDisplayTransformation trans) {
		if (curEditLayer == null) {
			return null;
		}

		String geometryStr = null;
		String url = null;
		switch (geometryType) {
		case 1: // point
		case 8: // multiPoint
		{
			double tolerance = (trans.getVisibleBounds().getWidth() / trans
					.getDeviceFrame().getWidth()) * 6;
			geometryStr = String
					.format(Locale.ROOT, "<Polygon srsName=\"%s\"><outerBoundaryIs><LinearRing><coordinates>%f,%f %f,%f %f,%f %f,%f %f,%f</coordinates></LinearRing></outerBoundaryIs></Polygon>",
							projection,
							point.getX() - tolerance,
							point.getY() - tolerance,
							point.getX() - tolerance,
							point.getY() + tolerance,
							point.getX() + tolerance,
							point.getY() + tolerance,
							point.getX() + tolerance,
							point.getY() - tolerance,
							point.getX() - tolerance,
							point.getY() - tolerance);
			url = String
					.format("%s?request=GetFeatureWithLock&srsname=%s&version=1.1.0&maxFeatures=1&typeName=%s&outputFormat=GML3&FILTER=<Filter><Within><PropertyName>the_geom</PropertyName>%s</Within></Filter>",
							WFSServerUrl, projection, curEditLayer, geometryStr);
		}
			break;
		case 3: // curve
		case 12: // multiCurve
		{
			double tolerance = (trans.getVisibleBounds().getWidth() / trans
					.getDeviceFrame().getWidth()) * 6;
			geometryStr = String
					.format(Locale.ROOT, "<LineString srsName=\"%s\"><coordinates>%f,%f %f,%f %f,%f %f,%f %f,%f</coordinates></LineString>",
							projection,
							point.getX() - tolerance,
							point.getY() - tolerance,
							point.getX() - tolerance,
							point.getY() + tolerance,
							point.getX() + tolerance,
							point.getY() + tolerance,
							point.getX() + tolerance,
							point.getY() - tolerance,
							point.getX() - tolerance,
							point.getY() - tolerance);
			url = String
					.format("%s?request=GetFeatureWithLock&srsname=%s&version=1.1.0&maxFeatures=1&typeName=%s&outputFormat=GML3&FILTER=<Filter><Intersects><PropertyName>the_geom</PropertyName>%s</Intersects></Filter>",
							WFSServerUrl, projection, curEditLayer, geometryStr);
		}
			break;
		case 5: // surface
		case 10: // multiSurface
		{
			geometryStr = String
					.format(Locale.ROOT, "<Point srsName=\"%s\"><coordinates>%f,%f</coordinates></Point>",
							projection, point.getX(), point.getY());
			url = String
					.format("%s?request=GetFeatureWithLock&srsname=%s&version=1.1.0&maxFeatures=1&typeName=%s&outputFormat=GML3&FILTER=<Filter><Contains><PropertyName>the_geom</PropertyName>%s</Contains></Filter>",
							WFSServerUrl, projection, curEditLayer, geometryStr);
		}
			break;
		case 100: {
			// Geometry Type is GML:GeometryPropertyType and 未确定类型
			return null;
		}
		default:
			return null;
		}

		byte[] rsp = downloadBytes(url, null);
		if (rsp == null) {
			return null;
		}
		int len = rsp.length;
		if (len == 1) {
			return null;
		}
		GMLReader reader = new GMLReader(rsp, len);
		reader.readAllGML3();
		if (reader.fClasses.size() > 0) {
			if (fClass != null) {
				int nFields = fClass.getFields().length;
				String[] values = fClass.getFields();
				for (int i = 0; i < nFields; i++) {
					values[i] = null;
				}
				fClass = null;
			}
			fClass = (DynamicFeatureClass) reader.fClasses.elements()
					.nextElement();
			if (fClass.getFeatureCount() > 0) {
				return fClass.getFeature(0);
			}
		}
		return null;
	}

	/**
	 * Clears the field list and describes the named layer; curEditLayer is set only if that
	 * succeeds. A null name just leaves no edit layer.
	 */
	public boolean setEditLayer(String layerName) {
		// 清空字段名表
		fieldNames.removeAllElements();
		curEditLayer = null;
		if (layerName != null) {
			if (!getFieldNames(layerName)) {
				return false;
			}
		}
		curEditLayer = null;
		if (layerName != null) {
			curEditLayer = layerName;
		}
		return true;
	}

	public void setGeometryType(int type) {
		geometryType = type;
	}

	public void setPassword(String pwd) {
		password = pwd;
	}

	public void setUserName(String name) {
		username = name;
	}

	/**
	 * Decodes new data into the tile's image, replacing any previous image, and on success queues
	 * the tile as the newest in the cache. When force is set, the bytes are also written to the
	 * cache for loadZoomIndex under drawLock, and the control repaints after drawing. Data that
	 * fails to decode leaves the tile without an image.
	 */
	@Override
	public synchronized void tileLoaded(Tile tile, byte[] data, int len, byte[] tileData,
			int tileLen, int currentx, int currenty, boolean force) {
		if (data != null) {
			// release a raw data here, if it exists.
			if (tile.image != null) {
				tile.image = null;
				cachedTileCount--;
			}

			tile.image = new Image();
			if (!tile.image.parse(data, 0, len)) {
				if (tile.image != null) {
					tile.image = null;
				}
			} else {
				cachedTileCount++;
				// 将当前缓存入队列
				tileQueue.insert(tile);
				if (force) {
					drawLock.lock();
					cacheTile(loadZoomIndex, tile, data, len);
					drawLock.unlock();
				}
			}
		}

		if (tile.image != null) {
			tile.image.draw(currentDisplay.getCanvas(), currentx, currenty, null);

			if (force) {
				mapControl.repaint();
			}
		}
		// Each call counts down one tile. The last one ends the draw by optionally refreshing,
		// clearing noCustomDraw and closing the tile store.
		tileCount--;
		if (tileCount <= 0) {
			if (refreshOnComplete) {
				mapControl.refreshAfter(0);
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mapControl.noCustomDraw = false;
    		if (pStorage != null) {
				pStorage.close();
			}
		}
	}

	/**
	 * Sends a WFS Update of the shape field only, with the new geometry as GML3 and the same
	 * FeatureId or idField filter as deleteFeature. The id header carries the union of the
	 * feature's extent with bbx.
	 */
	public boolean updateFeature(IFeature f, IEnvelope bbx) {
		if (shapeFieldName == null || geometryType == 0 || f == null
				|| bbx == null) {
			return false;
		}

		String geometry = GMLWriter.toGML3(f.getShape(), projection,
				geometryType, isInclusive);
		f.getShape().recalcEnvelope();
		String doc = String
				.format("<wfs:Transaction service=\"WFS\" version=\"1.1.0\" xmlns:wfs=\"http://www.opengis.net/wfs\" xmlns:gml=\"http://www.opengis.net/gml\" xmlns:ogc=\"http://www.opengis.net/ogc\" xmlns:%s=\"%s\"><wfs:Update typeName=\"%s:%s\"><wfs:Property><wfs:Name>%s</wfs:Name><wfs:Value>%s</wfs:Value></wfs:Property>",
						Namespace, namespaceURL, Namespace, curEditLayer,
						shapeFieldName, geometry);
		String temp;
		if (idField == null) {
			temp = String
					.format("<ogc:Filter><ogc:FeatureId fid=\"%s.%d\"/></ogc:Filter></wfs:Update></wfs:Transaction>",
							curEditLayer, f.getOid());
		} else {
			temp = String
					.format("<ogc:Filter><ogc:PropertyIsEqualTo><ogc:PropertyName>%s</ogc:PropertyName><ogc:Literal>%d</ogc:Literal></ogc:PropertyIsEqualTo></ogc:Filter></wfs:Update></wfs:Transaction>",
							idField, f.getOid());
		}
		doc += temp;

		// 将要更新的范围和原始范围合并
		IEnvelope env = f.getExtent();

		String bbox = null;
		if (env == null) {
			Point pt = (Point) f.getShape();
			// union is called for its effect on the receiver, here the padded point envelope.
			IEnvelope eNew = Envelope.createEnvelope(pt.getX(), pt.getX(), pt.getY(), pt.getY());
			eNew.union(bbx);
			bbox = String.format(Locale.ROOT, "%s;%s;%s;%f,%f,%f,%f", name, format,
					projection, eNew.getXMin(), eNew.getYMin(), eNew.getXMax(),
					eNew.getYMax());
		} else {
			// In this branch bbx itself is enlarged, so the caller's envelope is changed.
			bbx.union(env);
			bbox = String.format(Locale.ROOT, "%s;%s;%s;%f,%f,%f,%f", name, format,
					projection, bbx.getXMin(), bbx.getYMin(), bbx.getXMax(),
					bbx.getYMax());
		}
		byte[] pData = SendRequest(server, port, username, password,
				page, doc, "id", bbox);
		int resVal = parseWFSTResult(pData, WFSTransactionType.Update);
		if (resVal == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Sends a WFS Update of attribute values, one Property per field except the shape field,
	 * skipping empty values and values that start with a NUL character. Values are XML escaped and
	 * read by fieldNames index, so the feature must first be aligned with NormalizeFeatureValues.
	 */
	public boolean updateFeatureValues(IFeature f) {
		if (shapeFieldName == null || f == null) {
			return false;
		}

		String doc, temp;
		doc = String
				.format("<wfs:Transaction service=\"WFS\" version=\"1.1.0\" xmlns:wfs=\"http://www.opengis.net/wfs\" xmlns:gml=\"http://www.opengis.net/gml\" xmlns:ogc=\"http://www.opengis.net/ogc\" xmlns:%s=\"%s\"><wfs:Update typeName=\"%s:%s\">",
						Namespace, namespaceURL, Namespace, curEditLayer);
		int nCount = fieldNames.size();
		for (int i = 0; i < nCount; i++) {
			if (f.getValues()[i].length() > 0 && f.getValues()[i].charAt(0) != 0
					&& !((String) fieldNames.get(i))
							.equals(shapeFieldName)) {
				temp = String
						.format("<wfs:Property><wfs:Name>%s</wfs:Name><wfs:Value>%s</wfs:Value></wfs:Property>",
								fieldNames.get(i), GMLWriter.escapeXml(f.getValue(i)));
				doc += temp;
			}
		}

		if (idField == null) {
			temp = String
					.format("<ogc:Filter><ogc:FeatureId fid=\"%s.%d\"/></ogc:Filter></wfs:Update></wfs:Transaction>",
							curEditLayer, f.getOid());
		} else {
			temp = String
					.format("<ogc:Filter><ogc:PropertyIsEqualTo><ogc:PropertyName>%s</ogc:PropertyName><ogc:Literal>%d</ogc:Literal></ogc:PropertyIsEqualTo></ogc:Filter></wfs:Update></wfs:Transaction>",
							idField, f.getOid());
		}
		doc += temp;
		byte[] pData = SendRequest(server, port, username, password,
				page, doc, null, null);
		int resVal = parseWFSTResult(pData, WFSTransactionType.Update);
		if (resVal == 0) {
			return false;
		}
		return true;
	}
}
