/*
 * Shows vector features from a server that returns GML per tile, over one fixed global grid. draw
 * finds the tiles covering the visible bounds, passes tiles it already holds to tileLoaded and
 * queues downloads through a TileLoader; tileLoaded, called from draw and as the loader's
 * listener, parses returned bytes, caches the feature class, draws its lines, polygons or points,
 * and labels all tiles when the tileCount countdown reaches zero. A queue in loading order caps
 * the cache: above cacheTrimLimit tiles the oldest feature classes are dropped down to
 * cacheTrimTarget.
 */
package cn.braverex.ucmap;

import cn.braverex.gridgis.display.FillSymbol;
import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.LineSymbol;
import cn.braverex.gridgis.display.MarkerSymbol;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.IClone;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.Queue;

import java.util.Enumeration;

public class WFSLayer extends WMSLayer implements TileLoadListener {
	private TileLoader loader;
	private IDisplay   display;
	private int        lineColor;
	private int        labelField;
	
	public WFSLayer(int index, String wfsserverUrl, String fName, String lName, String name,
			float minScale, float maxScale, boolean srcRefreshable, boolean reprojectable, int labelFieldIndex, int color) {
		super(name, minScale, maxScale, srcRefreshable, reprojectable);
		 
		initLayer(index, null, null, null, 0, fName, lName, (short)0, (short)0);
		
		resolutionCount = 1;
		grids = new TileGrid[resolutionCount];
		// This grid is 90000 rows by 180000 columns of 0.002-degree tiles over the whole globe.
		grids[0] = new TileGrid(-180, -90, 180, 90, 0.002f, 0.002f);
		setWFSServerUrl(wfsserverUrl);
		labelField = labelFieldIndex;
		lineColor = color;
		cacheTrimTarget = 150;
		cacheTrimLimit = 300;
		tileQueue = null;
		// Queue capacity is twice the trim limit, 600 tiles.
		tileQueue = new Queue(cacheTrimLimit<<1);
		loader = new TileLoader();
		loader.startThreads(5, this);
	}
	
	private void buildTileUrl(Tile tile) {
		if(tile.url != null)
			tile.url = null;
		// For a trimmed tile at row 5, column 7 the query ends in row=5&col=7&lm=-1, since
		// trimming resets lastModified to -1.
		tile.url = String.format("%s?name=%s&row=%d&col=%d&lm=%d", WFSServerUrl, name, tile.row, tile.col, tile.lastModified);
	}
	
