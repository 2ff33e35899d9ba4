/*
 * Sets up a real Activity holding a MapView, writes a one-layer WMTS map configuration to a
 * temporary file, and loads it with MapLoader.loadMapXML, which returns false. After the main
 * looper runs, the map still has no layers, and the latest alert dialog is showing with the
 * licence message.
 */
package cn.braverex.ucmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.controls.MapView;
import cn.nornemex.msa.AppTestRunner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A map built from an XML configuration stops at the licence of its tile layer: message 257
 * reaches the application's handler and the licence dialog shows, no layer is added.
 */
@RunWith(AppTestRunner.class)
public class MapLoaderLicenceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void wmtsLayerIsRefusedAtTheLicence() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapView view = new MapView(activity, null);
		activity.setContentView(view);
		// Runs the queued main-looper work so the view finishes its setup before its map control
		// is taken.
		shadowOf(Looper.getMainLooper()).idle();
		MapControl control = view.getMapControl();
		File config = folder.newFile("map.xml");
		// The configuration is written as UTF-8, as its XML declaration states.
		Files.write(config.toPath(), String.join("\n",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
				"<Map maxExtent=\"121.0,122.5,30.5,31.7\" numberOfLayers=\"1\" center=\"121.6,31.2\">",
				"  <Layer>",
				"    <Type>WMTS</Type>",
				"    <Name>chart</Name>",
				"    <ServiceUrl>http://localhost/wmts</ServiceUrl>",
				"    <WFSServerUrl/>",
				"    <Namespace/>",
				"    <NamespaceURI/>",
				"    <PreloadExtent>121.0,122.5,30.5,31.7</PreloadExtent>",
				"    <Resolutions>0.01,-0.005,0.0025</Resolutions>",
				"    <Directories>0,1,2</Directories>",
				"    <Style>default</Style>",
				"    <ImageFormat>image/png</ImageFormat>",
				"    <SRS>EPSG:4326</SRS>",
				"    <PreloadNum>256</PreloadNum>",
				"    <PreloadThreadNum>256</PreloadThreadNum>",
				"  </Layer>",
				"</Map>").getBytes("UTF-8"));

		// The dialog is only checked after the main looper has run the work the failed load
		// queued.
		assertFalse(MapLoader.loadMapXML(control, config.getPath()));
		ShadowLooper.idleMainLooper();

		assertEquals(0, control.getMap().getLayerCount());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != null && dialog.isShowing());
		// Only the prefix is compared, because the machine code follows it in the message.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("License Error,your machine code is\n"));
	}
}
