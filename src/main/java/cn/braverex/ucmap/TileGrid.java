/*
 * Divides a rectangular extent into equal tiles and, for a query envelope, returns the block of
 * tiles covering it as a TileGrid2. Tiles are created on first use and cached by the key
 * row*colCount+col, so repeated queries hand back the same Tile objects. Each query method clears
 * and refills the one shared TileGrid2, so a result stays valid only until the next query. The
 * variants differ in whether rows count up from originY or down from top and in where tile bounds
 * are placed; setClipBounds also narrows getTilesClipped.
 */
package cn.braverex.ucmap;

import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <code>TileGrid</code> calculates and stores a set of <code>Tile</code>s that comprise a clip region. 
 */
final class TileGrid {
    private float originX;
    private float originY;
    /**
     * Upper edge of the extent; the top-origin queries count rows down from it.
     */
    private float top;
    private float tileWidth;
    private float tileHeight;
    /**
     * Entries are removed only by dispose, so each Tile and its bounds outlive individual queries.
     */
    private Hashtable tiles = new Hashtable();
    /**
     * Turned on only by setClipBounds and never turned off.
     */
    private boolean clipped = false;
    private float minX;
    private float minY;
    private float maxX;
    private float maxY;
    private int rowCount;
    private int colCount;
    private String url;
    private TileGrid2 matrix;

    public TileGrid(float originX, float originY, float maxX, float maxY, float tw, float th) {
        this.originX = originX;
        this.originY = originY;
        this.top = maxY;
        this.tileWidth = tw;
        this.tileHeight = th;
        // The 0.0001 and the relative 1.000001 factor absorb float error, so 180/0.002 landing at
        // 89999.99 still gives 90000 rows.
        rowCount = (int)((maxY-originY)/th*1.000001f+0.0001f);
        // Columns use the same rounding, e.g. 360/0.002 gives 180000.
        colCount = (int)((maxX-originX)/tw*1.000001f+0.0001f);
        matrix = new TileGrid2();
    }

    /**
     * Here tile size is resolution times the pixel size, and counts add 1 before truncating: a
     * 10-unit extent with 4-unit tiles gives 3 columns, and an exact 8-unit extent also gives 3.
     */
    public TileGrid(float originX, float originY, float maxX, float maxY, float resolution, float rwidth, float rheight) {
        this.originX = originX;
        this.originY = originY;
        this.top = maxY;
        tileWidth = resolution*rwidth;
        tileHeight = resolution*rheight;
        rowCount = (int)((maxY-originY)/tileHeight + 1);
        colCount = (int)((maxX-originX)/tileWidth + 1);
        matrix = new TileGrid2();
    }

    /**
     * Gets the integer number of rows.
     * @return The integer number of rows.
     */
    public int getRowCount() {
    	return rowCount;
    }
    
    /**
     * Gets a set of tiles by the envelope
     * @param envelope The envelope.
     * @return A <code>TileGrid2</code> object.
     */
    public TileGrid2 getTilesClipped(IEnvelope envelope) {
        int minCol, maxCol, minRow, maxRow;
        int i, j, c, r;
        double xmin, ymin, xmax, ymax;
        long index;
        Tile tile;
        if(clipped) {
        	// With clip bounds set, the request is first intersected with them, e.g. an envelope
        	// ymax of 95 against maxY 90 uses 90.
        	xmin = (envelope.getXMin() > minX)?envelope.getXMin():minX;
        	ymin = (envelope.getYMin() > minY)?envelope.getYMin():minY;
        	xmax = (envelope.getXMax() < maxX)?envelope.getXMax():maxX;
        	ymax = (envelope.getYMax() < maxY)?envelope.getYMax():maxY;
        }
        else {
        	xmin = envelope.getXMin();
        	ymin = envelope.getYMin();
        	xmax = envelope.getXMax();
        	ymax = envelope.getYMax();
        }
        // Rows here count up from originY; e.g. originX -180, tileWidth 0.002 and xmin 10 give
        // column 190/0.002 = 95000.
        minCol = (int)((xmin - originX) / tileWidth);
        minRow = (int)((ymin - originY) / tileHeight);
        maxCol = (int)((xmax - originX) / tileWidth);
        maxRow = (int)((ymax - originY) / tileHeight);
        // Clamp to the grid; an envelope wholly outside it can leave a max index below its min.
        if (minCol < 0) {
            minCol = 0;
        }
        if (minRow < 0) {
            minRow = 0;
        }
        if (maxCol >= colCount) {
            maxCol = colCount - 1;
        }
        if (maxRow >= rowCount) {
            maxRow = rowCount - 1;
        }
        r = maxRow - minRow;
        c = maxCol - minCol;
        // An empty range is held at -1 so allocate gets a zero size and the loops below do
        // nothing.
        if(r < 0)  r = -1;
        if(c < 0)  c = -1;
        matrix.clear();
        matrix.allocate(r + 1, c + 1);
        for (i = 0; i <= r; i++) {
            for (j = 0; j <= c; j++) {
                // The key is computed as long: 90000 rows by 180000 columns gives keys past 16
                // billion, beyond int range.
                index = (minRow + i) * ((long)colCount) + minCol + j;
                // Boxing the key lets the Hashtable hold it; equal values find the same entry.
                tile = (Tile) tiles.get(new Long(index));
                if (tile == null) {
                    tile = new Tile(index);
                    tile.row = minRow + i;
                    // Under clipping the stored row is mirrored to count from the top, e.g. row 0
                    // of 90000 becomes 89999, while the key still uses the unmirrored row.
                    if(clipped) tile.row = rowCount - 1 - tile.row;
                    tile.col = minCol + j;
                    tiles.put(new Long(index), tile);
                }
                // Bounds are set once per tile, so a cached tile keeps the bounds from whichever
                // query first reached it.
                if (tile.mbr == null) {
                    float l = originX + (minCol + j) * tileWidth;
                    float t = originY + (minRow + i) * tileHeight;
                    tile.mbr = new Envelope(l, l + tileWidth, t, t + tileHeight, (byte) 0);
                }
                matrix.tiles[i][j] = tile;
            }
        }
        return matrix;
    }
    
