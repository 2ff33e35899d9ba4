package cn.braverex.gridgis.geometry;

public interface IClone
{
	/** A deep copy. */
	Object Clone();
}
