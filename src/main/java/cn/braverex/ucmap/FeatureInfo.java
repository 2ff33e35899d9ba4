package cn.braverex.ucmap;

import java.util.Vector;

/**
 * The attributes GetFeatureInfo returned: field names and values in the same order.
 */
public class FeatureInfo
{
	public Vector fields, values;

	public FeatureInfo(WMSLayer layer)
	{
	}
}
