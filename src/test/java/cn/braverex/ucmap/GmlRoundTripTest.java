/*
 * Builds WFS feature collections in memory, either from GMLWriter output for each feature or typed
 * out by hand with indentation. It encodes them as UTF-8 and parses them with GMLReader.
 * readAllGML3 returns the number of features read and fills fClasses, keyed by the element name
 * inside each member. Each DynamicFeatureClass there holds its features with id, attribute values
 * and shape. Coordinates are compared within 1e-5, so rounding in the text form is allowed.
 */
package cn.braverex.ucmap;

import static org.junit.Assert.assertEquals;

import cn.braverex.gridgis.geodatabase.DynamicFeatureClass;
import cn.braverex.gridgis.geodatabase.Feature;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.ILineString;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * Features written with GMLWriter into a WFS feature collection read back equal with GMLReader.
 */
public class GmlRoundTripTest {
	private static Point p(double x, double y) {
		return new Point(x, y);
	}

	/**
	 * Wraps the writer's GML for one feature in a layer element whose gml:id is layer.id. The
	 * values array leaves index 0 empty for the geometry field, so NAME sits at index 1, in line
	 * with the two field names given to the writer.
	 */
	private static String member(String layer, int id, String name, IGeometry shape) {
		Feature feature = new Feature(shape, name, id, 0, 0);
		feature.setValues(new String[] {"", name});
		Vector<String> fields = new Vector<String>(Arrays.asList("the_geom", "NAME"));
		return "<msa:" + layer + " gml:id=\"" + layer + "." + id + "\">"
				+ GMLWriter.toGML3(fields, feature, "the_geom", "EPSG:4326", shape.getGeometryType(), false)
				+ "</msa:" + layer + ">";
	}

	/**
	 * Checks the point counts first, so a length mismatch fails before the loop could read past
	 * the shorter line.
	 */
	private static void assertSamePoints(ILineString expected, ILineString actual) {
		assertEquals(expected.getNumPoints(), actual.getNumPoints());
		for (int i = 0; i < expected.getNumPoints(); i++) {
			assertEquals(expected.getPoint(i).getX(), actual.getPoint(i).getX(), 1e-5);
			assertEquals(expected.getPoint(i).getY(), actual.getPoint(i).getY(), 1e-5);
		}
	}

	@Test
	public void pointLineAndPolygonReadBackEqual() {
		Point buoy = p(121.4825, 31.2371);
		LineString route = new LineString(new IPoint[] {p(121.5, 31.2), p(121.62, 31.31), p(121.8, 31.35)});
		// The outer ring has five points and the hole is a triangle of four points, each closed by
		// repeating its first point. The second LinearRing argument is that point count.
		Polygon area = new Polygon(new LinearRing(new IPoint[] {p(121.0, 31.0), p(122.0, 31.0), p(122.0, 31.8),
				p(121.0, 31.8), p(121.0, 31.0)}, 5), new LinearRing[] {new LinearRing(new IPoint[] {p(121.2, 31.2),
				p(121.2, 31.4), p(121.4, 31.4), p(121.2, 31.2)}, 4)});
		// All members sit in one featureMembers element with no whitespace between tags. Each
		// layer element uses the msa prefix declared here.
		String gml = "<wfs:FeatureCollection xmlns:wfs=\"http://www.opengis.net/wfs\" xmlns:gml=\"http://www.opengis.net/gml\""
				+ " xmlns:msa=\"http://msa.example/\"><gml:featureMembers>" + member("buoy", 7, "Buoy 7", buoy)
				+ member("route", 3, "Inner route", route) + member("area", 12, "Anchorage", area)
				+ "</gml:featureMembers></wfs:FeatureCollection>";
		byte[] bytes = gml.getBytes(StandardCharsets.UTF_8);

		GMLReader reader = new GMLReader(bytes, bytes.length);
		// Three members go in and three features come out, one in each layer.
		assertEquals(3, reader.readAllGML3());

		DynamicFeatureClass buoys = (DynamicFeatureClass) reader.fClasses.get("buoy");
		// Each layer becomes its own DynamicFeatureClass, with its single feature at index 0.
		assertEquals(1, buoys.getShapeType());
		assertEquals(7, buoys.getFeature(0).getOid());
		assertEquals("Buoy 7", buoys.getFeature(0).getValues()[1]);
		IPoint readBuoy = (IPoint) buoys.getFeature(0).getShape();
		assertEquals(buoy.getX(), readBuoy.getX(), 1e-5);
		assertEquals(buoy.getY(), readBuoy.getY(), 1e-5);

		DynamicFeatureClass routes = (DynamicFeatureClass) reader.fClasses.get("route");
		assertEquals("Inner route", routes.getFeature(0).getValues()[1]);
		assertSamePoints(route, (ILineString) routes.getFeature(0).getShape());

		DynamicFeatureClass areas = (DynamicFeatureClass) reader.fClasses.get("area");
		assertEquals(5, areas.getShapeType());
		Polygon readArea = (Polygon) areas.getFeature(0).getShape();
		// The outer ring and the one hole are compared point for point, so the reader must keep
		// the hole and its ring order.
		assertSamePoints((ILineString) area.getExteriorRing(), (ILineString) readArea.getExteriorRing());
		assertEquals(1, readArea.getNumInteriorRing());
		assertSamePoints((ILineString) area.getInteriorRing(0), (ILineString) readArea.getInteriorRing(0));
	}

