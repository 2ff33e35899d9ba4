package cn.braverex.gridgis.geometry;

import java.io.Serializable;

/**
 * An exterior ring with optional holes.
 */
public class Polygon implements IPolygon, IClone, Serializable
{
	private static final long serialVersionUID = 1L;

	private ILinearRing exterior;
	private ILinearRing[] interiors;

	public Polygon(ILinearRing exterior)
	{
		this(exterior, 0);
	}

	/** Room for holes rings, filled with setInteriorRing. */
	public Polygon(ILinearRing exterior, int holes)
	{
		this.exterior = exterior;
		this.interiors = new ILinearRing[holes];
	}

	/** A null array means no holes. */
	public Polygon(ILinearRing exterior, ILinearRing[] interiors)
	{
		this.exterior = exterior;
		this.interiors = interiors == null ? new ILinearRing[0] : interiors;
	}

	public IGeometry getExteriorRing()
	{
		return exterior;
	}

	public IGeometry getInteriorRing(int index)
	{
		return interiors[index];
	}

	public int getNumInteriorRing()
	{
		return interiors.length;
	}

	public void setInteriorRing(int index, ILinearRing ring)
	{
		interiors[index] = ring;
	}

	/** The exterior ring's envelope. */
	public IEnvelope getEnvelope()
	{
		return exterior.getEnvelope();
	}

	public int getGeometryType()
	{
		return 5;
	}

	public void recalcEnvelope()
	{
		exterior.recalcEnvelope();
	}

	/** Whether the point geometry lies inside the area: inside the exterior ring, in no hole. */
	public boolean within(IGeometry geometry)
	{
		IPoint p = (IPoint) geometry;
		if (!((LinearRing) exterior).contains(p.getX(), p.getY()))
			return false;
		for (int i = 0; i < interiors.length; i++)
		{
			if (((LinearRing) interiors[i]).contains(p.getX(), p.getY()))
				return false;
		}
		return true;
	}

	/** The area, holes taken out, whatever the rings' orientation. */
	public double getArea()
	{
		double area = Math.abs(((LinearRing) exterior).signedArea());
		for (int i = 0; i < interiors.length; i++)
			area -= Math.abs(((LinearRing) interiors[i]).signedArea());
		return area;
	}

	public Object Clone()
	{
		ILinearRing[] holes = new ILinearRing[interiors.length];
		for (int i = 0; i < holes.length; i++)
			holes[i] = (ILinearRing) ((IClone) interiors[i]).Clone();
		return new Polygon((ILinearRing) ((IClone) exterior).Clone(), holes);
	}
}
