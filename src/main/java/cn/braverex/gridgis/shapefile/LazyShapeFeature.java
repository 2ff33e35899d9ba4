/*
 * Feature that holds its shape as raw bytes with a precomputed extent, so the extent is available
 * while decoding waits until getShape is first called.
 */
package cn.braverex.gridgis.shapefile;

import cn.braverex.gridgis.geodatabase.Feature;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;

final class LazyShapeFeature extends Feature {
    private IEnvelope cachedExtent;
    private byte[] shapeBytes;

    public LazyShapeFeature(IGeometry shape,
            String name, int fieldCount, byte[] shapeBytes,
            IEnvelope cachedExtent) {
        super(null, name, fieldCount, 0, 0);
        this.shapeBytes = shapeBytes;
        this.cachedExtent = cachedExtent;
    }

    public IEnvelope getExtent() {
        if (this.geometry != null) {
            return this.geometry.getEnvelope();
        }

        return this.cachedExtent;
    }

    /**
     * Decodes through ShapeStore only once, then drops the bytes and the cached extent, so later
     * getExtent calls use the decoded geometry's envelope.
     */
    public final IGeometry getShape() {
        if (this.shapeBytes != null) {
            this.geometry = ShapeStore.getInstance().bytesToGeometry(this.shapeBytes);
            this.shapeBytes = null;
            this.cachedExtent = null;
        }

        return this.geometry;
    }
}
