package cn.braverex.gridgis.geodatabase;

/**
 * A set of objects, such as the selected features.
 */
public interface ISet
{
	void removeAll();
}
