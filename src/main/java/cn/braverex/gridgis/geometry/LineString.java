package cn.braverex.gridgis.geometry;

import java.io.Serializable;

/**
 * A polyline. The coordinates are kept interleaved: x0,y0,x1,y1,...
 */
public class LineString implements ILineString, ISpatialRelation, IClone, Serializable
{
	private static final long serialVersionUID = 1L;

	protected double[] points;
	protected IEnvelope envelope;

	/** n points at (0,0), filled later with setPoint. */
	public LineString(int n, IEnvelope envelope)
	{
		this.points = new double[n << 1];
		this.envelope = envelope;
	}

	/** The first n points; a null envelope is computed from them. */
	public LineString(IPoint[] points, int n, IEnvelope envelope)
	{
		this(n, envelope);
		for (int i = 0; i < n; i++)
			setPoint(i, points[i]);
		if (envelope == null)
			recalcEnvelope();
	}

	public LineString(IPoint[] points)
	{
		this(points, points.length, null);
	}

	/** len interleaved coordinates (not points) from xy[start]. */
	public LineString(double[] xy, int start, int len, IEnvelope envelope)
	{
		this.points = new double[len];
		System.arraycopy(xy, start, this.points, 0, len);
		this.envelope = envelope;
		if (envelope == null)
			recalcEnvelope();
	}

	public int getNumPoints()
	{
		return points.length >> 1;
	}

	public IPoint getPoint(int index)
	{
		return new Point(points[index << 1], points[(index << 1) + 1]);
	}

	public void setPoint(int index, IPoint point)
	{
		points[index << 1] = point.getX();
		points[(index << 1) + 1] = point.getY();
	}

	/** The coordinates themselves, interleaved x,y. */
	public double[] getPoints()
	{
		return points;
	}

	public IEnvelope getEnvelope()
	{
		return envelope;
	}

	public int getGeometryType()
	{
		return 3;
	}

	/** Gives the line its own envelope: one passed in may be shared with other parts. */
	public void recalcEnvelope()
	{
		double xmin = Double.MAX_VALUE, ymin = Double.MAX_VALUE;
		double xmax = -Double.MAX_VALUE, ymax = -Double.MAX_VALUE;
		for (int i = 0; i < points.length; i += 2)
		{
			xmin = Math.min(xmin, points[i]);
			xmax = Math.max(xmax, points[i]);
			ymin = Math.min(ymin, points[i + 1]);
			ymax = Math.max(ymax, points[i + 1]);
		}
		envelope = new Envelope(xmin, xmax, ymin, ymax, (byte) 0);
	}

	/** True when the point lies within TOLERANCE of a segment. */
	public boolean touches(IGeometry geometry)
	{
		IPoint p = (IPoint) geometry;
		int n = getNumPoints();
		if (n == 1)
			return Arithmetic.Distance(points[0], points[1], p.getX(), p.getY()) <= TOLERANCE;
		for (int i = 0; i + 1 < n; i++)
		{
			if (Arithmetic.segmentDistance(p.getX(), p.getY(), points[i << 1], points[(i << 1) + 1],
					points[(i << 1) + 2], points[(i << 1) + 3]) <= TOLERANCE)
				return true;
		}
		return false;
	}

	public Object Clone()
	{
		LineString copy = (LineString) newInstance(points.length >> 1);
		System.arraycopy(points, 0, copy.points, 0, points.length);
		copy.envelope = envelope == null ? null : (IEnvelope) ((IClone) envelope).Clone();
		return copy;
	}

	LineString newInstance(int n)
	{
		return new LineString(n, null);
	}
}
