/*
 * Calls TileLayer.init and TileLayer.cacheTiles with a URL template whose zoom, row and column
 * placeholders are quoted letters. init returns false and cacheTiles returns -1, and each leaves
 * message 257 on the application's handler.
 */
package cn.braverex.ucmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.controls.MapControl;
import cn.nornemex.msa.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

/**
 * A URL-template tile layer and its bulk download stop at the licence: each asks for activation
 * with message 257.
 */
@RunWith(AppTestRunner.class)
public class TileLayerLicenceTest {
	@Test
	public void tileLayerAndBulkCacheAskForActivation() {
		MapControl control = new MapControl(null, 256, 256);
		Handler handler = App.getInstance().getMessageHandler();

		assertFalse(TileLayer.init("http://localhost/t/\"z\"/\"r\"/\"c\".png", 0, 3, 0, 1, 256, 256,
				121f, 30.5f, 122.5f, 32f, 121.6f, 31.2f, "chart", control, null));
		assertTrue(handler.hasMessages(257));
		// Idling handles the message from init, so the next check sees a 257 that cacheTiles
		// itself queued.
		ShadowLooper.idleMainLooper();

		assertEquals(-1, TileLayer.cacheTiles(null, "http://localhost/t/\"z\"/\"r\"/\"c\".png", 0, 3, 0, 1,
				256, 256, 121f, 30.5f, 122.5f, 32f, "chart", null));
		assertTrue(handler.hasMessages(257));
	}
}