    @Override
    public void draw(IDisplay display) {
    	// Cancels downloads still running for the previous view; a nonzero count waits 500 ms
    	// before new tiles are requested.
    	if(loader.stopThreads() != 0) {
	    	try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    	this.display = display;
        Tile tile = null;
        byte[] bytes = null;
        TileGrid2 tiles = null;
        int i,j;
        IEnvelope env = (IEnvelope)((IClone)display.getDisplayTransformation().getVisibleBounds()).Clone();
        // Kept in qr so tileLoaded can label every visible tile once the countdown ends.
        qr = grids[0].getTilesClipped(env);
        tiles = qr;
        if(tiles.tiles == null) {
        	return;
        }
        if(tiles.rows==0 || tiles.cols==0) {
        	return;
        }
        // Each tileLoaded call decrements this; tiles sent to the loader count down only when
        // their download reports back.
        tileCount = tiles.rows * tiles.cols;
        // Drop the oldest loaded tiles until at most 150 stay cached, once more than 300 are.
        if(cachedTileCount > cacheTrimLimit) {
        	while(cachedTileCount > cacheTrimTarget) {
        		tile = (Tile)tileQueue.remove();
        		if(tile == null) break;
        		else {
        			if(tile.fClass != null) {
        				tile.fClass = null;
        				tile.image = null;
        				tile.lastModified = -1;
        				cachedTileCount--;
        				if(tile.image2 != null)
        					tile.image2 = null;
        			}
        		}
        	}
        }
        for(i=0;i<tiles.rows;i++) {
        	for(j=0;j<tiles.cols;j++) {
        		tile = tiles.tiles[i][j];
        		if(tile != null) {
        			// A tile without an image is tried from the local store first and downloaded
        			// only when that finds nothing.
        			if(tile.image == null) {
        				bytes = loadTile(tile, 0);
        				if(bytes==null) {
        					buildTileUrl(tile);
        					loader.addRequest(tile, 0, 0, 0);
        					continue;
        				}
        			}
        			else {
        				// A tile with an image is downloaded again and meanwhile drawn from its
        				// cached feature class through the null-bytes call below.
        				buildTileUrl(tile);
        				loader.addRequest(tile, 0, 0, 0);
        				bytes = null;
        			}
        			tileLoaded(tile, bytes, bytes == null ? 0 : bytes.length, null, 0, 0, 0, false);
        		}
        	}
        }
    }
    
    /**
     * Synchronized because draw and the listener callbacks both change tileCount, cachedTileCount
     * and the tile queue.
     */
    @Override
    public synchronized void tileLoaded(Tile tile, byte[] bytes, int len, byte[] cacheBuf, int cacheLen, 
    		int thread, int level, boolean put) {
        	try {
        		if(bytes != null) {
	        		// A reloaded tile drops its old feature class first so it is not counted
	        		// twice.
	        		if(tile.fClass != null) {
	        			tile.fClass = null;
	        			cachedTileCount--;
	        		}
	        		// The first 8 bytes are a little-endian last-modified stamp; the GML follows,
	        		// hence offset 8 and length len-8.
	        		tile.lastModified = Converter.bytesToLongLittleEndian(bytes, 0);
	            	GMLReader gmlReader = new GMLReader(bytes, 8, len - 8);
	            	boolean r = gmlReader.readAllGML3()>0;
	            	if(r && gmlReader.fClasses.size()>0) {
	            		Enumeration fcs = gmlReader.fClasses.elements();
	            		tile.fClass = (IFeatureClass)fcs.nextElement();
	            	}
	            	// Only a tile that parsed to at least one feature class enters the cache and
	            	// the queue; the first class is used.
	            	if(!r || tile.fClass == null)
	            		tile.fClass = null;
	            	else {
		            	cachedTileCount++;
		            	tileQueue.insert(tile);
	            		// put asks for the raw bytes to be written to the tile store as well.
	            		if(put) {
	            			tile.bytes = cacheBuf;
	            			tile.cacheLength = cacheLen;
	            			cacheTile(0, tile, bytes, len);
	            		}
	            		// Same trim rule as draw.
	            		if(cachedTileCount > cacheTrimLimit) {
	                    	while(cachedTileCount > cacheTrimTarget) {
	                    		Tile oldTile = (Tile)tileQueue.remove();
	                    		if(oldTile == null) break;
	                    		else {
	                    			if(oldTile.fClass != null) {
	                    				oldTile.fClass = null;
	                    				oldTile.lastModified = -1;
	                    				cachedTileCount--;
	                    			}
	                    		}
	                    	}
	                    }
	            	}
        		}
        		if(tile.fClass != null) {
        			IFeatureClass fClass = tile.fClass;
	            	features: if(fClass != null) {
	                	int c, i;
	                	c = fClass.getFeatureCount();
	                	if(c <= 0) {
	                		break features;
	                	}
                		display.clearGrid();
	                	switch(fClass.getShapeType()) {
	                	// line shapes
	                	case 3:
	                	case 12:
	            	        LineSymbol ls = new LineSymbol(1.0f, lineColor);
	            	        for(i=0;i<c;i++) {
	            	        	display.DrawPolyline(fClass.getFeature(i).getShape(), ls);
	            	        }
	                		break;
	                	// polygon shapes
	                	case 5:
	                	case 10:
	                		FillSymbol fs = new FillSymbol(lineColor, null);
	                		for(i=0;i<c;i++) {
                				display.DrawPolygon(fClass.getFeature(i).getShape(), fs);
	                		}
	                		break;
	                	// point shapes
	                	case 1:
	                	case 8:
	                		display.fillGrid(fClass, 0);
	                		MarkerSymbol ms = new MarkerSymbol(10.0f, 0.0f, lineColor, 0.0f, 0.0f);
	            	        for(i=0;i<c;i++) {
	            	        	display.DrawPoint(fClass.getFeature(i).getShape(), ms);
	            	        }
	                		break;
	                	default:
	                		break;
	                	}
	            	}
        			mapControl.repaint();
        		}
        		tileCount--;
        		// When the last visible tile has reported, label every tile of qr that has
        		// features and repaint.
        		if(tileCount == 0) {
                    for(int i=0;i<qr.rows;i++) {
                    	for(int j=0;j<qr.cols;j++) {
                    		IFeatureClass fClassT = qr.tiles[i][j].fClass;
                	    	if(fClassT != null) {
                		    	display.label(fClassT, labelField);
                	    	}
                    	}
                    }
        			mapControl.repaint();
        		}
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
    }
}
