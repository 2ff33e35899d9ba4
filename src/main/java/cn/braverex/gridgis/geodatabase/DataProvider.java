/*
 * Loads map features from grid-indexed binary files on demand and keeps a running count of loaded
 * bytes so cached cells can be dropped. init() checks the license, opens one grid index per path
 * given to setGridIndexs, and parses the layer header of the data source set by setDataSource, so
 * both setters must run first. refreshNodes() picks the grids whose scale range contains the
 * current scale and finds the cells covering the extent. It then decodes their feature records
 * into Point, line, polygon or multipoint features. Cached cells are released through clearup()
 * when the byte count grows too large.
 */
package cn.braverex.gridgis.geodatabase;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.indexing.GridIndex;
import cn.braverex.gridgis.indexing.GridIndex2;
import cn.braverex.gridgis.indexing.GridNode;
import cn.braverex.gridgis.indexing.IGridIndex;
import cn.braverex.gridgis.indexing.IGridNode;
import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.FileReader;
import cn.braverex.gridgis.util.FileWriter;
import cn.braverex.gridgis.util.SplitFileJumpReader;
import cn.braverex.gridgis.util.SplitFileReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * 数据提供者类<br>
 * 实现IDataProvider接口，
 * 职责包括装载数据，缓存数据内存管理等
 *
 */
public final class DataProvider implements IDataProvider
{	
	/**
	 * Base path of the data files: the header is read from this path plus "0", and it is passed
	 * with sourceIndex to the split-file readers.
	 */
	String dataSource;
	int sourceIndex;
	private String dicPath;
	/**
	 * One index per configured grid path, in the same order as minScales and maxScales; an entry
	 * is null when its file could not be opened.
	 */
	public IGridIndex[] grids;
	/**
	 * Parallel to grids: grid n is used when minScales[n] <= scale <= maxScales[n], both bounds
	 * inclusive.
	 */
	float[] minScales, maxScales;
	/**
	 * Grid file paths kept only until init() opens them, after which it is set to null.
	 */
	private String[] gridNames;
	/**
	 * All cells from the last refreshNodes call, concatenated in grid order; null while a refresh
	 * is building it.
	 */
	private IGridNode[] nodes;
	protected int featureClassType;
	FileHeader header;
	private static IDataProvider instance;
	/**
	 * Background loader that refreshes data for the query set by beginBackground; it is started in
	 * the constructor.
	 */
	DataLoadThread loader = new DataLoadThread(this);
	private CacheClearThread preloader;
	/**
	 * Approximate total of getLength() over decoded cells, shared by every thread; refreshNodes
	 * and clearup compare it with fixed thresholds.
	 */
	static int loadedBytes;
	
	/**
	 * The three accessors are synchronized on the class so the loader threads and callers update
	 * the shared counter one at a time.
	 */
	synchronized static int getLoadedBytes()
	{
		return loadedBytes;
	}
	synchronized static int addLoadedBytes(int count)
	{
		loadedBytes += count;
		return loadedBytes;
	}
	synchronized static int subtractLoadedBytes(int count)
	{
		loadedBytes -= count;
		return loadedBytes;
	}
	/**
	 * 校验版权号
	 * @param sn 版权号
	 * @param phoneInfo 手机信息
	 * @param packageName 包名
	 * @return 特征码验证是否匹配
	 */
	private native static boolean checkSN0(byte[] sn, TelephonyManager phoneInfo, String packageName, int mode);
	/**
	 * Public wrapper that forwards to the native check; init() calls it with mode 1.
	 */
	public static boolean checkSN(byte[] sn, TelephonyManager phoneInfo, String packageName, int mode)
	{
		return checkSN0(sn, phoneInfo, packageName, mode);
	}
	public native static String getSN(TelephonyManager phoneInfo, String packageName);
	
	/**
	 * 获取数据提供者类<br>
	 * 返回全局惟一的数据提供者类
	 * @return 数据提供者类
	 */
	public final static IDataProvider getDataProvider()
	{
		// Lazily creates the single provider the first time it is asked for and returns the same
		// object afterwards.
		if(instance == null)
			instance = new DataProvider();
		return instance;
	}
	/**
	 * Starts the loader thread (created by the field initializer) and a cache thread, both holding
	 * this provider.
	 */
	private DataProvider()		
	{
		loader.start();
		preloader = new CacheClearThread(this);
		preloader.start();
	}
	
