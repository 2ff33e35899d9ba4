/*
 * A rows-by-cols table of Tile slots with its origin; allocate drops any previous table and makes
 * a new one whose slots start null.
 */
package cn.braverex.ucmap;

final class TileGrid2 {
  public int rows;
  public int cols;
  public short originX, originY;
  public Tile[][] tiles = null;

  public TileGrid2() {
  }

  public void clear() {
    if (tiles == null)
      return;
    for (int i = 0; i < rows; i++) {
      tiles[i] = null;
    }
    tiles = null;
  }

  public void allocate(int rows, int cols) {
    this.clear();
    this.rows = rows;
    this.cols = cols;
    tiles = new Tile[rows][];
    for (int i = 0; i < rows; i++) {
      tiles[i] = new Tile[cols];
    }
  }
}