    /**
     * Once called, every later getTilesClipped call intersects its envelope with these bounds and
     * mirrors tile rows.
     */
    public void setClipBounds(float minX, float minY, float maxX, float maxY) {
    	this.minX = minX;
    	this.minY = minY;
    	this.maxX = maxX;
    	this.maxY = maxY;
    	clipped = true;
    }
    
    public void setUrl(String url) {
    	this.url = url;
    }

    /**
     * Gets the integer number of columns.
     * @return The integer number of columns.
     */
    public int getColCount() {
    	return colCount;
    }
    
    /*
     * Rows are counted down from the top edge; tile bounds are measured up from the origin.
     */
    public TileGrid2 getTilesBottomOrigin(IEnvelope envelope) {
        int minCol, maxCol, minRow, maxRow;
        int i, j, c, r;
        long index;
        Tile tile;
        minCol = (int)((envelope.getXMin() - originX) / tileWidth);
        // minRow comes from the envelope's top and maxRow from its bottom, since rows grow
        // downward; e.g. top 90, ymax 89.5 and tileHeight 0.5 give row 1.
        minRow = (int)((top - envelope.getYMax()) / tileHeight);
        maxCol = (int)((envelope.getXMax() - originX) / tileWidth);
        maxRow = (int)((top - envelope.getYMin()) / tileHeight);
        if (minCol < 0) {
            minCol = 0;
        }
        if (minRow < 0) {
            minRow = 0;
        }
        if (maxCol >= colCount) {
            maxCol = colCount - 1;
        }
        if (maxRow >= rowCount) {
            maxRow = rowCount - 1;
        }
        r = maxRow - minRow;
        c = maxCol - minCol;
        if(r < 0)  r = -1;
        if(c < 0)  c = -1;
        matrix.clear();
        matrix.allocate(r + 1, c + 1);
        for (i = 0; i <= r; i++) {
            for (j = 0; j <= c; j++) {
                index = (minRow + i) * ((long)colCount) + minCol + j;
                tile = (Tile) tiles.get(new Long(index));
                if (tile == null) {
                    tile = new Tile(index);
                    tile.row = minRow + i;
                    tile.col = minCol + j;
                    tiles.put(new Long(index), tile);
                }
                if (tile.mbr == null) {
                    float l = originX + (minCol + j) * tileWidth;
                    // Row r from the top sits at originY+(rowCount-r-1)*tileHeight; with 4 rows of
                    // height 1 from originY 0, row 0 spans 3 to 4.
                    float t = originY + (rowCount - (minRow + i) - 1) * tileHeight;
                    tile.mbr = new Envelope(l, l + tileWidth, t, t + tileHeight, (byte) 0);
                }
                matrix.tiles[i][j] = tile;
            }
        }
        return matrix;
    }

    /**
     * Releases occupied resources.
     */
    public void dispose() {
        // After this the grid can't be queried again, since both matrix and tiles are null.
        matrix.clear();
        matrix = null;
        Enumeration enume = tiles.elements();
        while(enume.hasMoreElements()) {
        	((Tile)enume.nextElement()).clear();
        }
        tiles.clear();
        tiles = null;
    }

