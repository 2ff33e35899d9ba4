/*
 * Parses a route response in XML into a route name, a list of placemarks and, from a placemark
 * holding a GeometryCollection, a route description and its polylines. parse takes the root's
 * first child and walks its children once: a name element sets the route name, and each Placemark
 * is read field by field into an OpenSourceMapLayer.Placemark. Fields are written as they are met,
 * so a failed parse can leave name, description or lines changed while markArray keeps its old
 * value. reset clears all four results.
 */
package cn.braverex.ucmap;

import cn.braverex.gridgis.geometry.ILineString;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.Point;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Route parsed from an XML response: the route name, its placemarks, and the polylines of the
 * GeometryCollection placemark.
 */
public class Path {
	/**
	 * Handed to each Placemark built during parse.
	 */
	private OpenSourceMapLayer mapLayer;
	public String name;
	public String description;
	public OpenSourceMapLayer.Placemark[] markArray;
	public ILineString[] lines;
	
	public Path(OpenSourceMapLayer mapLayer) {
		this.mapLayer = mapLayer;
		this.name = null;
		this.description = null;
		this.markArray = null;
		this.lines = null;
	}

	/**
	 * Clears the parsed results; the map layer stays.
	 */
	void reset() {
		this.name = null;
		this.description = null;
		this.markArray = null;
		this.lines = null;
	}

	/**
	 * Expects root, then a first child holding name and Placemark elements. Returns false on any
	 * structural gap; fields already set stay set, and markArray is only replaced on success.
	 */
	public boolean parse(byte[] nmea, int len) {
		Document doc;
		try {
			DocumentBuilderFactory dbf;
			DocumentBuilder db;
			dbf = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations so no external entities get resolved.
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception unsupported) {
				// The parser does not know this feature.
			}
			db = dbf.newDocumentBuilder();
			// Only the first len bytes are parsed; the parser picks the charset from the XML itself.
			InputSource inputSource = new InputSource(new ByteArrayInputStream(nmea, 0, len));
			doc = db.parse(inputSource);
		} catch (Exception e) {
			// Any parser failure, including a rejected DOCTYPE, ends the parse with nothing
			// changed.
			return false;
		}
		Element root = doc.getDocumentElement();
		if(root == null)
			return false;
		// The first <Document> node
		Node child = root.getFirstChild();
		if(child == null)
			return false;
		// The child count, text nodes included, caps the walk; nodes with other names, such as
		// whitespace text, use up a step and are ignored.
		int nodeCount = child.getChildNodes().getLength();
		Node subChild = child.getFirstChild();

