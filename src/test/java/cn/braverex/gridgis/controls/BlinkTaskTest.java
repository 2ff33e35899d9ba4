/*
 * Builds a MapView in a Robolectric activity, then replaces the control's display with one that
 * draws on a Canvas. That Canvas records the colour of the last filled circle. The test runs a
 * BlinkTask 40 times by hand and checks that the last fill colour is the marker's blue.
 */
package cn.braverex.gridgis.controls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import cn.braverex.gridgis.display.Display;
import cn.braverex.gridgis.display.MarkerSymbol;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.Point;
import cn.nornemex.msa.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Flashing a point on a map view: the marker blinks and ends in its own colour.
 */
@RunWith(AppTestRunner.class)
public class BlinkTaskTest {
	@Test
	public void aFlashEndsInTheFeaturesOwnColour() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapView view = new MapView(activity, null);
		activity.setContentView(view);
		// Runs pending main-looper work so that the view's first layout creates the map control.
		shadowOf(Looper.getMainLooper()).idle();
		MapControl control = view.getMapControl();
		// Gives the map an extent matching the control's pixel width and height.
		control.initMap(new Envelope(0, control.getWidth(), 0, control.getHeight(), (byte) 0));
		final int[] fill = new int[1];
		Canvas canvas = new Canvas(control.getImageCache()) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				// Only filled circles are recorded, so outline strokes cannot overwrite the colour
				// being checked.
				if (paint.getStyle() == Paint.Style.FILL)
					fill[0] = paint.getColor();
			}
		};
		// Keeps the control's own transformation but draws onto the recording canvas, which is
		// still backed by the control's image cache.
		control.display = new Display(canvas, control.getDisplay().getDisplayTransformation());
		BlinkTask task = new BlinkTask(control, new Point(50, 50), new MarkerSymbol(12, 0, Color.BLUE, 0, 0));
		// run is called directly 40 times rather than on a timer, so the test never waits for real
		// time.
		for (int i = 0; i < 40; i++)
			task.run();
		assertEquals("the marker is drawn last in its own colour", Color.BLUE, fill[0]);
	}
}
