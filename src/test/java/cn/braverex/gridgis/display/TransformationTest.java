/*
 * Checks DisplayTransformation on a 400 x 300 window over the extent 121.0..122.2 by 30.8..31.7.
 * It covers corners and centre to pixels, pixels back to map, round trips with and without
 * rotation, projection before the first setVisibleBounds, and stepping through a list of zoom
 * levels.
 */
package cn.braverex.gridgis.display;

import static org.junit.Assert.assertEquals;

import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;

import org.junit.Test;

/**
 * Map to screen and back, as MapControl sets the transformation up: a 400 x 300 pixel window on a
 * chart extent of the same shape.
 */
public class TransformationTest {
	/**
	 * Both have a 4:3 shape, 1.2 by 0.9 against 400 by 300, so one pixel covers 0.003 map units
	 * each way.
	 */
	private final IEnvelope window = new Envelope(0, 400, 0, 300, (byte) 0);
	private final IEnvelope extent = new Envelope(121.0, 122.2, 30.8, 31.7, (byte) 0);

	private DisplayTransformation open() {
		DisplayTransformation dt = new DisplayTransformation(window, extent, extent, 11, null);
		dt.setVisibleBounds(extent);
		return dt;
	}

	/**
	 * Converts map to screen and back, and the result must come within 1e-4 of the input. Since
	 * one pixel is 0.003 units, rounding to whole pixels in between would fail this check.
	 */
	private static void assertRoundTrip(DisplayTransformation dt, double x, double y) {
		IPoint screen = new Point();
		dt.fromMapPoint(new Point(x, y), screen);
		IPoint back = new Point();
		dt.toMapPoint(screen, back);
		assertEquals(x, back.getX(), 1e-4);
		assertEquals(y, back.getY(), 1e-4);
	}

	@Test
	public void mapPointsGoToPixelsAndBack() {
		DisplayTransformation dt = open();
		IPoint screen = new Point();
		// The top-left corner maps to pixel (0,0). x grows to the right, while y is flipped, so
		// the largest map y, 31.7, is at the top.
		dt.fromMapPoint(new Point(121.0, 31.7), screen);
		assertEquals(0, screen.getX(), 1e-3);
		assertEquals(0, screen.getY(), 1e-3);
		// The centre: (121.6-121.0)/0.003 = 200 and (31.7-31.25)/0.003 = 150.
		dt.fromMapPoint(new Point(121.6, 31.25), screen);
		assertEquals(200, screen.getX(), 1e-3);
		assertEquals(150, screen.getY(), 1e-3);
		IPoint map = new Point();
		// The bottom-right pixel (400,300) maps back to the opposite corner, 122.2 and 30.8.
		dt.toMapPoint(400, 300, map);
		assertEquals(122.2, map.getX(), 1e-4);
		assertEquals(30.8, map.getY(), 1e-4);
		assertRoundTrip(dt, 121.37, 31.02);

		// A 30-degree rotation must still invert exactly.
		dt.setAngle((float) (Math.PI / 6));
		assertRoundTrip(dt, 121.37, 31.02);
	}

	@Test
	public void aNewTransformationProjectsBeforeItsFirstRefresh() {
		// setVisibleBounds is not called here, so the constructor alone must already put the
		// centre at (200,150).
		DisplayTransformation dt = new DisplayTransformation(window, extent, extent, 11, null);
		IPoint screen = new Point();
		dt.fromMapPoint(new Point(121.6, 31.25), screen);
		assertEquals(200, screen.getX(), 1e-3);
		assertEquals(150, screen.getY(), 1e-3);
	}

	@Test
	public void zoomLevelsScaleTheExtentAboutItsCentreAndBack() {
		DisplayTransformation dt = open();
		// Zooms are map units per pixel: 0.006 over 400 pixels gives an extent 2.4 wide, twice the
		// original 1.2.
		float[] zooms = {0.006f, 0.003f, 0.0015f};
		dt.setZooms(zooms, (byte) 0);
		// setVisibleBounds writes the resulting bounds into extent, which the following checks
		// read.
		dt.setVisibleBounds(extent);
		assertEquals(0.006f, dt.getZoom(), 1e-7);
		assertEquals(2.4, extent.getWidth(), 1e-4);
		// The zoom keeps the horizontal centre at 121.6.
		assertEquals(121.6, (extent.getXMin() + extent.getXMax()) / 2, 1e-9);

		// Steps to index 1, zoom 0.003, the original scale: height 300 × 0.003 = 0.9.
		dt.setNextZoom(true);
		dt.setVisibleBounds(extent);
		assertEquals(1, dt.getZoomIndex());
		assertEquals(0.003f, dt.getZoom(), 1e-7);
		assertEquals(0.9, extent.getHeight(), 1e-4);
		assertRoundTrip(dt, 121.9, 31.5);

		// Stepping back to index 0 restores width 2.4 and keeps the vertical centre at 31.25.
		dt.setNextZoom(false);
		dt.setVisibleBounds(extent);
		assertEquals(0, dt.getZoomIndex());
		assertEquals(2.4, extent.getWidth(), 1e-4);
		assertEquals(31.25, (extent.getYMin() + extent.getYMax()) / 2, 1e-9);
	}
}
