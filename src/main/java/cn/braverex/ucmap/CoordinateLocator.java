/*
 * Converts a longitude and latitude into map coordinates by bilinear interpolation over a lookup
 * grid. The constructor reads an index file holding the grid density and, for each one-degree
 * cell, its byte offset in a separate grid file. locatePoint finds the cell and works out the
 * offsets of the four grid records around the point. It takes those records from pointCache or
 * reads them from the grid file, then blends them by the point's position inside the grid square.
 * Each record is two little-endian shorts, x then y, and every failure case returns the point (0,
 * 0).
 */
package cn.braverex.ucmap;

import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.FileReader;

import java.util.Hashtable;

final class CoordinateLocator {
  private OpenSourceMapLayer mapLayer;
  private Hashtable tileIndex; // <TileIndexEntry>
  /**
   * Grid records already read, keyed by their grid-file byte offset; entries are only ever added.
   */
  private Hashtable/*<GridPoint>*/ pointCache;
  /**
   * Grid steps per degree along each axis, from the index file's first byte; it stays 0 when the
   * file cannot be read.
   */
  private byte gridSize; 

  public CoordinateLocator(OpenSourceMapLayer mapLayer, String indexPath) {
    this.mapLayer = mapLayer;
    this.tileIndex = new Hashtable();
    this.pointCache = new Hashtable();

    byte[] buffer = FileReader.readAll(indexPath);
    if (buffer == null)
      return;
    // Each index record is six bytes after the one-byte header: two signed degree bytes and a
    // four-byte little-endian offset. Example: a 13-byte file gives (13 - 1) / 6 = 2 records, and
    // a trailing partial record is ignored.
    int count = (buffer.length - 1) / 6;
    gridSize = buffer[0];
    int offset = 1;
    for (int i = 0; i < count; i++) {
      byte originX = buffer[offset++];
      byte originY = buffer[offset++];
      int entryOffset = Converter.bytesToIntLittleEndian(buffer, offset);
      offset += 4;
      TileIndexEntry e = new TileIndexEntry(mapLayer, originY, originX, entryOffset);
      // The key puts the record's first byte in the slot that findEntry fills from latitude, and
      // the second byte in its longitude slot, with 360 keys per latitude row.
      tileIndex.put((originX + 90) * 360 + (originY + 180), e);
    }
  }

  private TileIndexEntry findEntry(byte originX, byte originY) {
    int key = (originY + 90) * 360 + (originX + 180);
    return (TileIndexEntry)tileIndex.get(key);
  }

