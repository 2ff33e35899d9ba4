/*
 * Map layer whose data lives in the ShapeStore returned by ShapeStore.getInstance, addressed by
 * this layer's name; most methods forward to that store. The feature class is cached in a field.
 * getFeatureClass loads it when first needed. draw replaces it with the features inside the
 * visible bounds whenever the zoom is within range, and clears its features when the zoom is out
 * of range. create registers the table in the store before it builds the layer object.
 */
package cn.braverex.gridgis.shapefile;

import android.database.sqlite.SQLiteDatabase;

import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.display.IFeatureRenderer;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.mapLayer.IFeatureLayer;
import cn.braverex.gridgis.mapLayer.Layer;

public class ShapefileLayer extends Layer implements IFeatureLayer
{
    protected IFeatureClass featureClass;
    protected IFeatureRenderer renderer;
    private boolean selectable;
    
    public ShapefileLayer(short uid, String name,
            float minScale, float maxScale,
            boolean visible, boolean selectable,
            IFeatureRenderer renderer)
    {
        super(name, maxScale, minScale, true, visible);
        this.renderer = renderer;
        this.selectable = selectable;
    }
    
    public static ShapefileLayer create(short uid, String name,
            float minScale, float maxScale,
            boolean visible, boolean selectable,
            IFeatureRenderer renderer,
            String shapeType,
            double[] bounds,
            int nFields, String[] names, int[] widths,
            char[] types)
    {
        ShapeStore shapeStore = ShapeStore.getInstance();
        ShapefileLayer layer = null;
        
        // A false result from createLayer makes create return null, so callers must check before
        // adding the layer to a map.
        if (shapeStore.createLayer(name, shapeType, bounds, nFields,
                names, widths, types) == true) {
            layer = new ShapefileLayer(uid, name, minScale, maxScale,
                    visible, selectable, renderer);
        }
        
        return layer;
    }
    
    public IFeature addFeature(IGeometry shape, String[] fieldValues)
    {
        return ShapeStore.getInstance().insertFeature(this.name,
                shape, fieldValues);
    }
    
    public IGeometry byteArrayToGeometry(byte[] shapeBytes)
    {
        return ShapeStore.getInstance().bytesToGeometry(shapeBytes);
    }
    
    /**
     * Closes the store returned by getInstance, which every other method here also uses, rather
     * than something owned by this layer alone.
     */
    public void close() {
        if (ShapeStore.getInstance() != null) {
            ShapeStore.getInstance().closeStore();
        }
    }
    
    public int deleteFeature(String selectionText) {
        return ShapeStore.getInstance().deleteFeatures(this.name, selectionText);
    }
    
    public boolean deleteFeature(IFeature feature) {
        // When the store cannot delete the feature, the layer queries the store over the feature's
        // extent and retries once; the second result is the one returned.
        boolean ret = ShapeStore.getInstance().deleteFeature(this.name, feature);
        if (!ret) {
            IEnvelope extent = feature.getShape().getEnvelope();
            // Only a Point is expected to lack an envelope, and its extent becomes a zero-size box
            // at its x, y; any other shape reaching here would fail the cast.
            if (extent == null) {
                Point pt = (Point) feature.getShape();
                extent = new Envelope(pt.getX(), pt.getX(),
                        pt.getY(), pt.getY(), (byte) 0);
            }
            ShapeStore.getInstance().queryFeatures(this.name, extent);
            ret = ShapeStore.getInstance().deleteFeature(this.name, feature);
        }
        
        return ret;
    }
    
    public void draw(IDisplay display)
    {
        float scale = display.getDisplayTransformation().getZoom();
        // Both limits are inclusive: with limits 1000 and 50000, a zoom of exactly 1000 still
        // draws.
        if (this.minimumScale <= scale && scale <= this.maximumScale
                && this.getVisible()) {
            this.featureClass = ShapeStore.getInstance().queryFeatures(this.name,
                    display.getDisplayTransformation().getVisibleBounds());
            this.renderer.draw(this.featureClass, display);
        }
        else  {
            // When the layer is out of range or hidden, the cached features are cleared, but the
            // feature class object itself is kept.
            if (this.featureClass != null) {
                this.featureClass.clearFeatures();
            }
        }
    }
    
    public SQLiteDatabase getDatabase()
    {
        return ShapeStore.getInstance().getDatabase();
    }

    public String getDisplayField()
    {
        return null;
    }

    public IFeatureClass getFeatureClass()
    {
        // Loaded once on demand; draw later overwrites it with its own query result.
        if (this.featureClass == null) {
            this.featureClass = ShapeStore.getInstance().getFeatureClass(this.name);
        }
        
        return this.featureClass;
    }
    
    public IEnvelope getFullExtent() {
        IEnvelope extent = ShapeStore.getInstance().getLayerExtent(this.name);
        if (extent != null) {
            // Cloned before expanding so that the store's own envelope is not widened; the result
            // is null when the store has no extent for this layer.
            extent = (IEnvelope) ((Envelope)extent).Clone();
            extent.expand(0.05f, 0.05f, false);
        }
        
        return extent;
    }
    
    public String getNameField() {
        return ShapeStore.getInstance().getNameField(this.name);
    }
    
    public IFeatureRenderer getRenderer()
    {
        return renderer;
    }

    public boolean getScaleSymbols()
    {
        return false;
    }

    public boolean getSelectable()
    {
        return this.selectable;
    }
    
    public int getShapeType() {
        // May trigger the lazy load in getFeatureClass.
        return this.getFeatureClass().getShapeType();
    }
    
    public void loadFeatureAttribute(IFeature feature) {
        ShapeStore.getInstance().loadFeatureValues(this.name, feature);
    }
    
    public void outputToShapefile(String name) {
        ShapeStore.getInstance().exportShapefile(this.name, name);
    }

    public IFeature selectFeature(IDisplayTransformation trans, int x, int y, int tolerance)
    {
        // Hit testing is done by the store from the screen point and the transformation.
        return ShapeStore.getInstance().hitTestFeature(this.name, trans, x, y);
    }

    public void setDisplayField(String fieldName)
    {

    }

    public void setFeatureClass(IFeatureClass c)
    {

    }

    public void setRenderer(IFeatureRenderer r)
    {
        this.renderer = r;
    }

    public void setScaleSymbols(boolean b)
    {

    }

    public void setSelectable(boolean b)
    {
        this.selectable = b;
    }
    
    public boolean updateFeature(IFeature feature, boolean updateShape, boolean updateValues) {
        return ShapeStore.getInstance().updateFeature(this.name, feature, updateShape, updateValues);
    }
    
    public boolean updateFeatureValue(int oid, String name, String value)
    {
        // Changes the field called name on the feature with the given oid; this.name, not the name
        // parameter, picks the layer.
        return ShapeStore.getInstance().updateFieldValue(this.name,
                oid, name, value);
    }
}
