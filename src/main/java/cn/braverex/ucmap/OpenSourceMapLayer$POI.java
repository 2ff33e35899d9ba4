package cn.braverex.ucmap;

import java.util.Vector;

/**
 * A place found by a local search.
 */
public class OpenSourceMapLayer$POI
{
	public float lat, lon;
	public String title, address, city, region, country;
	public Vector phoneNumbers = new Vector();

	public OpenSourceMapLayer$POI(OpenSourceMapLayer layer)
	{
	}
}
