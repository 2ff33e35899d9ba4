/*
 * Builds four axis-aligned squares as closed rings and passes them through SpatialOperator's
 * predicates, its distance and its overlays. The overlays return the library's own geometry types,
 * so the results are cast back to Polygon to read their areas and holes.
 */
package cn.braverex.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;

import org.junit.Test;

/**
 * The JTS predicates and overlays through SpatialOperator, on the library's own polygons.
 */
public class SpatialOperatorTest {
	/**
	 * The ring repeats its first corner at the end so it closes, and the count passed is all five
	 * points.
	 */
	private static Polygon square(double x, double y, double size) {
		Point[] ring = {new Point(x, y), new Point(x + size, y), new Point(x + size, y + size),
				new Point(x, y + size), new Point(x, y)};
		return new Polygon(new LinearRing(ring, ring.length));
	}

	private final SpatialOperator operator = new SpatialOperator();
	/**
	 * Harbour spans 121 to 122 by 31 to 32. Anchorage, at 121.2 to 121.5, lies inside it. Fairway,
	 * at 121.8 to 122.3, overlaps its north-east corner by 0.2 by 0.2. Offshore starts at 123.0,
	 * which is 0.7 east of fairway's 122.3 edge.
	 */
	private final Polygon harbour = square(121.0, 31.0, 1.0);
	private final Polygon anchorage = square(121.2, 31.2, 0.3);
	private final Polygon fairway = square(121.8, 31.8, 0.5);
	private final Polygon offshore = square(123.0, 31.8, 0.5);

	@Test
	public void predicatesAnswerForPolygons() {
		assertTrue(operator.intersects(harbour, fairway));
		assertTrue(operator.overlaps(harbour, fairway));
		assertFalse(operator.contains(harbour, fairway));
		assertTrue(operator.contains(harbour, anchorage));
		assertTrue(operator.within(anchorage, harbour));
		assertFalse(operator.intersects(harbour, offshore));
		assertTrue(operator.disjoint(harbour, offshore));
		assertEquals(0.7, operator.distance(fairway, offshore), 1e-9);
	}

	@Test
	public void overlaysComeBackAsLibraryPolygons() {
		IGeometry common = operator.intersection(harbour, fairway);
		assertEquals(5, common.getGeometryType());
		// The shared corner is 0.2 by 0.2, which gives 0.04.
		assertEquals(0.04, ((Polygon) common).getArea(), 1e-9);
		IGeometry withHole = operator.difference(harbour, anchorage);
		assertEquals(1, ((Polygon) withHole).getNumInteriorRing());
		// Cutting out the 0.3-square anchorage leaves one interior ring and an area of 1 minus
		// 0.09.
		assertEquals(1.0 - 0.09, ((Polygon) withHole).getArea(), 1e-9);
		// The union of the two disjoint squares reports type code 10, a different code from the 5
		// of the single intersection polygon.
		assertEquals(10, operator.union(harbour, offshore).getGeometryType());
	}
}
