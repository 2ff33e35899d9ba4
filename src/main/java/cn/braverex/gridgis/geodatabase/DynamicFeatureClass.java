/*
 * Keeps features in memory in a Vector and can narrow them to an envelope. filterFeature builds a
 * second Vector, and while it exists getFeature, getFeatureCount and getFeatures work on that
 * subset instead of the full list. clearFilter and clearFeatures drop the subset. addFeature,
 * removeFeature and setFeatures change only the full list, so a subset built earlier stays as it
 * was until filterFeature runs again.
 */
package cn.braverex.gridgis.geodatabase;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;

import java.io.Serializable;
import java.util.Vector;

/**
 * 确定数据,可能先从其它地方得到所需要的数据,
 * 再转换成内存要素数据类,
 * 使其能够被Layer使用
 *
 */
public class DynamicFeatureClass implements IDynamicFeatureClass, IFeatureClass, Serializable {
    /**
     * Null means no filter is applied.
     */
    private Vector filtered;
    /**
     * 要素类所具有的字段
     */
    private String[] fields;
    /**
     * 要素类的名称
     */
    private String name;
    /**
     * Stays -1 unless the first constructor finds a field called name; the other constructors
     * never search.
     */
    private byte nameIndex = -1;
    /**
     * 该要素类包含的所有要素
     */
    private Vector features;
    /**
     * 是否是文本要素类
     */
    private boolean text;
    /**
     * 该要素类的要素的空间要素类型
     */
    private int shapeType;

    /**
     * 构造函数，待用户设定字段之后再调用该类
     */
    public DynamicFeatureClass(String name, String[] fields, int shapeType) {
        this.name = name;
        this.fields = fields;
        this.shapeType = shapeType;
        this.features = new Vector();
        this.text = false;

        nameIndex = -1;
        // The match ignores case and the first one wins, so fields {"ID","Name"} give nameIndex 1;
        // null fields leave it at -1.
        for (int i = 0; fields != null && i < fields.length; i++) {
            if (fields[i].equalsIgnoreCase("name")) {
                nameIndex = (byte) i;
                break;
            }
        }
    }

    /**
     * A text class: shapeType is fixed at 1, and name stays null.
     */
    public DynamicFeatureClass(String[] fields) {
        this.fields = fields;
        this.shapeType = 1;
        this.features = new Vector();
        this.text = true;
    }

    /**
     * Leaves name null and nameIndex at -1.
     */
    public DynamicFeatureClass(String[] fields, int shapeType) {
        this.fields = fields;
        this.shapeType = shapeType;
        this.features = new Vector();
        this.text = false;
    }

    public void addFeature(IFeature feature) {
        this.features.addElement(feature);
    }

    /**
     * 消除要素
     */
    public void clearFeatures() {
        this.features.removeAllElements();
        filtered = null;
    }

    public void clearFilter() {
        filtered = null;
    }

    public IFeature createFeature() {
        // Both createFeature overloads return null.
        return null;
    }

    public IFeature createFeature(int oid) {
        return null;
    }

    /**
     * The bounds tests are strict, so a feature that only touches the edge is left out: for extent
     * x 0..10, an envelope with x 10..12 fails 10 < 10.
     */
    public void filterFeature(IEnvelope extent) {
        if (filtered != null) {
            filtered = null;
        }
        filtered = new Vector();
        int count = features.size();

        for (int i = 0; i < count; i++) {
            IFeature fea = (IFeature) features.elementAt(i);
            // Null entries in the Vector are skipped without error.
            if (fea != null) {
                IEnvelope fe = fea.getShape().getEnvelope();
                if ((fe != null) && (fe.getXMax() > extent.getXMin()) &&
                        (fe.getXMin() < extent.getXMax()) &&
                        (fe.getYMax() > extent.getYMin()) &&
                        (fe.getYMin() < extent.getYMax())) {
                    filtered.addElement(fea);
                } else if (fe == null) {
                    // A shape with no envelope is read as an IPoint and must lie strictly inside
                    // the extent.
                    IPoint p = (IPoint) fea.getShape();
                    if ((p.getX() > extent.getXMin()) &&
                            (p.getX() < extent.getXMax()) &&
                            (p.getY() > extent.getYMin()) &&
                            (p.getY() < extent.getYMax()))
                        filtered.addElement(fea);
                }

            }
        }
    }

    /**
     * 根据一个字段名称查询其在其数据属性表中的列序号
     *
     * @param field String
     * @return byte
     */
    public byte findField(String field) {
        // Unlike the constructor's name search, this match is case-sensitive; it returns -1 if no
        // field matches.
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
    public IFeature getFeature(int index) {
        // When a filter is set, index counts within the filtered subset, not the full list.
        return filtered != null ? (IFeature) filtered.elementAt(index) :
                (IFeature) this.features.elementAt(index);
    }

    /**
     * 得到该要素类的要素数量
     *
     * @return int
     */
    public int getFeatureCount() {
        return filtered != null ? filtered.size() : features.size();
    }

    /**
     * 得到该要素类的所有要素的数组
     *
     * @return IFeature[]
     */
    public IFeature[] getFeatures() {
        IFeature[] ret;
        if (filtered == null) {
            ret = new IFeature[features.size()];
            // Only references are copied, so the features in the returned array are the same
            // objects held by this class.
            features.copyInto(ret);
        } else {
            ret = new IFeature[filtered.size()];
            filtered.copyInto(ret);
        }


        return ret;

    }

    /**
     * 得到该要素类的所有字段的集合
     *
     * @return String[]
     */
    public String[] getFields() {
        return this.fields;
    }

    public String getName() {
        return name;
    }

    public byte getNameIndex() {
        return this.nameIndex;
    }

    public String getShapeFieldName() {
        // Lowercase here, while FeatureClass returns "Shape".
        return "shape";
    }


    /**
     * 得到该要素类的要素的空间要素类型
     *
     * @return int
     */
    public int getShapeType() {
        return this.shapeType;
    }

    /**
     * 返回是否是文本要素类
     *
     * @return boolean
     */
    public boolean isText() {
        return this.text;
    }

    public void removeFeature(IFeature feature) {
        // Removes only the first equal element and leaves any filtered subset untouched.
        this.features.removeElement(feature);
    }

    public void setFeatures(Vector features) {
        // Stored by reference; the current filter is not reset.
        this.features = features;
    }

    /**
     * No-op; getShapeFieldName always returns "shape".
     */
    public void setShapeFieldName(String shapeFieldName) {
    }

}
