/*
 * Holds the head of one scan row's x-sorted edge list in a ScanPolygon table.
 */
package cn.braverex.gridgis.display;

final class EdgeBucket
{
	ScanPolygon.Node head;

	EdgeBucket(ScanPolygon polygon)
	{
	}
}
