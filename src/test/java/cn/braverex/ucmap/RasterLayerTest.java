/*
 * Builds a two-file SQLite pyramid in a temporary folder, reads it through ReadOnlyTileStore, then
 * opens a RasterLayer on the same folder. The store returns the six real metadata values as bounds
 * and the five integers as level info. It finds tile blobs by zoom, row and column in the file
 * that holds that row. The layer's init returns false in both cases, but only a pyramid that
 * exists leaves message 257 on the application's handler.
 */
package cn.braverex.ucmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.controls.MapControl;
import cn.nornemex.msa.AppTestRunner;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * An offline raster pyramid (cache1.dat and cache2.dat): its header and tiles are read from the
 * two files, and the layer stops at the licence.
 */
@RunWith(AppTestRunner.class)
public class RasterLayerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final byte[] EVEN_ROW = {1, 2, 3}, ODD_ROW = {4, 5, 6};

	/** Two levels of 256-pixel tiles over a 512 x 512 raster; odd rows in cache1.dat, even rows in cache2.dat. */
	private File pyramid() {
		File dir = folder.getRoot();
		SQLiteDatabase odd = SQLiteDatabase.openOrCreateDatabase(new File(dir, "cache1.dat"), null);
		odd.execSQL("create table metadata (d0 real, d1 real, d2 real, d3 real, d4 real, d5 real,"
				+ " i6 integer, i7 integer, i8 integer, i9 integer, i10 integer)");
		// The six reals are read back as the bounds and the five integers as the level info, in
		// column order. Only cache1.dat holds metadata.
		odd.execSQL("insert into metadata values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] {121.0, 0.001, 0, 31.5, 0, -0.001, 2, 256, 256, 512, 512});
		SQLiteDatabase even = SQLiteDatabase.openOrCreateDatabase(new File(dir, "cache2.dat"), null);
		for (SQLiteDatabase db : new SQLiteDatabase[] {odd, even})
			db.execSQL("create table tiles (zoom integer, row integer, col integer, img blob)");
		// Row 0 is even and goes to cache2.dat, and row 1 is odd and goes to cache1.dat; both
		// tiles are at zoom 1.
		even.execSQL("insert into tiles values (?, ?, ?, ?)", new Object[] {1, 0, 1, EVEN_ROW});
		odd.execSQL("insert into tiles values (?, ?, ?, ?)", new Object[] {1, 1, 0, ODD_ROW});
		// Both handles are closed before the store opens the same files.
		odd.close();
		even.close();
		return dir;
	}

	@Test
	public void pyramidIsReadAndTheLayerAsksForActivation() {
		File dir = pyramid();
		ReadOnlyTileStore store = new ReadOnlyTileStore();
		assertTrue(store.contains(dir.getPath()));
		assertArrayEquals(new double[] {121.0, 0.001, 0, 31.5, 0, -0.001}, store.getBounds(), 1e-12);
		assertArrayEquals(new int[] {2, 256, 256, 512, 512}, store.getLevelInfo());
		// A Tile's first number matches the row and its second the column. So (0, 1) finds the
		// even-row tile, (1, 0) finds the odd-row tile, and (1, 1) has no row, which gives null.
		assertArrayEquals(EVEN_ROW, store.loadTileData(new Tile(0, 1), 1));
		assertArrayEquals(ODD_ROW, store.loadTileData(new Tile(1, 0), 1));
		assertNull(store.loadTileData(new Tile(1, 1), 1));

		MapControl control = new MapControl(null, 256, 256);
		RasterLayer layer = new RasterLayer(dir.getPath(), "raster", 0, 1000, true, true);
		// init finds the pyramid but still returns false, and leaves message 257 queued.
		assertFalse(layer.init(control, 0.002));
		assertTrue(App.getInstance().getMessageHandler().hasMessages(257));
	}

	@Test
	public void missingPyramidIsRefused() {
		RasterLayer layer = new RasterLayer(new File(folder.getRoot(), "none").getPath(), "raster", 0, 1000, true, true);
		// With no pyramid, init returns false without queuing 257, even with a null control.
		assertFalse(layer.init(null, 0.002));
		assertFalse(App.getInstance().getMessageHandler().hasMessages(257));
	}
}
