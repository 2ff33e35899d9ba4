/*
 * Exposes a caller-supplied Vector of features as a feature class and keeps a separate cached
 * count. The count changes only through setFeatures, remove and clearFeatures, so edits made
 * directly to the Vector are not counted. Until setFeatures is called, features is null:
 * getFeatures returns null, getFeatureCount returns 0, and getFeature or remove throw.
 */
package cn.braverex.gridgis.geodatabase;

import java.io.Serializable;
import java.util.Vector;

/**
 * 内存要素数据类实现
 *
 */
public final class FeatureClass implements IFeatureClass, Serializable {
    /**
     * 该要素类的要素的数量
     */
    private int featureCount;
    /**
     * 该要素类的所有字段的集合
     */
    private String[] fields;
    /**
     * 所有的要素，每个要素均有完整的字段值
     */
    private Vector features;
    /**
     * 该要素类的要素的几何类型
     */
    private int shapeType;

    /**
     * 构造函数，待用户设定字段之后再调用该类
     */
    public FeatureClass(String[] fields, int shapeType) {
        // features is not created here and stays null until setFeatures.
        this.fields = fields;
        this.shapeType = shapeType;
    }

    /**
     * 消除要素
     */
    public final void clearFeatures() {
        // Because the Vector is held by reference, clearing it also empties the caller's Vector.
        this.featureCount = 0;
        if (features != null)
            this.features.clear();


    }

    public final IFeature createFeature() {
        return null;
    }

    public final IFeature createFeature(int oid) {
        return null;
    }

    /**
     * 根据一个字段名称查询其在其数据属性表中的列序号
     *
     * @param field String
     * @return byte
     */
    public final byte findField(String field) {
        // Case-sensitive match; returns -1 if the name is absent.
        for (byte i = 0; i < fields.length; i++) {
            if (fields[i].equals(field)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 根据序号得到要素
     *
     * @param index int
     * @return IFeature
     */
    public final IFeature getFeature(int index) {
        return (IFeature) this.features.elementAt(index);
    }

    /**
     * 得到该要素类的要素数量
     *
     * @return int
     */
    public final int getFeatureCount() {
        // This is the cached value, not features.size().
        return this.featureCount;
    }

    /**
     * 得到该要素类的所有要素的数组
     *
     * @return IFeature[]
     */
    public final IFeature[] getFeatures() {
        if (features != null) {
            // The array is sized from the Vector's current size, so it always matches its contents.
            IFeature[] ret = new IFeature[features.size()];
            this.features.copyInto(ret);
            return ret;
        } else
            return null;
    }

    /**
     * 得到该要素类的所有字段的集合
     *
     * @return String[]
     */
    public final String[] getFields() {
        return this.fields;
    }

    public final String getShapeFieldName() {
        return "Shape";
    }

    /**
     * 得到该要素类的要素的空间要素类型
     *
     * @return int
     */
    public final int getShapeType() {
        return this.shapeType;
    }

    /**
     * 删除所有与给定要素OID相同的要素
     */
    public final boolean remove(IFeature feature) {
        // Example: oids [5,7,5], removing oid 5: i=0 removes it, giving [7,5], and i goes back to
        // 0; 7 is kept; i=1 removes the second 5, giving [7]. The result is true and the count is
        // 1.
        int length = features.size();
        boolean flag = false;
        for (int i = 0; i < length; i++) {
            if (((IFeature)features.get(i)).getOid() == feature.getOid()) {
                features.remove(i);
                // 删除后后面的元素前移，需重新检查当前位置
                i--;
                length--;
                flag = true;
            }
        }
        // Brings the cached count back in line with the Vector after removals.
        this.featureCount = features.size();
        return flag;
    }

    /**
     * 参数Vector按引用保存，
     * 用户设定的参数的内存变化导致本类中的属性变化
     *
     * @param features Vector
     */
    public final void setFeatures(Vector features) {
        // A null argument throws at size() after the old reference has already been cleared.
        this.features = null;
        this.featureCount = features.size();
        this.features = features;
    }
}