    /*
     * Rows are counted down from the top edge; tile bounds are measured down from the top.
     */
    public TileGrid2 getTilesTopOrigin(IEnvelope envelope) {
        int minCol, maxCol, minRow, maxRow;
        int i, j, c, r;
        long index;
        Tile tile;
        minCol = (int)((envelope.getXMin() - originX) / tileWidth);
        // Same top-down row indexing as the bottom-origin query; only the bounds placed below
        // differ.
        minRow = (int)((top - envelope.getYMax()) / tileHeight);
        maxCol = (int)((envelope.getXMax() - originX) / tileWidth);
        maxRow = (int)((top - envelope.getYMin()) / tileHeight);
        if (minRow < 0) {
            minRow = 0;
        }
        if (minCol < 0) {
            minCol = 0;
        }
        if (maxCol >= colCount) {
            maxCol = colCount - 1;
        }
        if (maxRow >= rowCount) {
            maxRow = rowCount - 1;
        }
        r = maxRow - minRow;
        c = maxCol - minCol;
        if(r < 0)  r = -1;
        if(c < 0)  c = -1;
        matrix.clear();
        matrix.allocate(r + 1, c + 1);
        for (i = 0; i <= r; i++) {
            for (j = 0; j <= c; j++) {
                index = (minRow + i) * ((long)colCount) + minCol + j;
                tile = (Tile) tiles.get(new Long(index));
                if (tile == null) {
                    tile = new Tile(index);
                    tile.row = minRow + i;
                    tile.col = minCol + j;
                    tiles.put(new Long(index), tile);
                }
                if (tile.mbr == null) {
                    float l = originX + (minCol + j) * tileWidth;
                    // Row r spans top-(r+1)*tileHeight to top-r*tileHeight; this matches the
                    // bottom-origin placement only when top-originY is exactly rowCount tiles
                    // high.
                    float t = top - (minRow + i + 1) * tileHeight;
                    tile.mbr = new Envelope(l, l + tileWidth, t, t + tileHeight, (byte) 0);
                }
                matrix.tiles[i][j] = tile;
            }
        }
        return matrix;
    }

    /**
     * Gets the url.
     * @return The url.
     */
    public String getUrl() {
    	return url;
    }
    
    /*
     * Rows are counted down from the top edge; tile bounds are measured up from the origin.
     */
    public TileGrid2 getTilesBottomOriginAlt(IEnvelope envelope) {
        int minCol, maxCol, minRow, maxRow;
        int i, j, c, r;
        long index;
        Tile tile;
        minCol = (int)((envelope.getXMin() - originX) / tileWidth);
        minRow = (int)((top - envelope.getYMax()) / tileHeight);
        maxCol = (int)((envelope.getXMax() - originX) / tileWidth);
        maxRow = (int)((top - envelope.getYMin()) / tileHeight);
        if (minRow < 0) {
            minRow = 0;
        }
        if (minCol < 0) {
            minCol = 0;
        }
        if (maxCol >= colCount) {
            maxCol = colCount - 1;
        }
        if (maxRow >= rowCount) {
            maxRow = rowCount - 1;
        }
        r = maxRow - minRow;
        c = maxCol - minCol;
        if(r < 0)  r = -1;
        if(c < 0)  c = -1;
        matrix.clear();
        matrix.allocate(r + 1, c + 1);
        for (i = 0; i <= r; i++) {
            for (j = 0; j <= c; j++) {
                index = (minRow + i) * ((long)colCount) + minCol + j;
                tile = (Tile) tiles.get(new Long(index));
                if (tile == null) {
                    tile = new Tile(index);
                    tile.row = minRow + i;
                    tile.col = minCol + j;
                    tiles.put(new Long(index), tile);
                }
                if (tile.mbr == null) {
                    float l = originX + (minCol + j) * tileWidth;
                    // Same row counting and placement as getTilesBottomOrigin, so a tile first
                    // placed by either gets identical bounds.
                    float t = originY + (rowCount - (minRow + i) - 1) * tileHeight;
                    tile.mbr = new Envelope(l, l + tileWidth, t, t + tileHeight, (byte) 0);
                }
                matrix.tiles[i][j] = tile;
            }
        }
        return matrix;
    }
    
    /**
     * Fills the matrix with every tile in the grid, creating and caching rowCount*colCount tiles,
     * with bounds placed as in the bottom-origin queries.
     */
    public TileGrid2 getAllTiles() {
        int i, j, c, r;
        long index;
        Tile tile;
        c = colCount - 1;
        r = rowCount - 1;
        if(r < 0)  r = -1;
        if(c < 0)  c = -1;
        matrix.clear();
        matrix.allocate(r + 1, c + 1);
        for (i = 0; i <= r; i++) {
            for (j = 0; j <= c; j++) {
                index = (0 + i) * ((long)colCount) + 0 + j;
                tile = (Tile) tiles.get(new Long(index));
                if (tile == null) {
                    tile = new Tile(index);
                    tile.row = 0 + i;
                    tile.col = 0 + j;
                    tiles.put(new Long(index), tile);
                }
                if (tile.mbr == null) {
                    float l = originX + (0 + j) * tileWidth;
                    float t = originY + (rowCount - (0 + i) - 1) * tileHeight;
                    tile.mbr = new Envelope(l, l + tileWidth, t, t + tileHeight, (byte) 0);
                }
                matrix.tiles[i][j] = tile;
            }
        }
        return matrix;
    }
}
