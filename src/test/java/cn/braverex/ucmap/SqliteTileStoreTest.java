/*
 * Opens SqliteTileStore on a temporary folder, which creates cache.dat, and stores tiles keyed by
 * level and tile number together with their lastModified time. A direct put can be read at once,
 * and a later put for the same key replaces the earlier one. Puts made after flush are queued and
 * become readable at the next flush or at close. Each case calls close3 last.
 */
package cn.braverex.ucmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.nornemex.msa.AppTestRunner;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * Tiles written to the SQLite tile cache (cache.dat) and read back, directly and in a batch.
 */
@RunWith(AppTestRunner.class)
public class SqliteTileStoreTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A tile built with lastModified -1 is one to read into: loadTileData fills that field from
	 * the stored tile, as the 1000 read back shows.
	 */
	private static Tile tile(long num, long lastModified) {
		Tile tile = new Tile(num);
		tile.lastModified = lastModified;
		return tile;
	}

	@Test
	public void tilesAreStoredByLevelAndNumber() {
		SqliteTileStore store = new SqliteTileStore();
		assertTrue(store.contains(folder.getRoot().getPath()));
		assertTrue(new File(folder.getRoot(), "cache.dat").exists());
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		assertTrue(store.putTile(3, tile(41, 1000L), png, png.length));

		Tile read = tile(41, -1);
		assertArrayEquals(png, store.loadTileData(read, 3));
		assertEquals(1000L, read.lastModified);
		// The same number at level 4 is a different key, so nothing is found.
		assertNull(store.loadTileData(tile(41, -1), 4));

		byte[] newer = {9, 8, 7};
		store.putTile(3, tile(41, 2000L), newer, newer.length);
		// Reading into the same Tile object overwrites its lastModified with the newer 2000.
		assertArrayEquals(newer, store.loadTileData(read, 3));
		assertEquals(2000L, read.lastModified);
		store.close3();
	}

	@Test
	public void batchedTilesAreWrittenWhenThePassEnds() {
		SqliteTileStore store = new SqliteTileStore();
		store.contains(folder.getRoot().getPath());
		byte[] first = {1, 1}, second = {2, 2};

		// This flush starts a pass, so the next put is queued rather than written.
		store.flush();
		store.putTile(5, tile(7, 10L), first, first.length);
		assertNull("queued until the pass ends", store.loadTileData(tile(7, -1), 5));
		store.flush();
		assertArrayEquals("a new pass writes what the last one left", first, store.loadTileData(tile(7, -1), 5));

		store.putTile(5, tile(8, 20L), second, second.length);
		// close writes what is still queued, so the second tile can be read afterwards.
		store.close();
		assertArrayEquals(second, store.loadTileData(tile(8, -1), 5));
		store.close3();
	}
}
