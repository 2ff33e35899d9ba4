/*
 * Projects flat arrays of map coordinates (x0, y0, x1, y1, ...) into a reused float buffer of
 * device coordinates, using a snapshot of a DisplayTransformation. copyFrom must run first: it
 * copies the scale, origin, filter and flags and hands them to native init. Rotated and plain
 * transforms run natively, while unrotated ones with a filter stay in Java. Alongside sit helpers
 * that assemble shorts, ints, floats and doubles from fixed positions of a byte array.
 */
package cn.braverex.gridgis.display;

import java.io.FileInputStream;

import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;

public class NewDisplayTransformation
{
  /**
   * Float copies of the source's double origin.
   */
  private float originX,originY;
  private boolean hasFilter;
  private boolean rotated;
  /**
   * Shared output: index 0 holds a count and the pairs follow, so 100000 floats fit 49999 points.
   * Each call overwrites it, so read the results before the next call.
   */
  float[] buffer = null;
  private float scale;
  private IDisplayTransformationFilter filter;

  NewDisplayTransformation()
  {
    this.buffer = new float[100000];
  }

    void copyFrom(DisplayTransformation transformation)
    {
		this.filter = transformation.filter;
		this.originX = (float)transformation.originX;
		this.originY = (float)transformation.originY;
		this.scale = transformation.scale;
		this.hasFilter = (transformation.getFilter() != null);
		this.rotated = (transformation.getAngle() != 0.0F);
		init(this.originX, this.originY, this.scale, transformation.sinAngle, transformation.cosAngle, transformation.centerX, transformation.centerY);
	}

  /**
   * Rotation is checked first, so a rotated transformation goes native even when it has a filter;
   * the filter path serves only unrotated ones.
   */
  float[] transformPoints(double[] points)
  {
	return this.rotated ? toScreenWithRotate(buffer, points) : this.hasFilter?projectWithFilter(points):toScreen(this.buffer, points);
  }

  native float[] toScreen(float[] buffer, double[] points);

  native float[] toScreenWithRotate(float[] buffer, double[] points);

  /**
   * Reads ins[2] as the high byte and ins[1] as the low one: ins[1] = 0x34 and ins[2] = 0x12 give
   * 0x1234.
   */
  short readShortBigEndian(byte[] ins, int offset) {
	  short shortValue = 0;
	  for (int i = 2; i > 0; i--)
	  {
	    shortValue = (short)(shortValue << 8 | ins[i] & 0xFF);
	  }
	  return shortValue;
	}

  /**
   * ins[3] is the high byte and ins[0] the low one, so {1, 0, 0, 0} gives 1.
   */
  int readIntLittleEndian(byte[] ins, boolean bigEdian) {
	  int intValue = 0;
	  for (int i = 3; i >= 0; i--)
	  {
	    intValue = intValue << 8 | ins[i] & 0xFF;
	  }
	  return intValue;
	}

  /**
   * Reads bytes 1..4 most significant first, since ins[4] lands in the lowest bits: 0x3F, 0x80, 0,
   * 0 gives the bits of 1.0f.
   */
  float readFloatReversed(byte[] ins, int offset) {
	  int intValue = 0;
	  int shift = 0;
	  for (int i = 4; shift < 32; shift += 8) {
	      if (ins[i] != 0) {
	          intValue |= (ins[i] & 0xFF) << shift;
	      }
	      i--;
	  }
	  float floatValue = Float.intBitsToFloat(intValue);
	  return floatValue;
  }

  /**
   * Reads bytes 1..4 with ins[1] lowest, then reinterprets them as float bits.
   */
  float readFloatFromOne(byte[] ins, int offset) {
	  int intValue = 0;
	  int shift = 0;
	  for (int i = 1; shift < 32; shift += 8) {
	      if (ins[i] != 0) {
	          intValue |= (ins[i] & 0xFF) << shift;
	      }
	      i++;
	  }
	  float floatValue = Float.intBitsToFloat(intValue);
	  return floatValue;
  }

  /**
   * Reads bytes 1..8 with b[1] highest. The long cast before shifting matters, because an int
   * shift of 32 or more wraps.
   */
  double readDoubleReversed(byte[] b, int offset) {
	  long intValue = 0;
	  int shift = 0;
	  for (int i = 8; shift < 64; shift += 8) {
	      if (b[i] != 0) {
	          intValue |= ((long) (b[i] & 0xFF)) << shift;
	      }
	      i--;
	  }
	  double floatValue = Double.longBitsToDouble(intValue);
	  return floatValue;
  }

  /**
   * Reads bytes 1..8 with b[1] lowest.
   */
  double readDoubleFromOne(byte[] b, int offset) {
	  long intValue = 0;
	  int shift = 0;
	  for (int i = 1; shift < 64; shift += 8) {
	      if (b[i] != 0) {
	          intValue |= ((long) (b[i] & 0xFF)) << shift;
	      }
	      i++;
	  }
	  double floatValue = Double.longBitsToDouble(intValue);
	  return floatValue;
  }

  /**
   * b[1] is the high byte and b[2] the low one.
   */
  short readShortFromOne(byte[] b, int offset) {
	  short shortValue = 0;
	  for (int i = 1; i < 3; i++) {
	      shortValue = (short) (shortValue << 8 | b[i] & 0xFF);
	  }
	  return shortValue;
  }

