package cn.braverex.gridgis.shapefile;

import android.content.ContentValues;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The root (code 0) of a layer's quadtree. A feature is kept in the deepest node whose bounds hold
 * its bounding box; a node holding more than NODE_CAPACITY features is split into four.
 */
final class RootNode extends QuadTreeNode
{
	private static final int NODE_CAPACITY = 64;
	private static final int MAX_DEPTH = 12;
	private int lastIndex = -1;

	RootNode(double[] bounds, byte[] ids)
	{
		super(0, bounds, ids);
	}

	/** Adds to out every node under node (itself included) whose bounds meet bbox. */
	void queryNodes(QuadTreeNode node, double[] bbox, Vector out)
	{
		if (node == null || node.bounds != null && (node.bounds[0] > bbox[2] || node.bounds[2] < bbox[0]
				|| node.bounds[1] > bbox[3] || node.bounds[3] < bbox[1]))
			return;
		out.addElement(node);
		queryNodes(node.childSW, bbox, out);
		queryNodes(node.childNW, bbox, out);
		queryNodes(node.childNE, bbox, out);
		queryNodes(node.childSE, bbox, out);
	}

	/**
	 * Puts the feature in the deepest node under node that holds its bounds and stores the
	 * node's ids. Returns false when node does not hold the feature.
	 */
	boolean addFeature(QuadTreeNode node, IFeature feature)
	{
		double[] box = boundsOf(feature);
		if (!holds(node, box))
			return false;
		while (node.childSW != null)
		{
			QuadTreeNode child = holds(node.childSW, box) ? node.childSW : holds(node.childNW, box) ? node.childNW
					: holds(node.childNE, box) ? node.childNE : holds(node.childSE, box) ? node.childSE : null;
			if (child == null)
				break;
			node = child;
		}
		ShapeStore store = ShapeStore.getInstance();
		if (node.entries == null)
			node.entries = new Vector();
		int[] ids = node.getIds();
		if (ids != null && node.entries.size() < ids.length)
		{
			// The node's features are not loaded: only its id list grows.
			int[] grown = new int[ids.length + 1];
			System.arraycopy(ids, 0, grown, 0, ids.length);
			grown[ids.length] = feature.getOid();
			node.setIds(grown);
			byte[] data = new byte[grown.length * 4];
			for (int i = 0; i < grown.length; i++)
				for (int b = 0; b < 4; b++)
					data[i * 4 + b] = (byte) (grown[i] >> (8 * b));
			ContentValues values = new ContentValues();
			values.put("data", data);
			store.database.update("idx_" + tableName(store) + "_node", values, "id = ?",
					new String[] {String.valueOf(node.nodeCode)});
			return true;
		}
		node.entries.addElement(feature);
		if (node.entries.size() > NODE_CAPACITY && node.getDepth() < MAX_DEPTH)
		{
			node.createChildren();
			QuadTreeNode[] children = {node.childSW, node.childNW, node.childNE, node.childSE};
			for (int i = node.entries.size() - 1; i >= 0; i--)
			{
				double[] b = boundsOf((IFeature) node.entries.elementAt(i));
				for (int c = 0; c < 4; c++)
				{
					if (holds(children[c], b))
					{
						children[c].entries.insertElementAt(node.entries.remove(i), 0);
						break;
					}
				}
			}
			store.saveIndexNode(node);
		}
		else
			store.updateNodeBlob(node);
		return true;
	}

	/** The node whose loaded features hold one with this id; getLastIndex() gives its place. */
	QuadTreeNode findNode(int oid)
	{
		return find(this, oid, null);
	}

	/** The node whose loaded features hold this feature, or one with its id. */
	QuadTreeNode findNode(IFeature feature)
	{
		return find(this, feature.getOid(), feature);
	}

	int getLastIndex()
	{
		return lastIndex;
	}

	private QuadTreeNode find(QuadTreeNode node, int oid, IFeature feature)
	{
		if (node == null)
			return null;
		if (node.entries != null)
		{
			for (int i = 0; i < node.entries.size(); i++)
			{
				IFeature f = (IFeature) node.entries.elementAt(i);
				if (f == feature || f.getOid() == oid)
				{
					lastIndex = i;
					return node;
				}
			}
		}
		QuadTreeNode found = find(node.childSW, oid, feature);
		if (found == null)
			found = find(node.childNW, oid, feature);
		if (found == null)
			found = find(node.childNE, oid, feature);
		if (found == null)
			found = find(node.childSE, oid, feature);
		return found;
	}

	private static boolean holds(QuadTreeNode node, double[] box)
	{
		return node.bounds != null && node.bounds[0] <= box[0] && node.bounds[1] <= box[1]
				&& node.bounds[2] >= box[2] && node.bounds[3] >= box[3];
	}

	private static double[] boundsOf(IFeature feature)
	{
		IEnvelope e = feature.getShape().getEnvelope();
		if (e == null)
		{
			IPoint p = (IPoint) feature.getShape();
			return new double[] {p.getX(), p.getY(), p.getX(), p.getY()};
		}
		return new double[] {e.getXMin(), e.getYMin(), e.getXMax(), e.getYMax()};
	}

	/** The layer whose tree this is. */
	private String tableName(ShapeStore store)
	{
		for (Enumeration e = store.layers.keys(); e.hasMoreElements();)
		{
			Object name = e.nextElement();
			if (((LayerIndex) store.layers.get(name)).rootNode == this)
				return (String) name;
		}
		return null;
	}
}
