/*
 * Keeps a fixed square array of grid cells covering a map area, and tracks an active rectangle of
 * rows and columns that recCoverGrids moves to follow a query box. A coordinate becomes a cell
 * index by subtracting the origin and dividing by the cell size, with rows taken from y and
 * columns from x. When the active rectangle moves, cells that leave it have their features
 * dropped, and clear drops the features of the whole rectangle. getOtherNodes and
 * getOutGridsByLayerId look for cells outside that same rectangle, so they depend on an earlier
 * recCoverGrids call.
 */
package cn.braverex.gridgis.indexing;

import java.util.Vector;

public class GridIndex implements IGridIndex{
    /**
     * Bounds of the active rectangle, inclusive at both ends. When all four are zero, clear,
     * getOtherNodes and recCoverGrids treat that as no active range.
     */
    private short minRow;
    private short maxRow;
    private short minCol;
    private short maxCol;
    private short size;
    private double originX;
    private double originY;
    private double cellWidth;
    private double cellHeight;
    private byte[] layerIds;//图层id表
    private byte[] layerIndexes;//由图层id对应的图层id表的索引，layerId -> layerIndexe
    private GridNode[][] grid;

    /**
     * 格网索引的构造函数
     * @param grid 格网索引对应的格网对象数组
     * @param originX 格网索引的原点x坐标
     * @param originY 格网索引的原点y坐标
     * @param cellWidth 格网索引的格网方格宽度
     * @param cellHeight 格网索引的格网方格高度
     * @param layerIds 格网索引对应的图层id表
     */
    public GridIndex(GridNode[][] grid, double originX, double originY, double cellWidth, double cellHeight, byte[] layerIds){
        // The row count is taken as the size of both dimensions, so every row needs at least size
        // entries.
        this.size = (short)grid.length;
        this.originX = originX;
        this.originY = originY;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.grid = grid;
        this.layerIds = layerIds;
        // Sizes the lookup table as the last id plus one, so layerIds must end with its largest
        // id. With layerIds {0, 2, 5} the table has 6 slots and ends up as [0, -1, 1, -1, -1, 2].
        layerIndexes = new byte[(byte)(layerIds[layerIds.length -1] + 1)/*0 base*/];
        for(byte id = 0; id < layerIndexes.length; id++) layerIndexes[id] = -1;
        byte i = 0;
        for(byte id : layerIds){
            layerIndexes[id] = i++;
        }
    }

    /**
     * 删除当前激活的格网
     */
    public void clear(){
        if(minRow == 0 && maxRow == 0 && minCol == 0 && maxCol == 0)return;
        for(int i = minRow; i <= maxRow; i++)
            for(int j = minCol; j <= maxCol; j++)
                if(grid[i][j] != null)
                    grid[i][j].clearFeatures();
        // Resets to the no-active-range state, so the next recCoverGrids does not revisit these
        // cells.
        minRow = 0; maxRow = 0; minCol = 0; maxCol = 0;
    }

    /**
     * 获取图层id表
     * @return 返回图层id表
     */
    public byte[] getLayerIds(){
        return layerIds;
    }
    
    /**
     * 获取layerId对应的图层id表上的索引值
     * @param layerId 图层id
     * @return 返回layerId对应的图层id表上的索引值
     */
    public byte getLayerIndex(int layerId){
        // An id past the end of the table gives -1, the same value as an id inside the table that
        // is absent from layerIds.
        return layerId >= layerIndexes.length ? -1 : layerIndexes[layerId];
    }

    /**
     * 返回格网索引中的所有格网单元对象
     * @return 返回格网索引中的所有格网单元数组
     */
    public IGridNode[] getNodes(){
        // Flattens the grid row by row, so cell (row, col) lands at row * size + col. Null cells
        // are copied as nulls.
        IGridNode[] tempNodes = new GridNode[size * size];
        for(int i = 0, num = 0; i < size; i++)
            for(int j = 0; j < size; j++)
                tempNodes[num++] = grid[i][j];
        return tempNodes;
    }

