package cn.braverex.gridgis.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Groups the parts (features) of one polygon by its id.
 */
public class HashPolygon
{
	private final Hashtable<Integer, Vector<Integer>> polygons = new Hashtable<Integer, Vector<Integer>>();

	public HashPolygon()
	{
	}

	public void insertPolygon(int polygonId, int featureIndex)
	{
		Vector<Integer> parts = polygons.get(polygonId);
		if (parts == null)
			polygons.put(polygonId, parts = new Vector<Integer>());
		parts.addElement(featureIndex);
	}

	public Enumeration<Integer> getAll()
	{
		return polygons.keys();
	}

	/** The Vector of feature indices of the polygon, or null. */
	public Object get(int polygonId)
	{
		return polygons.get(polygonId);
	}
}
