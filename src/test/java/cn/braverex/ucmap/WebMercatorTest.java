package cn.braverex.ucmap;

import static org.junit.Assert.assertEquals;

import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;
import cn.nornemex.msa.AppTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * Lon/lat to world pixels and back through the base map layer (natives of libUCMAP), on the world
 * of 256 x 2^18 pixels that OpenSourceMapLayer.init sets, and with the China offset table
 * (offset.ind + offset.dat) that setMapMode opens.
 */
@RunWith(AppTestRunner.class)
public class WebMercatorTest {
	@Test
	public void lonLatGoToWorldPixelsAndBack() throws Exception {
		new MapControl(null, 256, 256);
		OpenSourceMapLayer layer = new OpenSourceMapLayer("", 0, 1000, true, true);
		Field worldSize = OpenSourceMapLayer.class.getDeclaredField("worldSize");
		worldSize.setAccessible(true);
		worldSize.setFloat(layer, OpenSourceMapLayer.GMAP_PARAM * 256f);
		float w = OpenSourceMapLayer.GMAP_PARAM * 256f;

		Point origin = layer.fromLonLat(0, 0);
		assertEquals(w / 2, origin.getX(), 1e-3);
		assertEquals(w / 2, origin.getY(), 1e-3);
		Point edge = layer.fromLonLat(180, 85.0511287798);
		assertEquals(w, edge.getX(), 1e-3);
		assertEquals(w, edge.getY(), 1);

		Point shanghai = layer.fromLonLat(121.4737, 31.2304);
		assertEquals((121.4737 + 180) / 360 * w, shanghai.getX(), 1e-3);
		assertEquals(w / 2 + w / (2 * Math.PI) * Math.log(Math.tan(Math.PI / 4 + 31.2304 * Math.PI / 360)), shanghai.getY(), 1e-3);
		Point back = layer.toLonLat((int) Math.round(shanghai.getX()), (int) Math.round(shanghai.getY()));
		assertEquals(121.4737, back.getX(), 1e-5);
		assertEquals(31.2304, back.getY(), 1e-5);

		IPoint device = layer.fromMapPoint(new Point(121.4737, 31.2304), new Point());
		assertEquals(shanghai.getX(), device.getX(), 1e-3);
		assertEquals(shanghai.getY(), device.getY(), 1e-3);
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void set(OpenSourceMapLayer layer, String field, Object value) throws Exception {
		Field f = OpenSourceMapLayer.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(layer, value);
	}

	/**
	 * One 1-degree cell at 130E 46N in tenths of a degree: the record at (x, y) holds the shift
	 * (200 + x, -(100 + y)) in world pixels, y as the file keeps it (flipped).
	 */
	@Test
	public void offsetTableIsAppliedAndTakenBack() throws Exception {
		ByteBuffer grid = ByteBuffer.allocate(400).order(ByteOrder.LITTLE_ENDIAN);
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 10; y++)
				grid.putShort((short) (200 + x)).putShort((short) -(100 + y));
		File ind = offsetFiles(grid), dat = new File(folder.getRoot(), "offset.dat");

		new MapControl(null, 256, 256);
		OpenSourceMapLayer layer = new OpenSourceMapLayer("", 0, 1000, true, true);
		set(layer, "worldSize", OpenSourceMapLayer.GMAP_PARAM * 256f);
		set(layer, "offsetFile", dat.getPath());
		set(layer, "offsetProvider", new CoordinateLocator(layer, ind.getPath()));

		Point offset = layer.getOffset(130.45, 46.75);
		assertEquals(204.5, offset.getX(), 1e-3);
		assertEquals(107.5, offset.getY(), 1e-3);
		Point plain = layer.fromLonLat(130.45, 46.75);
		IPoint device = layer.fromMapPoint(new Point(130.45, 46.75), new Point());
		assertEquals(plain.getX() + 204.5, device.getX(), 1e-3);
		assertEquals(plain.getY() + 107.5, device.getY(), 1e-3);

		IPoint lonLat = layer.toMapPoint(0, 0, new Point(device.getX(), device.getY()));
		assertEquals(130.45, lonLat.getX(), 1e-4);
		assertEquals(46.75, lonLat.getY(), 1e-4);
		assertEquals(0, layer.getOffset(116.4, 39.9).getX(), 0);
	}

	/**
	 * The same cell with no cell north of it: on its top row the northern corners are missing, so
	 * no offset applies there, whatever was looked up before.
	 */
	@Test
	public void missingNorthernCellGivesNoOffsetAfterOtherLookups() throws Exception {
		ByteBuffer grid = ByteBuffer.allocate(400).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < 100; i++)
			grid.putShort((short) 200).putShort((short) -100);
		File ind = offsetFiles(grid), dat = new File(folder.getRoot(), "offset.dat");
		CoordinateLocator locator = new CoordinateLocator(null, ind.getPath());

		assertEquals(0, locator.locatePoint(130.05, 46.95, dat.getPath()).getX(), 0);
		locator.locatePoint(130.05, 46.05, dat.getPath());
		assertEquals(0, locator.locatePoint(130.05, 46.95, dat.getPath()).getX(), 0);
	}

	/**
	 * Writes the index of one 1-degree cell at 130E 46N in tenths of a degree (offset.ind) and the
	 * given records (offset.dat), and returns the index file.
	 */
	private File offsetFiles(ByteBuffer grid) throws Exception {
		ByteBuffer index = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN);
		index.put((byte) 10).put((byte) 46).put((byte) 130).putInt(0);
		File ind = folder.newFile("offset.ind");
		try (FileOutputStream out = new FileOutputStream(ind)) {
			out.write(index.array());
		}
		try (FileOutputStream out = new FileOutputStream(folder.newFile("offset.dat"))) {
			out.write(grid.array());
		}
		return ind;
	}
}
