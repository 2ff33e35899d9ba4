/*
 * Turns a slice of a byte array holding GML into per-class feature tables. The constructor only
 * records the slice. readAllGML3 decodes it as UTF-8, builds a DOM and strips whitespace-only text
 * nodes. It then hands each feature element to parseFeature, which groups rows by class name and
 * calls parseGeometry on each field's first child. Once the walk ends, each group becomes a
 * DynamicFeatureClass in the public fClasses table. That table is never cleared, so later calls
 * add to it or overwrite entries by name.
 */
package cn.braverex.ucmap;

import cn.braverex.gridgis.geodatabase.DynamicFeatureClass;
import cn.braverex.gridgis.geodatabase.Feature;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.ILinearRing;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class GMLReader {
	/**
	 * Shared by every reader. It names the child element whose integer text becomes the id of a
	 * feature that has no attributes. While it is null, equalsIgnoreCase never matches, so such
	 * features get id -1.
	 */
	public static String idField = null;
	/**
	 * Filled only by readAllGML3, mapping class name to DynamicFeatureClass; parseFeature writes
	 * to a separate local table instead.
	 */
	public Hashtable fClasses;
	private byte[] data;
	private int length;
	/**
	 * Together with data and length, this marks the bytes that are decoded: length bytes starting
	 * at offset. The two-argument constructor starts at 0.
	 */
	private int offset;
	
	public GMLReader(byte[] data, int length) {
		fClasses = new Hashtable();
		this.data = data;
		this.length = length;
		this.offset = 0;
	}
	
	public GMLReader(byte[] data, int offset, int length) {
		fClasses = new Hashtable();
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	/**
	 * Returns null for any node name it does not recognise, and for a recognised shape whose
	 * coordinate text is missing; parseFeature uses null to mean the field is a plain value. The
	 * fixed getFirstChild chains rely on stripWhitespace having removed the indentation text
	 * between elements.
	 */
	private IGeometry parseGeometry(Node node) {
		IGeometry geometry = null;
		String type = node.getNodeName();
		if (type.equalsIgnoreCase("gml:Point")||type.equalsIgnoreCase("Point")) {
			// The point's first child is the coordinate element and that element's first child is
			// its text, so "<gml:pos>39.9 116.4</gml:pos>" gives Point(116.4, 39.9).
			Node coordinate = node.getFirstChild().getFirstChild();
			if (coordinate!=null) {
				IPoint[] points = parsePoints(coordinate.getNodeValue());
				geometry = (Point)points[0];
			}
		} else if (type.equalsIgnoreCase("gml:LineString")||type.equalsIgnoreCase("LineString")
				||type.equalsIgnoreCase("gml:Curve")||type.equalsIgnoreCase("Curve")) {
			Node coordinate = node.getFirstChild().getFirstChild();
			if (coordinate!=null) {
				IPoint[] points = parsePoints(coordinate.getNodeValue());
				int length = points.length;
				LineString line = new LineString(points, length, null);
				line.recalcEnvelope();
				geometry = line;
			}
		} else if (type.equalsIgnoreCase("gml:MultiLineString")||type.equalsIgnoreCase("MultiLineString")
				||type.equalsIgnoreCase("gml:MultiCurve")||type.equalsIgnoreCase("MultiCurve")) {
			Vector lines;
			Node members = node, member, lineString, coordinate;
			IPoint[] points;
			LineString line;
			MultiLineString multiLine;
			int length, numLines, lineIndex, memberIndex, numMembers;
			lines = new Vector();
			// The child count bounds the sibling walk in addition to the null check.
			numMembers = members.getChildNodes().getLength();
			memberIndex = 0;
			member = members.getFirstChild();
			while (member!=null) {
				lineString = member.getFirstChild();
				// Each member wraps one line element, whose first child holds the coordinate text.
				coordinate = lineString.getFirstChild().getFirstChild();
				// One empty member discards the whole multi-line, so the caller stores the field
				// as a non-geometry value.
				if (coordinate==null) return null;
				points = parsePoints(coordinate.getNodeValue());
				length = points.length;
				line = new LineString(points, length, null);
				line.recalcEnvelope();
				lines.addElement(line);
				memberIndex++;
				if (memberIndex<numMembers) member = member.getNextSibling();
				else member = null;
			}
			numLines = lines.size();
			multiLine = new MultiLineString(numLines, null);
			for (lineIndex=0; lineIndex<numLines; lineIndex++) {
				multiLine.setGeometry(lineIndex, (LineString)lines.get(lineIndex));
			}
			multiLine.recalcEnvelope();
			geometry = multiLine;
		} else if (type.equalsIgnoreCase("gml:Surface")||type.equalsIgnoreCase("Surface")
				||type.equalsIgnoreCase("gml:Polygon")||type.equalsIgnoreCase("Polygon")) {
			Node patch = node, coordinate;
			IPoint[] points;
			int numPatches, patchIndex, length, numInteriors;
			Vector interiors;
			LinearRing lRing, exterior;
			ILinearRing[] lRings;
			Polygon polygon;
			// Each child of the polygon is a ring holder. A holder named exterior sets the outer
			// ring, with the last one winning if there are several; every other child is taken as
			// an interior ring.
			numPatches = patch.getChildNodes().getLength();
			patchIndex = 0;
			patch = patch.getFirstChild();
			interiors = new Vector();
			exterior = null;
			while (patch!=null) {
				if (patch.getNodeName().equalsIgnoreCase("gml:exterior")||patch.getNodeName().equalsIgnoreCase("exterior")) {
					// Three levels down: holder to ring to coordinate element to its text.
					coordinate = patch.getFirstChild().getFirstChild().getFirstChild();
					if (coordinate==null) return null;
					points = parsePoints(coordinate.getNodeValue());
					length = points.length;
					exterior = new LinearRing(points, length);
				} else {
					coordinate = patch.getFirstChild().getFirstChild().getFirstChild();
					if (coordinate==null) return null;
					points = parsePoints(coordinate.getNodeValue());
					length = points.length;
					lRing = new LinearRing(points, length);
					interiors.addElement(lRing);
				}
				patchIndex++;
				if (patchIndex<numPatches) patch = patch.getNextSibling();
				else patch = null;
			}
			numInteriors = interiors.size();
			// With no holes the single-ring constructor is used; otherwise the holes are copied,
			// in document order, into an array.
			if (numInteriors==0) {
				polygon = new Polygon(exterior);
			} else {
				lRings = new ILinearRing[numInteriors];
				interiors.copyInto(lRings);
				polygon = new Polygon(exterior, lRings);
			}
			polygon.recalcEnvelope();
			geometry = polygon;
		} else if (type.equalsIgnoreCase("gml:MultiSurface")||type.equalsIgnoreCase("MultiSurface")
				||type.equalsIgnoreCase("gml:MultiPolygon")||type.equalsIgnoreCase("MultiPolygon")) {
			Node members = node, memberIt, patch, coordinate;
			Vector interiors;
			IPoint[] points;
			Polygon polygon;
			MultiPolygon multiPolygon;
			int length, numPolygon, numMembers, numInteriors, memberIndex, patchIndex;
			LinearRing lRing, exterior;
			ILinearRing[] lRings;
			numMembers = members.getChildNodes().getLength();
			memberIndex = 0;
			memberIt = members.getFirstChild();
			Vector polygons = new Vector();
			while (memberIt!=null) {
				// Each member's first child is one polygon whose ring holders are read exactly as
				// in the single-polygon branch.
				patch = memberIt.getFirstChild();
				// numPolygon first counts this polygon's ring holders. After the loop it is reused
				// for the number of polygons, and patchIndex is reused as the fill index.
				numPolygon = patch.getChildNodes().getLength();
				patchIndex = 0;
				patch = patch.getFirstChild();
				interiors = new Vector();
				exterior = null;
				while (patch!=null) {
					if (patch.getNodeName().equalsIgnoreCase("gml:exterior")||patch.getNodeName().equalsIgnoreCase("exterior")) {
						coordinate = patch.getFirstChild().getFirstChild().getFirstChild();
						if (coordinate==null) return null;
						points = parsePoints(coordinate.getNodeValue());
						length = points.length;
						exterior = new LinearRing(points, length);
					} else {
						coordinate = patch.getFirstChild().getFirstChild().getFirstChild();
						if (coordinate==null) return null;
						points = parsePoints(coordinate.getNodeValue());
						length = points.length;
						lRing = new LinearRing(points, length);
						interiors.addElement(lRing);
					}
					patchIndex++;
					if (patchIndex<numPolygon) patch = patch.getNextSibling();
					else patch = null;
				}
				numInteriors = interiors.size();
				if (numInteriors==0) {
					polygon = new Polygon(exterior);
				} else {
					lRings = new ILinearRing[numInteriors];
					interiors.copyInto(lRings);
					polygon = new Polygon(exterior, lRings);
				}
				polygon.recalcEnvelope();
				polygons.addElement(polygon);
				memberIndex++;
				if (memberIndex<numMembers) memberIt = memberIt.getNextSibling();
				else memberIt = null;
			}
			numPolygon = polygons.size();
			multiPolygon = new MultiPolygon(numPolygon, null);
			for (patchIndex=0; patchIndex<numPolygon; patchIndex++) {
				multiPolygon.setGeometry(patchIndex, (Polygon)polygons.get(patchIndex));
			}
			multiPolygon.recalcEnvelope();
			geometry = multiPolygon;
		}
		return geometry;
	}
	
	/**
	 * Adds one feature element as a FeatureRow of its class in fClasses, creating the class on
	 * first sight. Returns false when the class attribute lacks a dot or its id is not a number.
	 */
	private boolean parseFeature(Node feature, Hashtable fClasses) {
		// feature class name
		String cName = null, index0, fieldName;
		int index;
		String value = null;
		Node fDesc;
		// layer id
		int layerId;
		Node fdmem = feature;
		// Only the first attribute is read. A value like "Road.12" gives class "Road" and id 12,
		// while "a.b.3" splits at the first dot and fails to parse "b.3".
		if (fdmem.getAttributes().getLength()>0) fDesc = fdmem.getAttributes().item(0);
		else fDesc = null;
		FeatureClassInfo fcInfo;
		if (fDesc==null) {
			// Without attributes the class is the element name minus its prefix, so "app:Road"
			// becomes "Road".
			cName = feature.getNodeName();
			index = cName.indexOf(':');  // remove namespace
			if (index!=-1)
				cName = cName.substring(index+1, cName.length());
			// get layer id, -1 if there is no id field
			layerId = -1;
			for (fdmem = feature.getFirstChild(); fdmem!=null; fdmem = fdmem.getNextSibling()) {
				value = fdmem.getNodeName();
				// remove namespace
				index = value.indexOf(':');
				if (index!=-1)
					value = value.substring(index+1, value.length());
				if (value.equalsIgnoreCase(idField)) {
					// Unlike the attribute path, a non-numeric id here throws
					// NumberFormatException instead of returning false.
					layerId = Integer.parseInt(fdmem.getFirstChild().getNodeValue());
					break;
				}
			}
		} else {
			// feature class name
			value = fDesc.getNodeValue();
			index = value.indexOf('.');
			if (index==-1) return false;
			index0 = value.substring(index+1, value.length());
			cName = value.substring(0, index);
			try {
				layerId = Integer.parseInt(index0);
			} catch (NumberFormatException e) {
				return false;
			}
		}
		// get feature class information from hash table
		fcInfo = (FeatureClassInfo)fClasses.get(cName);
		// is new feature class ?
		boolean existClass;
		String shapeName = null;
		Vector fieldNames, rankedValues, fieldKeys;
		// For a known class the stored fieldNames and fieldKeys are used directly, so inserting a
		// field below changes the class schema itself. The values of this feature always go into a
		// fresh list.
		if (fcInfo==null) {
			existClass = false;
			fieldNames = new Vector();
			rankedValues = new Vector();
			fieldKeys = new Vector();
		} else {
			existClass = true;
			fieldNames = fcInfo.fieldNames;
			rankedValues = new Vector();
			fieldKeys = fcInfo.fieldKeys;
		}
		// field values
		Node field;
		IGeometry geometry = null, subGeom;
		int numFields, nFieldIndex, childIndex;
		Enumeration rows;
		FeatureRow row;
		fdmem = feature.getFirstChild();
		numFields = feature.getChildNodes().getLength();
		nFieldIndex = 0;
		childIndex = 0;
		lbExt01:
		while (fdmem!=null) {
			if (!existClass) {
				value = fdmem.getNodeName();
				if (value.length()>3) {
					// Children whose names start with "gml:" in any letter case, such as a
					// bounding box, are skipped and are never fields.
					if ((value.charAt(0)=='g'||value.charAt(0)=='G')&&(value.charAt(1)=='m'||value.charAt(1)=='M')
							&&(value.charAt(2)=='l'||value.charAt(2)=='L')&&(value.charAt(3)==':')) {
						fdmem = fdmem.getNextSibling();
						continue lbExt01;
					}
				}
				// remove namespace
				index = value.indexOf(':');
				if (index!=-1) {
					fieldName = value.substring(index+1, value.length());
					// The first feature of a class sets the initial field order, and both lists
					// receive the same prefix-free name.
					fieldNames.addElement(fieldName); // field name without namespace
					fieldKeys.addElement(fieldName);
				} else {
					fieldNames.addElement(value);
					fieldKeys.addElement(value);
				}
				field = fdmem.getFirstChild();
				if (field!=null) {
					// A child that parses as geometry becomes the feature's geometry and its field
					// name becomes the shape name. An empty string holds its place in the values,
					// and if several fields are geometry the last one wins.
					subGeom = parseGeometry(field);
					if (subGeom==null) {
						// not geometry
						rankedValues.addElement(field.getNodeValue());
					} else {
						// geometry
						geometry = subGeom;
						shapeName = (String)fieldNames.get(fieldNames.size()-1);
						rankedValues.addElement("");
					}
				} else {
					rankedValues.addElement("");
				}
			} else {
				value = fdmem.getNodeName();
				if (value.length()>3) {
					if ((value.charAt(0)=='g'||value.charAt(0)=='G')&&(value.charAt(1)=='m'||value.charAt(1)=='M')
							&&(value.charAt(2)=='l'||value.charAt(2)=='L')&&(value.charAt(3)==':')) {
						fdmem = fdmem.getNextSibling();
						continue lbExt01;
					}
				}
				// remove namespace
				index = value.indexOf(':');
				if (index!=-1) fieldName = value.substring(index+1, value.length());
				else fieldName = value;
				// field at this position differs from the feature class ?
				if (nFieldIndex>=fieldNames.size()||!((String)fieldNames.get(nFieldIndex)).equalsIgnoreCase(fieldName)) {
					index = fieldKeys.indexOf(fieldName);
					if (index==-1) { // a new feature field
						// A new field is inserted at the current position in both lists, and ""
						// goes in at that position in every stored row that reaches it so earlier
						// rows stay aligned with the field list.
						fieldKeys.insertElementAt(fieldName, nFieldIndex);
						fieldNames.insertElementAt(fieldName, nFieldIndex);
						// Only rows already stored are adjusted; this feature's values are still
						// being collected.
						rows = fcInfo.rows.elements();
						while (rows.hasMoreElements()) {
							row = (FeatureRow)rows.nextElement();
							if (nFieldIndex<=row.values.size()) row.values.insertElementAt("", nFieldIndex);
						}
					} else { // new feature does not have the fields before this one
						while (nFieldIndex<index) {
							rankedValues.addElement("");
							nFieldIndex++;
						}
					}
				}
				// Advances once per non-gml child, tracking which class field the next value
				// fills.
				nFieldIndex++;
				field = fdmem.getFirstChild();
				if (field!=null) {
					subGeom = parseGeometry(field);
					if (subGeom==null) {
						// not geometry
						rankedValues.addElement(field.getNodeValue());
					} else {
						// geometry
						geometry = subGeom;
						shapeName = (String)fieldNames.get(fieldNames.size()-1);
						rankedValues.addElement("");
					}
				} else {
					rankedValues.addElement("");
				}
			}
			childIndex++;
			if (childIndex<numFields) fdmem = fdmem.getNextSibling();
			else fdmem = null;
		}
		if (!existClass) {
			// The class takes its geometry type from its first feature, or 0 if that feature has
			// none. Fields missing at the end of later features are not padded, so a row can be
			// shorter than the field list.
			fcInfo = new FeatureClassInfo(this, fieldNames, (geometry!=null)?(int)geometry.getGeometryType():0, shapeName, fieldKeys);
			fClasses.put(cName, fcInfo);
		}
		fcInfo.rows.addElement(new FeatureRow(this, layerId, rankedValues, geometry));
		return true;
	}
	
	// read GML data and save the feature classes to fClasses
	public int readAllGML3() {
		// Returns the number of features parsed. It returns 0 if decoding or parsing throws, if
		// there is no root, or if no featureMember elements exist.
		Document doc;
		Node root, member;
		int totalNode, nodeIndex, count, numFeatureMembers, featureIndex;
		boolean hasFeature = false;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// feature not supported by this parser
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The text is decoded as UTF-8 before parsing, so any encoding named in the XML
			// declaration has no effect on reading from the character stream.
			String xml = new String(data, offset, length, "UTF-8");
			InputSource is = new InputSource(new StringReader(xml));
			doc = builder.parse(is);
		} catch (Exception e) {
			return 0;
		}
		root = doc.getDocumentElement();
		if (root==null) return 0;
		// Must run before any walk, since the parsers use getFirstChild and expect it to land on
		// elements rather than indentation text.
		stripWhitespace(root);
		count = 0;
		// This local table shadows the field. Rows are grouped here and only the converted classes
		// reach this.fClasses.
		Hashtable fClasses = new Hashtable();
		lbRead:
		for (root = root.getFirstChild(), nodeIndex = 0, totalNode = doc.getDocumentElement().getChildNodes().getLength();
				root!=null; root = root.getNextSibling()) {
			// Checked before the singular form because "featureMember" is contained in
			// "featureMembers".
			if (root.getNodeName().indexOf("featureMembers")!=-1) {
				hasFeature = true;
				// get feature members
				for (member = root.getFirstChild(), numFeatureMembers = root.getChildNodes().getLength(), featureIndex = 0; member!=null;
						member = member.getNextSibling()) {
					// Inside featureMembers every child is a feature, while a singular
					// featureMember wraps one feature as its first child.
					if (parseFeature(member, fClasses)) {
						count++;
						featureIndex++;
						if (featureIndex>=numFeatureMembers) break;
					} else {
						// A feature that fails to parse stops reading here; the classes read so far
						// are still built below.
						break lbRead;
					}
				}
			} else if (root.getNodeName().indexOf("featureMember")!=-1) {
				// get feature member
				hasFeature = true;
				if (parseFeature(root.getFirstChild(), fClasses)) count++;
				else {
					// As above, the first failing feature ends reading, and the classes read so
					// far are still built below.
					break lbRead;
				}
			}
			nodeIndex++;
			if (nodeIndex>=totalNode) break;
		}
		// When no member element was seen, fClasses is left untouched. Members that all fail still
		// return 0 but reach the build loop with no classes.
		if (!hasFeature) return 0;
		// build a DynamicFeatureClass for each feature class
		Enumeration keys = fClasses.keys();
		String name;
		FeatureClassInfo info;
		DynamicFeatureClass dfClass;
		Feature dFeature;
		String[] values;
		String[] fields;
		Enumeration rows;
		FeatureRow row;
		while (keys.hasMoreElements()) {
			name = (String)keys.nextElement();
			info = (FeatureClassInfo)fClasses.get(name);
			// create DynamicFeatureClass
			fields = new String[info.fieldNames.size()];
			info.fieldNames.copyInto(fields);
			// Field names and geometry type come from the grouped class info. The shape field name
			// is whichever field held geometry in the class's first feature, or null if none did.
			dfClass = new DynamicFeatureClass(fields, info.geometryType);
			dfClass.setShapeFieldName(info.shapeFieldName);
			// add feature values into DynamicFeatureClass
			rows = info.rows.elements();
			while (rows.hasMoreElements()) {
				row = (FeatureRow)rows.nextElement();
				// The row's id, -1 when none was found, becomes the feature's object id.
				dFeature = new Feature(row.geometry, null, row.objectId, 0, 0);
				values = new String[row.values.size()];
				row.values.copyInto(values);
				dFeature.setValues(values);
				dfClass.addFeature(dFeature);
			}
			// add to hash table
			this.fClasses.put(name, dfClass);
		}
		return count;
	}
	
	/**
	 * A whitespace-only text node is removed only if it has a sibling, so an element whose whole
	 * content is whitespace keeps it as its value. The next sibling is taken before removal
	 * because removing the node detaches it from the chain.
	 */
	private static void stripWhitespace(Node node) {
		Node child = node.getFirstChild(), next;
		while (child!=null) {
			next = child.getNextSibling();
			if (child.getNodeType()==Node.TEXT_NODE&&child.getNodeValue().trim().length()==0
					&&(child.getPreviousSibling()!=null||next!=null)) node.removeChild(child);
			else stripWhitespace(child);
			child = next;
		}
	}
	
	/**
	 * Values are parsed as float, so long coordinates keep only about seven significant digits. An
	 * empty string splits into one empty token and yields no points.
	 */
	private static IPoint[] parsePoints(String pointStr) {
		String[] strs;
		float v1, v2;
		IPoint[] points;
		int i, n;
		// Tokens are separated by any run of whitespace. An odd trailing token is ignored, so 5
		// tokens give 2 points.
		strs = pointStr.trim().split("\\s+");
		// change to point array
		n = strs.length/2;
		points = new IPoint[n];
		for (i=0; i<n; i++) {
			v1 = Float.parseFloat(strs[i*2]);
			v2 = Float.parseFloat(strs[i*2+1]);
			// the larger value is taken as x
			if (v1>v2) points[i] = new Point(v1, v2);
			else points[i] = new Point(v2, v1);
			strs[i*2] = strs[i*2+1] = null;
		}
		return points;
	}

}
