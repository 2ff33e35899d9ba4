/*
 * Stores map layers in one SQLite database, map.dat, and serves them as feature classes. Each
 * layer has an attribute table with bounds and a shape blob, plus an idx_<layer>_node table of
 * quadtree nodes whose data blob lists member rowids as little-endian ints. The layer_params and
 * layer_table_layout tables describe every layer. getInstance runs a license check, then loads
 * that metadata and rebuilds each layer's tree in memory. Queries walk the tree and load rows into
 * node entries lazily under a bounded cache. Edits change the tree first, then rewrite node blobs
 * and layer rows for currentLayer, and exportShapefile writes .shp, .shx and .dbf files.
 */
package cn.braverex.gridgis.shapefile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geodatabase.Feature;
import cn.braverex.gridgis.geodatabase.FeatureClass;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.ILineString;
import cn.braverex.gridgis.geometry.IMultiLineString;
import cn.braverex.gridgis.geometry.IMultiPoint;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.IPolygon;
import cn.braverex.gridgis.geometry.ISpatialRelation;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.util.FileReader;
import cn.braverex.gridgis.util.FileWriter;
import cn.braverex.gridgis.util.Queue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// 空间数据索引使用四叉树
/**
 * DAO类。提供对图层要素的读,写,删,更新等数据访问功能
 */
 final class ShapeStore {
	/**
	 * Process-wide singleton; built by getInstance and cleared by closeStore, so the next
	 * getInstance builds a fresh store and reloads everything.
	 */
	private static ShapeStore instance = null;
	
	 /**
	  * Handle to map.dat; stays null when the license check fails, because getInstance returns
	  * before opening it.
	  */
	 SQLiteDatabase database;
	private ShapeDatabase shapeDatabase;
	 /**
	  * Maps a layer table name to its LayerIndex (extent, name field, geometry type, feature
	  * class, quadtree root); stays null if the license check fails, which queryFeatures treats as
	  * no layers loaded.
	  */
	 Hashtable layers;
	/**
	 * Scratch map used during a single queryFeatures call, from each rowid that must be loaded to
	 * the tree node that will own it; cleared at the start of every query.
	 */
	private Hashtable featureCache;
	/**
	 * Reused for the bracketed table name and for each batch of "rowid in (...)" conditions, so it
	 * is reset with setLength(0) before every use.
	 */
	private StringBuilder sqlBuilder;
	/**
	 * Reusable query rectangle in the order xmin, ymin, xmax, ymax, the same order the quadtree
	 * node bounds use.
	 */
	private double[] queryBounds;
	// 中间缓冲区
	private byte[] doubleBuffer;
	/**
	 * intBuffer and shortBuffer are shared output arrays like doubleBuffer: each conversion
	 * overwrites them, so a returned array must be written out before the next conversion call.
	 */
	private byte[] intBuffer;
	private byte[] shortBuffer;
	private boolean initialized;
	/**
	 * Holds nodes whose entries were loaded by queryFeatures; eviction removes nodes from it one
	 * at a time to free their entries.
	 */
	private Queue cacheQueue;
	/**
	 * Running count of feature ids loaded into node entries across queries; compared with the
	 * water marks to decide when to evict.
	 */
	private int cacheSize;
	/**
	 * Eviction stops once cacheSize falls to this value or lower; it starts only when cacheSize
	 * exceeds cacheHighWater (set to 30000 and 40000 in getInstance).
	 */
	private int cacheLowWater;
	private int cacheHighWater;
	// 每次查询完毕以后需要更新
	private String currentLayer;


	/**
	 * Allocates the reusable buffers only; the database, cache queue and layers are set up in
	 * getInstance.
	 */
	private ShapeStore() {
		featureCache = new Hashtable(40000);
		sqlBuilder = new StringBuilder(1000);
		queryBounds = new double[4];
		doubleBuffer = new byte[8];
		intBuffer = new byte[4];
		shortBuffer = new byte[2];
		initialized = false;
	}

	 /**
	  * Lazily builds the singleton on first call and returns the same object afterwards. Setup
	  * runs in this order: cache settings, license check, opening map.dat, loading layer
	  * parameters, loading field lists, then the quadtree. Any failure or exception in the license
	  * check returns the instance early with layers and database still null.
	  */
	 static ShapeStore getInstance() {
		if (instance == null) {
			instance = new ShapeStore();
			if (!instance.initialized) {
				// 初始化
				instance.shapeDatabase = new ShapeDatabase();
				instance.cacheQueue = new Queue(10000);
				instance.cacheSize = 0;
				instance.cacheLowWater = 30000;
				instance.cacheHighWater = 40000;
				instance.initialized = true;
				
				try{
					// The license bytes come from App's license path; if that file is missing, the
					// directory holding it is searched instead.
					TelephonyManager manager = (TelephonyManager)App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
					byte[] license = FileReader.readAll(App.getInstance().getLicensePath());
					if (license==null){
						String deviceID = DataProvider.getSN(manager, App.getInstance().getPackageName());
						String path = App.getInstance().getLicensePath();
						// Everything before the last '/' of the license path, i.e. the directory
						// that is scanned for a license file.
						String sdcard = path.substring(0, path.lastIndexOf('/'));
						File sd = new File(sdcard);
						File[] license_files = sd.listFiles();
						for (int i = 0; license_files != null && i<license_files.length; i++){
							if (!license_files[i].isDirectory()){
								// Picks the first plain file whose absolute path contains the
								// string from DataProvider.getSN and ends with ".sn"; if none
								// matches, path stays the original license path and readAll is
								// tried on it again.
								if (license_files[i].getAbsolutePath().indexOf(deviceID)!=-1 && license_files[i].getAbsolutePath().endsWith(".sn")){
									path = license_files[i].getAbsolutePath();
									break;
								}
							}
						}
						license = FileReader.readAll(path);
					}
					// When checkSN rejects the license, the store is returned without opening the
					// database or loading any layers.
					if (DataProvider.checkSN(license, manager, App.getInstance().getPackageName(), 16)==false){
						String deviceID = DataProvider.getSN(manager, App.getInstance().getPackageName());
						String android_id = Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
						
		    			// Posts the getSN value and the ANDROID_ID, joined by an underscore, to
		    			// the app's message handler under the key "key", and writes the same
		    			// string into a file of that name under /sdcard/.
		    			Message message = new Message();
		    	        message.what = 257;
		    	        Bundle fileToSave = new Bundle();
		    	        fileToSave.putString("key", deviceID + "_" + android_id);
		    	        message.setData(fileToSave);
		    	        message.arg1 = 1;
		    	        App.getInstance().getMessageHandler().sendMessage(message);
		    	        
		    	        FileWriter fileWriter = new FileWriter();
		    	        fileWriter.open("/sdcard/" + deviceID+"_"+android_id, true);
		    	        fileWriter.write((deviceID+"_"+android_id));
		    	        fileWriter.close();
		    	        return instance;
					}
				} catch (Exception e) {
					// 授权校验失败时不加载图层
					return instance;
				}

				// Reached only after a successful license check. map.dat is opened in the same
				// directory as the dictionary path: for "/data/x/dic.db" the file is
				// "/data/x/map.dat".
				instance.layers = new Hashtable();
				String tempPath = DataProvider.getDataProvider().getDicPath();
				instance.database = SQLiteDatabase.openOrCreateDatabase(tempPath.substring(0, tempPath.lastIndexOf('/') + 1) + "map.dat", null);

				Cursor result;
				// 初始化图层参数
				result = (Cursor)instance.shapeDatabase.getLayerParams(instance.database);
				// Each row gives the table name, geometry type, name field and the bounds in
				// columns 3 to 6 (xmin, ymin, xmax, ymax). Envelope receives them as xmin, xmax,
				// ymin, ymax, the order every Envelope built here uses.
				if (result != null) {
					while (result.moveToNext()) {
						// create envelope
						String layer = result.getString(0);
						byte geometryType = (byte)result.getShort(1);
						String nameField = result.getString(2);
						LayerIndex index = new LayerIndex(instance);
						index.extent = new Envelope(result.getFloat(3), result.getFloat(5),result.getFloat(4), result.getFloat(6),(byte) 0);
						index.nameField = nameField;
						index.geometryType = geometryType;
						instance.layers.put(layer, index);
					}
					result.close();
				} else
					// 创建一个临时表以存储图层参数
					instance.database.execSQL("CREATE TABLE IF NOT EXISTS layer_params "
							+ "(table_name nvchar,"
							+ "geometry_type TINYINT,"
							+ "name_field nvchar,"
							+ "[xmin] FLOAT, [ymin] FLOAT, [xmax] FLOAT, [ymax] FLOAT,"
							+ " dbf_header BLOB, PRIMARY KEY (table_name));");

				// 初始化FeatureClass
				result = (Cursor)instance.shapeDatabase.getLayerFields(instance.database);
				// Rows must arrive grouped by table name (compared case-insensitively). A new
				// FeatureClass is built each time the name changes: rows (roads,name),
				// (roads,width), (rivers,name) give roads [name, width], and the flush after the
				// loop gives rivers [name].
				if (result != null) {
					String prev = null;
					Vector temp = new Vector();
					while (result.moveToNext()) {
						String table_name = result.getString(0);
						// prev == null marks the first row; otherwise the fields gathered so far
						// belong to prev and are flushed before switching tables.
						if (prev == null || !prev.equalsIgnoreCase(table_name)) {
							if (prev != null) {
								String[] value = new String[temp.size()];
								temp.copyInto(value);
								LayerIndex index = (LayerIndex) instance.layers
										.get(prev);
								index.featureClass = new FeatureClass(value,index.geometryType);
								temp.clear();
							}
							prev = result.getString(0);
						}
						temp.addElement(result.getString(1));
					}
					// Flushes the last group, which the loop never closes because no later row
					// changes the name.
					if (prev != null) {
						String[] value = new String[temp.size()];
						temp.copyInto(value);
						LayerIndex index = (LayerIndex) instance.layers.get(prev);
						index.featureClass = new FeatureClass(value, index.geometryType);
						temp.clear();
					}
					result.close();
				} else
					// 创建一个临时表以存储图层字段
					instance.database.execSQL("CREATE TABLE IF NOT EXISTS layer_table_layout "
							+ "(table_name nvchar," + "column_name nvchar,"
							+ "data_type char," + "length INTEGER,"
							+ "decimals INTEGER," + "PRIMARY KEY (table_name, column_name));");
				// 初始化索引树
				instance.loadIndexTree();
			}
		}
		return instance;
	}

	// 将整形转换为字节数组
	private static void writeIntTo(int i, byte[] bytes, int start) {
		// Writes i in little-endian order into bytes[start..start+3]: t=3 stores the low byte at
		// start, t=0 stores i>>24 at start+3. For 260 (0x104) the bytes are 04 01 00 00.
		for (int t = 3; t >= 0; t--) {
			int temp = 3 - t;
			bytes[temp + start] = (byte) (i >> (24 - t * 8));
		}
	}

	// 将双精度数转换为字节数组
	private final byte[] doubleToBytes(double value) {
		// Emits the IEEE bits of value low byte first, shifting right 8 bits per step, which gives
		// the little-endian order the shapefile bounding boxes and coordinates use.
		long l = Double.doubleToLongBits(value);
		int t = 8;
		for (int i = 0; i < t; i++) {
			doubleBuffer[i] = (new Long(l)).byteValue();
			l >>= 8;
		}
		return doubleBuffer;
	}

	// 将整形转换为字节数组
	private final byte[] intToBytes(int i) {
		// Same little-endian layout as writeIntTo, but into the shared intBuffer, so the result is
		// valid only until the next intToBytes or intToBytesPacked call.
		for (int t = 3; t >= 0; t--) {
			int temp = 3 - t;
			intBuffer[temp] = (byte) (i >> (24 - t * 8));
		}
		return intBuffer;
	}

	/**
	 * Serializes a geometry into the content of a shapefile record with no record header: a
	 * little-endian type int, then a bounding box, part and point counts, part start offsets, and
	 * x/y doubles. Returns null for a type not listed or if any step throws.
	 */
	private byte[] geometryToBytes(IGeometry geo) {
		byte[] value = null;
		try {
			ByteArrayOutputStream bytes = null;
			switch (geo.getGeometryType()) {
			// Point: type 1 followed by x and y, 4 + 8 + 8 = 20 bytes, hence the initial capacity.
			case 1: {
				bytes = new ByteArrayOutputStream(20);
				int t = 1;
				bytes.write(intToBytes(t));
				IPoint thePoint = (IPoint) geo;
				bytes.write(doubleToBytes(thePoint.getX()));
				bytes.write(doubleToBytes(thePoint.getY()));
				break;
			}
			// Line string written as a one-part type 3 record: bbox, numParts 1, numPoints, a
			// single part start of 0, then every point.
			case 3: {
				bytes = new ByteArrayOutputStream();
				int t = 3;
				bytes.write(intToBytes(t));
				ILineString thePolyline = (ILineString) geo;
				bytes.write(doubleToBytes(geo.getEnvelope().getXMin()));
				bytes.write(doubleToBytes(geo.getEnvelope().getYMin()));
				bytes.write(doubleToBytes(geo.getEnvelope().getXMax()));
				bytes.write(doubleToBytes(geo.getEnvelope().getYMax()));
				bytes.write(intToBytes(1));
				bytes.write(intToBytes(thePolyline.getNumPoints()));
				bytes.write(intToBytes(0));
				for (int j = 0; j < thePolyline.getNumPoints(); j++) {
					bytes.write(doubleToBytes(thePolyline.getPoint(j).getX()));
					bytes.write(doubleToBytes(thePolyline.getPoint(j).getY()));
				}
				break;
			}
			// Polygon written as type 5, one part per ring: the exterior first, then each interior
			// ring. With a 5-point exterior and one 4-point hole, numParts is 2, numPoints is 9
			// and the part starts are 0 and 5.
			case 5: {
				bytes = new ByteArrayOutputStream();
				int t = 5;
				bytes.write(intToBytes(t));
				IPolygon thePolygon = (IPolygon) geo;
				bytes.write(doubleToBytes(geo.getEnvelope().getXMin()));
				bytes.write(doubleToBytes(geo.getEnvelope().getYMin()));
				bytes.write(doubleToBytes(geo.getEnvelope().getXMax()));
				bytes.write(doubleToBytes(geo.getEnvelope().getYMax()));
				bytes.write(intToBytes(1 + thePolygon.getNumInteriorRing()));
				int num = ((LinearRing) thePolygon.getExteriorRing())
						.getNumPoints();
				for (int i = 0; i < thePolygon.getNumInteriorRing(); i++)
					num += ((LinearRing) thePolygon.getInteriorRing(i))
							.getNumPoints();
				bytes.write(intToBytes(num));
				bytes.write(intToBytes(0));
				// num is reset to the exterior point count, so the loop writes each hole's start
				// index before adding that hole's own points.
				num = ((LinearRing) thePolygon.getExteriorRing()).getNumPoints();
				for (int i = 0; i < thePolygon.getNumInteriorRing(); i++) {
					bytes.write(intToBytes(num));
					num += ((LinearRing) thePolygon.getInteriorRing(i))
							.getNumPoints();
				}
				LinearRing tempRing = (LinearRing) thePolygon.getExteriorRing();
				for (int j = 0; j < tempRing.getNumPoints(); j++) {
					bytes.write(doubleToBytes(tempRing.getPoint(j).getX()));
					bytes.write(doubleToBytes(tempRing.getPoint(j).getY()));
				}
				for (int i = 0; i < thePolygon.getNumInteriorRing(); i++) {
					LinearRing inRing = (LinearRing) thePolygon
							.getInteriorRing(i);
					for (int j = 0; j < inRing.getNumPoints(); j++) {
						bytes.write(doubleToBytes(inRing.getPoint(j).getX()));
						bytes.write(doubleToBytes(inRing.getPoint(j).getY()));
					}
				}
				break;
			}
			// Multipoint: type 8, bbox, count, then 16 bytes per point. The capacity 40 + 16n is
			// exact: 4 bytes of type, 32 of bbox and 4 of count.
			case 8: {
				MultiPoint theMultiPoint = (MultiPoint) geo;
				bytes = new ByteArrayOutputStream(40+16*theMultiPoint.getNumGeometries());
				int t = 8;
				bytes.write(intToBytes(t));
				bytes.write(doubleToBytes(geo.getEnvelope().getXMin()));
				bytes.write(doubleToBytes(geo.getEnvelope().getYMin()));
				bytes.write(doubleToBytes(geo.getEnvelope().getXMax()));
				bytes.write(doubleToBytes(geo.getEnvelope().getYMax()));

				bytes.write(intToBytes(theMultiPoint.getNumGeometries()));
				for (int i = 0; i < theMultiPoint.getNumGeometries(); i++) {
					IPoint point = (IPoint) theMultiPoint.getGeometry(i);
					bytes.write(doubleToBytes(point.getX()));
					bytes.write(doubleToBytes(point.getY()));
				}
				break;
			}
			// A multipolygon is flattened into one type 5 record whose parts are all rings of all
			// member polygons, in order. Two polygons, the first with a 5-point exterior and a
			// 4-point hole and the second with a 4-point exterior, give 3 parts, 13 points and
			// starts 0, 5, 9.
			case 10: {
				bytes = new ByteArrayOutputStream();
				int t = 5;
				bytes.write(intToBytes(t));
				MultiPolygon theMultiPolygon = (MultiPolygon) geo;
				bytes.write(doubleToBytes(geo.getEnvelope().getXMin()));
				bytes.write(doubleToBytes(geo.getEnvelope().getYMin()));
				bytes.write(doubleToBytes(geo.getEnvelope().getXMax()));
				bytes.write(doubleToBytes(geo.getEnvelope().getYMax()));
				// ringCount starts at the polygon count, covering one exterior per polygon, and
				// then adds every interior ring.
				int ringCount = theMultiPolygon.getNumGeometries();
				for (int i = 0; i < theMultiPolygon.getNumGeometries(); i++)
					ringCount += ((IPolygon) theMultiPolygon.getGeometry(i))
							.getNumInteriorRing();
				bytes.write(intToBytes(ringCount));
				t = 0;
				for (int i = 0; i < theMultiPolygon.getNumGeometries(); i++) {
					IPolygon pg = (IPolygon) theMultiPolygon.getGeometry(i);
					t += ((LinearRing) pg.getExteriorRing()).getNumPoints();
					for (int j = 0; j < pg.getNumInteriorRing(); j++) {
						t += ((LinearRing) pg.getInteriorRing(j)).getNumPoints();
					}
				}
				bytes.write(intToBytes(t));
				// The second pass writes each ring's start before adding its point count, so the
				// offsets follow the same ring order the coordinate pass below uses.
				t = 0;
				for (int i = 0; i < theMultiPolygon.getNumGeometries(); i++) {
					bytes.write(intToBytes(t));
					IPolygon pg = (IPolygon) theMultiPolygon.getGeometry(i);
					t += ((LinearRing) pg.getExteriorRing()).getNumPoints();
					for (int j = 0; j < pg.getNumInteriorRing(); j++) {
						bytes.write(intToBytes(t));
						t += ((LinearRing) pg.getInteriorRing(j)).getNumPoints();
					}
				}
				for (int i = 0; i < theMultiPolygon.getNumGeometries(); i++) {
					IPolygon pg = (IPolygon) theMultiPolygon.getGeometry(i);
					LinearRing tempRing = (LinearRing) pg.getExteriorRing();
					for (int j = 0; j < tempRing.getNumPoints(); j++) {
						bytes.write(doubleToBytes(tempRing.getPoint(j).getX()));
						bytes.write(doubleToBytes(tempRing.getPoint(j).getY()));
					}
					for (int k = 0; k < pg.getNumInteriorRing(); k++) {
						LinearRing inRing = (LinearRing) pg.getInteriorRing(k);
						for (int j = 0; j < inRing.getNumPoints(); j++) {
							bytes.write(doubleToBytes(inRing.getPoint(j).getX()));
							bytes.write(doubleToBytes(inRing.getPoint(j).getY()));
						}
					}
				}
				break;
			}
			// A multi line string is flattened into one type 3 record with one part per member
			// line; parts start at the running point total, e.g. lines of 3 and 4 points give
			// starts 0 and 3 and 7 points.
			case 12: {
				bytes = new ByteArrayOutputStream();
				int t = 3;
				bytes.write(intToBytes(t));
				MultiLineString theMultiLineString = (MultiLineString) geo;
				bytes.write(doubleToBytes(geo.getEnvelope().getXMin()));
				bytes.write(doubleToBytes(geo.getEnvelope().getYMin()));
				bytes.write(doubleToBytes(geo.getEnvelope().getXMax()));
				bytes.write(doubleToBytes(geo.getEnvelope().getYMax()));
				bytes.write(intToBytes(theMultiLineString.getNumGeometries()));
				int ringCount = 0;
				for (int i = 0; i < theMultiLineString.getNumGeometries(); i++) {
					ringCount += ((ILineString) theMultiLineString
							.getGeometry(i)).getNumPoints();
				}
				bytes.write(intToBytes(ringCount));
				t = 0;
				for (int i = 0; i < theMultiLineString.getNumGeometries(); i++) {
					bytes.write(intToBytes(t));
					ILineString pl = (ILineString) theMultiLineString
							.getGeometry(i);
					t += pl.getNumPoints();
				}

				for (int i = 0; i < theMultiLineString.getNumGeometries(); i++) {
					ILineString pl = (ILineString) theMultiLineString
							.getGeometry(i);
					for (int j = 0; j < pl.getNumPoints(); j++) {
						bytes.write(doubleToBytes(pl.getPoint(j).getX()));
						bytes.write(doubleToBytes(pl.getPoint(j).getY()));
					}
				}
				break;
			}
			}

			// bytes stays null for any geometry type without a case, and the method then returns
			// null.
			if (bytes != null)
				value = bytes.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			value = null;
		}
		return value;
	}

	// 将短整型转换为字节数组
	private final byte[] shortToBytes(short i) {
		// Little-endian short into the shared shortBuffer: t=1 stores the low byte at index 0, t=0
		// stores the high byte at index 1.
		byte[] b = shortBuffer;
		for (int t = 1; t >= 0; t--) {
			int temp = 1 - t;
			b[temp] = (byte) (i >>> (8 - t * 8));
		}
		return b;
	}

	// 将短整型转换为新的字节数组
	private static byte[] shortToBytesFlagged(short i, boolean highEndian) {
		// Same little-endian layout as shortToBytes, but in a fresh array, so the result stays
		// valid across later calls; it is used for the record length at the start of the dbf
		// header blob.
		byte[] b = new byte[2];
		int t = 1;
		for (; t >= 0; t--) {
			int temp = 1 - t;
			b[temp] = (byte) (i >>> (8 - t * 8));
		}
		return b;
	}

	// 将整形按高位在前转换为字节数组
	private final byte[] intToBytesPacked(int i) {
		// Big-endian: index 0 receives i>>24 and index 3 the low byte, the order shapefile headers
		// use for the file code, file length and record headers.
		for (int t = 0; t < 4; t++) {
			int temp = t;
			intBuffer[temp] = (byte) (i >> (24 - t * 8));
		}
		return intBuffer;
	}

	// 载入索引树
	private void loadIndexTree() {
		Hashtable nodeNumberHashTable = new Hashtable();
		Enumeration enumerator = layers.keys();
		while (enumerator.hasMoreElements()) {
			String table = (String) enumerator.nextElement();
			String schema = String.format("idx_%s_node", table);
			boolean isEOF=false;
			for (int i = 0; i < 10000; i++) {
				Cursor treeNodes = database.query(schema, null,String.format("rowid>%d and rowid<=%d",	i * 1000, (i + 1) * 1000), null, null, null, null);
				int cnt = 0;
				while (treeNodes.moveToNext()) {
					cnt++;
					int id = treeNodes.getInt(0);
					double[] bounds = new double[4];
					bounds[0] = treeNodes.getFloat(1);
					bounds[1] = treeNodes.getFloat(2);
					bounds[2] = treeNodes.getFloat(3);
					bounds[3] = treeNodes.getFloat(4);
					byte[] data = treeNodes.getBlob(5);
					// A node may already exist as a placeholder made when one of its children was
					// read first; it then only receives its bounds and encoded ids.
					if (id != 0) {
						Object index = nodeNumberHashTable.get(id);
						QuadTreeNode newNode;
						if (index != null) {
							newNode = (QuadTreeNode) index;
							newNode.setBounds(bounds);
							newNode.setEncodedIds(data);
						} else {
							newNode = new QuadTreeNode(id, bounds, data);
							nodeNumberHashTable.put(id, newNode);
						}
						// if parentNode is not existent, then create it
						int parentCode = newNode.getParentCode();
						index = nodeNumberHashTable.get(parentCode);
						QuadTreeNode parentNode;
						if (index == null) {
							parentNode = (parentCode != 0) ? new QuadTreeNode(parentCode, null,
									null) : new RootNode(null, null);
							nodeNumberHashTable.put(parentCode, parentNode);
						} else
							parentNode = (QuadTreeNode) index;
						// The child slot comes from the offset of id from the parent's SW child
						// code: 0 is SW, 1 NW, 2 NE, 3 SE. Other offsets leave the node unlinked.
						switch (id - parentNode.getChildSWCode()) {
						case 0:
							parentNode.childSW = newNode;
							break;
						case 1:
							parentNode.childNW = newNode;
							break;
						case 2:
							parentNode.childNE = newNode;
							break;
						case 3:
							parentNode.childSE = newNode;
							break;
						}
					} else {
						// 是根节点
						// 确定该节点是否已经存在
						Object index = nodeNumberHashTable.get(id);
						if (index != null) {
							QuadTreeNode node = (QuadTreeNode) index;
							node.setBounds(bounds);
							node.setEncodedIds(data);
						} else
							nodeNumberHashTable.put(id, new RootNode(bounds, data));
					}
				}
				treeNodes.close();
				isEOF = (cnt==0);
				if (isEOF)
					break;
			}
			// 设置根节点
			((LayerIndex) layers.get(table)).rootNode = (RootNode) nodeNumberHashTable
					.get(0);
			nodeNumberHashTable.clear();
		}
	}

	 /**
	  * Deletes every row of the layer matching the SQL condition, inside one transaction. For each
	  * row it first removes the rowid from the quadtree node that holds it, then deletes the rows.
	  * Returns the number of matched rows; 0 for a null condition.
	  */
	 int deleteFeatures(String layer, String condition) {
		int value = 0;
		if (condition != null) {
				database.beginTransaction();
				try {
				// update tree structure first, then update db
				currentLayer = layer;
				String query = String.format("select rowid,xmin,ymin,xmax,ymax from [%s] where %s", layer, condition);
				Cursor result = database.rawQuery(query, null);
				Vector ids_deleted = new Vector();
				if (result != null) {
					while (result.moveToNext()) {
						IndexEntry entry = new IndexEntry(this);
						entry.oid = result.getInt(0);
						entry.bounds[0] = result.getDouble(1);
						entry.bounds[1] = result.getDouble(2);
						entry.bounds[2] = result.getDouble(3);
						entry.bounds[3] = result.getDouble(4);
						ids_deleted.addElement(entry);
					}
				}
				result.close();
				value = ids_deleted.size();
				if (value != 0) {
					LayerIndex index = (LayerIndex) layers.get(layer);
					for (int i = 0; i < value; i++) {
						// find node
						int id = ((IndexEntry) ids_deleted.elementAt(i)).oid;
						// entries not loaded: update treeNode.ids array
						// entries loaded: update treeNode.entries array
						Vector foundNodes = new Vector();
						// Candidate nodes are those whose bounds intersect the row's stored
						// bounds; the first node that contains the id ends the search.
						index.rootNode.queryNodes(index.rootNode, ((IndexEntry) ids_deleted.elementAt(i)).bounds, foundNodes);
						int nodeCnt = foundNodes.size();
						if (nodeCnt > 0) {
							boolean idsNodeNotFound = true;
							for (int k = 0; k < nodeCnt; k++) {
								QuadTreeNode currentNode = (QuadTreeNode) foundNodes.elementAt(k);
								// Nodes whose entries are loaded drop the feature from their
								// entries and from the feature class, and updateNodeBlob rewrites
								// their blob.
								if (currentNode.entries != null && currentNode.entries.size() > 0) {
									int size = currentNode.entries.size();
									for (int j = 0; j < size; j++)
										if (((IFeature) currentNode.entries.elementAt(j)).getOid() == id) {
											IFeature removed = (IFeature) currentNode.entries.remove(j);
											index.featureClass.remove(removed);
											updateNodeBlob(currentNode);
											idsNodeNotFound = false;
											break;
										}
								} else {
									// Nodes whose entries are not loaded keep only encoded ids.
									// Both the id array and the blob are rebuilt without the
									// matched id: ids [4,9,12] with 9 removed become [4,12].
									int[] idNodes = currentNode.getIds();
									if (idNodes == null)
										continue;
									int size = idNodes.length;
									for (int j = 0; j < size; j++) {
										if (idNodes[j] == id) {
											idsNodeNotFound = false;
											int[] temp = new int[size - 1];
											byte[] buffer = new byte[4 * (size - 1)];
											int t = 0;
											for (int m = 0; m < j; m++) {
												temp[t] = idNodes[m];
												writeIntTo(temp[t], buffer, 4 * t);
												t++;
											}
											for (int m = j + 1; m < size; m++) {
												temp[t] = idNodes[m];
												writeIntTo(temp[t], buffer, 4 * t);
												t++;
											}
											currentNode.setIds(temp);
											ContentValues nodeCV = new ContentValues();
											nodeCV.put("data", buffer);
											database.update(String.format("idx_%s_node", layer), nodeCV, String.format("id = %d", currentNode.nodeCode), null);
											break;
										}
									}
								}
								if (!idsNodeNotFound)
									break;
							}
						}
					}
					// The rows are deleted only after the tree updates. The transaction is marked
					// successful only when at least one row matched, so nothing is committed
					// otherwise.
					String sql = String.format("delete from [%s] where %s", layer, condition);
					database.execSQL(sql);
					database.setTransactionSuccessful();
				}
				value = ids_deleted.size();
				} finally {
					database.endTransaction();
				}
		}
		return value;
	}

	 /**
	  * Returns the first feature of the layer's currently loaded feature class (the result of the
	  * last queryFeatures) under the screen pixel, or null. Points and lines are moved to screen
	  * coordinates and tested with touches against the pixel. Polygons are tested in map
	  * coordinates, with the pixel turned into a map point.
	  */
	 IFeature hitTestFeature(String layer, IDisplayTransformation transform,int screenX, int screenY) {
		IFeature feature = null;
		LayerIndex layerIndex = (LayerIndex) layers.get(layer);
		if (layerIndex != null && layerIndex.featureClass != null&& layerIndex.featureClass.getFeatureCount() > 0) {
			IFeatureClass featureClass2 = (IFeatureClass) layerIndex.featureClass;
			Point pt = new Point(screenX, screenY);
			Point ipt = new Point();
			// The case is chosen by the layer's shape type, but within a case each feature's own
			// geometry class decides how it is tested: types 1, 3 and 5 accept either single or
			// multi geometries.
			switch (layerIndex.featureClass.getShapeType()) {
			case 1:
				for (int i = 0; i < featureClass2.getFeatureCount(); i++) {
					IFeature fe = featureClass2.getFeature(i);
					IGeometry ge = fe.getShape();
					if (ge instanceof IMultiPoint) {
						IFeature multiFeature = featureClass2.getFeature(i);
						Point p = new Point();
						MultiPoint mgeo = (MultiPoint) multiFeature.getShape();
						boolean has = false;
						for (int n = 0; n < mgeo.getNumGeometries(); n++) {
							IPoint p2 = (IPoint) mgeo.getGeometry(n);
							transform.fromMapPoint(p2, p);
							if (p.touches(pt)) {
								has = true;
								break;
							}
						}
						if (has) {
							feature = fe;
							break;
						}
					} else {
						IPoint p2 = (IPoint) ge;
						transform.fromMapPoint(p2, ipt);
						if (((ISpatialRelation) ipt).touches(pt)) {
							feature = fe;
							break;
						}
					}
				}
				break;
			case 3:
				for (int i = 0; i < featureClass2.getFeatureCount(); i++) {
					IFeature fe = featureClass2.getFeature(i);
					IGeometry ge = fe.getShape();
					if (ge instanceof IMultiLineString) {
						IFeature multiFeature = featureClass2.getFeature(i);
						MultiLineString mgeo = (MultiLineString) multiFeature
								.getShape();
						boolean has = false;
						for (int n = 0; n < mgeo.getNumGeometries(); n++) {
							ILineString l = (ILineString) mgeo.getGeometry(n);
							IPoint[] pts = new IPoint[l.getNumPoints()];
							for (int m = 0; m < pts.length; m++) {
								pts[m] = new Point();
								transform.fromMapPoint(l.getPoint(m), pts[m]);
							}
							LineString line = new LineString(pts, pts.length, null);
							if (((ISpatialRelation) line).touches(pt)) {
								has = true;
								break;
							}
						}
						if (has) {
							feature = fe;
							break;
						}
					} else {
						ILineString l = (ILineString) ge;
						IPoint[] pts = new IPoint[l.getNumPoints()];
						for (int m = 0; m < pts.length; m++) {
							pts[m] = new Point();
							transform.fromMapPoint(l.getPoint(m), pts[m]);
						}
						LineString line = new LineString(pts, pts.length, null);
						if (((ISpatialRelation) line).touches(pt)) {
							feature = fe;
							break;
						}
					}
				}
				break;
			case 5:
				for (int i = 0; i < featureClass2.getFeatureCount(); i++) {
					IFeature fe = featureClass2.getFeature(i);
					IGeometry ge = fe.getShape();
					if (ge instanceof MultiPolygon) {
						IFeature multiFeature = featureClass2.getFeature(i);
						Point p = new Point();
						MultiPolygon mgeo = (MultiPolygon) multiFeature.getShape();
						boolean has = false;
						for (int n = 0; n < mgeo.getNumGeometries(); n++) {
							Polygon pl = (Polygon) mgeo.getGeometry(n);
							// The screen point is converted once per member polygon; the result is
							// the same each time.
							transform.toMapPoint(pt, p);
							if (pl.within(p)) {
								has = true;
								break;
							}
						}
						if (has) {
							feature = fe;
							break;
						}
					} else {
						Polygon pl = (Polygon) ge;
						transform.toMapPoint(pt, ipt);
						if (pl.within((IGeometry) ipt)) {
							feature = fe;
							break;
						}
					}
				}
				break;
			// feature is reset here because the loop below checks it for null to stop the outer
			// loop once a member point matches.
			case 8:
				feature = null;
				for (int i = 0; i < featureClass2.getFeatureCount(); i++) {
					IFeature fe = featureClass2.getFeature(i);
					MultiPoint mgeo = (MultiPoint) fe.getShape();
					for (int n = 0; n < mgeo.getNumGeometries(); n++) {
						transform.fromMapPoint((IPoint) mgeo.getGeometry(n), ipt);
						if (((ISpatialRelation) ipt).touches(pt)) {
							feature = fe;
							break;
						}
					}
					if (feature != null)
						break;
				}
				break;
			case 10:
				for (int i = 0; i < featureClass2.getFeatureCount(); i++) {
					IFeature fe = featureClass2.getFeature(i);
					MultiPolygon mgeo = (MultiPolygon) fe.getShape();
					for (int n = 0; n < mgeo.getNumGeometries(); n++) {
						Polygon pl = (Polygon) mgeo.getGeometry(n);
						transform.toMapPoint(pt, ipt);
						if (pl.within((IGeometry) ipt)) {
							feature = fe;
							break;
						}
					}
					if (feature != null)
						break;
				}
				break;
			case 12:
				for (int i = 0; i < featureClass2.getFeatureCount(); i++) {
					IFeature fe = featureClass2.getFeature(i);
					MultiLineString mgeo = (MultiLineString) fe.getShape();
					for (int n = 0; n < mgeo.getNumGeometries(); n++) {
						ILineString l = (ILineString) mgeo.getGeometry(n);
						IPoint[] pts = new IPoint[l.getNumPoints()];
						for (int m = 0; m < pts.length; m++) {
							pts[m] = new Point();
							transform.fromMapPoint(l.getPoint(m), pts[m]);
						}
						LineString line = new LineString(pts, pts.length, null);
						if (((ISpatialRelation) line).touches(pt)) {
							feature = fe;
							break;
						}
					}
					if (feature != null)
						break;
				}
				break;
			default:
				break;
			}
		} else
			feature = null;
		return feature;
	}

	 /**
	  * Adds a feature to the layer's tree and inserts its row. Returns null when the layer is
	  * unknown, the geometry is null, the value count differs from the field count, the geometry
	  * class does not fit the layer's shape type, or the tree rejects the feature. values may be
	  * null; the row then gets only bounds and shape.
	  */
	 IFeature insertFeature(String layer, IGeometry geometry,String[] values) {
		IFeature feature;
		LayerIndex index = (LayerIndex) layers.get(layer);
		if (index != null && geometry != null&& (values == null || values.length == index.featureClass.getFields().length)) {
			// Single and multi forms share a layer type: 1 and 8 need a type 1 layer, 3 and 12 a
			// type 3 layer, 5 and 10 a type 5 layer. Any other geometry type passes this check
			// unchanged.
			switch (geometry.getGeometryType()) {
			case 1:
			case 8:
				if (index.featureClass.getShapeType() != 1)
					return null;
				break;
			case 3:
			case 12:
				if (index.featureClass.getShapeType() != 3)
					return null;
				break;
			case 5:
			case 10:
				if (index.featureClass.getShapeType() != 5)
					return null;
				break;
			}
			// Set before addFeature, which may write index nodes through updateNodeBlob or
			// saveIndexNode.
			currentLayer = layer;
			String query = String.format("select max(rowid) as maxid from [%s]", layer);
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToNext();
			// The new oid is one more than the largest rowid; for an empty table max(rowid) is
			// NULL, getInt reads it as 0, and the first feature gets oid 1.
			int maxOid = cursor.getInt(0) + 1;
			cursor.close();

			byte nameField = index.featureClass.findField(index.nameField);
			geometry.recalcEnvelope();
			String name=null;
			// The display name is taken from the value in the layer's name field when that field
			// exists and values were given.
			if (nameField >= 0 && values != null)
				name = values[nameField];
			feature = new Feature(geometry, name, maxOid, 0, 0);
			feature.setValues(values);
			// 查找feature所要插入的节点,然后修改treeNode.ids内容
			if (!index.rootNode.addFeature(index.rootNode, feature)) // 注意addFeature
				feature = null;
			else {
				ContentValues cV = new ContentValues();
				if (values != null) {
					String[] fieldNames = index.featureClass.getFields();
					for (int i = 0; i < fieldNames.length; i++)
						cV.put(fieldNames[i], values[i]);
				}
				double xmin2, xmax2, ymin2, ymax2;
				IEnvelope en = geometry.getEnvelope();
				if (en != null) {
					xmin2 = en.getXMin();
					ymin2 = en.getYMin();
					xmax2 = en.getXMax();
					ymax2 = en.getYMax();
				} else {
					// A geometry with no envelope is treated as a point, and its bounds collapse
					// to that point.
					IPoint p = (IPoint) feature.getShape();
					xmin2 = xmax2 = p.getX();
					ymin2 = ymax2 = p.getY();
				}
				cV.put("xmin", xmin2);
				cV.put("ymin", ymin2);
				cV.put("xmax", xmax2);
				cV.put("ymax", ymax2);
				cV.put("shape", geometryToBytes(geometry));
				database.insert(String.format("[%s]", layer), null, cV);
			}
		} else
			feature = null;
		return feature;
	}

	 IFeatureClass getFeatureClass(String layerName) {
		LayerIndex index = (LayerIndex) layers.get(layerName);
		return (index != null) ? index.featureClass : null;
	}

/**
 * 读取指定范围内的数据。该方法将从数据库中读取数据到内存中
 * 
 * @param layerName
 *            指定图层
 * @param extent
 *            指定范围
 * @return featureClass 图层的要素类; 若尚未载入任何图层则返回null
 */
	 IFeatureClass queryFeatures(String layerName, IEnvelope extent){
		if (layers != null){
			IFeatureClass featureClass = null;
			LayerIndex index = (LayerIndex) layers.get(layerName);
			// 当前仅存在一个图层以及图层的范围小于需要查询的范围时才启用图层缓存机制
			if (layers.size() == 1
					&& index.extent.getXMin() >= extent.getXMin()
					&& index.extent.getYMin() >= extent.getYMin()
					&& index.extent.getXMax() <= extent.getXMax()
					&& index.extent.getYMax() <= extent.getYMax()) {
				if (index.cached)
					return index.featureClass;
				else
					index.cached = true;
			} else
				index.cached = false;

			// 图层缓存已满，清空部分已缓存的队列
			if (cacheSize > cacheHighWater) {
				while (cacheSize > cacheLowWater) {
					QuadTreeNode node = (QuadTreeNode) cacheQueue.remove();
					if (node == null)
						break;
					cacheSize -= node.entries.size();
					node.entries.clear();
					node.entries = null;
				}
				// 开始垃圾回收
				System.gc();
			}

			currentLayer = layerName;
			Vector _featureList = new Vector();
			RootNode rootNode = index.rootNode;
			if (index.nodeList == null)
				index.nodeList = new Vector(4000);
			else
				index.nodeList.clear(); // 清空
			queryBounds[0] = extent.getXMin();
			queryBounds[1] = extent.getYMin();
			queryBounds[2] = extent.getXMax();
			queryBounds[3] = extent.getYMax();
			// Collects every node whose bounds intersect the query rectangle into index.nodeList.
			rootNode.queryNodes(rootNode, queryBounds, index.nodeList);
			int count = index.nodeList.size();
			
			// 找出所需要从map.dat中加载的要素
			featureCache.clear();
			sqlBuilder.setLength(0);
			sqlBuilder.append("[");
			sqlBuilder.append(layerName);
			sqlBuilder.append("]");
			String schema = sqlBuilder.toString();
			Vector entries = null;
			for (int i = 0; i < count; i++) {
				QuadTreeNode node = (QuadTreeNode) index.nodeList.elementAt(i);
				entries = node.entries;
				// 如果已经被缓存就无需重复加载
				if (entries == null || entries.size() == 0) {
					int[] nodeIds = node.getIds();
					if (nodeIds == null)
						continue;
					int idCount = nodeIds.length;
					if (entries == null)
						node.entries = new Vector();
					if (idCount != 0) {
						for (int j = 0; j < idCount; j++) {
							featureCache.put(nodeIds[j], node);
						}
						cacheQueue.insert(node);
						cacheSize += nodeIds.length;
					}
				}
			}
			// 将list中所需要被加载的feature从map.dat中加载过来
			Enumeration enumerator = featureCache.keys();
			// Loads the pending rows in batches of up to 300 rowids. The trailing comma is removed
			// before the closing bracket, e.g. "rowid in (3,8,15)".
			while (enumerator.hasMoreElements()) {
				sqlBuilder.setLength(0);
				sqlBuilder.append("rowid in (");
				for (int i = 0; i < 300 && enumerator.hasMoreElements(); i++) {
					int nodeNumber = (Integer) enumerator.nextElement();
					sqlBuilder.append(nodeNumber);
					sqlBuilder.append(",");
				}
				sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
				sqlBuilder.append(")");

				// With no name field the rows are read without a name column; otherwise column 6
				// supplies each feature's name. Each row becomes a LazyShapeFeature holding the
				// raw shape blob and its bounds.
				if (index.nameField == null) {
					Cursor result = (Cursor) shapeDatabase.getLayerFeatures(database,null,schema,sqlBuilder.toString());
					while (result.moveToNext()) {
						int oid = result.getInt(0);
						Envelope envelope = new Envelope(result.getFloat(1),result.getFloat(3),result.getFloat(2),result.getFloat(4), (byte) 0);
						QuadTreeNode node = (QuadTreeNode) featureCache.get(oid);
						node.entries.addElement(new LazyShapeFeature(null, null, oid, result.getBlob(5),envelope));
					}
					result.close();
				} else {
					Cursor result = (Cursor) shapeDatabase.getLayerFeatures(database,index.nameField,schema,sqlBuilder.toString());
					while (result.moveToNext()) {
						int oid = result.getInt(0);
						Envelope envelope = new Envelope(result.getFloat(1),result.getFloat(3),result.getFloat(2),result.getFloat(4), (byte) 0);
						QuadTreeNode node = (QuadTreeNode) featureCache.get(oid);
						node.entries.addElement(new LazyShapeFeature(null, result.getString(6), oid, result.getBlob(5),envelope));
					}
					result.close();
				}
			}

			for (int i = 0; i < count; i++) {
				QuadTreeNode node = (QuadTreeNode) index.nodeList.elementAt(i);
				entries = node.entries;
				if (entries != null && entries.size() != 0) {
					// Nodes lying entirely inside the query extent contribute all entries; for the
					// rest each feature's bounds are tested for overlap.
					if (node.bounds[0] >= extent.getXMin() && node.bounds[1] >= extent.getYMin() && node.bounds[2] <= extent.getXMax() && node.bounds[3] <= extent.getYMax())
						_featureList.addAll(entries);
					else {
						int size = entries.size();
						for (int j = 0; j < size; j++) {
							IFeature feature = (IFeature) entries.elementAt(j);
							IEnvelope envelope = feature.getExtent();
							double xmin2, xmax2, ymin2, ymax2;
							if (envelope != null) {
								xmin2 = envelope.getXMin();
								ymin2 = envelope.getYMin();
								xmax2 = envelope.getXMax();
								ymax2 = envelope.getYMax();
							} else {
								IPoint p = (IPoint) feature.getShape();
								xmin2 = xmax2 = p.getX();
								ymin2 = ymax2 = p.getY();
							}
							// The overlap test is strict: a feature whose xmax equals the query's
							// xmin is left out. A feature spanning x 2–5 is kept for a query over
							// x 4–9.
							if (xmax2 > extent.getXMin()&& xmin2 < extent.getXMax()&& ymax2 > extent.getYMin()&& ymin2 < extent.getYMax())
								_featureList.addElement(feature);
						}
					}
				}
			}
			
			// The feature class is refilled with the matches, and the same object is returned.
			index.featureClass.setFeatures(_featureList);
			featureClass = (IFeatureClass) index.featureClass;
			return featureClass;
		} else
			return null;
	}

	 IGeometry bytesToGeometry(byte[] bytes) {
		return shapeDatabase.bytesToGeometry0(bytes);
	}

	// 将拆分出的四个子节点写入数据库
	 void saveIndexNode(QuadTreeNode parentNode) {
		QuadTreeNode node;

		updateNodeBlob(parentNode);
		String schema = String.format("idx_%s_node", currentLayer);

		ContentValues cV;
		node = parentNode.childSW;
		cV = new ContentValues();
		// A child with null entries is inserted with no data column, i.e. with no ids.
		if (node.entries != null) {
			int size = node.entries.size();
			byte[] buffer = new byte[4 * size];
			for (int j = 0; j < size; j++) {
				writeIntTo(((IFeature) node.entries.elementAt(j)).getOid(),
						buffer, 4 * j);
			}
			cV.put("data", buffer);
		}
		cV.put("id", node.nodeCode);
		cV.put("xmin", node.bounds[0]);
		cV.put("ymin", node.bounds[1]);
		cV.put("xmax", node.bounds[2]);
		cV.put("ymax", node.bounds[3]);
		database.insert(schema, null, cV);

		node = parentNode.childNW;
		cV = new ContentValues();
		if (node.entries != null) {
			int size = node.entries.size();
			byte[] buffer = new byte[4 * size];
			for (int j = 0; j < size; j++) {
				writeIntTo(((IFeature) node.entries.elementAt(j)).getOid(),
						buffer, 4 * j);
			}
			cV.put("data", buffer);
		}
		cV.put("id", node.nodeCode);
		cV.put("xmin", node.bounds[0]);
		cV.put("ymin", node.bounds[1]);
		cV.put("xmax", node.bounds[2]);
		cV.put("ymax", node.bounds[3]);
		database.insert(schema, null, cV);

		node = parentNode.childNE;
		cV = new ContentValues();
		if (node.entries != null) {
			int size = node.entries.size();
			byte[] buffer = new byte[4 * size];
			for (int j = 0; j < size; j++) {
				writeIntTo(((IFeature) node.entries.elementAt(j)).getOid(),
						buffer, 4 * j);
			}
			cV.put("data", buffer);
		}
		cV.put("id", node.nodeCode);
		cV.put("xmin", node.bounds[0]);
		cV.put("ymin", node.bounds[1]);
		cV.put("xmax", node.bounds[2]);
		cV.put("ymax", node.bounds[3]);
		database.insert(schema, null, cV);

		node = parentNode.childSE;
		cV = new ContentValues();
		if (node.entries != null) {
			int size = node.entries.size();
			byte[] buffer = new byte[4 * size];
			for (int j = 0; j < size; j++) {
				writeIntTo(((IFeature) node.entries.elementAt(j)).getOid(),
						buffer, 4 * j);
			}
			cV.put("data", buffer);
		}
		cV.put("id", node.nodeCode);
		cV.put("xmin", node.bounds[0]);
		cV.put("ymin", node.bounds[1]);
		cV.put("xmax", node.bounds[2]);
		cV.put("ymax", node.bounds[3]);
		database.insert(schema, null, cV);
	}

	// 从数据库中加载指定要素的详细数据
	 void loadFeatureValues(String layer, IFeature feature) {
		FeatureClass featureClass = ((LayerIndex) layers.get(layer)).featureClass;
		String[] fieldNames = featureClass.getFields();
		Cursor result = database.query(String.format("[%s]", layer), fieldNames,String.format("rowid=%d", feature.getOid()), null, null, null, null);
		if (result.moveToNext()) {
			String[] fieldValues;
			fieldValues = new String[fieldNames.length];
			for (int j = 0; j < fieldNames.length; j++) {
				fieldValues[j] = result.getString(j);
			}
			feature.setValues(fieldValues);
		}
		result.close();
	}

	 /**
	  * Changes one attribute of a row. Returns false only for a null layer or a field the layer
	  * lacks; otherwise the row update is issued and true is returned.
	  */
	 boolean updateFieldValue(String layer, int oid, String fieldName,String newValue) {
		if (layer == null)
			return false;
		LayerIndex index = (LayerIndex) layers.get(layer);
		byte nameField = index.featureClass.findField(fieldName);
		if (nameField < 0)
			return false;
		else {
			// If the oid is in loaded entries, the in-memory feature is updated too. findNode
			// records the entry's position, which getLastIndex then reads, so the two calls must
			// stay back to back.
			QuadTreeNode foundNode = index.rootNode.findNode(oid);
			if (foundNode != null) { // 已缓存
				IFeature feature = (IFeature) foundNode.entries.get(index.rootNode.getLastIndex());
				if (index.nameField != null
						&& index.nameField.equalsIgnoreCase(fieldName))
					feature.setName(newValue);
				// Existing values are loaded first, so setValue changes one slot of the full value
				// array rather than of an empty one.
				if (feature.getValues() == null) // 若没有初值则载入初值,然后修改相对应值
					loadFeatureValues(layer, feature);
				feature.setValue(nameField, newValue);
			}
			// 无需载入值,直接修改即可
			ContentValues cV = new ContentValues();
			cV.put(fieldName, newValue);
			// 更新数据库
			database.update(String.format("[%s]", layer), cV,String.format("rowid=%d", oid), null);
		}
		return true;
	}

	 /**
	  * Writes attribute changes (flag2) and/or a changed geometry (flag1) of a feature back to its
	  * row. Returns false for null input, when neither flag is set, on a geometry class that does
	  * not fit the layer, or when the feature is not in the tree. Otherwise it returns true only
	  * when the name stored on the feature differed from its name-field value.
	  */
	 boolean updateFeature(String layer, IFeature feature, boolean flag1,boolean flag2) {
		if (layer == null || feature == null || (!flag1 && !flag2))
			return false;
		LayerIndex index = (LayerIndex) layers.get(layer);
		currentLayer = layer;
		ContentValues cV = new ContentValues();
		boolean dateChanged = false;
		byte nameField;
		if (flag2) {
			// sets the name field of the feature
			nameField = index.featureClass.findField(index.nameField);
			// 给name值初始值
			if(feature.getName()==null)
				feature.setName("");
				
			// The comparison ignores case. The name is set from the values afterwards, so a
			// feature named "A" whose name field now holds "B" returns true and ends with name
			// "B".
			if (nameField>=0 && !feature.getName().equalsIgnoreCase(feature.getValue(nameField)))
				dateChanged = true;
			if (nameField >= 0 && feature.getValues() != null)
				feature.setName(feature.getValues()[nameField]);
			// Every field value is copied into the update, so feature.getValues() must be non-null
			// and at least as long as the layer's field list.
			String fields[] = feature.getValues();
			String value[] = index.featureClass.getFields();
			for (int i = 0; i < value.length; i++)
				cV.put(value[i], fields[i]);
		}
		if (flag1) {
			switch (feature.getShape().getGeometryType()) {
			case 1:
			case 8:
				if (index.featureClass.getShapeType() != 1)
					return false;
				break;
			case 3:
			case 12:
				if (index.featureClass.getShapeType() != 3)
					return false;
				break;
			case 5:
			case 10:
				if (index.featureClass.getShapeType() != 5)
					return false;
				break;
			}

			boolean foundFeature = true;
			// The feature must be in loaded entries. It is removed by identity, or failing that by
			// oid, before the geometry is changed, because the new bounds may place it in a
			// different node.
			QuadTreeNode foundNode = index.rootNode.findNode(feature);
			if (foundNode == null)
				return false;
			else {
				if (!foundNode.entries.remove(feature)) {
					foundFeature = false;
					for (int j = 0; j < foundNode.entries.size(); j++)
						if (((IFeature) foundNode.entries.get(j)).getOid() == feature.getOid()) {
							foundNode.entries.remove(j);
							index.featureClass.remove(feature);
							foundFeature = true;
							break;
						}
				}
				if (foundFeature) {
					// update node's blob data
					updateNodeBlob(foundNode);
					// update spatial data in database
					// 修改外部数据库shape值
					feature.getShape().recalcEnvelope();
					// The feature is re-added to the tree after its envelope is recomputed, so it
					// lands in the node that fits its new bounds.
					index.rootNode.addFeature(index.rootNode, feature);
					double xmin2, xmax2, ymin2, ymax2;
					IEnvelope envelope = feature.getShape().getEnvelope();
					if (envelope != null) {
						xmin2 = envelope.getXMin();
						ymin2 = envelope.getYMin();
						xmax2 = envelope.getXMax();
						ymax2 = envelope.getYMax();
					} else {
						IPoint p = (IPoint) feature.getShape();
						xmin2 = xmax2 = p.getX();
						ymin2 = ymax2 = p.getY();
					}
					cV.put("xmin", xmin2);
					cV.put("ymin", ymin2);
					cV.put("xmax", xmax2);
					cV.put("ymax", ymax2);
					cV.put("shape", geometryToBytes(feature.getShape()));
				} else
					return false;
			}
		}
		// Returning false above skips this update, so attribute changes gathered under flag2 are
		// not written either.
		String sql = String.format("[%s]", layer);
		String strx = String.format("rowid=%d", feature.getOid());
		database.update(sql, cV, strx, null);
		return dateChanged;
	}

	/**
	 * 创建图层
	 * 
	 * @param layer
	 *            图层名称
	 * @param nameField
	 *            名称字段
	 * @param extent
	 *            地理范围
	 * @param geometryType
	 *            几何体类型
	 * @param dbf_field_names
	 *            dbf数据表字段名
	 * @param len
	 *            字段长度
	 * @param type
	 *            字段类型
	 * @return 是否创建成功
	 */
	 boolean createLayer(String layer, String nameField,double[] extent, int geometryType, String[] dbf_field_names,int[] len, char[] type) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			short fieldLen = 1;
			for (int i = 0; i < dbf_field_names.length; i++) {
				fieldLen += len[i];
			}
			byte[] by = shortToBytesFlagged(fieldLen, false);
			bytes.write(by);
			bytes.write(new byte[20]);

			// Each descriptor is the zero-padded name (11 bytes), the type char, 4 zero bytes, the
			// length byte and 15 zero bytes: 32 bytes in all.
			byte[] b = new byte[15];
			for (int i = 0; i < dbf_field_names.length; i++) {
				byte[] name = dbf_field_names[i].getBytes("GBK");
				bytes.write(name);
				bytes.write(b, 0, 11 - name.length);
				bytes.write(type[i]);
				bytes.write(b, 0, 4);
				bytes.write(len[i]);
				bytes.write(b, 0, 15);
			}
			// The trailing space is the first record's deletion flag; exportShapefile counts it
			// outside the header length and writes a flag before each later record itself.
			bytes.write(13);
			bytes.write(32);
			by = bytes.toByteArray();
			StringBuilder sb = new StringBuilder();
			// 创建图层表
			sb.append("CREATE TABLE [");
			sb.append(layer);
			sb.append("] (");
			for (int i = 0; i < dbf_field_names.length; i++) {
				sb.append("[" + dbf_field_names[i] + "] nvchar,");
				String strx = "insert into layer_table_layout"
						+ "(table_name,column_name,data_type,length) values"
						+ "(?,?,?,?)";
				database.execSQL(strx, new Object[] { layer, dbf_field_names[i],
						String.valueOf(type[i]), len[i] });
			}
			sb.append("[xmin] FLOAT, " + "[ymin] FLOAT, " + "[xmax] FLOAT, "
					+ "[ymax] FLOAT, " + "[shape] BLOB);");
			// The index table holds one row per quadtree node: its code as key, its bounds and a
			// blob of member rowids.
			String strQuery = String
					.format("CREATE TABLE "
							+ "[idx_%s_node] ([id] INT, "
							+ "[xmin] FLOAT, [ymin] FLOAT, [xmax] FLOAT, [ymax] FLOAT, "
							+ "[data] BLOB, " + "PRIMARY KEY ([id]));", layer);
			database.execSQL(sb.toString());
			database.execSQL(strQuery);
			// 在layer_params中自动添加图层
			ContentValues cV = new ContentValues();
			cV.put("table_name", layer);
			cV.put("geometry_type", (byte) geometryType);
			cV.put("name_field", nameField);
			cV.put("xmin", (float) extent[0]);
			cV.put("ymin", (float) extent[1]);
			cV.put("xmax", (float) extent[2]);
			cV.put("ymax", (float) extent[3]);
			cV.put("dbf_header", by);
			database.insert("layer_params", null, cV);
			// 创建索引节点
			cV = new ContentValues();
			cV.putNull("data");
			cV.put("id", 0);
			cV.put("xmin", (float) extent[0]);
			cV.put("ymin", (float) extent[1]);
			cV.put("xmax", (float) extent[2]);
			cV.put("ymax", (float) extent[3]);
			database.insert(String.format("idx_%s_node", layer), null, cV);

			LayerIndex index = new LayerIndex(this);
			index.extent = new Envelope(extent[0], extent[2], extent[1],extent[3], (byte) 0);
			index.nameField = nameField;
			index.geometryType = (byte) geometryType;
			index.featureClass = new FeatureClass(dbf_field_names,index.geometryType);
			index.rootNode = new RootNode(extent, null);
			layers.put(layer, index);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// 取得主要字段
	 String getNameField(String layer) {
		LayerIndex index = (LayerIndex) layers.get(layer);
		return (index != null) ? index.nameField : null;
	}

	 //关闭存储器
	 void closeStore() {
		// The singleton is cleared before closing, so the next getInstance builds a fresh store
		// even if close throws.
		instance = null;
		try {
			database.close();
			initialized = false;
			layers = null;
			cacheQueue = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 更新节点
	 void updateNodeBlob(QuadTreeNode node) {
		// Rebuilds the node's id array and blob from its loaded entries: oids 7 and 260 give ids
		// [7, 260] and blob 07 00 00 00 04 01 00 00. entries must be non-null, and the target
		// table comes from currentLayer.
		node.setIds((int[]) null);
		int size = node.entries.size();
		int[] temp = new int[size];
		byte[] buffer = new byte[4 * size];

		for (int i = 0; i < size; i++) {
			int num = ((IFeature) node.entries.elementAt(i)).getOid();
			temp[i] = num;
			writeIntTo(num, buffer, 4 * i);
		}
		node.setIds(temp);
		ContentValues cV = new ContentValues();
		cV.put("data", buffer);
		database.update(String.format("idx_%s_node", currentLayer), cV,String.format("id = %d", node.nodeCode), null);
	}

	/**
	 * 将图层数据以Shapefile文件格式导出
	 * 
	 * @param tableName
	 *            图层名称
	 * @param filePath
	 *            导出Shapefile文件路径
	 */
	 void exportShapefile(String tableName, String filePath) {
		if (filePath.charAt(filePath.length() - 1) != '/')
			filePath += '/';
		LayerIndex index = (LayerIndex) layers.get(tableName);
		// 计算出来dataType
		int num;
		Cursor cursor;
		num = index.featureClass.getFields().length;
		String query = "select column_name,data_type,length from layer_table_layout"
				+ " where table_name=?";
		cursor = database.rawQuery(query, new String[] { tableName });
		char[] fieldtype = new char[num];
		int[] length = new int[num];
		// Layout rows are placed by field index, so their query order does not matter. One row is
		// read per field, so the layout must hold exactly the feature class's fields.
		for (int i = 0; i < num; i++) {
			cursor.moveToNext();
			int fieldIndex = index.featureClass.findField(cursor.getString(0));
			fieldtype[fieldIndex] = cursor.getString(1).charAt(0);
			length[fieldIndex] = cursor.getInt(2);
		}
		cursor.close();

		// 计算出来总纪录数目
		int dbRecordCount = 0;
		query = String.format("select count(*) as num from [%s]", tableName);
		cursor = database.rawQuery(query, null);
		if (cursor.moveToNext()) {
			dbRecordCount = cursor.getInt(0);
		}
		cursor.close();

		byte[] dbf_header;
		query = "select dbf_header from layer_params "
				+ "where table_name=?";
		cursor = database.rawQuery(query, new String[] { tableName });
		cursor.moveToNext();
		dbf_header = cursor.getBlob(0);
		cursor.close();

		BufferedOutputStream shp = null;
		BufferedOutputStream shx = null;
		BufferedOutputStream dbf = null;
		try {
			File shpF = new File(filePath + tableName + ".shp");
			File shxF = new File(filePath + tableName + ".shx");
			File dbfF = new File(filePath + tableName + ".dbf");
			if (shpF.exists())
				shpF.delete();
			if (shxF.exists())
				shxF.delete();
			if (dbfF.exists())
				dbfF.delete();
			shp = new BufferedOutputStream(new FileOutputStream(shpF));
			shx = new BufferedOutputStream(new FileOutputStream(shxF));
			dbf = new BufferedOutputStream(new FileOutputStream(dbfF));

			// The 100-byte shapefile header shared by .shp and .shx: big-endian file code 9994, 20
			// unused bytes, big-endian length in 16-bit words, little-endian version 1000 and
			// shape type, the bounding box, and 32 zero bytes for the Z and M ranges.
			byte[] by = intToBytesPacked(9994);
			shp.write(by);
			shx.write(by);
			by = new byte[20];
			shp.write(by);
			shx.write(by);
			int shapeBytes = 0;
			cursor = database.rawQuery(String.format("select sum(length([shape])) from [%s]", tableName), null);
			if (cursor.moveToNext())
				shapeBytes = cursor.getInt(0);
			cursor.close();
			by = intToBytesPacked((100 + dbRecordCount * 8 + shapeBytes) / 2);
			shp.write(by);
			by = intToBytesPacked((dbRecordCount * 8 + 100) / 2);
			shx.write(by);
			by = intToBytes(1000);
			shp.write(by);
			shx.write(by);
			by = intToBytes(index.geometryType);
			shp.write(by);
			shx.write(by);
			by = doubleToBytes(index.extent.getXMin());
			shp.write(by);
			shx.write(by);
			by = doubleToBytes(index.extent.getYMin());
			shp.write(by);
			shx.write(by);
			by = doubleToBytes(index.extent.getXMax());
			shp.write(by);
			shx.write(by);
			by = doubleToBytes(index.extent.getYMax());
			shp.write(by);
			shx.write(by);
			by = new byte[32];
			shp.write(by);
			shx.write(by);

			// dBase header prefix: version byte 0x03, the date as years since 1900, month and day,
			// the little-endian record count, then the header length.
			dbf.write(0x03);
			Calendar cal = Calendar.getInstance();
			by = new byte[1];
			by[0] = (byte) (cal.get(Calendar.YEAR) - 1900);
			dbf.write(by);
			by[0] = (byte) (cal.get(Calendar.MONTH) + 1);
			dbf.write(by);
			by[0] = (byte) (cal.get(Calendar.DATE));
			dbf.write(by);
			by = intToBytes(dbRecordCount);
			dbf.write(by);
			by = shortToBytes((short) (dbf_header.length + 9));
			dbf.write(by);

			dbf.write(dbf_header);

			StringBuilder sb = new StringBuilder();
			sb.append("select ");
			String[] fields = index.featureClass.getFields();
			for (int i = 0; i < num; i++) {
				sb.append("[");
				sb.append(fields[i]);
				sb.append("],");
			}
			sb.append("rowid,[shape] from [");
			sb.append(tableName);
			sb.append("]");
			cursor = database.rawQuery(sb.toString(), null);
			// Running byte offset of the next .shp record, starting after the 100-byte header;
			// each record adds its 8-byte header plus the blob, so a 20-byte record moves it from
			// 100 to 128.
			int established = 100;
			int recordNumber = 0;
			while (cursor.moveToNext()) {
				recordNumber++;
				int oid = cursor.getInt(num);
				byte[] shape = cursor.getBlob(num+1);

				// index write
				shx.write(intToBytesPacked(established / 2));
				shx.write(intToBytesPacked(shape.length / 2));

				// shape write
				shp.write(intToBytesPacked(oid));
				shp.write(intToBytesPacked(shape.length / 2));
				shp.write(shape);

				established += shape.length + 8;

				// dbf record write
				for (int i = 0; i < num; i++) {
					String s = cursor.getString(i);
					if (s == null)
						s = "";
					byte[] b = s.getBytes("GBK");
					int t;

					// 若字符串中含有汉字
					if (s.length() > 0 && b[0] < 0)
						t = length[i] / 2;
					else if (b.length>2 && b[b.length - 2] < 0)
						t = length[i] / 2;
					else
						t = length[i];

					if (s.length() > t && length[i] > 0)
						s = s.substring(0, t);
					b = s.getBytes("GBK");
					long len = length[i] - b.length;

					// Numeric fields are right-aligned with leading spaces; character and other
					// fields are left-aligned with trailing spaces.
					switch (fieldtype[i]) {
					case 'N':
						for (int j = 0; j < len; j++)
							dbf.write(32);// ' '
						dbf.write(b);
						break;
					case 'C':
					default:
						dbf.write(b);
						for (int j = 0; j < len; j++)
							dbf.write(32);// ' '
					}
				}
				// Writes the deletion flag of the next record; the first record's flag comes from
				// the header blob, so none is written after the last.
				if(dbRecordCount!= recordNumber){
					dbf.write(32);
				}
			}
			// write EOF
			dbf.write(0x1A);

			dbf.close();
			shp.close();
			shx.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(dbf);
			closeQuietly(shp);
			closeQuietly(shx);
		}
	}

	/**
	 * Closing a stream already closed in the try block is tolerated here; any exception is
	 * printed, not thrown.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 /**
	  * Removes one feature, found through findNode in loaded entries, by identity or else by oid.
	  * It then deletes its row and rewrites the node's blob. Returns false if no node or matching
	  * entry is found.
	  */
	 boolean deleteFeature(String layer, IFeature feature) {
		LayerIndex index = (LayerIndex) layers.get(layer);
		QuadTreeNode foundNode = index.rootNode.findNode(feature);
		if (foundNode == null)
			return false;

		boolean ret = foundNode.entries.remove(feature);
		if (!ret) {
			for (int i = 0; i < foundNode.entries.size(); i++)
				if (((IFeature) foundNode.entries.get(i)).getOid() == feature.getOid()) {
					foundNode.entries.remove(i);
					index.featureClass.remove(feature);
					ret = true;
					break;
				}

		}
		if (ret) {
			// Set before updateNodeBlob, which picks the index table from currentLayer.
			currentLayer = layer;
			String query = String.format("delete from [%s] where rowid=%d",layer, feature.getOid());
			database.execSQL(query);
			updateNodeBlob(foundNode);
			return true;
		} else
			return false;
	}

	 SQLiteDatabase getDatabase(){
		return database;
	}

	 /**
	  * Returns null for an unknown layer.
	  */
	 IEnvelope getLayerExtent(String layer) {
		LayerIndex layerIndex = (LayerIndex) layers.get(layer);
		IEnvelope extent = (layerIndex != null) ? layerIndex.extent : null;
		return extent;
	}
}
