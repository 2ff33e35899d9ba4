/*
 * Holds one parsed geometry with its index and vector of parts, and provides DOM helpers that step
 * past non-element nodes to reach a first child element or a next sibling element.
 */
package cn.braverex.ucmap;

import cn.braverex.gridgis.geometry.IGeometry;

import java.util.Vector;

import org.w3c.dom.Node;

class GeometryEntry {
    public int   index;
    public IGeometry geometry;
    public Vector parts;

    GeometryEntry() {

    }

    public GeometryEntry(GMLReader p, int gn, Vector vector, IGeometry geom) {
        index = gn;
        parts = vector;
        geometry = geom;
    }
	
	public static Node firstElementChild(Node parent)
	{
		Node n = parent.getFirstChild();

		return (n.getNodeType() == Node.ELEMENT_NODE) ? n
				: nextElementSibling(n);
	}
	public static Node nextElementSibling(Node n)
	{
		do
			n = n.getNextSibling();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE);
		// Null here means no later sibling is an element.
		return n;
	}
    
	
}