	/**
	 * Opens a grid index in one of two layouts. If a file named name+"2" exists, only its header
	 * is read and a GridIndex2 is built that is given the path. Otherwise the whole grid file is
	 * read and every cell is decoded into a GridIndex. Any exception is printed and yields null,
	 * so callers must allow null entries.
	 */
	private static IGridIndex openGridIndex(String name)
	{
		IGridIndex index = null;
		try 
    	{
			File f = new File(name+"2");
			if(!f.exists())
			{
				File gridFile = new File(name);	    		
	    		FileInputStream fs = new FileInputStream(gridFile);
	    		// The whole grid file is read into memory in one buffer because every cell record
	    		// is decoded below.
	    		byte[] bFile = new byte[(int) gridFile.length()];
		        
		        try {
		        	fs.read(bFile);
		        } finally {
		        	fs.close();
		        }
		        // Header layout: short cell count per side at 0, then four little-endian floats
		        // for the origin and cell sizes at 2, 6, 10 and 14, a layer count at 18, then one
		        // id byte per layer.
		        short subX = Converter.bytesToShortLittleEndian(bFile, 0);
		        float minX = Converter.bytesToFloatLittleEndian(bFile, 2);
		        float minY = Converter.bytesToFloatLittleEndian(bFile, 6);
		        float xCellWidth = Converter.bytesToFloatLittleEndian(bFile, 10);
		        float yCellWidth = Converter.bytesToFloatLittleEndian(bFile, 14);
				int pos = 18;
		        byte layers = bFile[pos];
		        pos++;
		        byte[] layerIds = new byte[layers];
		        for(byte k = 0;k < layers;k++,pos++)
		        	layerIds[k] = bFile[pos];
		    	// Each cell needs 10 + 2 * layers bytes (int feature count, short length, int
		    	// offset, one short per layer). For example, subX = 10 and 2 layers need 10 * 10 *
		    	// 14 = 1400 bytes after the layer ids. The long product keeps a large subX from
		    	// overflowing the check.
		    	if(subX < 0 || (long)subX * subX * (10 + 2 * layers) > bFile.length - pos)
		    		throw new IOException("invalid grid size: " + subX);
		    	// The grid is square: the same count is used for both axes.
		    	short subY = subX;
		    	GridNode[][] nodes = new GridNode[subX][subY];
		    	index = new GridIndex(nodes, minX, minY, xCellWidth, yCellWidth, layerIds);
		        for(int j = 0;j < subX;j++)
		        {
		        	for(int k = 0;k < subY;k++)
		        	{
			        	int featureCount = Converter.bytesToIntLittleEndian(bFile, pos);
			        	pos += 4;
			        	short length = Converter.bytesToShortLittleEndian(bFile, pos);
			        	pos += 2;
			        	int offset = Converter.bytesToIntLittleEndian(bFile, pos);
			        	pos += 4;
			        	short[] featureCountByLayer = new short[layers];
			        	for(byte i = 0;i < layers;i++,pos+=2)
			        		featureCountByLayer[i] = Converter.bytesToShortLittleEndian(bFile, pos);
			        	// Cells whose byte length is zero or negative get no node and stay null in
			        	// the array.
			        	if(length > 0)
			        		nodes[j][k] = new GridNode(offset, featureCount, length, featureCountByLayer, index);
		        	}
		        }
			}
			else
			{
				FileInputStream fs = new FileInputStream(f);
	    		byte[] bFile = new byte[(int) f.length()];		        
		        fs.read(bFile);
		        fs.close();
		        // This layout has one leading byte before the header, so every field sits one byte
		        // later than in the full grid file.
		        short xCellCount = Converter.bytesToShortLittleEndian(bFile, 1);
		        float minX = Converter.bytesToFloatLittleEndian(bFile, 3);
		        float minY = Converter.bytesToFloatLittleEndian(bFile, 7);
		        float xCellWidth = Converter.bytesToFloatLittleEndian(bFile, 11);
		        float yCellWidth = Converter.bytesToFloatLittleEndian(bFile, 15);
		        int pos = 19;
		        byte layers = bFile[pos];
		        pos++;
		        byte[] layerIds = new byte[layers];
		        for(byte k = 0;k < layers;k++,pos++)
		        	layerIds[k] = bFile[pos];
		        // No cells are decoded here; GridIndex2 receives the file path so it can read them
		        // itself.
		        index = new GridIndex2(name, xCellCount, minX, minY, xCellWidth, yCellWidth, layerIds);
			}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		index = null;
    	}
		return index;
	}
	private static native boolean parseHeader(byte[] bytes, FileHeader header);
	
	/**
	 * Throws unless count items of itemSize bytes fit in the bytes left after pos. For example,
	 * 100 points of 8 bytes need 800 bytes. The long product keeps a huge count from wrapping past
	 * the check, and the check runs before any array of that size is allocated.
	 */
	private static void checkCount(int count, int itemSize, byte[] bytes, int pos) throws IOException
	{
		if(count < 0 || (long)count * itemSize > bytes.length - pos)
			throw new IOException("invalid count: " + count);
	}
	