  /**
   * Reads b[1] highest through b[4] lowest: 0, 0, 1, 0 gives 256.
   */
  int readIntFromOne(byte[] b, int offset) {
	  int intValue = 0;
	  for (int i = 1; i < 5; i++) {
	      intValue = intValue << 8 | b[i] & 0xFF;
	  }
	  return intValue;
  }

  /**
   * Reads b[4] highest through b[1] lowest, so b[1] = 1 alone gives 1.
   */
  int readIntBigEndian(byte[] b, int offset) {
	  int intValue = 0;
	  for (int i = 4; i > 0; i--) {
	      intValue = intValue << 8 | b[i] & 0xFF;
	  }
	  return intValue;
  }

  /**
   * b[1] is the high byte and b[0] the low one.
   */
  short readShortLittleEndian(byte[] b, boolean bigEdian) {
	  short shortValue = 0;
	  for (int i = 1; i >= 0; i--) {
	      shortValue = (short) (shortValue << 8 | b[i] & 0xFF);
	  }
	  return shortValue;
  }

  /**
   * Reads bytes 0..3 with b[0] lowest; skipping zero bytes does not change the result.
   */
  float readFloat(byte[] b, boolean bigEdian) {
	   int intValue = 0;
	   int shift = 0;
	   for (int i = 0; shift < 32; shift += 8) {
	       if (b[i] != 0) {
	           intValue |= (b[i] & 0xFF) << shift;
	       }
	        i++;
	   }
	  float floatValue = Float.intBitsToFloat(intValue);
	  return floatValue;
  }

  /**
   * Reads bytes 0..7 with b[0] lowest.
   */
  double readDouble(byte[] b, boolean bigEdian) {
	   long intValue = 0;
	   int shift = 0;
	   for (int i = 0; shift < 64; shift += 8) {
	       if (b[i] != 0) {
	           intValue |= ((long) (b[i] & 0xFF)) << shift;
	       }
	        i++;
	   }
	  double floatValue = Double.longBitsToDouble(intValue);
	  return floatValue;
  }

  public void fdsafefdsafg() {
	  new fdsa("fsdsfds", 1000).close2();
	  new eee(10);
	  System.out.println(readDouble(new byte[8], false));
	  System.out.println(readFloat(new byte[4], false));
	  System.out.println(readIntLittleEndian(new byte[4], false));
	  System.out.println(readShortLittleEndian(new byte[2], false));
	  System.out.println(readDoubleReversed(new byte[9], 1));
	  System.out.println(readDoubleFromOne(new byte[9], 1));
	  System.out.println(readFloatReversed(new byte[5], 1));
	  System.out.println(readFloatFromOne(new byte[5], 1));
	  System.out.println(readShortFromOne(new byte[3], 1));
	  System.out.println(readShortBigEndian(new byte[3], 1));
	  System.out.println(readIntFromOne(new byte[5], 1));
	  System.out.println(readIntBigEndian(new byte[5], 1));
  }

  /**
   * Output layout: buffer[0] holds the point count, then device x, y pairs from index 1. Input
   * {10, 20, 30, 40} gives count 2 in buffer[0] and two pairs in buffer[1..4]. At least one point
   * is required. The filter must be set; it is passed a null device point, and a null result keeps
   * the point untransformed.
   */
  float[] projectWithFilter(double[] points) {
	int count = points.length / 2;
    int index = 3;
    double x0 = points[0];
    double y0 = points[1];
    IPoint point = new Point(x0, y0);
    IPoint result = filter.fromMapPoint(point, null);
    if (result == null)
      result = point;
    double newX = result.getX();
    double newY = result.getY();
    this.buffer[1] = ((float)((newX - this.originX) / this.scale));
    this.buffer[2] = ((float)((this.originY - newY) / this.scale));
    // One Point is mutated for every input, so a filter must not keep it across calls.
    for (int i = 1; i < count; i++) {
		    x0 = points[(i << 1)];
		    y0 = points[((i << 1) + 1)];
		    point.setX(x0);
		    point.setY(y0);
		    result = filter.fromMapPoint(point, null);
		    if (result == null)
		      result = point;
		    newX = result.getX();
		    newY = result.getY();
		    this.buffer[(index++)] = ((float)((newX - this.originX) / this.scale));
		    this.buffer[(index++)] = ((float)((this.originY - newY) / this.scale));
	    }
    // 第一个元素存放点的个数
    this.buffer[0] = (index - 1 >> 1);
    // With n points, index ends at 2n + 1, so the count is 2n >> 1 = n. Entries past 2n still hold
    // data from earlier calls.
    return this.buffer;
  }

  /**
   * Receives the snapshot; copyFrom calls it every time.
   */
  private native void init(float originX, float originY, float scale, float sinAngle, float cosAngle, double centerX, double centerY);

  public class fdsa {

	private FileInputStream stream;

	fdsa(String string, int intValue) {
	}

	/**
	 * Any exception from closing is printed, so close2 never throws.
	 */
	void close2() {
		try {
			stream.close();
			stream = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
  }

  public class eee {

	private int limit = 10;
	private int index = 0;

	eee(int intValue) {
	}
  }
}
