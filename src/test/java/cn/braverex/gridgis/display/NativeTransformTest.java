/*
 * Compares NewDisplayTransformation.transformPoints with Java results for the same four-point
 * line. transformation builds a 400 x 300 window over a chart extent. Each test copies its
 * settings into a NewDisplayTransformation with copyFrom. The output is checked either against
 * projectWithFilter run with a pass-through filter, or point by point against
 * DisplayTransformation.fromMapPoint. IdentityFilter is that pass-through filter; it returns
 * either the point or null.
 */
package cn.braverex.gridgis.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;
import cn.nornemex.msa.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The native screen transforms of libUCMAP (loaded by MapControl) against the Java formulas the
 * library gives for the same job: projectWithFilter and DisplayTransformation.fromMapPoint.
 */
@RunWith(AppTestRunner.class)
public class NativeTransformTest {
	/**
	 * Four map x,y pairs, all inside the extent 121.0..122.2 by 30.8..31.7.
	 */
	private static final double[] LINE = {121.05, 31.66, 121.6, 31.25, 122.17, 30.83, 121.3, 31.1};

	private static DisplayTransformation transformation() {
		// The MapControl object is discarded; it is only built before any native transform is
		// called.
		new MapControl(null, 400, 300);
		IEnvelope extent = new Envelope(121.0, 122.2, 30.8, 31.7, (byte) 0);
		DisplayTransformation dt = new DisplayTransformation(new Envelope(0, 400, 0, 300, (byte) 0), extent, extent, 11, null);
		dt.setVisibleBounds(extent);
		return dt;
	}

	@Test
	public void toScreenGivesTheJavaProjection() {
		DisplayTransformation dt = transformation();
		NewDisplayTransformation nt = new NewDisplayTransformation();
		// The expected values come from projectWithFilter, so a filter must be set.
		// IdentityFilter(false) returns each point unchanged.
		dt.setFilter(new IdentityFilter(false));
		nt.copyFrom(dt);
		// A copy is kept, so later calls on nt cannot change the expected values.
		float[] expected = nt.projectWithFilter(LINE).clone();
		// Clearing the filter before the second copyFrom makes transformPoints run without one.
		dt.setFilter(null);
		nt.copyFrom(dt);
		float[] actual = nt.transformPoints(LINE);
		// The first output element holds the point count, 4 for LINE; coordinates start at index
		// 1.
		assertEquals(4f, actual[0], 0);
		// Compares the count and all four x,y pairs, the first 9 floats, to within 1e-3 pixel.
		assertArrayEquals(java.util.Arrays.copyOf(expected, 9), java.util.Arrays.copyOf(actual, 9), 1e-3f);
	}

	@Test
	public void toScreenWithRotateTurnsLikeFromMapPoint() {
		DisplayTransformation dt = transformation();
		// 0.4 radians of rotation. transformPoints must apply the same turn that fromMapPoint
		// applies.
		dt.setAngle(0.4f);
		assertLikeFromMapPoint(dt);
	}

	@Test
	public void aPointTheFilterKeepsWithNullIsProjectedUntransformed() {
		DisplayTransformation dt = transformation();
		// When the filter answers null, the point must still be projected untransformed, exactly
		// as fromMapPoint places it.
		dt.setFilter(new IdentityFilter(true));
		assertLikeFromMapPoint(dt);
	}

	/** LINE through NewDisplayTransformation lands where DisplayTransformation.fromMapPoint puts it. */
	private static void assertLikeFromMapPoint(DisplayTransformation dt) {
		NewDisplayTransformation nt = new NewDisplayTransformation();
		nt.copyFrom(dt);
		float[] actual = nt.transformPoints(LINE);
		IPoint screen = new Point();
		for (int i = 0; i < 4; i++) {
			dt.fromMapPoint(new Point(LINE[2 * i], LINE[2 * i + 1]), screen);
			// The screen x and y of point i sit at output indices 1+2i and 2+2i, after the count.
			assertEquals(screen.getX(), actual[1 + 2 * i], 1e-2);
			assertEquals(screen.getY(), actual[2 + 2 * i], 1e-2);
		}
	}

	/** A filter that leaves every point where it is: it returns the point or, as allowed, null. */
	private static final class IdentityFilter implements IDisplayTransformationFilter {
		/**
		 * Chooses whether fromMapPoint answers null or the input point itself. Every other method
		 * returns null, returns the input scale or does nothing.
		 */
		private final boolean answersNull;
		IdentityFilter(boolean answersNull) { this.answersNull = answersNull; }
		public float getZoom(float scale) { return scale; }
		public IEnvelope getVisibleBounds() { return null; }
		public IPoint toMapPoint(IPoint device, IPoint mapPoint) { return null; }
		public IEnvelope TransformRect(IEnvelope rect, IEnvelope transformedRect, boolean standardToDisplay) { return null; }
		public IPoint fromMapPoint(IPoint mapPoint, IPoint devicePoint) { return answersNull ? null : mapPoint; }
		public IPoint toMapPoint(int deviceX, int deviceY, IPoint mapPoint) { return null; }
		public void beginZoomRate() { }
		public void endZoomRate() { }
	}
}
