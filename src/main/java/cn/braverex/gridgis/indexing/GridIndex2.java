/*
 * Answers rectangle queries by building grid cells lazily from a file of fixed-length records, and
 * caches each built cell in a table keyed by row * size + col. recCoverGrids frees the features of
 * cells that leave the active range and returns cached cells that have data. It then reads one
 * contiguous block of records that covers every covered cell not yet cached. clear frees every
 * cached cell and empties the table, so later queries read the file again.
 */
package cn.braverex.gridgis.indexing;

import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.FileReader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class GridIndex2 implements IGridIndex{
    private short minRow;//左下角最小行
    private short maxRow;//右上角最大行
    private short minCol;//左下角最小列
    private short maxCol;//右上角最大列
    private String path;//文件路径
    private short size;//格网维数
    private double originX;//格网原点x坐标
    private double originY;//格网原点y坐标
    private double cellWidth;//格网单元宽度
    private double cellHeight;//格网单元高度
    private byte[] layerIds;//图层id表
    private byte[] layerIndexes;//图层索引表，由图层id对应的图层id表的索引，layerId -> layerIndexe
    /**
     * Maps Integer(row * size + col) to the node built for that cell. A cell whose record has no
     * features is never stored.
     */
    private Hashtable nodeTable;

    /**
     * 格网索引的构造函数
     * @param path 索引对应的文件路径
     * @param size 格网维数
     * @param originX 格网的原点x坐标
     * @param originY 格网的原点y坐标
     * @param cellWidth 格网单元的宽度
     * @param cellHeight 格网单元的高度
     * @param layerIds 格网索引的图层id表
     */
    public GridIndex2(String path, short size, double originX, double originY, double cellWidth, double cellHeight, byte[] layerIds){
        this.path = path;
        this.size = size;
        this.originX = originX;
        this.originY = originY;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.layerIds = layerIds;
        // Builds the same id-to-position table as the in-memory index, so layerIds must end with
        // its largest id.
        layerIndexes = new byte[(byte)(layerIds[layerIds.length -1] + 1)/*0 base*/];
        for(byte id = 0; id < layerIndexes.length; id++) layerIndexes[id] = -1;
        byte i = 0;
        for(byte id : layerIds){
            layerIndexes[id] = i++;
        }
        nodeTable = new Hashtable();
    }

    /**
     * 删除当前激活的格网
     */
    public void clear(){
        for(Enumeration e = nodeTable.elements(); e.hasMoreElements();){
            ((GridNode)e.nextElement()).clearFeatures();
        }
        // Emptying the cache, and not only freeing features, means every cell is built again from
        // the file on the next recCoverGrids.
        nodeTable.clear();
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
        return layerId >= layerIndexes.length ? -1 : layerIndexes[layerId];
    }

    /**
     * 返回格网索引中的所有格网单元对象
     * @return 返回格网索引中的所有格网单元数组
     */
    public IGridNode[] getNodes(){
        // Holds only the cells built so far, in the table's enumeration order rather than grid
        // order.
        IGridNode[] nodes = new GridNode[nodeTable.size()];
        Enumeration e = nodeTable.elements();
        int index = 0;
        while(e.hasMoreElements()){
            nodes[index++] = (GridNode)e.nextElement();
        }
        return nodes;
    }
    
    /**
     * 本索引不支持，始终返回null
     * @param loaded 加载格网or没有加载格网
     * @return 返回null
     */
    public IGridNode[] getOtherNodes(boolean loaded){
        return null;
    }

    /**
     * 本索引不支持，始终返回null
     * @param extent 向外扩展的格网数
     * @param loaded 加载格网or没有加载格网
     * @return 返回null
     */
    public IGridNode[] getOutGridsByLayerId(short extent, boolean loaded){
        return null;
    }

    /**
     * 本索引不支持，始终返回null
     * @param x 点的x坐标
     * @param y 点的y坐标
     * @return 返回null
     */
    public IGridNode pointInGrid(double x, double y){
        return null;
    }

    /**
     * 返回与矩形(bounding box)相交的所有格网的数组，未加载的格网从索引文件中读取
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
        
        int colSpan = rcol - lcol;
        int rowSpan = trow - brow;

        int grid;
        GridNode tempGrid;

        Integer tempInt;

        // Cells of the old range outside the new box lose their features but stay cached, so their
        // records are not read again.
        if(minRow != 0 || maxRow != 0 || minCol != 0 || maxCol != 0){
            for(short row = minRow; row <= maxRow; row++)
                for(short col = minCol; col <= maxCol; col++){
                    if(row < brow || row > trow || col < lcol || col > rcol){
                        grid = size * row + col;
                        tempInt = new Integer(grid);
                        tempGrid = (GridNode)nodeTable.get(tempInt);
                        if(tempGrid != null){
                            tempGrid.clearFeatures();
                        }
                    }
                }
        }
        minRow = brow;
        maxRow = trow;
        minCol = lcol;
        maxCol = rcol;
        Vector hitGrids = new Vector();

        //尚未读取的格网所在的行列范围
        short colRowMin = (short)Short.MAX_VALUE, colRowMax = (short)Short.MIN_VALUE,
              rowColMin = (short)Short.MAX_VALUE, rowColMax = (short)Short.MIN_VALUE;
        short tempColRow, tempRowCol;

        // Cached cells go straight into the result. For uncached cells, only the smallest and
        // largest row (colRowMin, colRowMax) and column (rowColMin, rowColMax) are tracked, which
        // gives one bounding box to read.
        for(short currentRow = 0; currentRow <= rowSpan; currentRow++)
            for(short currentCol = 0; currentCol <= colSpan; currentCol++){
                grid = (brow + currentRow) * size + (lcol + currentCol);
                tempInt = new Integer(grid);
                tempGrid = (GridNode)nodeTable.get(tempInt);
                if(tempGrid != null){
                    if(tempGrid.getLength() != 0){
                        // Here the edge flag marks only the four corners of the requested range.
                        if((currentRow == 0 || currentRow == maxRow - minRow) && 
                           (currentCol == 0 || currentCol == maxCol - minCol))
                            tempGrid.edge = true;
                        else
                            tempGrid.edge = false;
                        hitGrids.addElement(tempGrid);
                    }
                }else{
                    tempColRow = (short)(brow + currentRow);
                    if(tempColRow < colRowMin)
                        colRowMin = tempColRow;
                    if(tempColRow > colRowMax)
                        colRowMax = tempColRow;

                    tempRowCol = (short)(lcol + currentCol);
                    if(tempRowCol < rowColMin)
                        rowColMin = tempRowCol;
                    if(tempRowCol > rowColMax)
                        rowColMax = tempRowCol;
                }
            }
        // Skipped when every covered cell was already cached, because the bounds then still hold
        // their MAX and MIN start values.
        if(colRowMax >= colRowMin){
            // Each record holds a 4-byte offset, a 2-byte feature count, a 4-byte data length and
            // 2 bytes per layer, all little-endian. With 3 layers that makes 16 bytes.
            int indexLength = (layerIds.length << 1) + 10;//每条格网索引记录的字节数
            // Records are stored row by row, so the block runs from the cell (min row, min col) to
            // (max row, max col), including whole rows in between. With size 10, rows 2..3,
            // columns 4..6 and 16-byte records: the start is (2*10+4)*16 = 384 and the length is
            // (3*10+6+1)*16 - 384 = 208, which is 13 records for cells 24 to 36.
            int indexStart = (colRowMin * size + rowColMin) * indexLength;
            int indexLengthAll = (colRowMax * size + rowColMax + 1) * indexLength - indexStart;
            byte[] featureIndexData;
            
            featureIndexData = FileReader.read(path, indexStart, indexLengthAll);

            grid = colRowMin * size + rowColMin;
            int currentIndex = 0;

            int currentRow = colRowMin;
            int currentCol = rowColMin;

            // Counts whole records actually returned, so a shorter read processes fewer cells.
            int recordCount = featureIndexData.length / indexLength;
            for(int count = 0; count < recordCount; count++){
                // grid, currentRow and currentCol advance once per record in every branch,
                // wrapping the column at size, so they always name the cell that the record at
                // currentIndex belongs to.
                tempInt = new Integer(grid);
                tempGrid = (GridNode)nodeTable.get(tempInt);
                if(tempGrid == null){
                    int offset = Converter.bytesToIntLittleEndian(featureIndexData, currentIndex);
                    currentIndex += 4;
                    short featureCount = Converter.bytesToShortLittleEndian(featureIndexData,currentIndex);
                    currentIndex += 2;

                    if(featureCount != 0){
                        int gridLength = Converter.bytesToIntLittleEndian(featureIndexData, currentIndex);
                        currentIndex += 4;
                        short[] layerCounts = new short[layerIds.length];
                        for(byte count2 = 0; count2 < layerIds.length; count2++, currentIndex += 2){
                            layerCounts[count2] = Converter.bytesToShortLittleEndian(featureIndexData, currentIndex);
                        }

                        GridNode node = new GridNode(offset, featureCount, gridLength, layerCounts, this);
                        nodeTable.put(new Integer(grid++), node);
                        // Nodes inside the missing cells' bounding box are returned. Nodes from
                        // the wrapped-over columns outside it are only cached.
                        if(indexLengthAll > 0 && currentRow >= colRowMin && currentRow <= colRowMax && currentCol >= rowColMin && currentCol <= rowColMax)
                            hitGrids.addElement(node);
                        // This edge flag marks the corners of the missing cells' box, not of the
                        // requested range.
                        if((currentRow == colRowMin || currentRow == colRowMax) && (currentCol == rowColMin || currentCol == rowColMax))
                            node.edge = true;
                        else
                            node.edge = false;
                        if(currentCol >= size - 1) {
                            currentRow++;
                            currentCol = 0;
                        }else
                            currentCol++;
                    }else{
                        // A record with no features gets no node, so its length and layer-count
                        // bytes are stepped over and the cell stays uncached.
                        currentIndex += (layerIds.length << 1) + 4;
                        grid++;
                        if(currentCol >= size - 1) {
                            currentRow++;
                            currentCol = 0;
                        }else
                            currentCol++;
                    }
                }else{
                    //已读取的格网，跳过它的索引记录
                    currentIndex += indexLength;
                    grid++;
                    if(currentCol >= size - 1) {
                        currentRow++;
                        currentCol = 0;
                    }else
                        currentCol++;
                }
            }
        }
        // No hit gives a zero-length array.
        GridNode nodes[] = new GridNode[hitGrids.size()];
        hitGrids.copyInto(nodes);
        return nodes;
    }
}