  public Point locatePoint(double longitude, double latitude, String gridPath) {
    if (tileIndex.size() == 0)
      return new Point(0.0, 0.0);
    // The byte cast truncates toward zero. Longitudes from 128 wrap to negative bytes, as the index
    // file stores them, so the lookup keys still match. The neighbour cells are looked up at +1
    // from these origins.
    byte newLongitude = (byte)longitude;
    byte newLatitude = (byte)latitude;
    TileIndexEntry entry = findEntry(newLongitude, newLatitude);
    if (entry == null)
      return new Point(0.0, 0.0);
    TileIndexEntry e2 = findEntry((byte)(newLongitude + 1), newLatitude);
    
    // off1 to off4 are the grid-file offsets of corners a, b, c and d. a is at step (x, y), b is
    // one latitude step up, d is one longitude step east and c is both; -1 marks a corner with no
    // record.
    int off1 = 0, off2 = -1, off3 = -1, off4 = -1;
    // Record index inside the cell, taken from the whole degrees of the longitude (a cell's
    // originX byte has wrapped from 128E on). Example: gridSize 10, longitude 116.37 gives
    // x = (int)(1163.7 - 1160) = 3.
    int x = (int)(gridSize * longitude - (double)(int)longitude * gridSize);
    int y = (int)(gridSize * latitude - (double)entry.originY * gridSize);

    // Records run a column of gridSize latitude steps per longitude step, four bytes each.
    // Example: gridSize 10, x 3, y 5 gives entry.offset + (30 + 5) * 4 = entry.offset + 140.
    off1 = entry.offset + (gridSize * x + y) * 4;
    // xx and yy snap the point down to its grid step: 116.37 at gridSize 10 gives (int)1163.7 /
    // 10.0 = 116.3.
    double xx = (int)(longitude * gridSize) / (double)gridSize;
    double yy = (int)(latitude * gridSize) / (double)gridSize;
    
    // On the top step of a cell the upper corners lie in the cell to the north, at step 0 of the
    // same column. Eastern corners are set only when x is not the last column or the east cell
    // exists.
    if (y >= gridSize - 1) {
      if (x < gridSize - 1 || e2 != null) 
        off4 = off1 + (gridSize - 1) * 4 + 4;
      TileIndexEntry e3 = findEntry(newLongitude, (byte)(newLatitude + 1));
      TileIndexEntry e4 = findEntry((byte)(newLongitude + 1), (byte)(newLatitude + 1));
      if (e3 != null) {
        off2 = e3.offset + (gridSize * x) * 4;
        if (x < gridSize - 1 || e4 != null) 
          off3 = off2 + (gridSize - 1) * 4 + 4;
      }
    } else {
      // Inside the cell, b is the next record, d lies gridSize records after a, and c comes right
      // after d.
      off2 = off1 + 4;
      if (x < gridSize - 1 || e2 != null) {
        off4 = off2 + (gridSize - 2) * 4 + 4;
        off3 = off4 + 4;
      }
    }

    Integer key1 = new Integer(off1);
    GridPoint a = (GridPoint)pointCache.get(key1);
    Integer key2 = new Integer(off2);
    GridPoint b = (GridPoint)pointCache.get(key2);
    Integer key3 = new Integer(off3);
    GridPoint c = (GridPoint)pointCache.get(key3);
    Integer key4 = new Integer(off4);
    GridPoint d = (GridPoint)pointCache.get(key4);
    // With all four corners cached the file is not read. Otherwise the whole set is read again,
    // and each record is cached only under an offset not yet present.
    if (a != null && b != null && c != null && d != null)
      System.out.println();
    else {
      TileIndexEntry e = findEntry(newLongitude, newLatitude);
      if (e == null)
        return new Point(0.0, 0.0);
      TileIndexEntry e1 = findEntry((byte)(newLongitude + 1), newLatitude);
      x = (int)(gridSize * longitude - (double)(int)longitude * gridSize);
      y = (int)(gridSize * latitude - (double)e.originY * gridSize);
      int offset = e.offset + (gridSize * x + y) * 4;
      // A new reader is opened on each call. Each skip below moves on from the current position,
      // which is four bytes past the record just read.
      FileReader reader = new FileReader(gridPath);
      reader.skip(offset);
      byte[] ps = reader.read(4);
      if (ps == null) {
        reader.close();
        return new Point(0.0, 0.0);
      }
      a = new GridPoint(mapLayer);
      a.x = Converter.bytesToShortLittleEndian(ps, 0);
      a.y = Converter.bytesToShortLittleEndian(ps, 2);
      Integer intKey = new Integer(offset);
      if (pointCache.get(intKey) == null)
        pointCache.put(intKey, a);
      xx = (int)(longitude * gridSize) / (double)gridSize; 
      yy = (int)(latitude * gridSize) / (double)gridSize;
      
      if (y >= gridSize - 1) {
        if (x < gridSize - 1 || e1 != null) {
          reader.skip((gridSize - 1) * 4);
          byte[] buf = reader.read(4);
          d = new GridPoint(mapLayer);
          d.x = Converter.bytesToShortLittleEndian(buf, 0);
          d.y = Converter.bytesToShortLittleEndian(buf, 2);
          Integer tempKey = new Integer(offset + (gridSize - 1) * 4 + 4);
          if (pointCache.get(tempKey) == null) {
            pointCache.put(tempKey, d);
          }
        }

        TileIndexEntry e5 = findEntry((byte)(newLongitude), (byte)(newLatitude+1));
        TileIndexEntry e3 = findEntry((byte)(newLongitude + 1), (byte)(newLatitude + 1));
        
        if (e5 != null) {
          offset = e5.offset + (gridSize * x) * 4;
          reader.close();
          // Reopened so that the skip to the northern cell's offset counts from the start of the
          // file.
          reader.open(gridPath);
          reader.skip(offset);
          byte[] ps1 = reader.read(4);
          b = new GridPoint(mapLayer);
          b.x = Converter.bytesToShortLittleEndian(ps1, 0);
          b.y = Converter.bytesToShortLittleEndian(ps1, 2);
          Integer iKey1 = new Integer(offset);
          if (pointCache.get(iKey1) == null) {
            pointCache.put(iKey1, b);
          }

          if (x < gridSize - 1 || e3 != null) {
            reader.skip((gridSize - 1) * 4);
            byte[] pss = reader.read(4);
            c = new GridPoint(mapLayer);
            c.x = Converter.bytesToShortLittleEndian(pss, 0);
            c.y = Converter.bytesToShortLittleEndian(pss, 2);
            Integer tempKey = new Integer(offset + (gridSize - 1) * 4 + 4);
            if (pointCache.get(tempKey) == null) {
              pointCache.put(tempKey, c);
            }
          }
        }
      } else {
        byte[] ps1 = reader.read(4);
        b = new GridPoint(mapLayer);
        b.x = Converter.bytesToShortLittleEndian(ps1, 0);
        b.y = Converter.bytesToShortLittleEndian(ps1, 2);
        Integer intKey2 = new Integer(offset + 4);
        if (pointCache.get(intKey2) == null) {
          pointCache.put(intKey2, b);
        }
        
        if (x < gridSize - 1 || e1 != null) {
          reader.skip((gridSize - 2) * 4);
          // Eight bytes: d, and c right after it.
          byte[] pss = reader.read(8);
          d = new GridPoint(mapLayer);
          d.x = Converter.bytesToShortLittleEndian(pss, 0);
          d.y = Converter.bytesToShortLittleEndian(pss, 2);
          Integer intKey3 = new Integer(offset + 4 + (gridSize - 2) * 4 + 4);
          if (pointCache.get(intKey3) == null) {
            pointCache.put(intKey3, d);
          }

          c = new GridPoint(mapLayer);
          c.x = Converter.bytesToShortLittleEndian(pss, 4);
          c.y = Converter.bytesToShortLittleEndian(pss, 6);
          Integer intKey4 = new Integer(offset + 4 + (gridSize - 2) * 4 + 4 + 4);
          if (pointCache.get(intKey4) == null) {
            pointCache.put(intKey4, c);
          }
        }
      }
      reader.close();
    }

    if (b == null)
      b = new GridPoint(mapLayer);
    if (c == null)
      c = new GridPoint(mapLayer);
    if (d == null)
      d = new GridPoint(mapLayer);

    // A corner with both coordinates 0 counts as empty; two or more empty corners give (0, 0).
    int count = 0;

    if (a.x == 0 && a.y == 0)
      count++;
    if (b.x == 0 && b.y == 0)
      count++;
    if (c.x == 0 && c.y == 0)
      count++;
    if (d.x == 0 && d.y == 0)
      count++;

    if (count >= 2)
      return new Point(0.0, 0.0);
    else {
      // A single empty corner is rebuilt from the other three as a parallelogram, but only when
      // each of those has both coordinates non-zero. Example: b.x 110, d.x 200, c.x 210 give a.x =
      // 110 + 200 - 210 = 100.
      if (a.x == 0 && a.y == 0 && b.x != 0 && b.y != 0 && c.x != 0 && c.y != 0 && d.x != 0 && d.y != 0) {
        a = new GridPoint(mapLayer);
        a.x = (short)(b.x + d.x - c.x);
        a.y = (short)(b.y + d.y - c.y);
      } else if (a.x != 0 && a.y != 0 && b.x == 0 && b.y == 0 && c.x != 0 && c.y != 0 && d.x != 0 && d.y != 0) {
        b = new GridPoint(mapLayer);
        b.x = (short)(a.x + c.x - d.x);
        b.y = (short)(a.y + c.y - d.y);
      } else if (a.x != 0 && a.y != 0 && b.x != 0 && b.y != 0 && c.x == 0 && c.y == 0 && d.x != 0 && d.y != 0) {
        c = new GridPoint(mapLayer);
        c.x = (short)(d.x + b.x - a.x);
        c.y = (short)(d.y + b.y - a.y);
      } else if (a.x != 0 && a.y != 0 && b.x != 0 && b.y != 0 && c.x != 0 && c.y != 0 && d.x == 0 && d.y == 0) {
        d = new GridPoint(mapLayer);
        d.x = (short)(c.x + a.x - b.x);
        d.y = (short)(c.y + a.y - b.y);
      }
      // The a-b and d-c edges are interpolated by the latitude fraction, then the two results by
      // the longitude fraction. Example: a.x 100, b.x 110, d.x 200, c.x 210 and both fractions 0.5
      // give 105 and 205, then x0 = 155.
      double x0 = (latitude - yy) * gridSize * (b.x - a.x) + a.x + (longitude - xx) * gridSize * ((latitude - yy) * gridSize * (c.x - d.x) + d.x - ((latitude - yy) * gridSize * (b.x - a.x) + a.x));
      double y0 = (latitude - yy) * gridSize * (b.y - a.y) + a.y + (longitude - xx) * gridSize * ((latitude - yy) * gridSize * (c.y - d.y) + d.y - ((latitude - yy) * gridSize * (b.y - a.y) + a.y));
      y0 = -y0; // flip y.
      return new Point((float)x0, (float)y0);
    }
  }
}