	/**
	 * Decodes each unloaded cell by reading exactly its own byte range with SplitFileJumpReader.
	 * It is used for GridIndex2 grids and as the fallback when one contiguous buffer would be too
	 * large. Layers are decoded in the grid's layer id order, and each layer holds as many records
	 * as the cell's per-layer count.
	 */
	private void fillNodesFromSplitFile(IGridIndex result, IGridNode[] nodes)
	{
		if(nodes.length > 0)
    	{
    		byte[] layerIds = result.getLayerIds();
			try
			{
				SplitFileJumpReader reader = new SplitFileJumpReader(dataSource, sourceIndex);
				try {
				for(int j = 0;j < nodes.length;j++)
				{
					// Loaded cells are skipped and empty cells are only marked loaded, so calling
					// this again for the same cells costs no reads.
					if(nodes[j].getIsLoaded())
						continue;
					if(nodes[j].getFeatureCount() == 0)
					{
						nodes[j].setIsLoaded(true);
						continue;
					}
					byte[] bytes = reader.read(nodes[j].getOffset(), nodes[j].getLength());
					int pos = 0;
					int propertyFieldCount;
					// The cell is rebuilt before addFeature fills it again.
					nodes[j].rebuild();
					LayerParameter layer;
					for(byte k = 0;k < layerIds.length;k++)
					{
						layer = header.layers[layerIds[k]];
						// Layer types 3, 4 and 12 carry a trailing attribute offset in each
						// record; the other types do not.
						switch(layer.type)
				    	{
				    	case 3:
				    	case 4:
				    	case 12:
				    		propertyFieldCount = 3;
				    		break;
				    	case 5:
				    	case 10:
				    		propertyFieldCount = 2;
				    		break;
				    	default:
				    		propertyFieldCount = 1;
				    	}
						for(short i = 0;i < nodes[j].getFeatureCountByLayerId(k);i++)
						{
							// Record layout: one skipped byte, int id, int field value, the name
							// field if the layer has one, an int attribute offset for the types
							// above, two skipped bytes, then the geometry. For example, a type 1
							// layer with a 20-byte name uses 1 + 4 + 4 + 20 + 2 + 8 = 39 bytes.
							pos++;
						    int id = Converter.bytesToIntLittleEndian(bytes, pos);
						    pos += 4;
							int fieldValue = Converter.bytesToIntLittleEndian(bytes, pos);
							pos += 4;
							// The name is fixed-width; trim() removes the padding, and layers with
							// nameIndex < 0 get an empty name.
							String name = "";
							if(layer.nameIndex >= 0)
							{
								name = new String(bytes, pos, layer.fields[layer.nameIndex].length, "UTF-8");
								name = name.trim();
								pos += layer.fields[layer.nameIndex].length;
							}
							int otherAttOffset = 0;
							if(propertyFieldCount > 2)
							{
								otherAttOffset = Converter.bytesToIntLittleEndian(bytes, pos);;
								pos += 4;
							}
							pos += 2;
							IGeometry g = null;
		    				// Type 1 is one point, 3 becomes lines, 5 becomes polygons and 8
		    				// becomes a multipoint; for any other type g stays null.
		    				switch(layer.type)
		    				{
		    				case 1:
		    					g = new Point();
		    					((IPoint)g).setX(Converter.bytesToFloatLittleEndian(bytes, pos));
		    					pos += 4;
		    					((IPoint)g).setY(Converter.bytesToFloatLittleEndian(bytes, pos));
		    					pos += 4;
		    					break;
		    				case 3:
		    				{
		    					IEnvelope env = new Envelope();
		    					env.setXMin(Converter.bytesToFloatLittleEndian(bytes, pos));
		    					pos += 4;
		    					env.setYMin(Converter.bytesToFloatLittleEndian(bytes, pos));
		    					pos += 4;
		    					env.setXMax(Converter.bytesToFloatLittleEndian(bytes, pos));
		    					pos += 4;
		    					env.setYMax(Converter.bytesToFloatLittleEndian(bytes, pos));
		    					pos += 4;
		    					// Multi-part geometry starts with the 16-byte envelope, then the
		    					// part count and point count, the part start indexes (4 bytes
		    					// each), and all points as float x, y pairs (8 bytes each).
		    					int partCount = Converter.bytesToIntLittleEndian(bytes, pos);
		    					pos += 4;
		    					int numpoints = Converter.bytesToIntLittleEndian(bytes, pos);
		    					pos += 4;
		    					checkCount(partCount, 4, bytes, pos);
		    					checkCount(numpoints, 8, bytes, pos + partCount * 4);
		    					// The extra slot holds numpoints as a sentinel so part n spans
		    					// parts[n] up to parts[n + 1]. For example, partCount 2, numpoints
		    					// 10 and starts {0, 4} give parts 0 to 4 and 4 to 10, so 4 and 6
		    					// points.
		    					int[] parts = new int[partCount + 1];
		    					for(int n = 0;n < partCount;n++)
		    					{
		    						parts[n] = Converter.bytesToIntLittleEndian(bytes, pos);
		    						if(parts[n] < 0 || parts[n] > numpoints)
		    							throw new IOException("invalid part offset: " + parts[n]);
		    						pos += 4;
		    					}
		    					parts[partCount] = numpoints;
		    					MultiLineString mls = new MultiLineString(partCount, env);
		    					g = mls;
		    					for(int n = 0;n < partCount;n++)
		   						{
		    						// Points are consumed in file order; index b only places each
		    						// point within the current part.
		    						LineString ls = new LineString(parts[n + 1] - parts[n], env);
	    							for(int a = parts[n], b = 0;a < parts[n + 1];a++, b++)
	    							{
	    								IPoint p = new Point();
	    								p.setX(Converter.bytesToFloatLittleEndian(bytes, pos));
	    								pos += 4;
	    								p.setY(Converter.bytesToFloatLittleEndian(bytes, pos));
	    								ls.setPoint(b, p);
	    								pos += 4;
	    							}
	    							mls.setGeometry(n, ls);
		    					}
		    					// A single-part line is returned as its LineString rather than
		    					// wrapped in a MultiLineString.
		    					if(mls.getNumGeometries() == 1)
		    						g = mls.getGeometry(0);
		    					break;
		    				}
		    				case 5:
		    				{
		    					IEnvelope env = new Envelope();
		    					env.setXMin(Converter.bytesToFloatLittleEndian(bytes, pos));
		    					pos += 4;
		    					env.setYMin(Converter.bytesToFloatLittleEndian(bytes, pos));
		    					pos += 4;
		    					env.setXMax(Converter.bytesToFloatLittleEndian(bytes, pos));
		    					pos += 4;
		    					env.setYMax(Converter.bytesToFloatLittleEndian(bytes, pos));
		    					pos += 4;
		    					int partCount = Converter.bytesToIntLittleEndian(bytes, pos);
		    					pos += 4;
		    					int numpoints = Converter.bytesToIntLittleEndian(bytes, pos);
		    					pos += 4;
		    					checkCount(partCount, 4, bytes, pos);
		    					checkCount(numpoints, 8, bytes, pos + partCount * 4);
		    					int[] parts = new int[partCount + 1];
		    					for(int n = 0;n < partCount;n++)
		    					{
		    						parts[n] = Converter.bytesToIntLittleEndian(bytes, pos);
		    						if(parts[n] < 0 || parts[n] > numpoints)
		    							throw new IOException("invalid part offset: " + parts[n]);
		    						pos += 4;
		    					}
		    					parts[partCount] = numpoints;
		    					// Polygon parts are first read into rings in file order; how rings
		    					// group into polygons is decided from their orientation below.
		    					LinearRing[] lrs = new LinearRing[partCount];
		    					for(int n = 0;n < partCount;n++)
	    						{
	    							// Create LinearRing...
	    							LinearRing lr = new LinearRing(parts[n + 1] - parts[n], env);
	    							for(int a = parts[n], b = 0;a < parts[n + 1];a++, b++)
	    							{
	    								IPoint p = new Point();
	    								p.setX(Converter.bytesToFloatLittleEndian(bytes, pos));
	    								pos += 4;
	    								p.setY(Converter.bytesToFloatLittleEndian(bytes, pos));
	    								pos += 4;
	    								lr.setPoint(b, p);
	    							}
	    							lrs[n] = lr;
	    						}

		    					// Calculate orientation and number of holes in each ring...
	    						int outerRings = 1;
	    						boolean[] orient = new boolean[partCount];
	    						int[] innerRings = new int[partCount];
	    						// A clockwise ring (isCCW false) starts a new outer ring, and each
	    						// CCW ring counts as a hole of the latest outer ring. For example,
	    						// orientations CW, CCW, CW, CCW, CCW give outerRings 2 and
	    						// innerRings {1, 2}. A single ring skips this and counts as one
	    						// outer ring.
	    						if (partCount > 1)
	    						{
		    						outerRings = 0;
	    							for (int j1 = 0; j1 < partCount; j1++)
	    							{
	    								orient[j1] = lrs[j1].isCCW();
	    								if (orient[j1] == false)
	    									outerRings++;
	    								else
	    								{
	    									if (outerRings > 0)
		    									innerRings[outerRings - 1]++;
	    								}
	    							}
	    						}

	    						Polygon p1 = null;
	    						// A MultiPolygon is built only with two or more clockwise rings; a
	    						// count of zero or one goes to the single Polygon branch.
	    						boolean useMultiPolygon = outerRings > 1;

		    					// With at most one outer ring, every ring after the first becomes
		    					// an interior ring of the first, in file order.
		    					if (useMultiPolygon == false)
	    						{
	    							// Use Polygon...

	    							if (partCount > 1)
	    							{
	    								p1 = new Polygon(lrs[0], partCount - 1);
	    								for (int j1 = 1; j1 < partCount; j1++)
	    								{
	    									p1.setInteriorRing(j1 - 1, lrs[j1]);
	    								}
	    							}
	    							else
	    							{
	    								p1 = new Polygon(lrs[0]);
	    							}

	    							lrs[0].recalcEnvelope();
	    							g = p1;
	    						}
	    						else
	    						{
	    							// Use MultiPolygon...

	    							MultiPolygon mp1 = new MultiPolygon(outerRings, env);

		    						lrs[0].recalcEnvelope();
	    							// The first ring is the first shell, sized by the hole count
	    							// of the first outer ring. In the example above it takes
	    							// lrs[1] as its hole, and lrs[2] later opens the second
	    							// polygon with lrs[3] and lrs[4] as holes.
	    							p1 = new Polygon(lrs[0], innerRings[0]);

	    							int nInterior = 0;
	    							int nExterior = 0;
	    							int i1=1;

	    							for (i1=1; i1 < partCount; i1++)
	    							{
	    								// A clockwise ring closes the current polygon, stores it
	    								// at the next slot and starts a new one whose hole array
	    								// is sized from innerRings.
	    								if (orient[i1] == false)
	    								{
	    									// Use current Polygon instance...

	    									mp1.setGeometry(nExterior, p1);
	    									nExterior++;

	    									nInterior = 0;
		    								lrs[i1].recalcEnvelope();
	    									p1 = new Polygon(lrs[i1], innerRings[nExterior]);
	    								}
    									else
	    								{
    										p1.setInteriorRing(nInterior, lrs[i1]);
	    									nInterior++;
	    								}
	    							}

	    							// The loop stores a polygon only when the next one starts, so
	    							// the last polygon is stored here.
	    							mp1.setGeometry(nExterior, p1);
	    							g = mp1;
	    						}
		    					break;
		    				}
		    				case 8:
		    				{
		    					// A multipoint has the envelope, one int point count, then count
		    					// x, y float pairs.
		    					IEnvelope env = new Envelope();
		    					env.setXMin(Converter.bytesToFloatLittleEndian(bytes, pos));
		    					pos += 4;
		    					env.setYMin(Converter.bytesToFloatLittleEndian(bytes, pos));
		    					pos += 4;
		    					env.setXMax(Converter.bytesToFloatLittleEndian(bytes, pos));
		    					pos += 4;
		    					env.setYMax(Converter.bytesToFloatLittleEndian(bytes, pos));
		    					pos += 4;
		    					int numPoints = Converter.bytesToIntLittleEndian(bytes, pos);
		    					checkCount(numPoints, 8, bytes, pos + 4);
		    					MultiPoint mp1 = new MultiPoint(numPoints, env);
		    					g = mp1;
		    					pos += 4;
		    					for(int n = 0;n < numPoints;n++)
		   						{
		    						Point p = new Point();
		    						p.setX(Converter.bytesToFloatLittleEndian(bytes, pos));
		    						pos += 4;
		    						p.setY(Converter.bytesToFloatLittleEndian(bytes, pos));
		    						mp1.setGeometry(n, p);
		    						pos += 4;
		    					}
		    					break;
		    				}
		    				}
		    				// The feature gets whatever geometry the switch built, its trimmed
		    				// name, id, attribute offset and field value, and is stored at index i
		    				// of layer slot k.
		    				Feature gf = new Feature(g, name, id, otherAttOffset, fieldValue);
		    				nodes[j].addFeature(gf, k, i);
						}
					}
				    System.gc();
				    // A cell is marked loaded and added to the byte count only after all its
				    // records decode; a failure leaves it unloaded so a later refresh retries it.
				    nodes[j].setIsLoaded(true);
					DataProvider.addLoadedBytes(nodes[j].getLength());
				}
				} finally {
				// The reader is closed in finally, whether decoding finishes or throws.
				reader.close();
				}
			}
	        catch(OutOfMemoryError e)
			{
	        	// Out-of-memory and decoding errors are printed and swallowed; cells finished
	        	// before the failure stay loaded.
	        	System.out.println("fillNodes2 Error:" + e.toString());
				e.printStackTrace();
			}
	        catch(Exception e)
			{
	        	System.out.println("fillNodes2 Exception:" + e.getMessage());
				e.printStackTrace();
			}
    	}
	}
	/**
	 * Decodes the same record format as fillNodesFromSplitFile, but reads the byte range from the
	 * first cell's offset to the end of the last cell in one ChunkReader call. This relies on
	 * refreshNodes having sorted the cells by ascending offset.
	 */
	private void fillNodesFromStream(InputStream fs, IGridIndex result, IGridNode[] nodes, IEnvelope extent, float scale)
	{
		if(nodes.length > 0)
    	{
    		byte[] layerIds = result.getLayerIds();
			try
			{
				// Span from the first cell's start to the last cell's end. For example, a first
				// offset of 1000 and a last cell at 5000 with length 300 give 4300 bytes.
				int bufferSize = nodes[nodes.length - 1].getOffset() + nodes[nodes.length - 1].getLength() - nodes[0].getOffset();
				// Spans over 500000 bytes are decoded cell by cell from the split files instead of
				// being buffered.
				if(bufferSize > 500000)
				{
					fillNodesFromSplitFile(result, nodes);
					return;
				}
				ChunkReader cr = new ChunkReader(this);
				int curOffset = nodes[0].getOffset();
				byte[] bytes = cr.readBytes(curOffset, bufferSize);
				int d = 0;

				int propertyFieldCount;
				LayerParameter layer;
				for(int j = 0;j < nodes.length;j++)
				{
					if(nodes[j].getIsLoaded())
						continue;
					if(nodes[j].getFeatureCount() == 0)
					{
						nodes[j].setIsLoaded(true);
						continue;
					}
					nodes[j].rebuild();
					// d is the buffer index matching file offset curOffset, so adding the gap
					// reaches this cell. For example, cells at 1000 (length 200) and 1500: after
					// the first, d = 200 and curOffset = 1200; the gap of 300 moves d to 500,
					// which is 1500 - 1000. This holds only if each cell's records fill exactly
					// its length.
					int ofd = nodes[j].getOffset() - curOffset;
					if(ofd != 0)
					{
						d += ofd;
					}
					for(byte k = 0;k < layerIds.length;k++)
					{
						layer = header.layers[layerIds[k]];
						switch(layer.type)
				    	{
				    	case 3:
				    	case 4:
				    	case 12:
				    		propertyFieldCount = 3;
				    		break;
				    	case 5:
				    	case 10:
				    		propertyFieldCount = 2;
				    		break;
				    	default:
				    		propertyFieldCount = 1;
				    	}
						// Each record is decoded exactly as in fillNodesFromSplitFile, with d in
						// place of pos.
						for(short i = 0;i < nodes[j].getFeatureCountByLayerId(k);i++)
						{
							d++;
						    int id = Converter.bytesToIntLittleEndian(bytes, d);
						    d += 4;
							int fieldValue = Converter.bytesToIntLittleEndian(bytes, d);
							d += 4;
							String name = "";
							if(layer.nameIndex >= 0)
							{
								name = new String(bytes, d, layer.fields[layer.nameIndex].length, "UTF-8");
								name = name.trim();
								d += layer.fields[layer.nameIndex].length;
							}
							int otherAttOffset = 0;
							if(propertyFieldCount > 2)
							{
								otherAttOffset = Converter.bytesToIntLittleEndian(bytes, d);;
								d += 4;
							}
							d += 2;
							IGeometry g = null;
		    				switch(layer.type)
		    				{
		    				case 1:
		    					g = new Point();
		    					((IPoint)g).setX(Converter.bytesToFloatLittleEndian(bytes, d));
		    					d += 4;
		    					((IPoint)g).setY(Converter.bytesToFloatLittleEndian(bytes, d));
		    					d += 4;
		    					break;
		    				case 3:
		    				{
		    					IEnvelope env = new Envelope();
		    					env.setXMin(Converter.bytesToFloatLittleEndian(bytes, d));
		    					d += 4;
		    					env.setYMin(Converter.bytesToFloatLittleEndian(bytes, d));
		    					d += 4;
		    					env.setXMax(Converter.bytesToFloatLittleEndian(bytes, d));
		    					d += 4;
		    					env.setYMax(Converter.bytesToFloatLittleEndian(bytes, d));
		    					d += 4;
		    					int partCount = Converter.bytesToIntLittleEndian(bytes, d);
		    					d += 4;
		    					int numpoints = Converter.bytesToIntLittleEndian(bytes, d);
		    					d += 4;
		    					checkCount(partCount, 4, bytes, d);
		    					checkCount(numpoints, 8, bytes, d + partCount * 4);
		    					int[] parts = new int[partCount + 1];
		    					for(int n = 0;n < partCount;n++)
		    					{
		    						parts[n] = Converter.bytesToIntLittleEndian(bytes, d);
		    						if(parts[n] < 0 || parts[n] > numpoints)
		    							throw new IOException("invalid part offset: " + parts[n]);
		    						d += 4;
		    					}
		    					parts[partCount] = numpoints;
		    					MultiLineString mls = new MultiLineString(partCount, env);
		    					g = mls;
		    					for(int n = 0;n < partCount;n++)
		   						{
		    						LineString ls = new LineString(parts[n + 1] - parts[n], env);
	    							for(int a = parts[n], b = 0;a < parts[n + 1];a++, b++)
	    							{
	    								IPoint p = new Point();
	    								p.setX(Converter.bytesToFloatLittleEndian(bytes, d));
	    								d += 4;
	    								p.setY(Converter.bytesToFloatLittleEndian(bytes, d));
	    								ls.setPoint(b, p);
	    								d += 4;
	    							}
	    							mls.setGeometry(n, ls);
		    					}
		    					if(mls.getNumGeometries() == 1)
		    						g = mls.getGeometry(0);
		    					break;
		    				}
		    				case 5:
		    				{
		    					IEnvelope env = new Envelope();
		    					env.setXMin(Converter.bytesToFloatLittleEndian(bytes, d));
		    					d += 4;
		    					env.setYMin(Converter.bytesToFloatLittleEndian(bytes, d));
		    					d += 4;
		    					env.setXMax(Converter.bytesToFloatLittleEndian(bytes, d));
		    					d += 4;
		    					env.setYMax(Converter.bytesToFloatLittleEndian(bytes, d));
		    					d += 4;
		    					int partCount = Converter.bytesToIntLittleEndian(bytes, d);
		    					d += 4;
		    					int numpoints = Converter.bytesToIntLittleEndian(bytes, d);
		    					d += 4;
		    					checkCount(partCount, 4, bytes, d);
		    					checkCount(numpoints, 8, bytes, d + partCount * 4);
		    					int[] parts = new int[partCount + 1];
		    					for(int n = 0;n < partCount;n++)
		    					{
		    						parts[n] = Converter.bytesToIntLittleEndian(bytes, d);
		    						if(parts[n] < 0 || parts[n] > numpoints)
		    							throw new IOException("invalid part offset: " + parts[n]);
		    						d += 4;
		    					}
		    					parts[partCount] = numpoints;
		    					LinearRing[] lrs = new LinearRing[partCount];
		    					for(int n = 0;n < partCount;n++)
	    						{
	    							// Create LinearRing...
	    							LinearRing lr = new LinearRing(parts[n + 1] - parts[n], env);
	    							for(int a = parts[n], b = 0;a < parts[n + 1];a++, b++)
	    							{
	    								IPoint p = new Point();
	    								p.setX(Converter.bytesToFloatLittleEndian(bytes, d));
	    								d += 4;
	    								p.setY(Converter.bytesToFloatLittleEndian(bytes, d));
	    								d += 4;
	    								lr.setPoint(b, p);
	    							}
	    							lrs[n] = lr;
	    						}

		    					// Calculate orientation and number of holes in each ring...
	    						int outerRings = 1;
	    						boolean[] orient = new boolean[partCount];
	    						int[] innerRings = new int[partCount];
	    						if (partCount > 1)
	    						{
		    						outerRings = 0;
	    							for (int j1 = 0; j1 < partCount; j1++)
	    							{
	    								orient[j1] = lrs[j1].isCCW();
	    								if (orient[j1] == false)
	    									outerRings++;
	    								else
	    								{
	    									if (outerRings > 0)
		    									innerRings[outerRings - 1]++;
	    								}
	    							}
	    						}

	    						Polygon p1 = null;
	    						boolean useMultiPolygon = outerRings > 1;

		    					if (useMultiPolygon == false)
	    						{
	    							// Use Polygon...

	    							if (partCount > 1)
	    							{
	    								p1 = new Polygon(lrs[0], partCount - 1);
	    								for (int j1 = 1; j1 < partCount; j1++)
	    								{
	    									p1.setInteriorRing(j1 - 1, lrs[j1]);
	    								}
	    							}
	    							else
	    							{
	    								p1 = new Polygon(lrs[0]);
	    							}

	    							lrs[0].recalcEnvelope();
	    							g = p1;
	    						}
	    						else
	    						{
	    							// Use MultiPolygon...

	    							MultiPolygon mp1 = new MultiPolygon(outerRings, env);

		    						lrs[0].recalcEnvelope();
	    							p1 = new Polygon(lrs[0], innerRings[0]);

	    							int nInterior = 0;
	    							int nExterior = 0;
	    							int i1=1;

	    							for (i1=1; i1 < partCount; i1++)
	    							{
	    								if (orient[i1] == false)
	    								{
	    									// Use current Polygon instance...

	    									mp1.setGeometry(nExterior, p1);
	    									nExterior++;

	    									nInterior = 0;
		    								lrs[i1].recalcEnvelope();
	    									p1 = new Polygon(lrs[i1], innerRings[nExterior]);
	    								}
    									else
	    								{
    										p1.setInteriorRing(nInterior, lrs[i1]);
	    									nInterior++;
	    								}
	    							}

	    							mp1.setGeometry(nExterior, p1);
	    							g = mp1;
	    						}
		    					break;
		    				}
		    				case 8:
		    				{
		    					IEnvelope env = new Envelope();
		    					env.setXMin(Converter.bytesToFloatLittleEndian(bytes, d));
		    					d += 4;
		    					env.setYMin(Converter.bytesToFloatLittleEndian(bytes, d));
		    					d += 4;
		    					env.setXMax(Converter.bytesToFloatLittleEndian(bytes, d));
		    					d += 4;
		    					env.setYMax(Converter.bytesToFloatLittleEndian(bytes, d));
		    					d += 4;
		    					int numPoints = Converter.bytesToIntLittleEndian(bytes, d);
		    					checkCount(numPoints, 8, bytes, d + 4);
		    					MultiPoint mp1 = new MultiPoint(numPoints, env);
		    					g = mp1;
		    					d += 4;
		    					for(int n = 0;n < numPoints;n++)
		   						{
		    						Point p = new Point();
		    						p.setX(Converter.bytesToFloatLittleEndian(bytes, d));
		    						d += 4;
		    						p.setY(Converter.bytesToFloatLittleEndian(bytes, d));
		    						mp1.setGeometry(n, p);
		    						d += 4;
		    					}
		    					break;
		    				}
		    				}
		    				Feature gf = new Feature(g, name, id, otherAttOffset, fieldValue);
		    				nodes[j].addFeature(gf, k, i);
						}
					}
					// Skipped cells do not move curOffset or d, so the next gap is measured from
					// the end of the last decoded cell.
					curOffset = nodes[j].getOffset() + nodes[j].getLength();
					nodes[j].setIsLoaded(true);
					DataProvider.addLoadedBytes(nodes[j].getLength());
				}
				// Garbage collection is requested once after all cells, rather than once per cell
				// as in the split-file path.
				System.gc();
			}
	        catch(OutOfMemoryError e)
			{
	        	System.out.println("fillNodes Error:" + e.toString());
				e.printStackTrace();
			}
	        catch(Exception e)
			{
	        	System.out.println("fillNodes Exception:" + e.getMessage());
				e.printStackTrace();
			}
    	}
	}
	/**
	 * Hands the extent and scale to the loader thread and flags that a load is pending.
	 */
	@Override
	public void beginBackground(IEnvelope extent, float scale) 
	{
		loader.setQuery(extent, scale);
		loader.setPending(true);
	}
	/**
	 * Clears the loader's pending flag.
	 */
	@Override
	public void endBackground() 
	{
		loader.setPending(false);
	}
	/**
	 * Releases cached features until the byte count drops below 1000000. Grids whose scale range
	 * contains scale release only cells returned by getOtherNodes(true), so the cells in view are
	 * kept. Grids outside their range release every node.
	 */
	@Override
	public void clearup(float scale)
	{
		System.out.println("clearup");
		IGridNode[] gns;
		boolean end = false;
		for(byte n = 0;n < grids.length;n++)
		{
			if(grids[n] == null)
				continue;
			if(scale >= minScales[n] && scale <= maxScales[n])
				gns = grids[n].getOtherNodes(true);
			else
				gns = grids[n].getNodes();
			if(gns == null || gns.length == 0)
				continue;
			for(short m = 0, ml = (short) gns.length;m < ml;m++)
			{
				if(gns[m] == null)
					continue;
				gns[m].clearFeatures();
				subtractLoadedBytes(gns[m].getLength());
				// Each cleared cell subtracts its length; the first time the total falls under the
				// limit both loops stop.
				if(getLoadedBytes() < 1000000)
				{
					end = true;
					break;
				}
			}
			if(end)
				break;
		}
		System.gc();
	}
	@Override
	public final String getDicPath()
	{
		return dicPath;
	}
	@Override
	public FileHeader getFileHeader()
	{
		return header;
	}
	@Override
	public final IGridNode getNode(int index) {
		return nodes[index];
	}
	@Override
	public final int getNodeCount() {
		return nodes.length;
	}
	/**
	 * Runs the license check first and returns false if it fails or throws. It then opens the grid
	 * indexes and parses the data header, returning true only when the header file is read without
	 * an exception.
	 */
	@Override
	public boolean init() 
	{
		try {
			TelephonyManager phoneInfo = (TelephonyManager)App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			byte[] buffer = FileReader.readAll(App.getInstance().getLicensePath());
			String sn = "";
			// If the configured license file cannot be read, a file in the same directory whose
			// path contains the serial from getSN and ends in ".sn" is tried instead; if none
			// matches, the configured path is read again.
			if(buffer == null)
			{
				sn = getSN(phoneInfo, App.getInstance().getPackageName());
				String licensePath = App.getInstance().getLicensePath();
				String dir = licensePath.substring(0, licensePath.lastIndexOf('/'));
				File d = new File(dir);
				File[] files = d.listFiles();
				for(int n = 0;files != null && n < files.length;n++)
				{
					if(files[n].isDirectory())
						continue;
					if(files[n].getAbsolutePath().indexOf(sn) != -1 && 
							files[n].getAbsolutePath().endsWith(".sn"))
					{
						licensePath = files[n].getAbsolutePath();
						break;
					}
				}
				buffer = FileReader.readAll(licensePath);
			}
			if(!DataProvider.checkSN(buffer, phoneInfo, App.getInstance().getPackageName(), 1))
			{
				sn = getSN(phoneInfo, App.getInstance().getPackageName());
				String androidID = Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
				// On a failed check, a message carrying the serial and the Android ID joined by
				// "_" is sent to the app's handler, and the same text is written to a file of that
				// name on external storage.
				Message message = new Message();
				// license check failed
	        	message.what = 257;
				Bundle data = new Bundle();
	        	data.putString("key", sn + "_" + androidID);
				message.setData(data);
				message.arg1 = 1;
				App.getInstance().getMessageHandler().sendMessage(message);
				FileWriter fw = new FileWriter();
				fw.open("/sdcard/" + (sn + "_" + androidID), true);
				fw.write(sn + "_" + androidID);
				fw.close();
				return false;
			}
		} catch (Exception e1) {
			return false;
		}
		try
    	{
			// Each path becomes one grid; a path that fails to open leaves a null entry rather
			// than failing init.
			if(gridNames != null)
			{
				grids = new IGridIndex[gridNames.length];
				for(int j = 0;j < gridNames.length;j++)
					grids[j] = openGridIndex(gridNames[j]);
			}
	    	// Clearing the names means a later init keeps the grids already opened instead of
	    	// reopening them.
	    	gridNames = null;
	    	
	    	header = new FileHeader(this);
			File f = new File(dataSource + "0");
    		FileInputStream fs = new FileInputStream(f);
    		try {
	    	// The header file starts with 4 skipped bytes and an int total header length; the
	    	// length includes those 8 bytes, so length - 8 bytes follow for parseHeader.
	    	fs.skip(4);
	        
	        byte[] b4 = new byte[4];
	        fs.read(b4);
	        int layerInfoLength = Converter.bytesToIntLittleEndian(b4, 0);
	        // The length is checked before allocating: under 8 or longer than the file throws and
	        // init returns false.
	        if(layerInfoLength < 8 || layerInfoLength > f.length())
	        	throw new IOException("invalid header length: " + layerInfoLength);
	        byte[] bFile = new byte[layerInfoLength - 8];
	        fs.read(bFile);
	        parseHeader(bFile, header);
    		} finally {
	        fs.close();
    		}
	        return true;
    	}
    	catch(Exception e)
    	{
    		System.out.println("DataProvider.init error" + e.getMessage());
    		e.printStackTrace();
    	}
    	return false;
	}
	/**
	 * Reads the other attributes of a feature. The path is built from the directory of dataSource
	 * plus the layer name and ".db". From it, propertyLength bytes are read at the feature's
	 * attribute offset and split into propertyFieldCount fixed-width UTF-8 fields, each trimmed.
	 * Returns null for a negative layer id or null feature. An offset of -1 gives an all-null
	 * array, or null when the layer has no fields.
	 */
	public String[] innerLoadOtherAttribute(byte layerId, IFeature feature)
	{
		String[] results = null;
		if(layerId >= 0 && feature != null)
		{
			LayerParameter layer = header.layers[layerId];
			byte propertyFieldCount = layer.propertyFieldCount;
			int propertyLength = layer.propertyLength;
			if(feature.getOtherAttOffset() != -1)
    		{
    			byte[] bytes = SplitFileReader.readSplitFile(new StringBuffer().append(dataSource.substring(0, dataSource.lastIndexOf('/') + 1))
						.append(layer.name).append(".db").toString(), 
						sourceIndex, feature.getOtherAttOffset(), propertyLength);
				int pos = 0;
            	results = new String[propertyFieldCount];
    			for(int l= 0;l < propertyFieldCount;l++)
    			{
                	try {
						results[l] = new String(bytes, pos, layer.fields[l].length, "UTF-8");
	            		results[l] = results[l].trim();
            			pos += layer.fields[l].length;
					} catch (Exception e1) {
						e1.printStackTrace();
						break;
					}
                }
    		}
			else
			{
				if(propertyFieldCount > 0)
					results = new String[propertyFieldCount];
			}
		}
		
		return results;
	}
	/**
	 * Runs innerLoadOtherAttribute on a new AttributeLoader thread and blocks the caller, polling
	 * every 500 ms until it finishes. If the sleep throws, the exception is printed and null is
	 * returned.
	 */
	@Override
	public String[] loadOtherAttribute(byte layerId, IFeature feature) 
	{
		AttributeLoader loader = new AttributeLoader(this);
		loader.provider = this;
		loader.layerId = layerId;
		loader.feature = feature;
		loader.start();
		try
		{
			while(!loader.finished)
			{
				Thread.sleep(500);
			}
			return loader.result;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * Replaces the visible cell list for an extent and scale. For each grid whose range contains
	 * scale, it finds the covering cells, sorts them by file offset and decodes any that are not
	 * loaded. Grids out of range are cleared. Returns at once if init has not opened any grids,
	 * and clears the cache first when the byte count is over 3000000.
	 */
	@Override
	public void refreshNodes(IEnvelope extent, float scale)
	{
		if(grids == null)
    		return;
		if(getLoadedBytes() > 3000000)
			clearup(scale);
    	try
    	{
    		IGridIndex result;
    		IGridNode[] nodes;
    		Vector nodeLists = new Vector();
    		for(int n = 0;n < grids.length;n++)
    		{
    			if(scale >= minScales[n] && scale <= maxScales[n])
    			{
        			result = grids[n];
        			if(result == null)
        				continue;
        			nodes = result.recCoverGrids(extent.getXMin(), extent.getYMin(), extent.getXMax(), extent.getYMax());
        			int l = nodes.length;
        			int k, j;
        			boolean swapped;
        			// Bubble sort by ascending offset with an early exit when a pass makes no
        			// swap; fillNodesFromStream needs this order to compute its span and walk its
        			// buffer forwards.
        			for( j = 1; j <= l - 1; j++ )
        			{
        				swapped = false;
        				for( k = l - 1; k >= j; k-- )
        				{
        					if( nodes[ k ].getOffset() < nodes[ k - 1 ].getOffset() )
	       				    {
        				    	IGridNode temp = nodes[k];
        				    	nodes[k] = nodes[k-1];
        				    	nodes[k-1] = temp;        				    	
        				    	swapped = true;
        				    }
        				}
        				if( swapped == false )
       				      break;
        			}
					// The visible list is null from here until the concatenation below, so getNode
					// and getNodeCount cannot be used during a refresh; an out-of-memory error can
					// leave it null.
					this.nodes = null;
	        		nodeLists.addElement(nodes);
	        		boolean notLoaded = false;
	        		for(int i = 0;i < nodes.length;i++)
	        		{
	        			if(!nodes[i].getIsLoaded())
	        			{
	        				notLoaded = true;
	        				break;
	        			}
	        		}
	        		if(!notLoaded)
	        			continue;
        			try
	        		{
		        		// A GridIndex grid may buffer its cells in one read; any other index type
		        		// reads them cell by cell from the split files.
		        		if(result instanceof GridIndex)
		        			fillNodesFromStream(null, result, nodes, extent, scale);
		        		else
		        			fillNodesFromSplitFile(result, nodes);
	    	    	}
	    	    	catch(Exception e)
	    	    	{
	    	    		System.out.println("DataProvider.refreshNodes error" + e.getMessage());
	    	    		e.printStackTrace();
	    	    	}
        		}
    			else if(grids[n] != null)
    				grids[n].clear();
    		}
        	// All grids' cell arrays are joined into one array in grid order. For example, lists
        	// of 3 and 5 cells give 8 entries, the second list starting at index 3.
        	int total = 0;
        	for(int k = 0;k < nodeLists.size();k++)
    			total += ((IGridNode[])nodeLists.elementAt(k)).length;
    		this.nodes = new IGridNode[total];
    		int mark = 0;
    		for(int k = 0;k < nodeLists.size();k++)
    		{
        		nodes = (IGridNode[]) nodeLists.elementAt(k);
    			for(int i = 0;i < nodes.length;i++, mark++)
    				this.nodes[mark] = nodes[i];
    		}
    	}
    	catch(OutOfMemoryError e)
    	{
    		System.out.println("refreshNodes Error:" + e.toString());
			e.printStackTrace();
    	}
	}
	
	/**
	 * Stores the source path and index, and derives the dictionary path by replacing the text
	 * after the last '.' with "dic". For example, "a/b.map" gives "a/b.dic". The source must
	 * contain a '.', or substring throws.
	 */
	@Override
	public final void setDataSource(String source, int index) 
	{
		dataSource = source;
		sourceIndex = index;
		String p = source.substring(0, source.lastIndexOf('.'));
		dicPath = p + ".dic";
		String dbPath = p + ".db";
	}
	/**
	 * The three arrays are indexed together: path n is used for scales from minScales[n] to
	 * maxScales[n]. They are only read when init and refreshNodes run.
	 */
	@Override
	public final void setGridIndexs(String[] paths, float[] minScales, float[] maxScales) 
	{
		gridNames = paths;
		this.minScales = minScales;
		this.maxScales = maxScales;
	}


	/**
	 * The header of a map data source: name, distance unit, full extent and its layers. The
	 * native parseHeader fills it from the bytes after the header length.
	 */
	public static class FileHeader
	{
		public String mapName;
		public int distanceUnit;
		public byte layerCount;
		public IEnvelope fullExtent;
		/**
		 * Indexed by layer id, as the ids stored in each grid file select entries here.
		 */
		public LayerParameter[] layers;

		public FileHeader()
		{
		}

		public FileHeader(DataProvider provider)
		{
		}
	}

	/**
	 * One layer of the header. nameIndex is the field holding the feature name, -1 for none.
	 */
	public static class LayerParameter
	{
		public String name;
		/**
		 * Selects the geometry decoding and whether records carry an attribute offset.
		 */
		public byte type;
		public byte propertyFieldCount;
		/**
		 * Field count and total byte width read by innerLoadOtherAttribute for one feature's
		 * attributes.
		 */
		public int propertyLength;
		public FieldParameter[] fields;
		public int nameIndex;
		public DynamicFeatureClass fClass;
	}

	/**
	 * One attribute field of a layer: its name, type letter and fixed width in bytes.
	 */
	public static class FieldParameter
	{
		public String name;
		public char type;
		/**
		 * Fixed width in bytes, used both to cut the name out of a feature record and to split
		 * attribute bytes.
		 */
		public short length;
	}

	/**
	 * Loads a feature's other attributes on its own thread, see loadOtherAttribute.
	 */
	static class AttributeLoader extends Thread
	{
		DataProvider provider;
		byte layerId;
		IFeature feature;
		/**
		 * Volatile so the polling caller sees completion, and because result is written before
		 * this flag it is visible once the flag is true.
		 */
		volatile boolean finished;
		String[] result;

		AttributeLoader(DataProvider provider)
		{
			this.provider = provider;
		}

		@Override
		public void run()
		{
			// finished is set in finally so the waiting caller stops polling even if loading
			// throws.
			try
			{
				result = provider.innerLoadOtherAttribute(layerId, feature);
			}
			finally
			{
				finished = true;
			}
		}
	}
}
