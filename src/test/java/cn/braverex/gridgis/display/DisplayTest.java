/*
 * Draws a blue marker through Display, using a DisplayTransformation that maps a chart extent onto
 * a 400 x 300 window. A Canvas that records the drawCircle arguments checks that the circle lands
 * at pixel (200, 150).
 */
package cn.braverex.gridgis.display;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.Point;
import cn.nornemex.msa.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Symbols drawn for a 400 x 300 pixel window showing a chart extent of the same shape.
 */
@RunWith(AppTestRunner.class)
public class DisplayTest {
	@Test
	public void aMarkerIsCentredOnItsPoint() {
		IEnvelope extent = new Envelope(121.0, 122.2, 30.8, 31.7, (byte) 0);
		DisplayTransformation dt = new DisplayTransformation(new Envelope(0, 400, 0, 300, (byte) 0), extent, extent, 11, null);
		dt.setVisibleBounds(extent);
		final float[] centre = new float[2];
		Canvas canvas = new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				centre[0] = cx;
				centre[1] = cy;
			}
		};
		// (121.6, 31.25) is the midpoint of 121.0..122.2 and 30.8..31.7, so it must map to half of
		// 400 and half of 300.
		new Display(canvas, dt).DrawPoint(new Point(121.6, 31.25), new MarkerSymbol(12, 0, Color.BLUE, 0, 0));
		// The checks allow one pixel either way.
		assertEquals(200, centre[0], 1);
		assertEquals(150, centre[1], 1);
	}
}
