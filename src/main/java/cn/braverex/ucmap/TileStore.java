/*
 * Declares a per-level store that tile loaders write downloaded bytes into and read them back
 * from.
 */
package cn.braverex.ucmap;

/**
 * <code>TileStore</code> stores <code>Tile</code> data. 
 */
interface TileStore {
	public void flush();
	public boolean putTile(int level, Tile tile, byte[] bytes, int len);
	public boolean contains(String filename);
	public byte[] loadTileData(Tile tile, int level);
	public void close();
	public void clearAll();
}
