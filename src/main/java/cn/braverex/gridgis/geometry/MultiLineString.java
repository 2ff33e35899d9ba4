/*
 * A collection of line strings reporting geometry type 12; newInstance makes the shared Clone
 * return a MultiLineString.
 */
package cn.braverex.gridgis.geometry;

public class MultiLineString extends MultiGeometry implements IMultiLineString
{
	private static final long serialVersionUID = 1L;

	public MultiLineString(int n, IEnvelope envelope)
	{
		super(n, envelope);
	}

	public int getGeometryType()
	{
		return 12;
	}

	MultiGeometry newInstance(int n, IEnvelope envelope)
	{
		return new MultiLineString(n, envelope);
	}
}
