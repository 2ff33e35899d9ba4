/*
 * Marks cells of a boolean screen grid and turns points and polylines into cell ids. cells is
 * indexed row first. ptIndex puts the truncated y in gridx and the truncated x in gridy, so a
 * GridID holds the row and then the column. setGrid and getGrid both work on the half-open block
 * [yLeft, yRight) by [xLeft, xRight).
 */
package cn.braverex.gridgis.indexing;

import cn.braverex.gridgis.geometry.IPoint;

import java.util.Vector;

public final class ScreenGrid implements IGrid{
    private boolean[][] cells;

    /**
     * 格网空间的构造函数
     * @param w 格网维数(宽)
     * @param h 格网维数(高)
     */
    public ScreenGrid(int w, int h){
        // The extra row and column let coordinates equal to w or h still fall inside the grid.
        cells = new boolean[h + 1][w + 1];
    }
    
    /**
     * 获取数值的符号
     * @param value 数值
     * @return 返回数值的符号：1(+)，-1(-)，0(0)
     */
    private static byte sign(int value){
        return value < 0 ? (byte)-1 : value == 0 ? (byte)0 : (byte)1;
    }

    /**
     * 清空格网空间
     */
    public final void clearGrid(){
        // Despite the names, width is the row count and height is the column count.
        int width = cells.length;
        int height = cells[0].length;
        for(int i = 0; i < width; i++)
            for(int j = 0; j < height; j++)
                cells[i][j] = false;
    }

    /**
     * 获取块格网空间
     * @param xLeft 左坐标
     * @param yLeft 上坐标
     * @param xRight 右坐标
     * @param yRight 下坐标
     * @return 返回块格网空间，-1表示全是背景格网，0表示有实体格网，1表示全是实体格网
     */
    public final int getGrid(int xLeft, int yLeft, int xRight, int yRight){
        int emptyCount = 0, filledCount = 0;
        for(int i = yLeft; i < yRight; i++)
            for(int j = xLeft; j < xRight; j++){
                // Any cell of the block outside the grid makes the result 0 at once. An empty
                // block also gives 0 because both counts stay zero.
                if(i < 0 || i >= cells.length || j < 0 || j >= cells[0].length)return 0;
                if(cells[i][j])filledCount++;
                else emptyCount++;
            }
        return filledCount == 0 && emptyCount > 0 ? -1 : emptyCount == 0 && filledCount > 0 ? 1 : 0;
    }

    /**
     * 获取格网空间的列数
     * @return 返回格网空间的列数
     */
    public final int getGridColumn(){
        return cells[0].length;
    }

    /**
     * 获取格网空间的行数
     * @return 返回格网空间的行数
     */
    public final int getGridRow(){
        return cells.length;
    }

    /**
     * 根据一个折线的顶点序列，按Bresenham算法逐段求出折线经过的格网
     * @param pts 折线的顶点序列
     * @return 折线的格网单元数组，即折线在所有格网单元的索引值
     */
    public final Vector plIndex(IPoint[] pts){
        GridID gridx = null, gridy = null;
        if(pts.length < 2)return null;
        Vector gridList = new Vector(10);
        gridx = ptIndex(pts[0]);
        for(int i = 1; i < pts.length; i++){
            gridy = ptIndex(pts[i]);
            // A vertex in the same cell as the previous one adds nothing.
            if(gridx.gridx == gridy.gridx && gridx.gridy == gridy.gridy)continue;
            int x = gridx.gridx, y = gridx.gridy, dx = gridy.gridx - gridx.gridx, dy = gridy.gridy - gridx.gridy, minor, absDx = Math.abs(dx), absDy = Math.abs(dy), major, error;
            byte x_unit = sign(dx), y_unit = sign(dy), direction;
            GridID gridid;
            if(absDx > absDy){
                major = absDx;
                minor = absDy;
                direction = 1;
            }else{
                major = absDy;
                minor = absDx;
                direction = 0;
            }
            // Integer Bresenham: each segment emits the cells from its start up to, but not
            // including, its end, and the last vertex's cell is appended once after the loop. For
            // cells (0,0) to (2,4), major is 4 and minor is 2, which gives (0,0), (0,1), (1,2),
            // (1,3) and then (2,4).
            error = 2 * minor - major;
            for(int j = 0; j < major; j++){
                gridid = new GridID();
                gridid.gridx = x;
                gridid.gridy = y;
                gridList.addElement(gridid);
                for(; error > 0; error -= 2 * major)if(direction == 1)y += y_unit;else x += x_unit;
                if(direction == 1)x += x_unit;else y += y_unit;
                error += 2 * minor;
            }
            gridx = gridy;
        }
        gridList.addElement(gridx);
        
        return gridList;
    }

    /**
     * 判断点在格网中的位置
     * @param pt 要检查的点
     * @return 返回点的格网单元id
     */
    public final GridID ptIndex(IPoint pt){
        GridID tmpgrid = new GridID();
        tmpgrid.gridx = (int)pt.getY();
        tmpgrid.gridy = (int)pt.getX();
        return tmpgrid;
    }

    /**
     * 设置块格网值
     * @param value 格网值
     * @param xLeft 左坐标
     * @param yLeft 上坐标
     * @param xRight 右坐标
     * @param yRight 下坐标
     */
    public final void setGrid(boolean value, int xLeft, int yLeft, int xRight, int yRight){
        // Cells outside the grid are skipped silently, whereas getGrid stops and returns 0.
        for(int i = yLeft; i < yRight; i++)
            for(int j = xLeft; j < xRight; j++)
                if(i >= 0 && i < cells.length && j >= 0 && j < cells[0].length)
                    cells[i][j] = value;
    }
}
