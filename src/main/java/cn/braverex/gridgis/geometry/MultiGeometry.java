/*
 * Keeps members in a fixed-size array whose empty slots stay null and are skipped by the bounds
 * and hit tests. The envelope is the one given, or computed on demand from the members. Clone
 * copies members and envelope deeply, with each subclass supplying its own instance through
 * newInstance.
 */
package cn.braverex.gridgis.geometry;

import java.io.Serializable;

/**
 * The members and envelope shared by MultiPoint, MultiLineString and MultiPolygon.
 */
abstract class MultiGeometry implements ISpatialRelation, IClone, Serializable
{
	private static final long serialVersionUID = 1L;

	protected IGeometry[] geometries;
	protected IEnvelope envelope;

	MultiGeometry(int n, IEnvelope envelope)
	{
		this.geometries = new IGeometry[n];
		this.envelope = envelope;
	}

	public int getNumGeometries()
	{
		return geometries.length;
	}

	public IGeometry getGeometry(int index)
	{
		return geometries[index];
	}

	public void setGeometry(int index, IGeometry geometry)
	{
		geometries[index] = geometry;
	}

	/** The envelope given, or the members' bounds when none was given. */
	public IEnvelope getEnvelope()
	{
		if (envelope == null)
			recalcEnvelope();
		return envelope;
	}

	public void recalcEnvelope()
	{
		Envelope bounds = null;
		for (int i = 0; i < geometries.length; i++)
		{
			IGeometry g = geometries[i];
			if (g == null)
				continue;
			IEnvelope e;
			// Points report no envelope, so one with equal min and max is built here.
			if (g instanceof IPoint)
				e = Envelope.createEnvelope(((IPoint) g).getX(), ((IPoint) g).getX(), ((IPoint) g).getY(), ((IPoint) g).getY());
			else
			{
				g.recalcEnvelope();
				e = g.getEnvelope();
			}
			// The first envelope is cloned so later unions grow the copy, not the member's own;
			// the clone must be an Envelope.
			if (bounds == null)
				bounds = (Envelope) ((IClone) e).Clone();
			else
				bounds.union(e);
		}
		// With no non-null members this stays null, so getEnvelope returns null and recomputes on
		// every call.
		envelope = bounds;
	}

	/** True when a member touches the point (a polygon: holds it). */
	public boolean touches(IGeometry geometry)
	{
		for (int i = 0; i < geometries.length; i++)
		{
			IGeometry g = geometries[i];
			if (g == null)
				continue;
			// Polygon members count a point only inside their area, not near an edge; other
			// members must implement ISpatialRelation.
			if (g instanceof Polygon ? ((Polygon) g).within(geometry) : ((ISpatialRelation) g).touches(geometry))
				return true;
		}
		return false;
	}

	public Object Clone()
	{
		MultiGeometry copy = newInstance(geometries.length,
				envelope == null ? null : (IEnvelope) ((IClone) envelope).Clone());
		for (int i = 0; i < geometries.length; i++)
			copy.geometries[i] = geometries[i] == null ? null : (IGeometry) ((IClone) geometries[i]).Clone();
		return copy;
	}

	abstract MultiGeometry newInstance(int n, IEnvelope envelope);
}
