/*
 * Searches every shapefile layer of the map for features whose GEONAME equals a given name, then
 * centers the map on each match and flashes it.
 */
package cn.nornemex.msa;

import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.geodatabase.FeatureInfo;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.mapLayer.ILayer;
import cn.braverex.gridgis.shapefile.ShapefileLayer;

public class SearchTool4Map
{
	private MapControl mapControl;
	
	public SearchTool4Map(MapControl mp)
	{
		mapControl=mp;
	}
	
	public void locationSearch(String str)
	{
		int count = mapControl.getMap().getLayerCount();
		FeatureInfo[] f;
		ILayer layer;
		for (int i = 0; i <count  ; i++) {
			layer = mapControl.getMap().getLayer(i);
			boolean z = layer instanceof ShapefileLayer;
			try {
				if (z) {
					// Single quotes are doubled so the name stays one literal in the where clause.
					f = mapControl.searchFeature(
							layer.getName(),
							null,
							"GEONAME = '"+String.valueOf(str).replace("'", "''")+"'",
							null,
							null,
							null);
					if (f != null) {
						for (int j = 0; j < f.length; j++) {
							FeatureInfo info = f[j];
							IEnvelope extend = mapControl.getExtent();
							// Bounding-box center, e.g. xmin 10 and xmax 20 give x 15. With
							// several matches, the last one stays centered.
							IPoint pt = new Point(
									(f[j].xmin + f[j].xmax) / 2.0F,
									(f[j].ymin + f[j].ymax) / 2.0F);
							extend.centerAt(pt);
							mapControl.refresh(extend);
							mapControl.flashFeature(
									f[j].layerID,
									f[j].objectID);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
	}
}
