/*
 * A collection of polygons reporting type 10; it implements IGeometry directly, and newInstance
 * keeps clones MultiPolygons.
 */
package cn.braverex.gridgis.geometry;

public class MultiPolygon extends MultiGeometry implements IGeometry
{
	private static final long serialVersionUID = 1L;

	public MultiPolygon(int n, IEnvelope envelope)
	{
		super(n, envelope);
	}

	public int getGeometryType()
	{
		return 10;
	}

	MultiGeometry newInstance(int n, IEnvelope envelope)
	{
		return new MultiPolygon(n, envelope);
	}
}
