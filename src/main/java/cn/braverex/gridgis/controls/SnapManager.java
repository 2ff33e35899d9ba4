/*
 * Marks feature vertices on screen and finds the vertex under a tapped pixel, so that editing
 * tools can snap to existing geometry. draw and getSnap walk the map the same way: layers in map
 * order, skipping hidden, non-feature and unselectable ones, then features by index, then the
 * parts and rings of points, lines and polygons. Because of this, the dots that draw paints are
 * exactly the vertices that getSnap can match. init must run before either method, since both read
 * the control and transformation it stores. getSnap records the matched feature for
 * getSnappedFeature to read afterwards.
 */
package cn.braverex.gridgis.controls;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.gridMap.IMap;
import cn.braverex.gridgis.mapLayer.IFeatureLayer;
import cn.braverex.gridgis.mapLayer.ILayer;

public class SnapManager {
	/**
	 * Fetched once in init and reused by every draw and getSnap call to convert map coordinates to
	 * screen pixels.
	 */
	private IDisplayTransformation displayTransformation;
	private MapControl mapControl;
	
	private ILayer snappedLayer;
	/**
	 * Reset to null at the start of each getSnap call and set on a hit, so it only ever reflects
	 * the most recent lookup.
	 */
	private IFeature snappedFeature;
	
	/**
	 * Paints a filled green dot of radius 4 pixels at the screen position of each vertex, putting
	 * the caller's paint style back at the end.
	 */
	public void draw(Canvas canvas, Paint paint) {
		IMap map = mapControl.getMap();
		IFeatureLayer lyr;
		ILayer layer;
		int layerCount = map.getLayerCount();
		IFeatureClass featureCls;
        int feaCount;
		int i,j, k, m;
		Point point ;
		// One output Point is reused for every conversion, so no Point is allocated per vertex.
		Point point2 = new Point();
		paint.setColor(Color.GREEN);
		// Saved so that switching to FILL for the dots does not leak into the caller's later
		// drawing.
		Style style = paint.getStyle();
		paint.setStyle(Style.FILL);
		for(i=0;i<layerCount;i++) {
			layer = map.getLayer(i);
			if( (layer instanceof IFeatureLayer) && layer.getVisible()) {
				lyr = (IFeatureLayer)layer;
				// Same filter as getSnap; if the two filters ever differ, dots would appear on
				// vertices that cannot be snapped, or the reverse.
				if( !lyr.getSelectable() )
					continue;
				featureCls = lyr.getFeatureClass();
				feaCount = featureCls.getFeatureCount();
				// Shape type codes other than the three handled cases draw nothing for that layer.
				switch(featureCls.getShapeType()) {
				case 1: // points
					for(j=0;j<feaCount;j++) {
						// A point layer may hold both MultiPoint and single Point shapes; each
						// member of a MultiPoint gets its own dot.
						if( featureCls.getFeature(j).getShape() instanceof MultiPoint ) {
							MultiPoint multiPoint = (MultiPoint) featureCls.getFeature(j).getShape();
							int numGeometries = multiPoint.getNumGeometries();
							for(m = 0; m<numGeometries; m++) {
								point = (Point) multiPoint.getGeometry(m);
								displayTransformation.fromMapPoint(point, point2);
								canvas.drawCircle((float)point2.getX(), (float)point2.getY(), 4,paint);
							}
						}
						else {
						point = (Point) featureCls.getFeature(j).getShape();
						displayTransformation.fromMapPoint(point, point2);
						canvas.drawCircle((float)point2.getX(), (float)point2.getY(), 4,paint);
						}
					}
					
					break;
				case 3: // lines
					for(j=0;j<feaCount;j++) {
						// Multi-part lines are handled part by part, with every vertex of every
						// part marked.
						if( featureCls.getFeature(j).getShape() instanceof MultiLineString ) {
							MultiLineString ms = (MultiLineString) featureCls.getFeature(j).getShape();
							int numGeometries = ms.getNumGeometries();
							for(k = 0; k<numGeometries; k++) {
								LineString ring = (LineString) ms.getGeometry(k);
							
								int nr = ring.getNumPoints();
								for(m=0;m<nr;m++) {
									point = (Point) ring.getPoint(m);
									displayTransformation.fromMapPoint(point, point2);
									canvas.drawCircle((float)point2.getX(), (float)point2.getY(), 4,paint);
								}
							}
						}
						else {
						LineString line = (LineString) featureCls.getFeature(j).getShape();
						int n = line.getNumPoints();
						for(k=0;k<n;k++) {
							point = (Point) line.getPoint(k);
							displayTransformation.fromMapPoint(point, point2);
							canvas.drawCircle((float)point2.getX(), (float)point2.getY(), 4,paint);
						}
						}
					}
					break;
				case 5: // polygons
					for(j=0;j<feaCount;j++) {
						// For each polygon, the exterior ring's vertices are marked first, then
						// every interior ring's.
						if( featureCls.getFeature(j).getShape() instanceof MultiPolygon ) {
							MultiPolygon multiPolygon = (MultiPolygon) featureCls.getFeature(j).getShape();
							int numGeometries = multiPolygon.getNumGeometries();
							for(k = 0; k<numGeometries; k++) {
								Polygon pg = (Polygon) multiPolygon.getGeometry(k);
								LinearRing er = (LinearRing)pg.getExteriorRing();
								int nr = er.getNumPoints();
								for(m=0;m<nr;m++) {
									point = (Point) er.getPoint(m);
									displayTransformation.fromMapPoint(point, point2);
									canvas.drawCircle((float)point2.getX(), (float)point2.getY(), 4, paint);
								}
								
								int nir = pg.getNumInteriorRing();
								for(m = 0; m<nir; m++) {
									LinearRing ir = (LinearRing) pg.getInteriorRing(m);
									int nr2 = ir.getNumPoints();
									for(int q=0; q<nr2; q++) {
										point = (Point) ir.getPoint(q);
										displayTransformation.fromMapPoint(point, point2);
										canvas.drawCircle((float)point2.getX(), (float)point2.getY(), 4, paint);
									}
								}
							}
						}
						else {
					
						Polygon pg = (Polygon) featureCls.getFeature(j).getShape();
						LinearRing er = (LinearRing)pg.getExteriorRing();
						int nr = er.getNumPoints();
						for(m=0;m<nr;m++) {
							point = (Point) er.getPoint(m);
							displayTransformation.fromMapPoint(point, point2);
							canvas.drawCircle((float)point2.getX(), (float)point2.getY(), 4, paint);
						}
						
						int nir = pg.getNumInteriorRing();
						for(m = 0; m<nir; m++) {
							LinearRing ir = (LinearRing) pg.getInteriorRing(m);
							int nr2 = ir.getNumPoints();
							for(int k2=0; k2<nr2; k2++) {
								point = (Point) ir.getPoint(k2);
								displayTransformation.fromMapPoint(point, point2);
								canvas.drawCircle((float)point2.getX(), (float)point2.getY(), 4, paint);
							}
						}
						}
					}
					break;
				}
			}
		}
		// Restores only the style; the paint's color is left green.
		paint.setStyle(style);
	}
	
