package cn.braverex.gridgis.geometry;

/**
 * Plane geometry helpers.
 */
public final class Arithmetic
{
	private Arithmetic()
	{
	}

	public static double Distance(double x1, double y1, double x2, double y2)
	{
		double dx = x2 - x1, dy = y2 - y1;
		return Math.sqrt(dx * dx + dy * dy);
	}

	public static double Distance(IPoint p1, IPoint p2)
	{
		return Distance(p1.getX(), p1.getY(), p2.getX(), p2.getY());
	}

	/** Whether point lies inside the polygon whose vertices are given in order (open or closed). */
	public static boolean EntireContains(Point[] polygon, Point point)
	{
		return new LinearRing(polygon, polygon.length).contains(point.getX(), point.getY());
	}

	/** Distance from (px,py) to the segment (x1,y1)-(x2,y2). */
	static double segmentDistance(double px, double py, double x1, double y1, double x2, double y2)
	{
		double dx = x2 - x1, dy = y2 - y1;
		double len2 = dx * dx + dy * dy;
		double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - x1) * dx + (py - y1) * dy) / len2));
		return Distance(px, py, x1 + t * dx, y1 + t * dy);
	}
}
