package cn.braverex.gridgis.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Groups the short lines (features) of one long line by its id and keeps their order.
 */
public class HashLine
{
	private final Hashtable<Integer, List<int[]>> lines = new Hashtable<Integer, List<int[]>>();

	public HashLine()
	{
	}

	public void insertShortLine(int longLineId, int order, int featureIndex)
	{
		List<int[]> parts = lines.get(longLineId);
		if (parts == null)
			lines.put(longLineId, parts = new ArrayList<int[]>());
		parts.add(new int[] {order, featureIndex});
	}

	public Enumeration<Integer> getLongLineIds()
	{
		return lines.keys();
	}

	/** The feature indices of the long line, by ascending order; null for an unknown id. */
	public int[] getLongLine(int longLineId)
	{
		List<int[]> parts = lines.get(longLineId);
		if (parts == null)
			return null;
		parts.sort((a, b) -> Integer.compare(a[0], b[0]));
		int[] indices = new int[parts.size()];
		for (int i = 0; i < indices.length; i++)
			indices[i] = parts.get(i)[1];
		return indices;
	}
}
