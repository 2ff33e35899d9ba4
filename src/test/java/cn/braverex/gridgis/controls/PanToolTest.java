package cn.braverex.gridgis.controls;

import cn.braverex.gridgis.geometry.Envelope;
import cn.nornemex.msa.AppTestRunner;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Panning while a refresh is drawing: touches that arrive during the draw are ignored.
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
		while (worker.getState() != Thread.State.WAITING)
			Thread.sleep(10);
		PanTool pan = new PanTool(control);

		pan.pointerPressed(100, 100, -1, -1);
		worker.running = true;
		pan.pointerReleased(120, 130, -1, -1);
		pan.pointerPressed(200, 150, -1, -1);
		worker.running = false;
		pan.pointerDragged(220, 170, -1, -1);
	}
}
