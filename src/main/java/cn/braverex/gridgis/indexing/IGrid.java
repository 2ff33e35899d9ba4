package cn.braverex.gridgis.indexing;

import cn.braverex.gridgis.geometry.IPoint;

import java.util.Vector;

/**
 * Maps points and polylines onto integer grid cells identified by GridID.
 */
public interface IGrid{
    /**
     * 清空格网空间
     */
    void clearGrid();

    /**
     * 判断一段折线在格网中的位置
     * @param pl 折线的顶点数组
     * @return 返回该段折线的格网单元索引数组
     */
    Vector plIndex(IPoint[] pl);

    /**
     * 判断点在格网中的位置
     * @param pt 要检查的点
     * @return 返回点的格网单元id
     */
    GridID ptIndex(IPoint pt);
}
