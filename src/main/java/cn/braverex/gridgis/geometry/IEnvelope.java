package cn.braverex.gridgis.geometry;

/**
 * An axis-aligned rectangle.
 */
public interface IEnvelope
{
	double getXMin();

	double getXMax();

	double getYMin();

	double getYMax();

	void setXMin(double value);

	void setXMax(double value);

	void setYMin(double value);

	void setYMax(double value);

	double getWidth();

	double getHeight();

	/** Changes the width about the centre. */
	void setWidth(double value);

	/** Changes the height about the centre. */
	void setHeight(double value);

	void centerAt(IPoint center);

	void offset(double dx, double dy);

	/**
	 * Grows the envelope about its centre: the width by the factor 1+dx and the height by 1+dy
	 * when absolute is false, each side by dx (dy) map units when it is true.
	 */
	void expand(double dx, double dy, boolean absolute);

	/** Grows this envelope to cover other too. */
	void union(IEnvelope other);

	void putCoords(IEnvelope other);

	void putCoords(double xmin, double ymin, double xmax, double ymax);
}
