package cn.braverex.gridgis.geometry;

/**
 * A closed line string: the last point repeats the first.
 */
public class LinearRing extends LineString implements ILinearRing
{
	private static final long serialVersionUID = 1L;

	public LinearRing(int n, IEnvelope envelope)
	{
		super(n, envelope);
	}

	public LinearRing(IPoint[] points, int n)
	{
		super(points, n, null);
	}

	public LinearRing(double[] xy, int start, int len, IEnvelope envelope)
	{
		super(xy, start, len, envelope);
	}

	/** Counter-clockwise with y up, that is, a positive signed area. */
	public boolean isCCW()
	{
		return signedArea() > 0;
	}

	/** Shoelace formula; positive when counter-clockwise. */
	double signedArea()
	{
		double sum = 0;
		int n = getNumPoints();
		for (int i = 0; i < n; i++)
		{
			int j = (i + 1) % n;
			sum += points[i << 1] * points[(j << 1) + 1] - points[j << 1] * points[(i << 1) + 1];
		}
		return sum / 2;
	}

	LineString newInstance(int n)
	{
		return new LinearRing(n, null);
	}

	/** Even-odd ray test: true when (x,y) lies inside the ring. */
	boolean contains(double x, double y)
	{
		boolean inside = false;
		int n = getNumPoints();
		for (int i = 0, j = n - 1; i < n; j = i++)
		{
			double xi = points[i << 1], yi = points[(i << 1) + 1];
			double xj = points[j << 1], yj = points[(j << 1) + 1];
			if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi)
				inside = !inside;
		}
		return inside;
	}
}
