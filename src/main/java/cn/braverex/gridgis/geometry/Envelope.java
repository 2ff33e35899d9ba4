/*
 * An axis-aligned rectangle held as four doubles and edited in place. setWidth and setHeight keep
 * the centre fixed, and expand is built on them, while centerAt is built on offset. No method
 * checks that a minimum stays below its maximum.
 */
package cn.braverex.gridgis.geometry;

import java.io.Serializable;

public class Envelope implements IEnvelope, IClone, Serializable
{
	private static final long serialVersionUID = 1L;

	private double xmin, xmax, ymin, ymax;

	public Envelope()
	{
	}

	/** Note the order: x range first, then y range. The byte is not used. */
	public Envelope(double xmin, double xmax, double ymin, double ymax, byte type)
	{
		this.xmin = xmin;
		this.xmax = xmax;
		this.ymin = ymin;
		this.ymax = ymax;
	}

	public static IEnvelope createEnvelope(double xmin, double xmax, double ymin, double ymax)
	{
		return new Envelope(xmin, xmax, ymin, ymax, (byte) 0);
	}

	/** Sets this envelope to the bounds of the first count points. */
	public void defineFromPoints(int count, IPoint[] points)
	{
		// Starts inverted so the first point sets all four bounds; with count 0 it stays inverted,
		// xmin at Double.MAX_VALUE above xmax, giving a negative width. count must not exceed
		// points.length.
		xmin = ymin = Double.MAX_VALUE;
		xmax = ymax = -Double.MAX_VALUE;
		for (int i = 0; i < count; i++)
		{
			xmin = Math.min(xmin, points[i].getX());
			xmax = Math.max(xmax, points[i].getX());
			ymin = Math.min(ymin, points[i].getY());
			ymax = Math.max(ymax, points[i].getY());
		}
	}

	public double getXMin()
	{
		return xmin;
	}

	public double getXMax()
	{
		return xmax;
	}

	public double getYMin()
	{
		return ymin;
	}

	public double getYMax()
	{
		return ymax;
	}

	public void setXMin(double value)
	{
		xmin = value;
	}

	public void setXMax(double value)
	{
		xmax = value;
	}

	public void setYMin(double value)
	{
		ymin = value;
	}

	public void setYMax(double value)
	{
		ymax = value;
	}

	public double getWidth()
	{
		return xmax - xmin;
	}

	public double getHeight()
	{
		return ymax - ymin;
	}

	/**
	 * Example: xmin 0, xmax 10 and setWidth(4) give centre 5, so xmin 3 and xmax 7.
	 */
	public void setWidth(double value)
	{
		double cx = (xmin + xmax) / 2;
		xmin = cx - value / 2;
		xmax = cx + value / 2;
	}

	public void setHeight(double value)
	{
		double cy = (ymin + ymax) / 2;
		ymin = cy - value / 2;
		ymax = cy + value / 2;
	}

	public void centerAt(IPoint center)
	{
		offset(center.getX() - (xmin + xmax) / 2, center.getY() - (ymin + ymax) / 2);
	}

	public void offset(double dx, double dy)
	{
		xmin += dx;
		xmax += dx;
		ymin += dy;
		ymax += dy;
	}

	/**
	 * Width 10: relative dx 0.5 gives 15; absolute dx 2 gives 14, each side moved out by 2.
	 */
	public void expand(double dx, double dy, boolean absolute)
	{
		if (absolute)
		{
			setWidth(getWidth() + 2 * dx);
			setHeight(getHeight() + 2 * dy);
		}
		else
		{
			setWidth(getWidth() * (1 + dx));
			setHeight(getHeight() * (1 + dy));
		}
	}

	/**
	 * A null other leaves this unchanged; an inverted other from defineFromPoints(0, ...) changes
	 * nothing, as its bounds lose every comparison.
	 */
	public void union(IEnvelope other)
	{
		if (other == null)
			return;
		xmin = Math.min(xmin, other.getXMin());
		xmax = Math.max(xmax, other.getXMax());
		ymin = Math.min(ymin, other.getYMin());
		ymax = Math.max(ymax, other.getYMax());
	}

	public void putCoords(IEnvelope other)
	{
		putCoords(other.getXMin(), other.getYMin(), other.getXMax(), other.getYMax());
	}

	/**
	 * Takes min x, min y, max x, max y, unlike the constructor's x range then y range.
	 */
	public void putCoords(double xmin, double ymin, double xmax, double ymax)
	{
		this.xmin = xmin;
		this.ymin = ymin;
		this.xmax = xmax;
		this.ymax = ymax;
	}

	/**
	 * A new, independent Envelope with the same four bounds.
	 */
	public Object Clone()
	{
		return new Envelope(xmin, xmax, ymin, ymax, (byte) 0);
	}
}
