/*
 * A mutable point with no envelope, so recalcEnvelope has nothing to do; touches compares it with
 * another point by distance.
 */
package cn.braverex.gridgis.geometry;

import java.io.Serializable;

public class Point implements IPoint, ISpatialRelation, IClone, Serializable
{
	private static final long serialVersionUID = 1L;

	private double x, y;

	public Point()
	{
	}

	public Point(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	public void setX(double x)
	{
		this.x = x;
	}

	public void setY(double y)
	{
		this.y = y;
	}

	/** A point has no envelope. */
	public IEnvelope getEnvelope()
	{
		return null;
	}

	public int getGeometryType()
	{
		return 1;
	}

	public void recalcEnvelope()
	{
	}

	public boolean touches(IGeometry geometry)
	{
		// The argument must be a point, or the cast throws; the test is inclusive, so (0,0)
		// against (6,8), distance 10, touches.
		IPoint p = (IPoint) geometry;
		return Arithmetic.Distance(x, y, p.getX(), p.getY()) <= TOLERANCE;
	}

	public Object Clone()
	{
		return new Point(x, y);
	}
}