    /**
     * 获取格网加载或者没有加载的所有格网
     * @param loaded 加载格网or没有加载格网
     * @return 返回所有格网加载或者没有加载的格网
     */
    public IGridNode[] getOtherNodes(boolean loaded){
        IGridNode[] nodes;
        // With no active range there is no outside, so the result is null.
        if(minRow == 0 && maxRow == 0 && minCol == 0 && maxCol == 0)return null;
        else{
            Vector outerGrids = new Vector(10);
            int col, row;
            // Four passes visit each cell outside the rectangle once: full-width rows above
            // maxRow, full-width rows below minRow, then left and right column strips limited to
            // the active rows. Only cells whose loaded flag equals the argument and that hold
            // features are kept.
            if(size - maxRow - 1 > 0){
                for(row = size - 1; row > maxRow; row--){
                    for(col = 0; col < size; col++){
                        if(grid[row][col] != null && grid[row][col].getIsLoaded() == loaded && grid[row][col].getFeatureCount() != 0){
                            outerGrids.addElement(grid[row][col]);
                        }
                    }
                }
            }
            if(minRow > 0){
                for(row = 0; row < minRow; row++){
                    for(col = 0; col < size; col++){
                        if(grid[row][col] != null && grid[row][col].getIsLoaded() == loaded && grid[row][col].getFeatureCount() != 0){
                            outerGrids.addElement(grid[row][col]);
                        }
                    }
                }
            }
            if(minCol > 0){//left
                for(col = 0; col < minCol; col++){
                    for(row = minRow; row <= maxRow; row++){
                        if(grid[row][col] != null && grid[row][col].getIsLoaded() == loaded && grid[row][col].getFeatureCount() != 0)outerGrids.addElement(grid[row][col]);
                    }
                }
            }
            if(size - maxCol - 1 > 0){//right
                for(col = size - 1; col > maxCol; col--){
                    for(row = minRow; row <= maxRow; row++){
                        if(grid[row][col] != null && grid[row][col].getIsLoaded() == loaded && grid[row][col].getFeatureCount() != 0){
                            outerGrids.addElement(grid[row][col]);
                        }
                    }
                }
            }
            // An empty result comes back as null, not as a zero-length array.
            if(outerGrids.size() == 0) nodes = null;
            else{
                nodes = new IGridNode[outerGrids.size()];
                outerGrids.copyInto(nodes);
            }
        }
        return nodes;
    }

    /**
     * 返回当前激活范围向外扩展extent个格网处的格网单元
     * @param extent 向外扩展的格网数
     * @param loaded 加载格网or没有加载格网
     * @return 返回当前激活范围向外扩展extent个格网处的格网单元
     */
    public IGridNode[] getOutGridsByLayerId(short extent, boolean loaded){
        // Collects the ring of cells lying extent cells outside the active range. For example,
        // with size 10, rows 3..5, cols 3..5 and extent 2, it takes rows 1 and 7 over cols 1..7,
        // then cols 1 and 7 over rows 1..7. Empty (null) cells in the ring are skipped.
        Vector outerGrids = new Vector(10);
        int colMin, colMax, rowMin, rowMax;
        // The top row of the ring is taken only if maxRow + extent still lies inside the grid, and
        // its column span is clipped to 0..size-1.
        if(maxRow < size - extent){
            if(minCol >= extent) colMin = minCol - extent;
            else colMin = 0;
            if(maxCol + extent < size) colMax = maxCol + extent;
            else colMax = size - 1;
            rowMax = maxRow + extent;
            for(int col = colMin; col <= colMax; col++){
                if(grid[rowMax][col] != null && grid[rowMax][col].getIsLoaded() == loaded && grid[rowMax][col].getFeatureCount() != 0)
                    outerGrids.addElement(grid[rowMax][col]);
            }
        }
        if(minRow >= extent){
            if(minCol >= extent) colMin = minCol - extent;
            else colMin = 0;
            if(maxCol + extent < size) colMax = maxCol + extent;
            else colMax = size - 1;
            rowMin = minRow - extent;
            for(int col = colMin; col <= colMax; col++){
                if(grid[rowMin][col] != null && grid[rowMin][col].getIsLoaded() == loaded && grid[rowMin][col].getFeatureCount() != 0)
                    outerGrids.addElement(grid[rowMin][col]);
            }
        }
        // The side columns follow the same rule with their row span clipped instead. Cells are
        // also left out when their loaded flag does not match or they hold no features.
        if(minCol >= extent){//left
            if(minRow >= extent) rowMin = minRow - extent;
            else rowMin = 0;
            if(maxRow + extent < size) rowMax = maxRow + extent;
            else rowMax = size - 1;
            colMin = minCol - extent;
            for(int row = rowMin; row <= rowMax; row++){
                if(grid[row][colMin] != null && grid[row][colMin].getIsLoaded() == loaded && grid[row][colMin].getFeatureCount() != 0)
                    outerGrids.addElement(grid[row][colMin]);
            }
        }
        if(maxCol < size - extent){//right
            if(minRow >= extent) rowMin = minRow - extent;
            else rowMin = 0;
            if(maxRow + extent < size) rowMax = maxRow + extent;
            else rowMax = size - 1;
            colMax = maxCol + extent;
            for(int row = rowMin; row <= rowMax; row++){
                if(grid[row][colMax] != null && grid[row][colMax].getIsLoaded() == loaded && grid[row][colMax].getFeatureCount() != 0)
                    outerGrids.addElement(grid[row][colMax]);
            }
        }
        IGridNode[] nodes;
        if(outerGrids.size() == 0) nodes = null;
        else{
            nodes = new IGridNode[outerGrids.size()];
            outerGrids.copyInto(nodes);
        }
        return nodes;
    }

