/*
 * Keeps downloaded tiles in one SQLite file, cache.dat, whose tiles table is keyed by grid id and
 * tile number. contains opens the file, creating it and the table if the file is new, and must be
 * called before anything else. putTile inserts a row or updates the existing one. Between flush()
 * and close(), putTile only queues tiles; close then writes the queue in one transaction.
 */
package cn.braverex.ucmap;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Vector;

final class SqliteTileStore implements TileStore {
  private SQLiteDatabase db;
  private String[] metadataColumns = {"lm", "img"};
  /**
   * Tiles queued while batching; each tile carries its own bytes and length until it is written.
   */
  private Vector pendingTiles = new Vector();
  /**
   * Grid id of the last queued tile; the whole queue is written under this one id.
   */
  private int gridId;
  private boolean batching = false;

  public SqliteTileStore() {
  }

  private boolean flushPending(Vector pendingTiles2, int gridId2) {
    try {
      db.beginTransaction();
      int count = pendingTiles2.size();
      for (int i = 0; i < count; i++) {
        Tile tile = (Tile)pendingTiles2.get(i);
        // batching is already false here because close clears it first, so putTile writes the row
        // instead of queueing it again.
        this.putTile(gridId2, tile, tile.bytes, tile.cacheLength);
        // The written bytes are released from the tile.
        tile.bytes = null;
      }
      db.setTransactionSuccessful();
      db.endTransaction();
      return true;
    } catch (Exception e) {
    }
    return false;
  }

  @Override
  public void clearAll() {
    try {
      db.execSQL("delete from tiles");
    } catch (Exception ex) {
    }
  }

  @Override
  public boolean putTile(int gridId, Tile tile, byte[] bytes, int bytesCount) {
    if (batching) {
      this.gridId = gridId;
      tile.bytes = bytes;
      tile.cacheLength = bytesCount;
      pendingTiles.addElement(tile);
    } else {
      try {
        // The lookup reads the stored lastModified into the tile, so the new one is kept aside.
        long lastModified = tile.lastModified;
        // A non-null result means the row exists, so the row is updated rather than inserted.
        byte[] data = this.loadTileData(tile, gridId);
        tile.lastModified = lastModified;
        ContentValues cv = new ContentValues();
        cv.put("gridid", gridId);
        cv.put("id", tile.num);
        cv.put("lm", tile.lastModified);
        cv.put("img", bytes);
        if (data == null)
          db.insert("tiles", null, cv);
        else {
          String where = String.format("gridid=%d and id=%d", gridId, tile.num);
          db.update("tiles", cv, where, null);
        }
      } catch (Exception es) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean contains(String path) {
    try {
      String filename = String.format("%s/cache.dat", path);
      boolean exists = new File(filename).exists();
      db = SQLiteDatabase.openOrCreateDatabase(filename, null);
      // The file's existence is checked before opening, since openOrCreateDatabase creates the
      // file; the table is therefore created only for a new file.
      if (!exists) {
        db
            .execSQL("CREATE TABLE [tiles] ([gridid] INT, [id] BIGINT, [lm] BIGINT, [img] BLOB,  CONSTRAINT [sqlite_autoindex_tiles_1] PRIMARY KEY ([gridid], [id]));");
      }
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  @Override
  public byte[] loadTileData(Tile tile, int gridId) {
    try {
      String where = String.format("gridid=%d and id=%d", gridId, tile.num);
      Cursor cursor = db.query("tiles", this.metadataColumns, where, null, null, null, null);
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) {
        // Sets the tile's lastModified as a side effect of the lookup.
        tile.lastModified = cursor.getLong(0);
        byte[] data = cursor.getBlob(1);
        cursor.close();
        return data;
      }
      cursor.close();
    } catch (Exception ex) {
      return null;
    }
    return null;
  }

  @Override
  public void flush() {
    // Tiles still queued from a pass that was not closed are written first.
    close();
    batching = true;
  }

  @Override
  public void close() {
    batching = false;
    if (pendingTiles.size() > 0) {
      flushPending(pendingTiles, gridId);
      pendingTiles.clear();
    }
  }

  /**
   * Closes the database itself, while close() only ends batching and writes any queued tiles.
   */
  public void close3() {
    db.close();
  }
}
