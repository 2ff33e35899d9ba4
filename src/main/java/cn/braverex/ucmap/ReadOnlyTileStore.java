/*
 * Serves tiles read-only from two SQLite files, cache1.dat and cache2.dat, in one folder. contains
 * opens both files and loads the first metadata row into bounds and levelInfo, so it must succeed
 * before the other reads. loadTileData picks one of the two databases by the tile's row parity.
 * The write methods do nothing.
 */
package cn.braverex.ucmap;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

final class ReadOnlyTileStore implements TileStore {
  private SQLiteDatabase metaDb;
  private SQLiteDatabase dataDb;
  private String[] imageColumns = { "img" };
  private double[] bounds = null;
  private int[] levelInfo = null;
  
  ReadOnlyTileStore() {
  }

  @Override
  public void clearAll() {
  }

  @Override
  public boolean putTile(int gridId, Tile tile, byte[] bytes, int bytesCount) {
    return false;
  }

  @Override
  public boolean contains(String path) {
    String filename = String.format("%s/cache1.dat", path);
    // openDatabase throws, rather than giving null, where a file is missing or no database.
    try {
      metaDb = SQLiteDatabase.openDatabase(filename, null, SQLiteDatabase.OPEN_READONLY);
      if (metaDb == null)
        return false;
    
      filename = String.format("%s/cache2.dat", path);
      try {
        dataDb = SQLiteDatabase.openDatabase(filename, null, SQLiteDatabase.OPEN_READONLY);
      } catch (SQLiteException e) {
        // Closing metaDb here means a false result leaves no database open.
        metaDb.close();
        metaDb = null;
        return false;
      }
      if (dataDb == null)
        return false;
    } catch (SQLiteException e) {
      return false;
    }
    
    // Both arrays are allocated even for an empty metadata table, and then stay all zero. Columns
    // 0 to 5 fill bounds and columns 6 to 10 fill levelInfo, by position.
    bounds = new double[6];
    levelInfo = new int[5];
    
    Cursor cursor = metaDb.query("metadata", null, null, null, null, null, null);
    cursor.moveToFirst();
    if (!cursor.isAfterLast()) {// just read the first record.
      bounds[0] = cursor.getDouble(0);
      bounds[1] = cursor.getDouble(1);
      bounds[2] = cursor.getDouble(2);
      bounds[3] = cursor.getDouble(3);
      bounds[4] = cursor.getDouble(4);
      bounds[5] = cursor.getDouble(5);
      levelInfo[0] = cursor.getInt(6);
      levelInfo[1] = cursor.getInt(7);
      levelInfo[2] = cursor.getInt(8);
      levelInfo[3] = cursor.getInt(9);
      levelInfo[4] = cursor.getInt(10);
    }
    cursor.close();
    return true;
  }

  @Override
  public byte[] loadTileData(Tile tile, int zoom) {
    try {
      String where = String.format("zoom=%d and row=%d and col=%d", zoom, tile.row, tile.col);
      byte[] data = null;
      // Even rows come from cache2.dat and odd rows from cache1.dat. Example: row 4 uses dataDb,
      // while row 7 or row -3 (remainder -1) uses metaDb.
      SQLiteDatabase db = (tile.row % 2) == 0 ? dataDb : metaDb;
      Cursor cursor = db.query("tiles", imageColumns, where, null, null, null, null);
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) {
        data = cursor.getBlob(0);
      }
      cursor.close();
      return data;
    } catch (Exception ex) {
      // Any failure, including a call made before contains opened the databases, gives null.
      return null;
    }
  }

  @Override
  public void flush() {
  }

  @Override
  public void close() {
    if (metaDb != null) {
      metaDb.close();
      metaDb = null;
    }
    if (dataDb != null) {
      dataDb.close();
      dataDb = null;
    }
  }

  /**
   * Null until contains has succeeded.
   */
  double[] getBounds() {
    return bounds;
  }
  
  int[] getLevelInfo() {
    return levelInfo;
  }
}
