/*
 * Holds one feature: a geometry plus one of two sets of data, chosen by the constructor. One set
 * is name, oid, order and an attribute offset; the other is an array of string values. Whichever
 * set the constructor does not take keeps its default of null or 0, so callers must use the
 * accessors that match how the feature was built.
 */
package cn.braverex.gridgis.geodatabase;

import cn.braverex.gridgis.geometry.IClone;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;

import java.io.Serializable;

/**
 * 内存要素数据实现类
 *
 */
public class Feature implements IFeature, Serializable {
    protected IGeometry geometry;
    protected String name;
    protected int oid;
    //	顺序ID
    protected int order;
    //	偏移ID
    protected int otherAttOffset;
    /**
     * 要素属性值的数组
     */
    protected String[] values;

    /**
     * values stays null here, so getValue, setValue and getValues cannot be used on such a
     * feature.
     */
    public Feature(IGeometry geometry, String name, int oid, int order, int otherAttOffset) {
        this.geometry = geometry;
        this.name = name;
        this.oid = oid;
        this.order = order;
        this.otherAttOffset = otherAttOffset;
    }

    /**
     * name stays null, and oid, order and otherAttOffset stay 0.
     */
    public Feature(IGeometry geometry, String[] values) {
        this.geometry = geometry;
        this.values = values;
    }

    public final void delete() {
        // Only the geometry is dropped; getExtent afterwards dereferences null.
        this.geometry = null;
    }

    public IEnvelope getExtent() {
        return this.geometry.getEnvelope();
    }

    public final int getFeatureType() {
        // Every Feature reports type 0.
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see cn.braverex.gridgis.geodatabase.IFeature#getName()
     */
    @Override
    public String getName() {
        return name;
    }

    /*
     * (non-Javadoc)
     * @see cn.braverex.gridgis.geodatabase.IFeature#getOid()
     */
    @Override
    public int getOid() {
        return oid;
    }


    /*
     * (non-Javadoc)
     * @see cn.braverex.gridgis.geodatabase.IFeature#getOrder()
     */
    @Override
    public int getOrder() {
        return order;
    }


    /*
     * (non-Javadoc)
     * @see cn.braverex.gridgis.geodatabase.IFeature#getOtherAttOffset()
     */
    @Override
    public int getOtherAttOffset() {
        return otherAttOffset;
    }


    public IGeometry getShape() {
        return this.geometry;
    }

    public final IGeometry getShapeCopy() {
        // The geometry must implement IClone, or this cast throws ClassCastException.
        return (IGeometry) ((IClone) this.geometry).Clone();
    }

    public final String getValue(int fieldIndex) {
        return this.values[fieldIndex];
    }

    public final String[] getValues() {
        // Returns the stored array itself, so changes to it show up in this feature.
        return this.values;
    }

    public void setName(String name) {
        this.name = null;
        this.name = name;
    }

    public final void setShape(IGeometry shape) {
        if (this.geometry != null) {
            this.geometry = null;
        }
        this.geometry = shape;
    }

    public final void setValue(int arrayIndex, String value) {
        this.values[arrayIndex] = value;
    }

    public final boolean setValues(String[] values) {
        this.values = null;
        // The array is kept by reference, and the result is true in every case.
        this.values = values;
        return true;
    }
}
