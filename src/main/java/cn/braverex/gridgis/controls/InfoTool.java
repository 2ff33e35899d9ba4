/*
 * Finds the map feature under a tap and reports it to a listener along with its attribute values.
 * While the tool is enabled, touch events go first to a Selector, which draws the selection
 * feedback and supplies the final tap position. On release the tool hit-tests the selectable,
 * visible feature layers and stores the hit layer, feature class, feature and layer index in
 * fields. It then calls action, which reads those fields to load the attributes and notify the
 * listener. A miss leaves feature null, so action does nothing until the next hit.
 */
package cn.braverex.gridgis.controls;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.ILineString;
import cn.braverex.gridgis.geometry.IMultiLineString;
import cn.braverex.gridgis.geometry.IMultiPoint;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.ISpatialRelation;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.gridMap.IMap;
import cn.braverex.gridgis.mapLayer.IFeatureLayer;
import cn.braverex.gridgis.mapLayer.ILayer;
import cn.braverex.gridgis.shapefile.Selector;
import cn.braverex.gridgis.shapefile.ShapefileLayer;

public class InfoTool implements IMapTool {
	private boolean enabled;
	private byte layerIndex;
	private int lastX,lastY;
	private IInfoToolListener listener;
	private MapControl mapControl;
	private Paint paint;
	public Selector selector;
	private IFeatureLayer featureLayer;
	private IFeatureClass featureClass;
	private IFeature feature;
	public InfoTool(MapControl mapControl, IInfoToolListener li) {
		super();
		this.mapControl = mapControl;
		this.listener = li;
		mapControl.getDisplay();
		paint = new Paint();
		// ORing with 0xff000000 forces the alpha byte to full opacity.
		paint.setColor(Color.RED | 0xff000000);
		selector = new Selector(mapControl);
		selector.setMode(1);
		enabled=true;
	}
	/**
	 * Expects pointerReleased to have set feature, featureLayer, featureClass and layerIndex.
	 * Attributes are loaded only when the feature has none: a shapefile layer fills them into the
	 * feature and they are re-read, while any other layer asks the shared DataProvider by layer
	 * index.
	 */
	public void action() {
		if (feature != null && listener != null) {
			String[] attrValues = feature.getValues();
			if (attrValues == null) {
				if (featureLayer instanceof ShapefileLayer) {
					((ShapefileLayer)featureLayer).loadFeatureAttribute(feature);
					attrValues = feature.getValues();
				} else {
					attrValues = DataProvider.getDataProvider().loadOtherAttribute(
							layerIndex, feature);
				}
			}
			String[] fieldNames = this.featureClass.getFields();
			listener.notify(mapControl, featureLayer, feature, fieldNames, attrValues);		
		} 
	}
	public void draw(Canvas g) {
		if (enabled)
		selector.draw(g);
	}
	public int getX() {
		return lastX;
	}
	public int getY() {
		return lastY;
	}
	/**
	 * Reports the key as handled even when the tool is disabled.
	 */
	public boolean keyPressed(int keyCode) {
		if (enabled)
		selector.keyPressed(keyCode);
		return true;
	}
	public void pointerDragged(int x, int y, int x2,int y2) {
		if (enabled)
		selector.pointerDragged(x, y, x2, y2);
		mapControl.repaint();
	}
	public void pointerPressed(int x, int y, int x2,int y2) {
		if (enabled)
		selector.pointerPressed(x, y, x2, y2);
		mapControl.repaint();
	}
	/**
	 * When enabled, the Selector's own position replaces the raw release point, and resetting the
	 * selector clears it for the next tap; the resulting screen point is kept for getX and getY.
	 */
	public void pointerReleased(int x, int y,int x2, int y2) {
		if (enabled) {
			selector.pointerReleased(x, y, x2, y2);
			x = selector.getX();
			y = selector.getY();
			selector.reset();
		}
		lastX=x;
		lastY=y;
		mapControl.repaint();
		// Cleared before testing so that a miss cannot leave an earlier hit for action.
		feature = null;
		Point p = new Point(x, y);
		IMap map = mapControl.getMap();
		IDisplayTransformation dt = mapControl.getDisplay()
				.getDisplayTransformation();
		boolean enter = false;
		int recno = 0;
		IFeatureClass fc = null;
		IFeatureLayer hitLayer = null;
		// points are tested first, then lines, then polygons, topmost layer first
		int i = map.getLayerCount() - 1;
		// hitLayer and fc are overwritten on every visited layer and only mean something once
		// enter is true.
		for (; i >= 0; i-- ) {
			ILayer layer = map.getLayer(i);
			if (layer.getVisible() && layer instanceof IFeatureLayer) {
				hitLayer = (IFeatureLayer) layer;
				if (!hitLayer.getSelectable())
					continue;
				fc = hitLayer.getFeatureClass();
				switch (fc.getShapeType()) {
				// Each feature shape is cast to MultiPoint; every member point is projected to
				// screen pixels and compared with the tap, and the first touching feature wins.
				case 8: {
					IPoint p2 = new Point();
					for (int j = 0; j < fc.getFeatureCount(); j++) {
						MultiPoint mp = (MultiPoint)fc.getFeature(j).getShape();
						for (int k = 0; k < mp.getNumGeometries(); k++) {
							dt.fromMapPoint((IPoint) mp.getGeometry(k), p2);
							if (((ISpatialRelation) p2).touches(p)) {
								enter = true;
								break;
							}
						}
						if (enter) {
							recno = j;
							break;
						}
					}
					break;
				}
				// Features here may be single points or multipoints; both are projected to screen
				// pixels before the touches test.
				case 1:
					IPoint p1 = new Point();
					for (int j = 0; j < fc.getFeatureCount(); j++) {
						IGeometry g = fc.getFeature(j).getShape();
						if(g instanceof IMultiPoint){
							IFeature f = fc.getFeature(j);
							boolean t=false;
							MultiPoint p3 = (MultiPoint) f.getShape();
							for (int m = 0; m < p3.getNumGeometries(); m++) {
								IPoint pt = new Point();
								dt.fromMapPoint((IPoint) p3.getGeometry(m), pt);
								t=((ISpatialRelation) pt).touches(p);
								if(t)
									break;
							}
							f=t?f:null;
							if (f!= null) {
								recno = j;
								enter = true;
								break;
							}
							continue;						
						}
						dt.fromMapPoint((IPoint) g, p1);
						if (((ISpatialRelation) p1).touches(p)) {
							recno = j;
							enter = true;
							break;
						}
					}
					break;
				default:
					break;
				}
				if (enter) {
					break;
				}
			}
		}
		// Reached only when no point layer was hit; the first loop left i at -1, so it is reset
		// here.
		if (!enter) {
			for (i = map.getLayerCount() - 1; i >= 0; i--) {
				ILayer layer = map.getLayer(i);
				if (layer.getVisible() && layer instanceof IFeatureLayer) {
					hitLayer = (IFeatureLayer) layer;
					if (!hitLayer.getSelectable())
						continue;
					fc = hitLayer.getFeatureClass();
					switch (fc.getShapeType()) {
					// Each line, or each part of a multiline, is rebuilt as a LineString in screen
					// pixels so the touches test works in the same space as the tap.
					case 3:
						for (int j = 0; j < fc.getFeatureCount(); j++) {
							IGeometry g = fc.getFeature(j).getShape();
							if(g instanceof IMultiLineString){
								IFeature f = fc.getFeature(j);
								MultiLineString p2 = (MultiLineString) f.getShape();
								boolean t=false;
								for (int m = 0; m < p2.getNumGeometries(); m++) {
									ILineString lp = (ILineString) p2.getGeometry(m);
									IPoint[] p1 = new IPoint[lp.getNumPoints()];
									for (int n = 0; n < p1.length; n++) {
										p1[n] = new Point();
										dt.fromMapPoint(lp.getPoint(n), p1[n]);
									}
									ILineString l = new LineString(p1, p1.length, null);
									t=((ISpatialRelation) l).touches(p);
									if(t)
										break;
								}
								f=t?f:null;
								if (f!= null) {
									recno = j;
									enter = true;
									break;
								}
								continue;
							}
							ILineString lp = (ILineString) g;
							IPoint[] p1 = new IPoint[lp.getNumPoints()];
							for (int k = 0; k < p1.length; k++) {
								p1[k] = new Point();
								dt
										.fromMapPoint(lp.getPoint(k),
												p1[k]);
							}
							ILineString l = new LineString(p1, p1.length, null);
							if (((ISpatialRelation) l).touches(p)) {
								recno = j;
								enter = true;
								break;
							}
						}
						break;
					default:
						break;
					}
					if (enter) {
						break;
					}
				}
			}
		}
		if (!enter) {
			for (i = map.getLayerCount() - 1; i >= 0; i--) {
				ILayer layer = map.getLayer(i);
				if (layer.getVisible() && layer instanceof IFeatureLayer) {
					hitLayer = (IFeatureLayer) layer;
					if (!hitLayer.getSelectable())
						continue;
					fc = hitLayer.getFeatureClass();
					switch (fc.getShapeType()) {
					// Unlike points and lines, polygons are tested in map coordinates: the tap is
					// converted with toMapPoint and checked with within.
					case 5:
						Point pp = new Point();

						for (int j = 0; j < fc.getFeatureCount(); j++) {
							IGeometry g = fc.getFeature(j).getShape();
							if(g instanceof MultiPolygon){
								IFeature f = fc.getFeature(j);
								MultiPolygon mp = (MultiPolygon) f.getShape();
								boolean t=false;
								for (int m = 0; m < mp.getNumGeometries(); m++) {
									Polygon lp = (Polygon) mp.getGeometry(m);
									dt.toMapPoint(p, pp);
									t=lp.within(pp);
									if(t)
										break;
								}
								f=t?f:null;
								if (f!= null) {
									recno = j;
									enter = true;
									break;
								}
								continue;
							}
							Polygon lp = (Polygon) g;
							dt.toMapPoint(p, pp);
							if (lp.within(pp)) {
								recno = j;
								enter = true;
								break;
							}
						}
						break;
					default:
						break;
					}
					if (enter) {
						break;
					}
				}
			}
		}
		if (enter) {
			// i still holds the index of the layer where the search broke, which action later
			// passes to DataProvider.
			layerIndex = (byte) i;
			featureClass = fc;
			feature = fc.getFeature(recno);
			featureLayer = hitLayer;
			this.action();
		} else {
			return;
		}
	}
}