	/**
	 * Returns the map-space vertex whose converted screen position touches the pixel (x, y), or
	 * null if none does. The comparison happens in screen pixels, so the reach of a snap on screen
	 * does not change as the map zooms. The search stops at the first hit: if layers 0 and 2 both
	 * have a vertex under the tap, the one in layer 0 wins.
	 */
	public Point getSnap(int x, int y) {
		// Cleared up front so that a miss does not leave a feature behind from an earlier call.
		snappedLayer = null;
		snappedFeature = null;
		
		// The tap stays in pixels; each vertex is converted to the screen instead of converting
		// the tap to the map.
		Point p = new Point(x,y);
		IMap map = mapControl.getMap();
		IFeatureLayer lyr;
		ILayer layer;
		int layerCount = map.getLayerCount();
		IFeatureClass featureCls;
		int feaCount;
		int i,j, k, m;
		Point point ;
		Point point2 = new Point();
		for(i=0;i<layerCount;i++) {
			layer = map.getLayer(i);
			if( (layer instanceof IFeatureLayer) && layer.getVisible()) {
				lyr = (IFeatureLayer)layer;
				if( !lyr.getSelectable() )
					continue;
				featureCls = lyr.getFeatureClass();
				feaCount = featureCls.getFeatureCount();
				switch(featureCls.getShapeType()) {
				case 1: // points
					for(j=0;j<feaCount;j++) {
						if( featureCls.getFeature(j).getShape() instanceof MultiPoint ) {
							MultiPoint multiPoint = (MultiPoint) featureCls.getFeature(j).getShape();
							int numGeometries = multiPoint.getNumGeometries();
							for(m = 0; m<numGeometries; m++) {
								point = (Point) multiPoint.getGeometry(m);
								displayTransformation.fromMapPoint(point, point2);
								// The original map-space point is returned, not point2, because
								// point2 is the shared buffer and holds screen coordinates.
								if( point2.touches(p) ) {
									// Recorded before returning so getSnappedFeature can report
									// the feature that owns the vertex.
									snappedFeature = featureCls.getFeature(j);
									return point;
								}
							}
						}
						else {
						point = (Point) featureCls.getFeature(j).getShape();
						displayTransformation.fromMapPoint(point, point2);
						if( point2.touches(p) ) {
							snappedFeature = featureCls.getFeature(j);
							return point;
						}
						}
					}
					
					break;
				case 3: // lines
					for(j=0;j<feaCount;j++) {
						if( featureCls.getFeature(j).getShape() instanceof MultiLineString) {
							MultiLineString ms = (MultiLineString) featureCls.getFeature(j).getShape();
							int numGeometries = ms.getNumGeometries();
							for(k = 0; k<numGeometries; k++) {
								LineString line2 = (LineString) ms.getGeometry(k);
								int n = line2.getNumPoints();
								for(m=0;m<n;m++) {
									point = (Point) line2.getPoint(m);
									displayTransformation.fromMapPoint(point, point2);
									if( point2.touches(p) ) {
										snappedFeature = featureCls.getFeature(j);
										return point;
									}
								}
							}
						}
						else {
						LineString line = (LineString) featureCls.getFeature(j).getShape();
						int n = line.getNumPoints();
						for(k=0;k<n;k++) {
							point = (Point) line.getPoint(k);
							displayTransformation.fromMapPoint(point, point2);
							if( point2.touches(p) ) {
								snappedFeature = featureCls.getFeature(j);
								return point;
							}
						}
						}
					}
					break;
				case 5: // polygons
					for(j=0;j<feaCount;j++) {
						if( featureCls.getFeature(j).getShape() instanceof MultiPolygon ) {
							MultiPolygon multiPolygon = (MultiPolygon) featureCls.getFeature(j).getShape();
							int numGeometries = multiPolygon.getNumGeometries();
							for(k = 0; k<numGeometries; k++) {
								Polygon pg = (Polygon) multiPolygon.getGeometry(k);
								LinearRing er = (LinearRing)pg.getExteriorRing();
								int nr = er.getNumPoints();
								for(m=0;m<nr;m++) {
									point = (Point) er.getPoint(m);
									displayTransformation.fromMapPoint(point, point2);
									if( point2.touches(p) ) {
										snappedFeature = featureCls.getFeature(j);
										return point;
									}
								}
								
								// Interior rings are searched only after the whole exterior ring
								// has missed.
								int nir = pg.getNumInteriorRing();
								for(m = 0; m<nir; m++) {
									LinearRing ir = (LinearRing) pg.getInteriorRing(m);
									int nr2 = ir.getNumPoints();
									for(int q=0; q<nr2; q++) {
										point = (Point) ir.getPoint(q);
										displayTransformation.fromMapPoint(point, point2);
										if( point2.touches(p) ) {
											snappedFeature = featureCls.getFeature(j);
											return point;
										}
									}
								}
							}
						}
						else {
					
						Polygon pg = (Polygon) featureCls.getFeature(j).getShape();
						LinearRing er = (LinearRing)pg.getExteriorRing();
						int nr = er.getNumPoints();
						for(m=0;m<nr;m++) {
							point = (Point) er.getPoint(m);
							displayTransformation.fromMapPoint(point, point2);
							if( point2.touches(p) ) {
								snappedFeature = featureCls.getFeature(j);
								return point;
							}
						}
						
						int nir = pg.getNumInteriorRing();
						for(m = 0; m<nir; m++) {
							LinearRing ir = (LinearRing) pg.getInteriorRing(m);
							int nr2 = ir.getNumPoints();
							for(int k2=0; k2<nr2; k2++) {
								point = (Point) ir.getPoint(k2);
								displayTransformation.fromMapPoint(point, point2);
								if( point2.touches(p) ) {
									snappedFeature = featureCls.getFeature(j);
									return point;
								}
							}
						}
						}
					}
					break;
				}
			}
		}
		// Reached only when no vertex in any eligible layer touched the tap; snappedFeature is
		// still null from the reset.
		return null;
	}
	
	/**
	 * Meaningful only after getSnap; null when the last call found nothing.
	 */
	public IFeature getSnappedFeature() {
		return snappedFeature;
	}
	
	public ILayer getSnappedLayer() {
		return null;
	}
	
	/**
	 * Must be called before draw or getSnap, because both methods dereference the two fields set
	 * here.
	 */
	public void init(MapControl mapCtrl) {
		displayTransformation = mapCtrl.getDisplay().getDisplayTransformation();
		mapControl = mapCtrl;
	}
	
	
}
