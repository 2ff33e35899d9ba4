package cn.braverex.ucmap;

import cn.braverex.gridgis.geometry.Point;

/**
 * A named point of a route (lon, lat).
 */
public class OpenSourceMapLayer$Placemark
{
	public String name, description, address;
	public Point point;

	public OpenSourceMapLayer$Placemark(OpenSourceMapLayer layer)
	{
	}
}
