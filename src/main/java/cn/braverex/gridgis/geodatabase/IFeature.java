package cn.braverex.gridgis.geodatabase;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;

/**
 * Implemented by Feature. getShape hands out the stored geometry itself, so edits made through it
 * change the feature. getShapeCopy returns a separate clone and needs a geometry that implements
 * IClone. getValue indexes the array returned by getValues. In Feature that array is null when the
 * feature was built with the name/oid constructor, so getValue then throws NullPointerException.
 */
public interface IFeature {
    /**
     * 删除Feature对象
     */
    public void delete();

    /**
     * 得到要素的外包矩形框
     *
     * @return IEnvelope
     */
    public IEnvelope getExtent();

    /**
     * 得到要素的类型
     *
     * @return int
     */
    public int getFeatureType();

    /**
     * 得到Feature的名称
     * <p>注意: Feature并没有继承自IGeoDataset</p>
     *
     * @return String
     */
    public String getName();

    /**
     * 得到要素的OID
     *
     * @return int
     */
    public int getOid();

    /**
     * 得到要素的排列顺序ID
     * <br>注意:排列顺序ID是数据格式中必须存在的成员，与要素的ID是不同的。</br>
     *
     * @return int
     */
    public int getOrder();

    /**
     * 得到要素的其它属性的偏移量
     *
     * @return int
     */
    public int getOtherAttOffset();

    /**
     * 得到要素的空间要素的引用
     * <p>注意:这只得到的是引用，而不是副本</p>
     *
     * @return IGeometry
     */
    public IGeometry getShape();

    /**
     * 得到要素的空间要素的副本
     *
     * @return IGeometry
     */
    public IGeometry getShapeCopy();

    /**
     * 得到要素的指定字段上的值
     *
     * @param index int
     * @return String
     */
    public String getValue(int index);

    /**
     * 得到要素的关联属性
     *
     * @return String[]
     */
    public String[] getValues();

    /**
     * 设置当前要素的名称
     *
     * @param name String
     */
    public void setName(String name);

    /**
     * 设置当前要素的空间要素
     *
     * @param shape IGeometry
     */
    public void setShape(IGeometry shape);

    /**
     * 设置数据的某一个字段的值
     *
     * @param index int
     * @param value String
     */
    public void setValue(int index, String value);

    /**
     * 设置当前要素的属性值
     *
     * @param values String[]
     * @return boolean
     */
    public boolean setValues(String[] values);
}
