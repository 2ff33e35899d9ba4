package cn.braverex.gridgis.geodatabase;

/**
 * One hit of an attribute search: the layer, the feature id, the values asked for and the bounds.
 */
public class FeatureInfo
{
	public byte layerID;
	public int objectID;
	public String[] values;
	public float xmin, ymin, xmax, ymax;

	public FeatureInfo(byte layerID, int objectID, String[] values, float xmin, float ymin, float xmax, float ymax)
	{
		this.layerID = layerID;
		this.objectID = objectID;
		this.values = values;
		this.xmin = xmin;
		this.ymin = ymin;
		this.xmax = xmax;
		this.ymax = ymax;
	}
}
