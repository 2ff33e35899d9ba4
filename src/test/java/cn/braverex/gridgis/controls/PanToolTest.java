package cn.braverex.gridgis.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.mapLayer.ILayer;
import cn.braverex.gridgis.mapLayer.Layer;
import cn.nornemex.msa.AppTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Panning while a refresh is drawing: touches that arrive during the draw are ignored. The redraw
 * a pan makes clears the image, so it draws every layer again.
 */
@RunWith(AppTestRunner.class)
public class PanToolTest {
	@Test
	public void aDragAfterAReleaseIgnoredDuringARefreshDoesNotCrash() throws Exception {
		MapControl control = new MapControl(null, 400, 300);
		control.initMap(new Envelope(0, 400, 0, 300, (byte) 0));
		Field field = ThreadPoolManager.class.getDeclaredField("worker");
		field.setAccessible(true);
		MapDrawThread worker = (MapDrawThread) field.get(control.getRefreshManager());
		waitFor("the draw thread to wait", () -> worker.getState() == Thread.State.WAITING);
		PanTool pan = new PanTool(control);

		pan.pointerPressed(100, 100, -1, -1);
		worker.running = true;
		pan.pointerReleased(120, 130, -1, -1);
		pan.pointerPressed(200, 150, -1, -1);
		worker.running = false;
		pan.pointerDragged(220, 170, -1, -1);
	}

	@Test
	public void aPanAfterARefreshOfTheUpperLayersRedrawsTheLowerOnesToo() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapView view = new MapView(activity, null);
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		MapControl control = view.getMapControl();
		control.initMap(new Envelope(0, 400, 0, 300, (byte) 0));
		int[] draws = new int[2];
		ILayer[] layers = new ILayer[2];
		for (int n = 0; n < 2; n++) {
			final int layer = n;
			layers[n] = new Layer("layer" + n, 0, 0, true, true) {
				public void draw(IDisplay display) {
					draws[layer]++;
				}
			};
		}
		control.getMap().addLayers(layers);
		control.refreshAfter(0); // as a tile layer asks once its tiles are in
		waitFor("the refresh from layer 1 to end", () -> draws[1] > 0 && !control.getRefreshManager().isThreadRunning());
		assertEquals(0, draws[0]);

		control.refreshSync(new Envelope(20, 420, 0, 300, (byte) 0)); // as PanTool on release
		assertEquals(1, draws[0]);
		assertEquals(2, draws[1]);
	}

	/** Waits for the draw thread, failing after 10 s instead of hanging the build. */
	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}
}
