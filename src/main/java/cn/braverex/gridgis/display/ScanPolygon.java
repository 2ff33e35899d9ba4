/*
 * Turns polygon rings into a per-row table of edge crossings for scan-line filling. buildEdgeTable
 * files each non-horizontal edge under its top row. create then walks the rows from maxY down and
 * expands every edge into one crossing node per row it spans, keeping each bucket sorted by x.
 * create must run first, since it fixes the row range that add reuses for further rings.
 */
package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geometry.IPoint;

public class ScanPolygon {
	
    /**
     * Row range set by create and reused by add; both ends are inclusive.
     */
    private int minY;
    private int maxY;

	private Table buildEdgeTable(IPoint[] pts, int yBottom, int yTop)
	{		
		Table table = new Table(this, yBottom, yTop);
		int count = pts.length;
		int i;
		Node node;

		// Only consecutive point pairs become edges, so a closed ring must repeat its first point
		// at the end.
		for(i = 0; i < count-1; i++)
		{
			int myBottom, myTop, edgeTop;
			double xAtBottom, xAtTop;
			
			myBottom = (int)pts[i].getY();
			myTop = (int)pts[i+1].getY();
			xAtBottom = pts[i].getX();
			xAtTop = pts[i+1].getX();
			if(myBottom == myTop) /* a horizontal edge */
			{
				continue;
			}
			node = new Node(this);
			// Whichever endpoint is higher supplies x, so x is the crossing at the edge's top row.
			if(myBottom < myTop)
			{
				node.yMin = myBottom;
				node.x = xAtTop;
				edgeTop = myTop;
			}
			else
			{
				node.yMin = myTop;
				node.x = xAtBottom;
				edgeTop = myBottom;
			}
			// slope is the change in x for each one-row step down: for the edge (0,0) to (4,4),
			// slope is -4/4 = -1 and x starts at 4.
			node.slope = (float) -(xAtTop - xAtBottom) / (myTop - myBottom);
			node.next = null;

			insertEdge(table, node, edgeTop);
		}
		return table;
	}
	
	private static void insertEdge(Table table, Node node, int y)
	{
		
		// y must lie within the table's row range, or the bucket index goes out of bounds.
		if(table.buckets[y-table.baseY].head == null)
		{
			table.buckets[y-table.baseY].head = node;
			node.next = null;
		}
		else
		{
			Node nodeList = table.buckets[y-table.baseY].head;
			// Each list stays ascending by x, with ties broken by slope; a node with equal x and
			// equal slope goes after the existing ones.
			if( node.x < nodeList.x || nodeList.x == node.x && node.slope < nodeList.slope )
			{
				table.buckets[y-table.baseY].head = node;
				node.next = nodeList;
			}
			else
			{
				for(;;)
				{
					if(nodeList.next == null)
					{
						nodeList.next = node;
						node.next = null;
						break;
					}
					else if(node.x < nodeList.next.x || (nodeList.next.x == node.x && node.slope < nodeList.next.slope))
					{
						node.next = nodeList.next;
						nodeList.next = node;
						break;
					}
					nodeList = nodeList.next;
				}
			}
		}
	}
	/**
	 * Merges another ring into an existing table, using the minY and maxY set by the last create
	 * call. Rows are scanned from maxY.
	 */
	public void add(Table ywntable, IPoint[] pts)
	{
		int j,y;
		double xAtBottom;
		Table xyntable;
		Node node, newNode;

		// ywntable must also cover minY to maxY, because insertEdge files nodes by that table's
		// own baseY.
		xyntable = buildEdgeTable(pts, minY, maxY);
		
		y = maxY;
		for (;y > minY-1; )
		{
			node = xyntable.buckets[y - minY].head;
			while(node != null)
			{
				newNode = new Node(this);
				newNode.x = node.x;
				newNode.yMin = node.yMin;
				newNode.slope = node.slope;
				newNode.next = null;
				insertEdge(ywntable, newNode, y);
				xAtBottom = node.x;
				for(j = y - 1; j > node.yMin; j--)
				{
					xAtBottom += node.slope;
					newNode = new Node(this);
					newNode.yMin = node.yMin;
					newNode.slope = node.slope;
					newNode.x = xAtBottom;
					newNode.next = null;
					insertEdge(ywntable, newNode, j);
				}
				node = node.next;
			}
			y--;
		}		
	}
	
	public Table create(IPoint[] pts, int miny, int maxey)
	{
		int j,y;
		double xAtBottom;
		Table ywntable, xyntable;
		Node node, newNode;

		minY = miny;
		maxY = maxey;
		xyntable = buildEdgeTable(pts, minY, maxY);
		ywntable = new Table(this, minY, maxY);
		// Each edge yields a node at its top row and further nodes down to, but not including,
		// yMin. The edge (0,0) to (4,4) gives x 4, 3, 2, 1 on rows 4 to 1. A vertex that ends one
		// edge and starts the next is therefore counted once.
		y = maxY;
		for (;y > minY-1; )
		{
			node = xyntable.buckets[y - minY].head;
			while(node != null)
			{
				newNode = new Node(this);
				newNode.x = node.x;
				newNode.yMin = node.yMin;
				newNode.slope = node.slope;
				newNode.next = null;
				insertEdge(ywntable, newNode, y);
				xAtBottom = node.x;
				for(j = y - 1; j > node.yMin; j--)
				{
					xAtBottom += node.slope;
					newNode = new Node(this);
					newNode.yMin = node.yMin;
					newNode.slope = node.slope;
					newNode.x = xAtBottom;
					newNode.next = null;
					insertEdge(ywntable, newNode, j);
				}
				node = node.next;
			}
			y--;
		}	
		// The edge table is only scratch space; callers fill from the per-row crossing table.
		xyntable.buckets = null;
		return ywntable;
	}

	public static class Node
	{
		/**
		 * Lowest row of the edge, which gets no crossing node.
		 */
		int yMin;
		double x;
		double slope;
		Node next;

		public Node(ScanPolygon polygon)
		{
		}
	}

	public static class Table
	{
		EdgeBucket[] buckets; 
		int baseY;
		
		Table(ScanPolygon polygon, int yBottom, int yTop)
		{
			// One bucket per row from yBottom to yTop inclusive, indexed by row minus baseY.
			buckets = new EdgeBucket[yTop - yBottom + 1];
			int i = yBottom;
			for(;i <= yTop; i++)
			{
				buckets[i - yBottom] = new EdgeBucket(polygon);
			}
			baseY = yBottom;
		}
	}
}