    /**
     * 判断点在格网中的位置(坐标值对应的格网)
     * @param x 点的x坐标
     * @param y 点的y坐标
     * @return 返回点在格网中的位置
     */
    public IGridNode pointInGrid(double x, double y){
        // The cast truncates toward zero, so a point slightly left of or below the origin still
        // maps to index 0, and indexes are then clamped into 0..size-1. With originX 0, cellWidth
        // 10 and size 10, x = 35 gives column 3 and x = 500 gives column 9.
        int pointInCol = (int)((x - originX) / cellWidth);
        int pointInRow = (int)((y - originY) / cellHeight);
        if(pointInCol < 0)pointInCol = 0;
        if(pointInRow < 0)pointInRow = 0;
        if(pointInCol >= size)pointInCol = size - 1;
        if(pointInRow >= size)pointInRow = size - 1;
        return grid[pointInRow][pointInCol];
    }

    /**
     * 返回与矩形(bounding box)相交的所有格网的数组
     * @param lx 矩形左下角x坐标
     * @param ly 矩形左下角y坐标
     * @param rx 矩形右上角x坐标
     * @param ry 矩形右上角y坐标
     * @return 返回与矩形(bounding box)相交的所有格网的数组
     */
    public IGridNode[] recCoverGrids(double lx, double ly, double rx, double ry){
        short lcol = (short)((lx - originX) / cellWidth);
        short brow = (short)((ly - originY) / cellHeight);
        short rcol = (short)((rx - originX) / cellWidth);
        short trow = (short)((ry - originY) / cellHeight);
        if(lcol < 0)lcol = 0;
        if(brow < 0)brow = 0;
        if(rcol >= size)rcol = (short)(size - 1);
        if(trow >= size)trow = (short)(size - 1);
        
        // Before the range moves, cells of the old range that the new box no longer covers lose
        // their features. Cells in both ranges keep theirs.
        if(minRow != 0 || maxRow != 0 || minCol != 0 || maxCol != 0){
            for(short row = minRow; row <= maxRow; row++)
                for(short col = minCol; col <= maxCol; col++){
                    if(row < brow || row > trow || col < lcol || col > rcol){
                        if(grid[row][col] != null){
                            grid[row][col].clearFeatures();
                        }
                    }
                }
        }
        minRow = brow;
        maxRow = trow;
        minCol = lcol;
        maxCol = rcol;
        Vector hitGrids = new Vector();
        for(int currentRow = 0; currentRow <= maxRow - minRow; currentRow++){
            for(int currentCol = 0; currentCol <= maxCol - minCol; currentCol++){
                GridNode tempGrid = grid[minRow + currentRow][minCol + currentCol];
                // Only cells with a non-zero data length are returned. The edge flag is set only
                // on the four corner cells: for rows 2..4 and columns 2..4, cells (2,2), (2,4),
                // (4,2) and (4,4) are marked and (2,3) is not.
                if(tempGrid != null && tempGrid.getLength() != 0){
                    if((currentRow == 0 || currentRow == maxRow - minRow) && 
                       (currentCol == 0 || currentCol == maxCol - minCol))
                        tempGrid.edge = true;
                    else
                        tempGrid.edge = false;
                    hitGrids.addElement(tempGrid);
                }
            }
        }
        // Unlike the other queries, no hit gives a zero-length array rather than null.
        GridNode nodes[] = new GridNode[hitGrids.size()];
        hitGrids.copyInto(nodes);
        return nodes;
    }
}