		if(subChild == null) {
			return false;
		}
		else {
			Vector marks = new Vector();
			for(int j = 0; subChild != null && j < nodeCount; j++) {
				String subNodeName = subChild.getNodeName();
				// Element names are matched ignoring case here and below; an empty name element
				// gives an empty string rather than null.
				if(subNodeName.equalsIgnoreCase("name")) {
					Node subSubChild = subChild.getFirstChild();
					if(subSubChild != null) {
						this.name = subSubChild.getNodeValue();
					}
					else
						this.name = "";
				}
				else {
					if(subNodeName.equalsIgnoreCase("Placemark")) {
						OpenSourceMapLayer.Placemark mark = new OpenSourceMapLayer.Placemark(this.mapLayer);
						Node subSubChild = subChild.getFirstChild();
						// Each placemark child is handled by its name; children with unknown names
						// are skipped.
						int subNodeCount = subChild.getChildNodes().getLength();
						for(int k = 0; subSubChild != null && k < subNodeCount; k++) {
							String subSubNodeName = subSubChild.getNodeName();
							if(subSubNodeName.equalsIgnoreCase("name")) {
								Node subSubSubChild = subSubChild.getFirstChild();
								if(subSubSubChild != null) {
									mark.name = subSubSubChild.getNodeValue();
								}
								else
									mark.name = "";
							}
							else if(subSubNodeName.equalsIgnoreCase("description")) {
					            Node subSubSubChild = subSubChild.getFirstChild();
					            if(subSubSubChild != null) {
					            	// Replaces &#160; with a space and <br/> with "_", and drops
					            	// &#169;.
					            	mark.description = subSubSubChild.getNodeValue().replace("&#160;", " ").replace("<br/>", "_").replace("&#169;", "");
					            }
					            else
					            	mark.description = "";
							}
							else if(subSubNodeName.equalsIgnoreCase("address")) {
								Node subSubSubChild = subSubChild.getFirstChild();
								if(subSubSubChild != null) {
									mark.address = subSubSubChild.getNodeValue();
								}
								else
									mark.address = "";
							}
							else if(subSubNodeName.equalsIgnoreCase("Point")) {
								Node subSubSubChild = subSubChild.getFirstChild();
								// A Point without content aborts the whole parse, discarding every
								// mark collected so far.
								if(subSubSubChild == null) {
									return false;
								}
								else {
									// Point holds one element whose text is "x,y[,...]"; only the
									// first two values are used.
									subSubSubChild = subSubSubChild.getFirstChild();
									if(subSubSubChild == null)
										return false;
									String coord = subSubSubChild.getNodeValue();
									String[] coords = coord.split(",");
									int len1 = coords.length;
									// At least two comma-separated values are needed;
									// "116.3,39.9,0" gives the point (116.3, 39.9).
									if(len1 < 2)
										return false;
									// Coordinates are parsed as floats, so values with more digits
									// than a float keeps are rounded.
									mark.point = new Point(Float.parseFloat(coords[0]), Float.parseFloat(coords[1]));
									for(int i = 0; i < len1; i++) {
										coords[i] = null;
									}
								}
							}
							else if(subSubNodeName.equalsIgnoreCase("GeometryCollection")) {
								// The description read before this child becomes the route
								// description, and the mark is set to null so this placemark is
								// not added to markArray.
								this.description = mark.description;
								int lineCount = subSubChild.getChildNodes().getLength();
								// One slot per child node, text nodes included; each child must be
								// a line element whose first child holds the coordinate text, or
								// parse returns false.
								this.lines = new ILineString[lineCount];
								mark.description = null;
								mark = null;
								Node lineNode = subSubChild.getFirstChild();
								for(int i = 0; lineNode != null && i < lineCount; i++) {
									if(lineNode == null)
										return false;
									Node coordNode = lineNode.getFirstChild();
									if(coordNode == null)
										return false;
									Node coordText = coordNode.getFirstChild();
									if(coordText == null)
										return false;
									String coordStr = coordText.getNodeValue();
									// Each line's coordinate text is whitespace-separated "x,y" pairs.
									// For example, "116.3,39.9 116.4,39.95" gives two points.
									String[] strs = coordStr.trim().split("\\s+");
									int len1 = strs.length;
									IPoint[] points = new IPoint[len1];
									for(int pointIndex = 0; pointIndex < len1; pointIndex++) {
										String[] strs1 = strs[pointIndex].split(",");
										if(strs1.length < 2)
											return false;
										points[pointIndex] = new Point(Float.parseFloat(strs1[0]), Float.parseFloat(strs1[1]));
										int len2 = strs1.length;
										for(int partIndex = 0; partIndex < len2; partIndex++) {
											strs1[partIndex] = null;
										}
										strs[pointIndex] = null;
									}
									this.lines[i] = new LineString(points, len1, null);
									((LineString)this.lines[i]).recalcEnvelope();
									// Sibling stepping stops at lineCount, so the loop never runs
									// past the array size.
									if(i+1 < lineCount)
										lineNode = lineNode.getNextSibling();
									else
										lineNode = null;
								}
							}
							if(k+1 < subNodeCount)
								subSubChild = subSubChild.getNextSibling();
							else
								subSubChild = null;
						}
						// Only placemarks that did not carry the route geometry are kept.
						if(mark != null)
							marks.addElement(mark);
					}
				}
				if(j+1 < nodeCount)
					subChild = subChild.getNextSibling();
				else
					subChild = null;
			}
			// markArray is replaced only here, after the whole walk has succeeded.
			this.markArray = new OpenSourceMapLayer.Placemark[marks.size()];
			marks.copyInto(markArray);
			return true;
		}
	}

}
