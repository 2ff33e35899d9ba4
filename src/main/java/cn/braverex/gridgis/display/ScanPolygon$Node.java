package cn.braverex.gridgis.display;

/**
 * One crossing: x on its row, the slope that steps x one row down, and yMin where the edge ends.
 */
public class ScanPolygon$Node
{
	int yMin;
	double x;
	double slope;
	ScanPolygon$Node next;

	public ScanPolygon$Node(ScanPolygon polygon)
	{
	}
}
