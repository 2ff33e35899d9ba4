package cn.braverex.gridgis.geodatabase;

import java.util.Vector;

/**
 * FeatureClass表达一种数据，而不是具体的操作。
 *
 */
public interface IFeatureClass {
    /**
     * 从数据集中清除所有要素
     */
    void clearFeatures();

    /**
     * 由数据集创建一个要素
     *
     * @return IFeature
     */
    IFeature createFeature();

    /**
     * 由数据集创建一个要素
     *
     * @param oid IFeature的标识
     * @return IFeature
     */
    IFeature createFeature(int oid);

    /**
     * 在数据集中查找一个字段的下标
     *
     * @param field
     * @return
     */
    byte findField(String field);

    /**
     * 得到数据集中第index个要素
     *
     * @param index int
     * @return IFeature
     */
    IFeature getFeature(int index);

    /**
     * 得到数据集中要素的数量
     *
     * @return int
     */
    int getFeatureCount();

    /**
     * 得到数据集中所有的要素
     *
     * @return IFeature[]
     */
    IFeature[] getFeatures();

    /**
     * 得到数据集中所有的字段
     *
     * @return String[]
     */
    String[] getFields();

    /**
     * 得到该要素中几何对象的字段的名称
     *
     * @return String
     */
    String getShapeFieldName();

    /**
     * 得到数据集中的几何类型
     *
     * @return int
     */
    int getShapeType();

    /**
     * 为数据集设定一堆要素
     *
     * @param features Vector
     */
    void setFeatures(Vector features);
}