	@Test
	public void indentedCollectionReadsItsGeometry() {
		// The same buoy is typed by hand with newlines and indentation between tags, inside the
		// singular featureMember wrapper. The whitespace text between elements therefore must not
		// disturb the geometry or the values.
		String gml = "<wfs:FeatureCollection xmlns:wfs=\"http://www.opengis.net/wfs\" xmlns:gml=\"http://www.opengis.net/gml\""
				+ " xmlns:msa=\"http://msa.example/\">\n  <gml:featureMember>\n    <msa:buoy gml:id=\"buoy.7\">\n"
				+ "      <msa:the_geom>\n        <gml:Point srsName=\"EPSG:4326\">\n          <gml:pos>121.4825 31.2371</gml:pos>\n"
				+ "        </gml:Point>\n      </msa:the_geom>\n      <msa:NAME>Buoy 7</msa:NAME>\n    </msa:buoy>\n"
				+ "  </gml:featureMember>\n</wfs:FeatureCollection>\n";
		byte[] bytes = gml.getBytes(StandardCharsets.UTF_8);

		GMLReader reader = new GMLReader(bytes, bytes.length);
		assertEquals(1, reader.readAllGML3());
		DynamicFeatureClass buoys = (DynamicFeatureClass) reader.fClasses.get("buoy");
		assertEquals(1, buoys.getShapeType());
		assertEquals("Buoy 7", buoys.getFeature(0).getValues()[1]);
		IPoint readBuoy = (IPoint) buoys.getFeature(0).getShape();
		assertEquals(121.4825, readBuoy.getX(), 1e-5);
		assertEquals(31.2371, readBuoy.getY(), 1e-5);
	}

	@Test
	public void nameWithMarkupCharactersReadsBack() {
		// The name holds <, > and &. These can only survive as text inside XML if they are escaped
		// on writing and unescaped on reading.
		String name = "Wharf <3> & Co";
		String gml = "<wfs:FeatureCollection xmlns:wfs=\"http://www.opengis.net/wfs\" xmlns:gml=\"http://www.opengis.net/gml\""
				+ " xmlns:msa=\"http://msa.example/\"><gml:featureMembers>" + member("berth", 4, name, p(121.5, 31.2))
				+ "</gml:featureMembers></wfs:FeatureCollection>";
		byte[] bytes = gml.getBytes(StandardCharsets.UTF_8);

		GMLReader reader = new GMLReader(bytes, bytes.length);
		assertEquals(1, reader.readAllGML3());
		assertEquals(name, ((DynamicFeatureClass) reader.fClasses.get("berth")).getFeature(0).getValues()[1]);
	}
}
