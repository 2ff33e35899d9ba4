package cn.braverex.gridgis.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.nornemex.msa.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The single-touch map view keeps its own control: its first layout makes that one control, with
 * its one draw thread, and no second one in the view it extends.
 */
@RunWith(AppTestRunner.class)
public class MapView15Test {
	private static long drawThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof MapDrawThread).count();
	}

	@Test
	public void theFirstLayoutMakesOneControl() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		long before = drawThreads();
		MapView15 view = new MapView15(activity, null);
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.getMapControl() != null && view.getMapControl().getWidth() > 0);
		assertEquals(1, drawThreads() - before);
	}
}
