/*
 * Map tool that tracks the pointer with a red crosshair and, on release in mode 0, picks one
 * feature under it from the map's selectable shapefile layers. Press, drag and release all store
 * the offset-adjusted position that draw uses. Release then makes up to three passes over the
 * layers from the top down, point layers first, then lines, then polygons, and keeps the first hit
 * together with its layer. Callers read the result through getSelectedFeature and
 * getSelectedLayer, or set it themselves.
 */
package cn.braverex.gridgis.shapefile;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cn.braverex.gridgis.controls.IMapTool;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.display.IMarkerSymbol;
import cn.braverex.gridgis.display.ISymbol;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.mapLayer.IFeatureLayer;
import cn.braverex.gridgis.mapLayer.ILayer;

public class Selector implements IMapTool {
    private MapControl mapControl;
    private int screenX;
    private int screenY;
    /**
     * Subtracted from every incoming pointer coordinate: offset (0, 50) turns a touch at (200,
     * 300) into (200, 250) for both the crosshair and the hit test.
     */
    private int offsetX;
    private int offsetY;
    private Paint paint;
    private IFeature selectedFeature;
    private IFeatureLayer selectedLayer;
    private int mode;// features are selected on release only in mode 0

    public Selector(MapControl mapControl) {
        super();
        this.mapControl = mapControl;
        this.offsetX = 0;
        this.offsetY = 0;
        this.paint = new Paint();
        this.paint.setColor(Color.RED);

        this.mode = 0;
    }

    public void action() {

    }

    public void draw(Canvas canvas) {
        // Each crosshair arm reaches 15 px to either side of the stored point.
        canvas.drawLine(this.screenX - 15, this.screenY,
                this.screenX + 15, this.screenY, this.paint);
        canvas.drawLine(this.screenX, this.screenY - 15,
                this.screenX, this.screenY + 15, this.paint);
    }

    public IFeature getSelectedFeature()
    {
        return this.selectedFeature;
    }

    public IFeatureLayer getSelectedLayer()
    {
        return this.selectedLayer;
    }

    public int getX() {
        return this.screenX;
    }

    public int getY() {
        return this.screenY;
    }

    public boolean keyPressed(int keyCode) {
        return false;
    }

    public void pointerDragged(int x, int y, int pointer, int keys) {
        x -= this.offsetX;
        y -= this.offsetY;

        this.screenX = x;
        this.screenY = y;

        // Only dragging requests a repaint, so the crosshair follows the finger; press and release
        // just record the position.
        mapControl.repaint();
    }

    public void pointerPressed(int x, int y, int pointer, int keys) {
        x -= this.offsetX;
        y -= this.offsetY;

        this.screenX = x;
        this.screenY = y;
    }

    public void pointerReleased(int x, int y, int pointer, int keys) {
        x -= this.offsetX;
        y -= this.offsetY;

        this.screenX = x;
        this.screenY = y;

        // In any other mode, release only moves the crosshair and leaves the previous selection as
        // it was.
        if (this.mode == 0) {
            IDisplayTransformation transformation =
                    mapControl.getDisplay().getDisplayTransformation();
            int count = mapControl.getMap().getLayerCount();
            // Cleared first, so a release that hits nothing leaves no selection.
            this.selectedFeature = null;
            this.selectedLayer = null;
            // The highest layer index is tried first, and the first hit stops the pass.
            for (int i = count - 1; i >= 0; --i) {
                ILayer layer = mapControl.getMap().getLayer(i);
                ShapefileLayer shpLayer = null;

                if (layer instanceof ShapefileLayer) {
                    shpLayer = (ShapefileLayer) layer;
                    if (shpLayer.getSelectable() == true
                            && (shpLayer.getFeatureClass().getShapeType() == 1
                            || shpLayer.getFeatureClass().getShapeType() == 8)) {
                        // point layers, tolerance taken from the marker size
                        ISymbol symbol = shpLayer.getRenderer().getSymbolByFeature(null);
                        int tolerance = 0;
                        // A renderer whose symbol is not a marker leaves the tolerance at 0.
                        if (symbol instanceof IMarkerSymbol) {
                            tolerance = (int) ((IMarkerSymbol) symbol).getSize();
                        }
                        IFeature f = shpLayer.selectFeature(transformation, x, y,
                                tolerance);
                        if (f != null) {
                            this.selectedLayer = shpLayer;
                            this.selectedFeature = f;
                            break;
                        }
                    }
                }
            }

            // Type order beats layer order: at the same spot, a point on a lower layer is chosen
            // over a polygon on a higher one.
            if(this.selectedFeature == null)
            {
                for (int i = count - 1; i >= 0; --i) {
                    ILayer layer = mapControl.getMap().getLayer(i);
                    ShapefileLayer shpLayer = null;

                    if (layer instanceof ShapefileLayer) {
                        shpLayer = (ShapefileLayer) layer;
                        if (shpLayer.getSelectable() == true
                                && (shpLayer.getFeatureClass().getShapeType() == 3
                                        || shpLayer.getFeatureClass().getShapeType() == 12)) {
                            // line layers
                            IFeature f = shpLayer.selectFeature(transformation, x, y, 0);
                            if (f != null) {
                                this.selectedLayer = shpLayer;
                                this.selectedFeature = f;
                                break;
                            }
                        }
                    }
                }
            }

            // Polygons are tried last, so they win only when no point or line is hit.
            if(this.selectedFeature == null)
            {
                for (int i = count - 1; i >= 0; --i) {
                    ILayer layer = mapControl.getMap().getLayer(i);
                    ShapefileLayer shpLayer = null;

                    if (layer instanceof ShapefileLayer) {
                        shpLayer = (ShapefileLayer) layer;
                        if (shpLayer.getSelectable() == true
                                && (shpLayer.getFeatureClass().getShapeType() == 5
                                || shpLayer.getFeatureClass().getShapeType() == 10)) {
                            // polygon layers
                            IFeature f = shpLayer.selectFeature(transformation, x, y, 0);
                            if (f != null) {
                                this.selectedLayer = shpLayer;
                                this.selectedFeature = f;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public void reset() {
        // At -100 the arms reach no further than -85, so the crosshair lies wholly off the canvas.
        this.screenX = -100;
        this.screenY = -100;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Lets a caller replace the selection directly; it stays until the next release in mode 0
     * clears it.
     */
    public void setSelectedFeature(IFeature selectedFeature) {
        this.selectedFeature = selectedFeature;
    }

    public void setSelectedLayer(IFeatureLayer selectedLayer) {
        this.selectedLayer = selectedLayer;
    }
}
