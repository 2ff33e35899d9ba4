/*
 * A collection of points reporting geometry type 8; newInstance makes the shared Clone return a
 * MultiPoint.
 */
package cn.braverex.gridgis.geometry;

public class MultiPoint extends MultiGeometry implements IMultiPoint
{
	private static final long serialVersionUID = 1L;

	public MultiPoint(int n, IEnvelope envelope)
	{
		super(n, envelope);
	}

	public int getGeometryType()
	{
		return 8;
	}

	MultiGeometry newInstance(int n, IEnvelope envelope)
	{
		return new MultiPoint(n, envelope);
	}
}
