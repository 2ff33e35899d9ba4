package cn.braverex.gridgis.display;

/**
 * One bucket per row from yBottom to yTop inclusive, indexed by y - baseY.
 */
public class ScanPolygon$Table
{
	EdgeBucket[] buckets; 
	int baseY;
	
	ScanPolygon$Table(ScanPolygon polygon, int yBottom, int yTop)
	{
		buckets = new EdgeBucket[yTop - yBottom + 1];
		int i = yBottom;
		for(;i <= yTop; i++)
		{
			buckets[i - yBottom] = new EdgeBucket(polygon);
		}
		baseY = yBottom;
	}
}
