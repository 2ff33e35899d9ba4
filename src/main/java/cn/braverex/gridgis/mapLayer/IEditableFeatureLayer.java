package cn.braverex.gridgis.mapLayer;

/**
 * A feature layer whose features the user can change.
 */
public interface IEditableFeatureLayer
{
	short getID();
}
