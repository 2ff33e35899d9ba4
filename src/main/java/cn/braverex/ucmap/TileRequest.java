/*
 * One tile download job: the tile, the listener told of its result, the mode, and a grid id and
 * level that are passed back unchanged.
 */
package cn.braverex.ucmap;

final class TileRequest {
  public Tile tile = null;
  public TileLoadListener loader = null;
  public int mode = 0;  // 1 also downloads the tile's url2
  public int gridId = 0;
  public int level = 0;

  public TileRequest() {
  }

  public TileRequest(Tile tile, TileLoadListener loader, int mode, int gridId, int level) {
    this.tile = tile;
    this.loader = loader;
    this.mode = mode;
    this.gridId = gridId;
    this.level = level;
  }
}
