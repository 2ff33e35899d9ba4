/*
 * Draws map geometries, images, text and labels onto an Android Canvas using one shared Paint.
 * Each drawing method reconfigures that Paint (color, style, stroke width, path effect) before
 * drawing and often leaves the new settings in place for later calls. Map coordinates reach the
 * screen in one of two ways: point by point through the DisplayTransformation, or as whole
 * coordinate arrays through a NewDisplayTransformation whose state applySymbol copies from it. The
 * batch methods queue paths and dots in fixed buffers that are drawn when full or by flushBuffers,
 * so a batch pass should end with flushBuffers. Label placement uses a ScreenGrid occupancy index
 * that setDisplayTransformation creates, along with the device bounds and character size. Each
 * label is drawn only where getGrid reports its cells free, and setGrid then marks those cells, so
 * fillGrid reservations and earlier labels block later labels until clearGrid.
 */
package cn.braverex.gridgis.display;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IClone;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.IPolygon;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.indexing.GridID;
import cn.braverex.gridgis.indexing.ScreenGrid;
import cn.braverex.gridgis.util.HashLine;
import cn.braverex.gridgis.util.HashPolygon;
import cn.braverex.gridgis.util.Image;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

public final class Display implements IDisplay {

	/**
	 * Target of every drawing call except the DrawPolyline overload that takes its own Canvas;
	 * setCanvas replaces it, and pending batch buffers are drawn onto whichever canvas is current
	 * when they flush.
	 */
	private Canvas canvas;
	/**
	 * Held as the concrete DisplayTransformation, so the constructor and setDisplayTransformation
	 * throw ClassCastException for any other IDisplayTransformation implementation.
	 */
	private DisplayTransformation displayTransformation;
	/**
	 * Single Paint shared by all methods, so color, style, width and path effect set by one call
	 * carry over into the next unless that call resets them.
	 */
	private Paint paint;

	/**
	 * Pending batched paths; the batch methods draw and empty the buffer once the count passes 99,
	 * so writes stay inside the 100 slots.
	 */
	private Path[] pathBuffer = new Path[100];
	private int pathCount = 0;
	/**
	 * Pending batched dots as consecutive x,y floats; the buffer is drawn once pointCount reaches
	 * 2000, which is exactly its capacity, so at most 1000 dots are queued.
	 */
	private float[] pointBuffer = new float[2000];
	private int pointCount = 0;
	/**
	 * Array-based transformer used by the path-drawing methods; applySymbol refreshes it from
	 * displayTransformation before a batch pass.
	 */
	private NewDisplayTransformation newTransformation;

	/**
	 * Color of the label text; it stays 0 until setLabelColor is called, while the halo drawn
	 * around each label is always white.
	 */
	private int labelColor;

	/**
	 * Width in pixels of one measured glyph at the current text size; labeling uses it as both the
	 * height and the width of a character cell.
	 */
	private int charSize;
	/**
	 * Distance, in entries of the grid-cell sequence from ScreenGrid.plIndex, between consecutive
	 * characters of a line label; kept equal to charSize.
	 */
	private int charStep;
	private ScreenGrid screenGrid;
	/**
	 * Right edge of the device frame used as the clipping bound in clipToScreen; set only by
	 * setDisplayTransformation, so it stays 0 until that call.
	 */
	private int deviceMaxX;

	/**
	 * Bottom edge of the device frame for clipping; like deviceMaxX it comes from
	 * setDisplayTransformation.
	 */
	private int deviceMaxY;

	/**
	 * Only the Paint and the array transformer are set up here; charSize, the device bounds and
	 * screenGrid stay unset until setDisplayTransformation runs, so labeling and fillGrid need
	 * that call first.
	 */
	public Display(Canvas canvas, IDisplayTransformation transformation) {
		this.canvas = canvas;
		this.displayTransformation = (DisplayTransformation) transformation;
		this.paint = new Paint(0);
		this.paint.setStrokeWidth(1);
		this.paint.setStyle(Paint.Style.FILL);
		// setFlags replaces every Paint flag with anti-aliasing alone, rather than adding it to
		// the flags passed to the constructor.
		this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		this.paint.setTextSize(16);
		newTransformation = new NewDisplayTransformation();
	}
	/**
	 * Returns the point where the line through p1 and p2 crosses x = x0, by linear interpolation
	 * of y. Example: p1 (-10,0), p2 (10,20), x0 0 gives y = 10/20*20 + 0 = 10, so (0,10). A
	 * horizontal segment keeps p1's y unchanged.
	 */
	private static IPoint intersectVertical(IPoint p1, IPoint p2, float x0) {
		IPoint result = new Point();
		result.setX(x0);
		if (p1.getY() == p2.getY()) {
			result.setY(p1.getY());
		} else {
			result.setY((x0 - p1.getX())
					/ (p2.getX() - p1.getX())
					* (p2.getY() - p1.getY()) + p1.getY());
		}
		return result;
	}

	/**
	 * Mirror of intersectVertical for the line y = y0, interpolating x. Example: p1 (0,-10), p2
	 * (20,10), y0 0 gives x = 10/20*20 + 0 = 10, so (10,0).
	 */
	private static IPoint intersectHorizontal(IPoint p1, IPoint p2, float y0) {
		IPoint result = new Point();
		result.setY(y0);
		if (p1.getX() == p2.getX()) {
			result.setX(p1.getX());
		} else {
			result.setX((y0 - p1.getY())
					/ (p2.getY() - p1.getY())
					* (p2.getX() - p1.getX()) + p1.getX());
		}
		return result;
	}

	// Clips a screen-space polyline against the device frame using region outcodes
	// and returns the visible pieces as vectors of points.
	private Vector clipToScreen(IPoint[] points) {
		// Fewer than two points gives null rather than an empty Vector, so callers must test for
		// null. Each element of the result is a Vector of IPoint. Input points inside the frame
		// are reused as they are, and clip points are new Point objects.
		if (points.length < 2)
			return null;
		Vector result = new Vector();
		int n = points.length;
		int n1 = n - 1;
		Vector vec = new Vector();
		// Outcode bits: 1 means left of x = 0, 2 right of deviceMaxX, 4 above y = 0 and 8 below
		// deviceMaxY. A point exactly on an edge counts as inside.
		int beginCode = 0;
		IPoint point0 = points[0];
		if (point0.getX() < 0)
			beginCode = 1;
		if (point0.getY() < 0)
			beginCode |= 0x04;
		if (point0.getX() > deviceMaxX)
			beginCode |= 0x02;
		if (point0.getY() > deviceMaxY)
			beginCode |= 0x08;
		IPoint point1 = null;

		int endCode = 0;
		// Each pass handles the segment from points[i] to points[i + 1]; the end code becomes the
		// next begin code, so each point is coded once.
		for (int i = 0; i < n1;) {
			IPoint p1 = points[i];
			point1 = points[i + 1];
			endCode = 0;
			if (point1.getX() < 0)
				endCode = 1;
			if (point1.getY() < 0)
				endCode |= 0x04;
			if (point1.getX() > deviceMaxX)
				endCode |= 0x02;
			if (point1.getY() > deviceMaxY)
				endCode |= 0x08;
			// When both endpoints lie beyond the same edge, the segment cannot be visible, so the
			// piece built so far is closed and a fresh one is started.
			if ((beginCode & endCode) != 0) {
				if (vec.size() != 0) {
					result.addElement(vec);
					vec = new Vector();
				}
			} else {
				// A visible start point is appended here; the segment's end point is added either
				// as the start of the next segment or after the loop, so no point is added twice.
				if (beginCode == 0) {
					vec.addElement(p1);
				}
				IPoint p2 = null;
				// Both codes share no bit at this point, so their union tells which frame edges
				// the segment can cross.
				switch (beginCode | endCode) {
				// Both endpoints are inside; only the start point was added above.
				case 0x00:
					break;
				// One endpoint is left of the frame. If the start is inside, the segment exits, so
				// the crossing ends the current piece. Otherwise it enters, and the crossing
				// begins a new piece. Example with deviceMaxX 100: (50,50) to (-50,50) appends
				// (0,50) and closes the piece.
				case 0x01:
					p2 = intersectVertical(p1, point1, 0);
					if (beginCode == 0) {
						vec.addElement(p2);
						result.addElement(vec);
						vec = new Vector(2);
					} else {
						vec.addElement(p2);
					}
					break;
				// Same as the left case, but the crossing is with the right edge x = deviceMaxX.
				case 0x02:
					p2 = intersectVertical(p1, point1, deviceMaxX);
					if (beginCode == 0) {
						vec.addElement(p2);
						result.addElement(vec);
						vec = new Vector(2);
					} else {
						vec.addElement(p2);
					}
					break;
				// One endpoint is left and the other right of the frame, so the segment spans the
				// full width and forms a two-point piece on its own, left crossing first.
				case 0x03:
					vec.addElement(intersectVertical(p1, point1, 0));
					vec.addElement(intersectVertical(p1, point1, deviceMaxX));
					result.addElement(vec);
					vec = new Vector(2);
					break;
				// One endpoint is above the frame; the top-edge crossing either ends the current
				// piece or starts a new one, depending on which end is inside.
				case 0x04:
					p2 = intersectHorizontal(p1, point1, 0);
					if (beginCode == 0) {
						vec.addElement(p2);
						result.addElement(vec);
						vec = new Vector(2);
					} else {
						vec.addElement(p2);
					}

					break;
				// The codes combine left and above. If both endpoints are outside, the segment is
				// visible only when its left-edge crossing lies below y = 0, and then the left and
				// top crossings form a piece. If one endpoint is inside, the left-edge crossing is
				// used unless it falls above the frame, in which case the top-edge crossing
				// replaces it.
				case 0x05:
					if (beginCode != 0 && endCode != 0) {
						p2 = intersectVertical(p1, point1, 0);
						if (p2.getY() > 0) {
							vec.addElement(p2);
							vec.addElement(intersectHorizontal(p1, point1, 0));
							result.addElement(vec);
							vec = new Vector(2);
						}
					} else {
						p2 = intersectVertical(p1, point1, 0);
						if (p2.getY() < 0) {
							p2 = intersectHorizontal(p1, point1, 0);
						}
						if (beginCode == 0) {
							vec.addElement(p2);
							result.addElement(vec);
							vec = new Vector(2);
						} else {
							vec.addElement(p2);
						}
					}
					break;
				// Same handling as the left-and-above case, with the right edge taking the place
				// of the left edge.
				case 0x06:
					if (beginCode != 0 && endCode != 0) {
						p2 = intersectVertical(p1, point1, deviceMaxX);
						if (p2.getY() > 0) {
							vec.addElement(p2);
							vec.addElement(intersectHorizontal(p1, point1, 0));
							result.addElement(vec);
							vec = new Vector(2);
						}
					} else {
						p2 = intersectVertical(p1, point1, deviceMaxX);
						if (p2.getY() < 0) {
							p2 = intersectHorizontal(p1, point1, 0);
						}
						if (beginCode == 0) {
							vec.addElement(p2);
							result.addElement(vec);
							vec = new Vector(2);
						} else {
							vec.addElement(p2);
						}
					}
					break;
				// The codes cover left, right and above, which means both endpoints are outside.
				// The three edge crossings are computed, and the first pair lying strictly within
				// the frame's extent becomes a two-point piece. If no pair qualifies, the segment
				// misses the frame.
				case 0x07:
					{
						IPoint point14 = intersectHorizontal(p1, point1, 0);
						IPoint point12 = intersectVertical(p1, point1, 0);
						IPoint point13 = intersectVertical(p1, point1, deviceMaxX);
						boolean b14 = point14.getX() > 0 && point14.getX() < deviceMaxX;
						boolean b12 = point12.getY() > 0 && point12.getY() < deviceMaxY;
						boolean b13 = point13.getY() > 0 && point13.getY() < deviceMaxY;
						if (b14 && b12) {
							vec.addElement(point14);
							vec.addElement(point12);
							result.addElement(vec);
							vec = new Vector(2);
						} else if (b14 && b13) {
							vec.addElement(point14);
							vec.addElement(point13);
							result.addElement(vec);
							vec = new Vector(2);
						} else if (b12 && b13) {
							vec.addElement(point12);
							vec.addElement(point13);
							result.addElement(vec);
							vec = new Vector(2);
						}
					}
					break;
				// One endpoint is below the frame; the bottom-edge crossing ends or starts a piece
				// like the single-edge cases above.
				case 0x08:
					p2 = intersectHorizontal(p1, point1, deviceMaxY);
					if (beginCode == 0) {
						vec.addElement(p2);
						result.addElement(vec);
						vec = new Vector(2);
					} else {
						vec.addElement(p2);
					}
					break;
				// The codes combine left and below. If both ends are outside, the segment is kept
				// when its left-edge crossing is above deviceMaxY. If one end is inside, a
				// left-edge crossing at or below the bottom is replaced by the bottom-edge
				// crossing.
				case 0x09:
					if (beginCode != 0 && endCode != 0) {
						p2 = intersectVertical(p1, point1, 0);
						if (p2.getY() < deviceMaxY) {
							vec.addElement(p2);
							vec.addElement(intersectHorizontal(p1, point1, deviceMaxY));
							result.addElement(vec);
							vec = new Vector(2);
						}
					} else {
						p2 = intersectVertical(p1, point1, 0);
						if (p2.getY() >= deviceMaxY) {
							p2 = intersectHorizontal(p1, point1, deviceMaxY);
						}
						if (beginCode == 0) {
							vec.addElement(p2);
							result.addElement(vec);
							vec = new Vector(2);
						} else {
							vec.addElement(p2);
						}
					}
					break;
				// Same as the left-and-below case, using the right edge instead of the left edge.
				case 0x0a:
					if (beginCode != 0 && endCode != 0) {
						p2 = intersectVertical(p1, point1, deviceMaxX);
						if (p2.getY() < deviceMaxY) {
							vec.addElement(p2);
							vec.addElement(intersectHorizontal(p1, point1, deviceMaxY));
							result.addElement(vec);
							vec = new Vector(2);
						}
					} else {
						p2 = intersectVertical(p1, point1, deviceMaxX);
						if (p2.getY() >= deviceMaxY) {
							p2 = intersectHorizontal(p1, point1, deviceMaxY);
						}
						if (beginCode == 0) {
							vec.addElement(p2);
							result.addElement(vec);
							vec = new Vector(2);
						} else {
							vec.addElement(p2);
						}
					}
					break;
				// The codes cover left, right and below; as in the left-right-above case, two of
				// three crossings must fall within the frame's extent to form a piece.
				case 0x0b:
					{
						IPoint point14 = intersectHorizontal(p1, point1, deviceMaxY);
						IPoint point12 = intersectVertical(p1, point1, 0);
						IPoint point13 = intersectVertical(p1, point1, deviceMaxX);
						boolean b14 = point14.getX() > 0 && point14.getX() < deviceMaxX;
						boolean b12 = point12.getY() > 0 && point12.getY() < deviceMaxY;
						boolean b13 = point13.getY() > 0 && point13.getY() < deviceMaxY;
						if (b14 && b12) {
							vec.addElement(point14);
							vec.addElement(point12);
							result.addElement(vec);
							vec = new Vector(2);
						} else if (b14 && b13) {
							vec.addElement(point14);
							vec.addElement(point13);
							result.addElement(vec);
							vec = new Vector(2);
						} else if (b12 && b13) {
							vec.addElement(point12);
							vec.addElement(point13);
							result.addElement(vec);
							vec = new Vector(2);
						}
					}
					break;
				// One endpoint is above and the other below the frame, so the bottom and top
				// crossings form a two-point piece, bottom first.
				case 0x0c:
					vec.addElement(intersectHorizontal(p1, point1, deviceMaxY));
					vec.addElement(intersectHorizontal(p1, point1, 0));
					result.addElement(vec);
					vec = new Vector(2);
					break;
				// The codes cover left, above and below; the two crossings that lie within the
				// frame's extent form the piece.
				case 0x0d:
					{
						IPoint point13 = intersectVertical(p1, point1, 0);
						IPoint point14 = intersectHorizontal(p1, point1, deviceMaxY);
						IPoint point12 = intersectHorizontal(p1, point1, 0);
						boolean b13 = point13.getY() > 0 && point13.getY() < deviceMaxY;
						boolean b14 = point14.getX() > 0 && point14.getX() < deviceMaxX;
						boolean b12 = point12.getX() > 0 && point12.getX() < deviceMaxX;
						if (b13 && b14) {
							vec.addElement(point13);
							vec.addElement(point14);
							result.addElement(vec);
							vec = new Vector(2);
						} else if (b13 && b12) {
							vec.addElement(point13);
							vec.addElement(point12);
							result.addElement(vec);
							vec = new Vector(2);
						} else if (b14 && b12) {
							vec.addElement(point14);
							vec.addElement(point12);
							result.addElement(vec);
							vec = new Vector(2);
						}
					}
					break;
				// The codes cover right, above and below; the two crossings that lie within the
				// frame's extent form the piece.
				case 0x0e:
					{
						IPoint point13 = intersectVertical(p1, point1, deviceMaxX);
						IPoint point14 = intersectHorizontal(p1, point1, deviceMaxY);
						IPoint point12 = intersectHorizontal(p1, point1, 0);
						boolean b13 = point13.getY() > 0 && point13.getY() < deviceMaxY;
						boolean b14 = point14.getX() > 0 && point14.getX() < deviceMaxX;
						boolean b12 = point12.getX() > 0 && point12.getX() < deviceMaxX;
						if (b13 && b14) {
							vec.addElement(point13);
							vec.addElement(point14);
							result.addElement(vec);
							vec = new Vector(2);
						} else if (b13 && b12) {
							vec.addElement(point13);
							vec.addElement(point12);
							result.addElement(vec);
							vec = new Vector(2);
						} else if (b14 && b12) {
							vec.addElement(point14);
							vec.addElement(point12);
							result.addElement(vec);
							vec = new Vector(2);
						}
					}
					break;
				// All four bits are set, so the endpoints sit in opposite corner regions: codes 5
				// and 10 in the first branch, codes 6 and 9 in the second. Each branch tries one
				// pair of crossings: a left-edge crossing within the height, or otherwise a
				// horizontal-edge crossing within the width. If neither fits, it breaks out of the
				// switch without adding anything.
				case 0x0f:
					if (beginCode != 9 && endCode != 9) {
						p2 = intersectVertical(p1, point1, 0);
						IPoint p3;
						if (p2.getY() > 0 && p2.getY() < deviceMaxY) {
							p3 = intersectHorizontal(p1, point1, deviceMaxY);
						} else {
							p2 = intersectHorizontal(p1, point1, 0);
							if (p2.getX() < 0 || p2.getX() > deviceMaxX) {
								break;
							}
							p3 = intersectVertical(p1, point1, deviceMaxX);
						}
						vec.addElement(p2);
						vec.addElement(p3);
						result.addElement(vec);
						vec = new Vector(2);
					} else {
						p2 = intersectVertical(p1, point1, 0);
						IPoint p3;
						if (p2.getY() > 0 && p2.getY() < deviceMaxY) {
							p3 = intersectHorizontal(p1, point1, 0);
						} else {
							p2 = intersectHorizontal(p1, point1, deviceMaxY);
							if (p2.getX() < 0 || p2.getX() > deviceMaxX) {
								break;
							}
							p3 = intersectVertical(p1, point1, deviceMaxX);
						}
						vec.addElement(p2);
						vec.addElement(p3);
						result.addElement(vec);
						vec = new Vector(2);
					}
					break;
				}
			}
			i++;
			beginCode = endCode;
		}
		// The loop appends only segment start points, so the final point is added here when it
		// lies inside the frame.
		if (endCode == 0) {
			vec.addElement(point1);
		}
		// Keeps the last open piece. A polyline fully inside the frame therefore comes back as one
		// piece holding all of its points.
		if (vec.size() > 0) {
			result.addElement(vec);
		}
		return result;
	}

	/**
	 * transformPoints returns the point count in fs[0], followed by x,y pairs, so point i sits at
	 * indices 2i+1 and 2i+2. Example: 3 points use indices 1 to 6. A single point is drawn as a
	 * dot. The Paint is used exactly as the caller configured it.
	 */
	private final void drawLineString(LineString ls) {
		float[] fs = newTransformation.transformPoints(ls.getPoints());

		int n = (int) fs[0];
		if (n > 1) {
			Path path = new Path();
			path.moveTo(fs[1], fs[2]);
			for (int i = 1; i < n; i++) {
				path.lineTo(fs[(i << 1) + 1], fs[(i << 1) + 2]);
			}
			canvas.drawPath(path, paint);
		} else {
			canvas.drawPoint(fs[1], fs[2], paint);
		}
	}

	/**
	 * Draws a red plus sign 10 pixels across, centred on the given point in screen coordinates
	 * with no map transformation, and leaves the Paint red.
	 */
	@Override
	public final void DrawCross(IPoint point) {
		paint.setColor(Color.RED);
		canvas.drawLine((int) point.getX() - 5, (int) point.getY(),
				(int) point.getX() + 5, (int) point.getY(), paint);
		canvas.drawLine((int) point.getX(), (int) point.getY() - 5,
				(int) point.getX(), (int) point.getY() + 5, paint);
	}

	/**
	 * Converts the map point to the screen, then draws the image with its bottom-left corner on
	 * that point by moving up by the image height.
	 */
	@Override
	public final void DrawImage(IPoint point, Image image) {
		IPoint p = new Point();
		displayTransformation.fromMapPoint(point, p);
		image.draw(canvas, (int) p.getX(), (int) p.getY() - image.getHeight(), paint);
	}

	/**
	 * Same bottom-left anchoring as DrawImage, but x and y are already screen coordinates.
	 */
	@Override
	public final void DrawImageNoTrans(int x, int y, Image image) {
		image.draw(canvas, x, y - image.getHeight(), paint);
	}

	/**
	 * Geometry type 8 is handled as a MultiPoint and drawn part by part; type 1 is drawn centred
	 * on the point using integer halves of the picture size; any other type draws nothing.
	 */
	@Override
	public final void DrawImagePoint(IGeometry geometry, IPictureMarkerSymbol symbol) {
		if (geometry.getGeometryType() == 8) {
			MultiPoint mp = (MultiPoint) geometry;
			for (int i = 0; i < mp.getNumGeometries(); i++) {
				DrawImagePoint(mp.getGeometry(i), symbol);
			}
		} else if (geometry.getGeometryType() == 1) {
			IPoint p = new Point();
			displayTransformation.fromMapPoint((IPoint) geometry, p);
			symbol.getPicture().draw(
					canvas,
					(int) p.getX() - symbol.getPicture().getWidth() / 2,
					(int) p.getY() - symbol.getPicture().getHeight() / 2, paint);
		}

	}

	/**
	 * Same dispatch as the symbol overload, drawing the given image centred on each point.
	 */
	@Override
	public final void DrawImagePoint(IGeometry geometry, Image image) {
		if (geometry.getGeometryType() == 8) {
			MultiPoint mp = (MultiPoint) geometry;
			for (int i = 0; i < mp.getNumGeometries(); i++) {
				DrawImagePoint(mp.getGeometry(i), image);
			}
		} else if (geometry.getGeometryType() == 1) {
			IPoint p = new Point();
			displayTransformation.fromMapPoint((IPoint) geometry, p);
			image.draw(canvas, (int) p.getX() - image.getWidth() / 2,
					(int) p.getY() - image.getHeight() / 2, paint);
		}

	}

	/**
	 * Type 8 recurses over the MultiPoint; every other geometry is cast to IPoint. The marker is a
	 * filled circle whose radius is half the symbol size (size 7 gives 3.5), with a fixed opaque
	 * outline color stroked on top; style is set back to FILL afterwards.
	 */
	@Override
	public final void DrawPoint(IGeometry geometry, IMarkerSymbol symbol) {
		if (geometry.getGeometryType() == 8) {
			MultiPoint mp = (MultiPoint) geometry;
			for (int i = 0; i < mp.getNumGeometries(); i++) {
				DrawPoint(mp.getGeometry(i), symbol);
			}
		} else {
			IPoint p = new Point();
			this.displayTransformation.fromMapPoint((IPoint) geometry, p);
			paint.setColor(symbol.getColor());
			float r = (float) symbol.getSize() / 2f;
			int x = (int) p.getX();
			int y = (int) p.getY();
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(x, y, r, paint);
			paint.setColor(0xff800080);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(x, y, r, paint);
			paint.setStyle(Paint.Style.FILL);
		}
	}

	/**
	 * Type 10 recurses over a MultiPolygon's parts; anything else is treated as an IPolygon with
	 * LinearRing rings.
	 */
	@Override
	public final void DrawPolygon(final IGeometry geometry, IFillSymbol symbol) {

	
		if (geometry.getGeometryType() == 10) {
			MultiPolygon gc = (MultiPolygon) geometry;
			for (int i = 0; i < gc.getNumGeometries(); i++) {
				DrawPolygon(gc.getGeometry(i), symbol);
			}
		} else {
			IPolygon ply = (IPolygon) geometry;
			LinearRing ring = (LinearRing) ply.getExteriorRing();
			// A fill color of -1, which is opaque white as an Android color int, means no fill,
			// and only the exterior ring's outline is drawn. When a fill is drawn, no outline is
			// drawn.
			if (symbol.getColor() != -1) {
				paint.setColor(symbol.getColor());
				paint.setStyle(Paint.Style.FILL);
				float[] fs2 = newTransformation.transformPoints(ring.getPoints());

				int n1 = (int) fs2[0];
				// At least three ring points are needed for a filled path; fewer produce a single
				// dot at the first point.
				if (n1 > 2) {
					Path path = new Path();
					path.moveTo(fs2[1], fs2[2]);
					for (int i1 = 1; i1 < n1; i1++) {
						path.lineTo(fs2[(i1 << 1) + 1], fs2[(i1 << 1) + 2]);
					}
					path.close();
					// Interior rings are added as extra closed subpaths with the EVEN_ODD fill
					// rule, so the areas they enclose stay unfilled.
					if (ply.getNumInteriorRing() > 0) {
						path.setFillType(Path.FillType.EVEN_ODD);
						for (int i1 = 0; i1 < ply.getNumInteriorRing(); i1++) {
							ring = (LinearRing) ply.getInteriorRing(i1);
							float[] fs3 = newTransformation.transformPoints(ring.getPoints());
							int n3 = (int) fs3[0];
							if (n3 > 1) {
								path.moveTo(fs3[1], fs3[2]);
								for (int i3 = 1; i3 < n3; i3++) {
									path.lineTo(fs3[(i3 << 1) + 1], fs3[(i3 << 1) + 2]);
								}
								path.close();
							}
						}
					}
					canvas.drawPath(path, paint);
				} else
					canvas.drawPoint(fs2[1], fs2[2], paint);
			} else if (symbol.getOutline() != null) {
				this.DrawPolyline(ring, symbol.getOutline());
			}

		}
	}
	
	/**
	 * Type 12 recurses over a MultiLineString; other geometries are cast to LineString. The Paint
	 * stays in STROKE style with the symbol width afterwards, and any path effect a caller set
	 * beforehand (as DrawSimpleline does) still applies.
	 */
	@Override
	public final void DrawPolyline(IGeometry geometry, ILineSymbol symbol) {
		if (geometry.getGeometryType() == 12) {
			MultiLineString mls = (MultiLineString) geometry;
			for (int i = 0; i < mls.getNumGeometries(); i++) {
				DrawPolyline(mls.getGeometry(i), symbol);
			}
		} else {
			LineString ls = (LineString) geometry;
			paint.setColor(symbol.getColor());
			paint.setStyle(Paint.Style.STROKE);
			// Like the constructor, this resets all Paint flags to anti-aliasing alone.
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStrokeWidth(symbol.getWidth());

			float[] fs = newTransformation.transformPoints(ls.getPoints());

			int n = (int) fs[0];
			if (n > 1) {
				Path path = new Path();
				path.moveTo(fs[1], fs[2]);
				for (int i = 1; i < n; i++) {
					path.lineTo(fs[(i << 1) + 1], fs[(i << 1) + 2]);
				}
				canvas.drawPath(path, paint);
			} else {
				canvas.drawPoint(fs[1], fs[2], paint);
			}
		}
	}

	/**
	 * Draws onto the Canvas passed in, not the field, one straight segment per consecutive point
	 * pair, with integer-truncated screen coordinates. At least two points are required. The Paint
	 * style is left as it is, and the stroke width is reset to 1 afterwards.
	 */
	@Override
	public final void DrawPolyline(IPoint[] shapeData, Canvas g, float lineWidth, int color) {
		int n = shapeData.length - 1;
		if (n <= 0)
			return;

		paint.setColor(color);


		IPoint f = new Point();
		IPoint t = new Point();
		displayTransformation.fromMapPoint(shapeData[0], f);
		this.paint.setStrokeWidth(lineWidth);
		for (int i = 0; i < n; i++) {
			displayTransformation.fromMapPoint(shapeData[i + 1], t);
			g.drawLine((int) f.getX(), (int) f.getY(), (int) t.getX(),
					(int) t.getY(), this.paint);
			// The previous end point is copied into f, so each point is transformed only once
			// while the same two Point objects are reused for the whole run.
			f.setX(t.getX());
			f.setY(t.getY());
		}
		this.paint.setStrokeWidth(1);
	}

	/**
	 * A line symbol draws the transformed rectangle as an outline and restores FILL style; a fill
	 * symbol draws it filled; any other symbol type draws nothing.
	 */
	@Override
	public final void DrawRectangle(IEnvelope rectangle, ISymbol symbol) {
		if (symbol instanceof ILineSymbol) {
			ILineSymbol lineSymbol = (ILineSymbol) symbol;
			this.paint.setColor(lineSymbol.getColor());
			this.paint.setStyle(Paint.Style.STROKE);
			IEnvelope rect = new Envelope();
			displayTransformation.TransformRect(rectangle, rect, false);
			canvas.drawRect((int) rect.getXMin(), (int) rect.getYMin(),
					(int) rect.getXMax(), (int) rect.getYMax(), paint);
			this.paint.setStyle(Paint.Style.FILL);
		} else if (symbol instanceof IFillSymbol) {
			IFillSymbol fSymbol = (IFillSymbol) symbol;
			this.paint.setColor(fSymbol.getColor());
			this.paint.setStyle(Paint.Style.FILL);
			IEnvelope rect = new Envelope();
			displayTransformation.TransformRect(rectangle, rect, false);
			canvas.drawRect((int) rect.getXMin(), (int) rect.getYMin(),
					(int) rect.getXMax(), (int) rect.getYMax(), paint);
		}
	}

	/**
	 * Type 12 recurses; only geometry types 3 and 4 are drawn, each cast to LineString, and the
	 * symbol style selects the line pattern.
	 */
	@Override
	public final void DrawSimpleline(IGeometry geometry, ISimpleLineSymbol symbol) {
		if (geometry.getGeometryType() == 12) {
			MultiLineString mls = (MultiLineString) geometry;
			for (int i = 0; i < mls.getNumGeometries(); i++) {
				DrawSimpleline(mls.getGeometry(i), symbol);
			}
		}

		else if (geometry.getGeometryType() == 3
				|| geometry.getGeometryType() == 4) {
			// Style 0 draws a cased line: first with color2 at width+2, then with the main color
			// at width on top. Width 4 gives a 6-pixel color2 stroke under a 4-pixel line, leaving
			// a 1-pixel border on each side.
			switch (symbol.getStyle()) {
			case 0:
				ILineSymbol solid = (ILineSymbol) symbol;
				int size = (int) solid.getWidth();
				LineString linestring = (LineString) geometry;

				float[] fs = newTransformation.transformPoints(linestring.getPoints());
				int n1 = (int) fs[0];
				if (n1 > 1) {
					Path path = new Path();
					path.moveTo(fs[1], fs[2]);
					for (int i1 = 1; i1 < n1; i1++) {
						path.lineTo(fs[(i1 << 1) + 1], fs[(i1 << 1) + 2]);
					}
					this.paint.setStyle(Paint.Style.STROKE);
					this.paint.setStrokeWidth(size + 2);
					this.paint.setColor(symbol.getColor2());
					canvas.drawPath(path, this.paint);
					this.paint.setStrokeWidth(size);
					this.paint.setColor(solid.getColor());
					canvas.drawPath(path, this.paint);
				} else {
					this.paint.setColor(symbol.getColor2());
					canvas.drawPoint(fs[1], fs[2], this.paint);
				}
				break;
			// Style 1 needs a width of at least 3. It strokes the line in the symbol color, then
			// overlays a white 12-on, 12-off dash two pixels narrower, which leaves colored edges
			// and alternating colored and white centre sections.
			case 1:
				ILineSymbol solid1 = (ILineSymbol) symbol;
				int size1 = (int) solid1.getWidth();
				if (size1 < 3)
					break;
				LineString linestring1 = (LineString) geometry;
				int n2 = linestring1.getNumPoints() - 1;
				if (n2 > 0) {
					this.paint.setStyle(Paint.Style.STROKE);
					this.paint.setColor(solid1.getColor());
					this.paint.setStrokeWidth(size1);
					drawLineString(linestring1);
					this.paint.setColor(Color.WHITE);
					this.paint.setStrokeWidth(size1 - 2);
					DashPathEffect dashPathEffect = new DashPathEffect(
							new float[] { 12, 12 }, 1);
					this.paint.setPathEffect(dashPathEffect);
					drawLineString(linestring1);
					this.paint.setPathEffect(null);
				}
				break;
			// Style 2 sets a dash-dot pattern (10 on, 6 off, 2 on, 6 off) and draws through
			// DrawPolyline, which keeps the path effect, then clears it so later drawing is solid.
			// The symbol is cast to the concrete LineSymbol here.
			case 2:
				DashPathEffect dashPathEffect = new DashPathEffect(new float[] {
						10, 6, 2, 6 }, 1);
				this.paint.setPathEffect(dashPathEffect);
				DrawPolyline(geometry, (LineSymbol) symbol);
				this.paint.setPathEffect(null);
				break;
			// Style 3 uses even 8-on, 6-off dashes in the same way; any other style draws nothing.
			case 3:
				DashPathEffect dashPathEffect1 = new DashPathEffect(new float[] {
						8, 6, 8, 6 }, 1);
				this.paint.setPathEffect(dashPathEffect1);
				DrawPolyline(geometry, (LineSymbol) symbol);
				this.paint.setPathEffect(null);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Only point geometries are labelled. Subtracting the font metrics' bottom and negative top
	 * moves the baseline down: with top -15 and bottom 4, the baseline sits 11 pixels below the
	 * point, so the text hangs beneath it.
	 */
	@Override
	public final void DrawText(IGeometry geometry, ITextSymbol symbol) {
		if (geometry instanceof IPoint) {
			IPoint point = (IPoint) geometry;
			IPoint fromMapPoint = new Point();
			displayTransformation.fromMapPoint(point, fromMapPoint);
			this.paint.setColor(symbol.getColor());
			String s = symbol.getText();
			canvas.drawText(s, (int) (fromMapPoint.getX()), (int) fromMapPoint
					.getY() - paint.getFontMetrics().bottom - paint
					.getFontMetrics().top, paint);
		}
	}

	/**
	 * Draws whatever the batch methods have queued, all paths merged into one Path and all dots in
	 * one drawPoints call, with the Paint as it is now. Without this call, up to 99 paths and 999
	 * dots from the last batch stay undrawn. The counts are reset so the buffers can be refilled.
	 */
	void flushBuffers() {
		if (pathCount > 0) {
			Path path = new Path();
			for (int i = 0; i < pathCount; i++) {
				path.addPath(pathBuffer[i]);
				pathBuffer[i] = null;
			}
			canvas.drawPath(path, paint);
			pathCount = 0;
		}

		if (pointCount > 0) {
			canvas.drawPoints(pointBuffer, 0, pointCount, paint);
			pointCount = 0;
		}
	}

	@Override
	public Canvas getCanvas() {
		return canvas;
	}

	@Override
	public final IDisplayTransformation getDisplayTransformation() {
		return displayTransformation;
	}

	/**
	 * Reports the Paint's text size, which setLabelSize sets together with the character cell
	 * size.
	 */
	public float getLabelSize() {
		return paint.getTextSize();
	}

	/**
	 * Returns the shared Paint itself, so changes made by the caller affect every later drawing
	 * call.
	 */
	public Paint getPaint() {
		return paint;
	}

	/**
	 * A line symbol configures the Paint for stroking at its color and width. The transformer copy
	 * happens even for a null or non-line symbol, so the batch methods see the current view after
	 * this call.
	 */
	void applySymbol(ISymbol symbol) {
		if (symbol != null) {
			if (symbol instanceof ILineSymbol) {
				ILineSymbol sym = (ILineSymbol) symbol;
				paint.setColor(sym.getColor());
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(sym.getWidth());
			}
		}

		newTransformation.copyFrom(displayTransformation);
	}

	/**
	 * Type 12 recurses. Each line becomes a Path queued in pathBuffer, and a single-point line
	 * becomes a queued dot. The queue is drawn with the current Paint when it fills, and the
	 * remainder needs flushBuffers.
	 */
	final void batchPolyline(IGeometry geometry, ILineSymbol symbol) {
		if (geometry.getGeometryType() == 12) {
			MultiLineString mls = (MultiLineString) geometry;
			for (int i = 0; i < mls.getNumGeometries(); i++) {
				batchPolyline(mls.getGeometry(i), symbol);
			}
		} else {
			LineString ls = (LineString) geometry;

			// toScreen writes into the transformer's shared buffer, so fs is read completely
			// before the next conversion overwrites it.
			float[] fs = newTransformation.toScreen(newTransformation.buffer,
					ls.getPoints());

			int n = (int) fs[0];
			if (n > 1) {
				Path path = new Path();
				path.moveTo(fs[1], fs[2]);
				for (int i = 1; i < n; i++) {
					path.lineTo(fs[(i << 1) + 1], fs[(i << 1) + 2]);
				}
				pathBuffer[pathCount++] = path;
				// On the hundredth queued path, all queued paths are merged and drawn in one call,
				// and the slots are cleared for reuse.
				if (pathCount > 99) {
					Path mPath = new Path();
					for (int i = 0; i < pathCount; i++) {
						mPath.addPath(pathBuffer[i]);
						pathBuffer[i] = null;
					}
					canvas.drawPath(mPath, paint);
					pathCount = 0;
				}
			} else {
				pointBuffer[pointCount++] = fs[1];
				pointBuffer[pointCount++] = fs[2];

				// Two floats are added per dot, so this triggers at 2000 floats, i.e. 1000 dots.
				if (pointCount > 1999) {
					canvas.drawPoints(pointBuffer, 0, pointCount, paint);
					pointCount = 0;
				}
			}
		}

	}

	/**
	 * Identical queuing to batchPolyline, except that coordinates come from toScreenWithRotate, so
	 * the buffered paths include the rotation applied there.
	 */
	final void batchRotatedPolyline(IGeometry geometry, ILineSymbol symbol) {
		if (geometry.getGeometryType() == 12) {
			MultiLineString mls = (MultiLineString) geometry;
			for (int i = 0; i < mls.getNumGeometries(); i++) {
				batchRotatedPolyline(mls.getGeometry(i), symbol);
			}
		} else {
			LineString ls = (LineString) geometry;

			float[] fs = newTransformation.toScreenWithRotate(
					newTransformation.buffer, ls.getPoints());

			int n = (int) fs[0];
			if (n > 1) {
				Path path = new Path();
				path.moveTo(fs[1], fs[2]);
				for (int i = 1; i < n; i++) {
					path.lineTo(fs[(i << 1) + 1], fs[(i << 1) + 2]);
				}
				pathBuffer[pathCount++] = path;
				if (pathCount > 99) {
					Path mPath = new Path();
					for (int i = 0; i < pathCount; i++) {
						mPath.addPath(pathBuffer[i]);
						pathBuffer[i] = null;
					}
					canvas.drawPath(mPath, paint);
					pathCount = 0;
				}
			} else {
				pointBuffer[pointCount++] = fs[1];
				pointBuffer[pointCount++] = fs[2];

				if (pointCount > 1999) {
					canvas.drawPoints(pointBuffer, 0, pointCount, paint);
					pointCount = 0;
				}
			}
		}

	}

	
	/**
	 * Passes -1 as the field index and its own second argument as the spacing, so labels come from
	 * feature names.
	 */
	@Override
	public void label(IFeatureClass fc, int index) {
		this.label(fc, -1, index);
	}
	/**
	 * Field index -1 selects feature names, and any other index must be below the field count or
	 * nothing is labelled. The shape type chooses the placement strategy, and every strategy
	 * consults and updates screenGrid. Any exception stops the rest of the pass and is only
	 * printed.
	 */
	@Override
	public void label(IFeatureClass fc, final int index, final int spacing) {
		if (fc == null || ((index != -1) && (index >= fc.getFields().length)))
			return;
		try {
			paint.setColor(labelColor);
			paint.setStyle(Paint.Style.FILL);
			switch (fc.getShapeType()) {
			// Point labels are placed first to the right of the point, shifted by half the spacing
			// and vertically centred by half a character cell. If that box is occupied, the
			// mirrored box to the left is tried. Example: point (100,200), spacing 10, charSize
			// 16, text width 40: the right box spans x 105 to 145 with baseline 208, and the left
			// box starts at x 55.
			case 1:
				{
					int n = fc.getFeatureCount();
					IPoint point = new Point();
					for (int i = 0; i < n; i++) {
						IFeature feature = fc.getFeature(i);
						String text = index == -1 ? feature.getName() : feature.getValue(index);
						if (text == null || text.length() == 0)
							continue;
						IPoint shape = (IPoint) feature.getShape();
						this.displayTransformation.fromMapPoint(shape, point);
						screenGrid.ptIndex(point);
	
						int xx = (int) point.getX() + spacing / 2;
						int yy = (int) point.getY() + charSize / 2;
	
						boolean bOccupied = screenGrid.getGrid(xx, yy - charSize, xx + (int) paint.measureText(text), yy) != -1 ? true : false;
	
						// The four one-pixel offset white copies form a halo behind the
						// label-colored text, and the covered box is then marked so later labels
						// avoid it.
						if (!bOccupied) {
							paint.setColor(Color.WHITE);
							canvas.drawText(text, xx - 1, yy, paint);
							canvas.drawText(text, xx, yy - 1, paint);
							canvas.drawText(text, xx, yy + 1, paint);
							canvas.drawText(text, xx + 1, yy, paint);
							paint.setColor(labelColor);
							canvas.drawText(text, xx, yy, paint);
							screenGrid.setGrid(true, xx, yy - charSize, xx + (int) paint.measureText(text), yy);
						} else {
							xx = (int) point.getX() - spacing / 2 - (int) paint.measureText(text);
							yy = (int) point.getY() + charSize / 2;
	
							bOccupied = screenGrid.getGrid(xx, yy - charSize, xx + (int) paint.measureText(text), yy) != -1 ? true : false;
	
							if (!bOccupied) {
								paint.setColor(Color.WHITE);
								canvas.drawText(text, xx - 1, yy, paint);
								canvas.drawText(text, xx, yy - 1, paint);
								canvas.drawText(text, xx, yy + 1, paint);
								canvas.drawText(text, xx + 1, yy, paint);
								paint.setColor(labelColor);
								canvas.drawText(text, xx, yy, paint);
								screenGrid.setGrid(true, xx, yy - charSize, xx + (int) paint.measureText(text), yy);
							}
						}
					}
				}
				break;
			// Line features are grouped by HashLine from their oid and order values, and each
			// group is labelled once as one long line, using the text of its first feature.
			case 3:
				{
					int n = fc.getFeatureCount();
					HashLine hashline = new HashLine();
					for (int j = 0; j < n; j++) {
						IFeature pfeature = fc.getFeature(j);
						hashline.insertShortLine(pfeature.getOid(), pfeature.getOrder(), j);
					}
	
					Enumeration enumeration = hashline.getLongLineIds();
					while (enumeration.hasMoreElements()) {
						int longlineId = ((Integer) enumeration.nextElement()).intValue();
						int[] listoflinefeatures = hashline.getLongLine(longlineId);
						if (listoflinefeatures == null || listoflinefeatures.length == 0)
							continue;
						IFeature feature = fc.getFeature(listoflinefeatures[0]);
						String text = index == -1 ? feature.getName() : feature.getValue(index);
						if (text == null || text.length() == 0)
							continue;
	
						boolean bJump = false;
						int num2 = 0;
						for (int i = 0; i < listoflinefeatures.length; i++) {
							IFeature f = fc.getFeature(listoflinefeatures[i]);
							// A group containing a MultiLineString part is passed to labelFeature
							// and not placed as a joined line.
							if (f.getShape().getGeometryType() == 12) {
								labelFeature(f, index);
								bJump = true;
								break;
							}
							LineString L = (LineString) f.getShape();
							num2 += L.getNumPoints();
						}
						if (bJump)
							continue;
	
						// Consecutive pieces are joined by dropping the last point of each piece
						// and appending only the final piece's last point. Pieces of 3 and 4
						// points give 7 - 2 + 1 = 6 screen points.
						IPoint[] shapeData1 = new Point[num2 - listoflinefeatures.length + 1];
						int p = 0;
						for (int i = 0; i < listoflinefeatures.length; i++) {
							IFeature f = fc.getFeature(listoflinefeatures[i]);
							if (f.getShape().getGeometryType() == 12)
								continue;
							LineString ls = (LineString) f.getShape();
							int n2 = ls.getNumPoints() - 1;
							for (int j = 0; j < n2; j++) {
								shapeData1[p] = new Point();
								displayTransformation.fromMapPoint(ls.getPoint(j), shapeData1[p]);
								p++;
							}
	
						}
						shapeData1[p] = new Point();
						IFeature fend = fc.getFeature(listoflinefeatures[listoflinefeatures.length - 1]);
						LineString endLs = (LineString) fend.getShape();
						displayTransformation.fromMapPoint(endLs.getPoint(endLs.getNumPoints() - 1), shapeData1[p]);
	
						// The joined screen polyline is clipped to the device frame, and each
						// visible piece is then tried separately.
						Vector lines = clipToScreen(shapeData1);
						int n2 = lines.size();
	
						for (int t = 0; t < n2; t++) {
							Vector vec = (Vector) lines.elementAt(t);
							Point[] points = new Point[vec.size()];
							for (int t1 = 0; t1 < points.length; t1++)
								points[t1] = (Point) vec.elementAt(t1);
	
							// plIndex turns a piece into a sequence of GridID cells. gridy is used
							// as the horizontal screen coordinate and gridx as the vertical one
							// when boxes are built and text is drawn.
							Vector vec1 = screenGrid.plIndex(points);
	
							if (vec1 == null) {
								continue;
							}
							// Characters are spaced charStep cells apart, so a piece needs more
							// than text length times charStep cells. Shorter pieces are skipped.
							if (vec1.size() <= text.length() * charStep) {
								vec1.removeAllElements();
								continue;
							}
							// bChinese becomes true when the text contains any ASCII letter or
							// digit. In that case the whole string is drawn once at the first
							// chosen cell; otherwise each character is drawn at its own cell.
							boolean bChinese = false;
							int num3 = text.length();
							char[] cs = text.toCharArray();
							for (int i = 0; i < num3; i++) {
								char c = cs[i];
								if ('a' <= c && c <= 'z' || 'A' <= c && c <= 'Z' || '0' <= c && c <= '9') {
									bChinese = true;
									break;
								}
							}
	
							int m = 0;
							Vector vec0 = new Vector(text.length());
	
							GridID grid0 = (GridID) vec1.elementAt(0);
							GridID grid1 = (GridID) vec1.elementAt(vec1.size() - 1);
							boolean bLabeled = false;
	
							char[] arr = text.toCharArray();
	
							// When the cell sequence runs more horizontally than vertically, the
							// walk direction is picked so characters go left to right. The start
							// index centres the text on the middle cell. With 49 cells, 3
							// characters and step 16, the length check keeps indices inside the
							// sequence: 40, 24, 8 walking back, or 8, 24, 40 walking forward.
							if (Math.abs(grid1.gridy - grid0.gridy) > Math.abs(grid1.gridx - grid0.gridx)) {
								if (grid0.gridy > grid1.gridy) {
									int k = vec1.size() / 2 + (int) ((arr.length - 1) / 2f * charStep);
									while (k >= 0) {
										m++;
										if (m - 1 >= arr.length)
											break;
										GridID grid = 	((GridID) vec1.elementAt(k));
	
										int xxx = grid.gridy - charSize / 2;
										int yyy = grid.gridx + charSize / 2;
	
										// Each character needs a free charSize square centred
										// horizontally on its cell. One occupied square abandons
										// this piece, so partial labels are never drawn.
										if (screenGrid.getGrid(xxx, yyy - charSize, charSize + xxx, yyy) != -1)
											bLabeled = true;
										else
											vec0.addElement(grid);
										if (bLabeled)
											break;
										k -= charStep;
									}
								} else {
									int l = vec1.size() / 2 - (int) ((text.length() - 1) / 2f * charStep);
									while (l < vec1.size()) {
										m++;
										if (m - 1 >= arr.length)
											break;
										GridID grid = 	((GridID) vec1.elementAt(l));
										int xxx = grid.gridy - charSize / 2;
										int yyy = grid.gridx + charSize / 2;
										if (screenGrid.getGrid(xxx, yyy - charSize, charSize + xxx, yyy) != -1)
											bLabeled = true;
										else
											vec0.addElement(grid);
										if (bLabeled)
											break;
										l += charStep;
									}
								}
							} else if (grid0.gridx > grid1.gridx) {
								// Mostly vertical sequences are walked so characters run from the
								// upper end down. Here the first cell is lower, so the walk goes
								// backwards from the centre.
								int k = vec1.size() / 2 + (int) ((arr.length - 1) / 2f * charStep);
								while (k >= 0) {
									m++;
									if (m - 1 >= arr.length)
										break;
										GridID grid = 	((GridID) vec1.elementAt(k));
										int xxx = grid.gridy - charSize / 2;
										int yyy = grid.gridx + charSize / 2;
	
										if (screenGrid.getGrid(xxx, yyy - charSize, charSize + xxx, yyy) != -1)
											bLabeled = true;
										else
											vec0.addElement(grid);
										if (bLabeled)
											break;
										k -= charStep;
								}
							} else {
								// Mostly vertical sequence whose first cell is higher, so the walk
								// goes forward from the centre.
								int k = vec1.size() / 2 - (int) ((text.length() - 1) / 2f * charStep);
								while (k < vec1.size()) {
									m++;
									if (m - 1 >= arr.length)
										break;
										GridID grid = 	((GridID) vec1.elementAt(k));
										int xxx = grid.gridy - charSize / 2;
										int yyy = grid.gridx + charSize / 2;
										if (screenGrid.getGrid(xxx, yyy - charSize, charSize + xxx, yyy) != -1)
											bLabeled = true;
										else
											vec0.addElement(grid);
	
										if (bLabeled)
											break;
										k += charStep;
	
								}
							}
	
							if (bLabeled) continue;
							{
								// The rotation angle follows the chosen cells: atan of vertical
								// over horizontal change, in degrees. A change of 30 each way
								// gives 45 degrees. Equal first and last cells give 0/0, which is
								// NaN and is replaced by 0 so no rotation is applied.
								int length = vec0.size();
								GridID grid3 = (GridID) vec0.get(0);
								GridID grid4 = (GridID) vec0.get(length - 1);
								int j = grid4.gridx - grid3.gridx;
								int i = grid4.gridy - grid3.gridy;
	
								double d = ((double) j / (double) i);
								d = Math.atan(d) / Math.PI * 180;
								if (Double.isNaN(d))
									d = 0;
	
								// When the first chosen cell is to the right of and above the
								// last, the cell order is reversed before drawing.
								if (grid3.gridy > grid4.gridy && grid3.gridx < grid4.gridx)
									Collections.reverse(vec0);
								for (int i1 = 0; i1 < length; i1++) {
									GridID grid2 = (GridID) vec0.elementAt(i1);
									int gridY = grid2.gridy - charSize / 2;
									int gridX = grid2.gridx + charSize / 2;
	
									paint.setColor(Color.WHITE);
	
									String str = text.substring(i1, i1 + 1);
									// Per-character drawing happens only when bChinese is false,
									// but every cell is marked occupied in both cases, so the
									// whole label's area is reserved.
									if (!bChinese) {
										if (d != 0) {
											canvas.save();
											// The rotation pivots on the cell centre, and
											// save/restore keeps it from affecting later drawing.
											canvas.rotate((float) d, grid2.gridy, grid2.gridx);
										}
	
										canvas.drawText(str, gridY - 1, gridX, paint);
										canvas.drawText(str, gridY, gridX - 1, paint);
										canvas.drawText(str, gridY, gridX + 1, paint);
										canvas.drawText(str, gridY + 1, gridX, paint);
										paint.setColor(labelColor);
										canvas.drawText(str, gridY, gridX, paint);
	
										if (d != 0) {
											canvas.restore();
										}
	
									}
									screenGrid.setGrid(true, gridY, gridX - charSize, gridY + (int) paint.measureText(str), gridX);
	
								}
	
								// The whole string is drawn once, rotated about the first chosen
								// cell, with the same white halo as single characters.
								if (bChinese) {
									GridID grid2 = (GridID) vec0.elementAt(0);
									int gridY = grid2.gridy - charSize / 2;
									int gridX = grid2.gridx + charSize / 2;
									paint.setColor(Color.WHITE);
									if (d != 0) {
										canvas.save();
										canvas.rotate((float) d, grid2.gridy, grid2.gridx);
									}
									canvas.drawText(text, gridY - 1, gridX, paint);
									canvas.drawText(text, gridY, gridX - 1, paint);
									canvas.drawText(text, gridY, gridX + 1, paint);
									canvas.drawText(text, gridY + 1, gridX, paint);
									paint.setColor(labelColor);
									canvas.drawText(text, gridY, gridX, paint);
	
								  if (d != 0) {
										canvas.restore();
									}
								}
								vec0.removeAllElements();
							}
	
						}
					}
				}
				break;
			// Polygon features sharing an oid are merged through HashPolygon. Their extents are
			// unioned, and one label is centred on the middle of the transformed union box, drawn
			// only if that box is free.
			case 5:
				{
					int n = fc.getFeatureCount();
					HashPolygon hashPolygon = new HashPolygon();
					for (int j = 0; j < n; j++) {
						IFeature pfeature = fc.getFeature(j);
						hashPolygon.insertPolygon(pfeature.getOid(), j);
					}
	
					Enumeration enumeration = hashPolygon.getAll();
					while (enumeration.hasMoreElements()) {
	
						Vector vect = (Vector) hashPolygon.get(((Integer) enumeration.nextElement()).intValue());
						if (vect == null || vect.size() == 0)
							continue;
	
	
						IFeature feature = fc.getFeature(((Integer) vect.elementAt(0)).intValue());
						String str = index == -1 ? feature.getName() : feature.getValue(index);
						if (str == null || str.length() == 0) continue;
						// The unions accumulate into the Clone result of the first feature's
						// extent, not into the extent object returned by getExtent.
						IEnvelope envelope = (IEnvelope) ((IClone) (feature.getExtent())).Clone();
						for (int i = 1; i < vect.size(); i++) {
							feature = fc.getFeature(((Integer) vect.elementAt(i)).intValue());
							envelope.union(feature.getExtent());
						}
	
						IEnvelope rect = new Envelope();
						displayTransformation.TransformRect(envelope, rect, false);
						Point ggp = new Point((rect.getXMin() + rect.getXMax()) / 2, (rect.getYMin() + rect.getYMax()) / 2);
						GridID gi = screenGrid.ptIndex(ggp);
	
	
						// The text is centred horizontally on the cell's horizontal coordinate,
						// with its baseline half a character cell below the vertical one.
						int xxx = gi.gridy - (int) paint.measureText(str) / 2;
						int yyy = gi.gridx + charSize / 2;
						boolean bOccupied = screenGrid.getGrid(xxx, yyy - charSize, xxx + (int) paint.measureText(str), yyy) != -1 ? true : false;
	
						if (!bOccupied) {
							paint.setColor(Color.WHITE);
							canvas.drawText(str, xxx - 1, yyy, paint);
							canvas.drawText(str, xxx, yyy - 1, paint);
							canvas.drawText(str, xxx, yyy + 1, paint);
							canvas.drawText(str, xxx + 1, yyy, paint);
							paint.setColor(labelColor);
	
							canvas.drawText(str, xxx, yyy, paint);
							screenGrid.setGrid(true, xxx, yyy - charSize, xxx + (int) paint.measureText(str), yyy);
						}
					}
				}
				break;
			// Each part of each multi-line feature is labelled on its own, with the same clip,
			// grid walk and rotation as grouped lines. Here names shorter than two characters are
			// skipped, not just empty ones.
			case 12:
				{
					int n = fc.getFeatureCount();
					for (int i = 0; i < n; i++) {
						IFeature feature = fc.getFeature(i);
						String name = index == -1 ? feature.getName() : feature.getValue(index);
						if (name == null || name.length() < 2)
							continue;
						MultiLineString mls = (MultiLineString) feature.getShape();
						if (mls == null || mls.getNumGeometries() <= 0)
							continue;
						for (int j = 0; j < mls.getNumGeometries(); j++) {
							LineString ls = (LineString) mls.getGeometry(j);
							int n1 = ls.getNumPoints();
							IPoint shapeDataList1[] = new IPoint[n1];
							int p = 0;
							for (int k = 0; k < n1; k++, p++) {
								shapeDataList1[p] = new Point();
								displayTransformation.fromMapPoint(ls.getPoint(k), shapeDataList1[p]);
							}
	
							Vector lines = clipToScreen(shapeDataList1);
							// The transformed points are released once clipping has produced its
							// pieces. A part with fewer than two points yields null from
							// clipToScreen and is skipped.
							for (int k = 0; k < n1; k++) {
								shapeDataList1[k] = null;
							}
							if (lines == null)
								continue;
	
							int n2 = lines.size();
	
							for (int t = 0; t < n2; t++) {
								Vector vec = (Vector) lines.get(t);
								vec.size();
								Point[] points = new Point[vec.size()];
								for (int t1 = 0; t1 < points.length; t1++)
									points[t1] = (Point) vec.elementAt(t1);
								Vector vec1 = screenGrid.plIndex(points);
	
								if (vec1 == null)
									continue;
								if (vec1.size() <= name.length() * charStep) {
									vec1.removeAllElements();
									continue;
								}
	
								boolean bChinese = false;
								int num3 = name.length();
								char[] cs = name.toCharArray();
								for (int i1 = 0; i1 < num3; i1++) {
									char c = cs[i1];
									if ('a' <= c && c <= 'z' || 'A' <= c && c <= 'Z' || '0' <= c && c <= '9') {
										bChinese = true;
										break;
									}
								}
	
								int m = 0;
								Vector vec0 = new Vector(name.length());
								GridID grid0 = (GridID) vec1.elementAt(0);
								GridID grid1 = (GridID) vec1.elementAt(vec1.size() - 1);
								boolean bAlreadyLabeled = false;
								char[] arr = name.toCharArray();
	
								// Same direction choice as for grouped lines: horizontal sequences
								// are walked left to right and vertical ones top to bottom,
								// starting so the name is centred on the middle cell.
								if (Math.abs(grid1.gridy - grid0.gridy) > Math.abs(grid1.gridx - grid0.gridx)) {
									if (grid0.gridy > grid1.gridy) {
	
										int k = vec1.size() / 2 + (int) ((arr.length - 1) / 2f * charStep);
										while (k >= 0) {
											m++;
											if (m - 1 >= arr.length)
												break;
											GridID grid = 	((GridID) vec1.elementAt(k));
	
											int xxx = grid.gridy - charSize / 2;
											int yyy = grid.gridx + charSize / 2;
	
											if (screenGrid.getGrid(xxx, yyy - charSize, charSize + xxx, yyy) != -1)
												bAlreadyLabeled = true;
											else
												vec0.addElement(grid);
											if (bAlreadyLabeled)
												break;
											k -= charStep;
										}
									} else {
	
										int l = vec1.size() / 2 - (int) ((name.length() - 1) / 2f * charStep);
	
										while (l < vec1.size()) {
											m++;
											if (m - 1 >= arr.length)
												break;
											GridID grid = 	((GridID) vec1.elementAt(l));
	
											int xxx = grid.gridy - charSize / 2;
											int yyy = grid.gridx + charSize / 2;
	
											if (screenGrid.getGrid(xxx, yyy - charSize, charSize + xxx, yyy) != -1)
												bAlreadyLabeled = true;
											else
												vec0.addElement(grid);
	
											if (bAlreadyLabeled)
												break;
											l += charStep;
										}
	
									}
								} else if (grid0.gridx > grid1.gridx) {
	
									int k = vec1.size() / 2 + (int) ((name.length() - 1) / 2f * charStep);
								
									while (k >= 0) {
										m++;
										if (m - 1 >= arr.length)
											break;
											GridID grid = 	((GridID) vec1.elementAt(k));
	
											int xxx = grid.gridy - charSize / 2;
											int yyy = grid.gridx + charSize / 2;
	
											if (screenGrid.getGrid(xxx, yyy - charSize, charSize + xxx, yyy) != -1)
												bAlreadyLabeled = true;
											else
												vec0.addElement(grid);
	
											if (bAlreadyLabeled)
												break;
											k -= charStep;
									}
								} else {
									int k = vec1.size() / 2 - (int) ((name.length() - 1) / 2f * charStep);
									while (k < vec1.size()) {
										m++;
										if (m - 1 >= arr.length)
											break;
											GridID grid = 	((GridID) vec1.elementAt(k));
	
											int xxx = grid.gridy - charSize / 2;
											int yyy = grid.gridx + charSize / 2;
	
											if (screenGrid.getGrid(xxx, yyy - charSize, charSize + xxx, yyy) != -1)
												bAlreadyLabeled = true;
											else
												vec0.addElement(grid);
	
											if (bAlreadyLabeled)
												break;
											k += charStep;
	
									}
								}
	
								// Unlike the grouped-line case, the angle is not checked for NaN
								// before the rotation test.
								if (bAlreadyLabeled) continue;
								int length = vec0.size();
								GridID grid3 = (GridID) vec0.get(0);
								GridID grid4 = (GridID) vec0.get(length - 1);
								int dx = grid4.gridx - grid3.gridx;
								int dy = grid4.gridy - grid3.gridy;
								double rotateDegree = ((double) dx / (double) dy);
								rotateDegree = Math.atan(rotateDegree) / Math.PI * 180;
	
								if (grid3.gridy > grid4.gridy && grid3.gridx < grid4.gridx)
									Collections.reverse(vec0);
								for (int i1 = 0; i1 < length; i1++) {
									GridID grid2 = (GridID) vec0.elementAt(i1);
									int gridY = grid2.gridy - charSize / 2;
									int gridX = grid2.gridx + charSize / 2;
	
									paint.setColor(Color.WHITE);
	
									String str = name.substring(i1, i1 + 1);
									if (!bChinese) {
										if (rotateDegree != 0) {
											canvas.save();
											canvas.rotate((float) rotateDegree, grid2.gridy, grid2.gridx);
										}
	
										canvas.drawText(str, gridY - 1, gridX, paint);
										canvas.drawText(str, gridY, gridX - 1, paint);
										canvas.drawText(str, gridY, gridX + 1, paint);
										canvas.drawText(str, gridY + 1, gridX, paint);
										paint.setColor(labelColor);
										canvas.drawText(str, gridY, gridX, paint);
										if (rotateDegree != 0) {
											canvas.restore();
										}
								
									}
									screenGrid.setGrid(true, gridY, gridX - charSize, gridY + (int) paint.measureText(str), gridX);
								}
								if (bChinese) {
									GridID grid2 = (GridID) vec0.elementAt(0);
									int gridY = grid2.gridy - charSize / 2;
									int gridX = grid2.gridx + charSize / 2;
									paint.setColor(Color.WHITE);
	
									if (rotateDegree != 0) {
										canvas.save();
										canvas.rotate((float) rotateDegree, grid2.gridy, grid2.gridx);
									}
	
									canvas.drawText(name, gridY - 1, gridX, paint);
									canvas.drawText(name, gridY, gridX - 1, paint);
									canvas.drawText(name, gridY, gridX + 1, paint);
									canvas.drawText(name, gridY + 1, gridX, paint);
									paint.setColor(labelColor);
									canvas.drawText(name, gridY, gridX, paint);
	
									if (rotateDegree != 0) {
										canvas.restore();
									}
								}
								vec0.removeAllElements();
							}
						}
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void labelFeature(IFeature feature, int index) {
	}

	/**
	 * Appends ring crossings to per-row lists for scanline filling. vector_ is a ring of grid
	 * cells whose next-to-last entry is treated as the point before the first, and vector[row -
	 * offset] collects gridy values for each gridx row. Every row reached must map to an existing
	 * Vector. Fewer than two cells adds nothing.
	 */
	public final void scanPolygon(Vector[] vector, Vector vector_, int offset) {
		if (vector_.size() >= 2) {
			GridID gi1 = (GridID) vector_.elementAt(vector_.size() - 2);
			GridID gi2 = (GridID) vector_.elementAt(0);
			GridID gi3 = (GridID) vector_.elementAt(1);
			int temp = gi2.gridx;
			// temp tracks the row of the last recorded cell, so a run of cells on the same row is
			// recorded only once.
			if (gi3.gridx != temp) {
				temp = gi3.gridx;
				vector[gi3.gridx - offset].addElement(new Integer(gi3.gridy));
			}
			// When the first cell is a turning point in row direction (rows rise before it and
			// fall after, or the reverse), its column is added twice, which keeps each row's
			// crossing count even for pairing.
			if (gi3.gridx != gi2.gridx && gi2.gridx != gi1.gridx) {
				boolean b1 = gi3.gridx > gi2.gridx;
				boolean b2 = gi2.gridx > gi1.gridx;
				if (b1 == !b2) {
					vector[gi2.gridx - offset].addElement(new Integer(gi2.gridy));
					vector[gi2.gridx - offset].addElement(new Integer(gi2.gridy));
				}
			}
			boolean bL2R = gi3.gridx > gi2.gridx;
			int size = vector_.size();
			int last = size - 1;
			for (int i = 2; i < size; i++) {
				GridID gi4 = (GridID) vector_.elementAt(i);
				boolean b1 = gi4.gridx > gi3.gridx;
				// Whenever the row comparison between neighbours flips, the turning cell gets an
				// extra entry, for the same even-count reason.
				if (b1 == !bL2R) {
					bL2R = gi4.gridx > gi3.gridx;
					vector[gi3.gridx - offset].addElement(new Integer(gi3.gridy));
				}
				if (gi4.gridx != temp) {
					// The last cell, which closes the ring, is recorded only when it does not go
					// back to a lower row and keeps the previous cell's column, so the closing
					// point is not counted twice in the usual case.
					if (i != last || (gi3.gridx <= gi4.gridx && gi3.gridy == gi4.gridy)) {
						temp = gi4.gridx;
						vector[gi4.gridx - offset].addElement(new Integer(gi4.gridy));
					}
				}
				gi3 = gi4;
			}
		}
	}

	/**
	 * Later drawing, including any batch buffers still pending, goes to the new canvas; the grid
	 * and transformation are left as they are.
	 */
	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Besides storing the transformation, this remeasures the character cell at the current text
	 * size, takes the clipping bounds from the device frame and builds a new ScreenGrid of the
	 * frame's size. Any label occupancy recorded before is therefore discarded.
	 */
	@Override
	public final void setDisplayTransformation(
			final IDisplayTransformation displayTransformation) {
		this.displayTransformation = (DisplayTransformation) displayTransformation;
		charSize = (int) paint.measureText("\u56fd");
		this.deviceMaxX = (int) displayTransformation.getDeviceFrame().getXMax();
		this.deviceMaxY = (int) displayTransformation.getDeviceFrame().getYMax();
		charStep = charSize;
		screenGrid = new ScreenGrid((int) displayTransformation
				.getDeviceFrame().getWidth(), (int) displayTransformation
				.getDeviceFrame().getHeight());
	}

	@Override
	public void setLabelColor(int color) {
		labelColor = color;
	}

	/**
	 * The character cell and step are remeasured so placement boxes match the new text size; the
	 * grid itself is not rebuilt.
	 */
	public void setLabelSize(float size) {
		paint.setTextSize(size);
		charSize = (int) paint.measureText("\u56fd");
		charStep = charSize;
	}

	/**
	 * Empties the occupancy grid so the next labeling pass starts with every cell free.
	 */
	@Override
	public final void clearGrid() {
		screenGrid.clearGrid();	
	}

	/**
	 * Only point feature classes (shape type 1) are handled. A square around each point's grid
	 * cell is marked occupied so labels keep clear of the markers. spaceRadius 20 gives r 10, a
	 * box from 10 cells before to 10 cells after the cell on each axis. It has to run after
	 * clearGrid and before label for the reservation to take effect.
	 */
	@Override
	public final void fillGrid(IFeatureClass fc, int spaceRadius) {
			int type = fc.getShapeType();
			if (type == 1) {
				int n = fc.getFeatureCount();
				Point point = new Point();
				int r = spaceRadius / 2;
				for (int i = 0; i < n; i++) {
					IFeature pFeature = fc.getFeature(i);
					this.displayTransformation.fromMapPoint(
							(IPoint) pFeature.getShape(), point);
					GridID grid = screenGrid.ptIndex(point);
	
					screenGrid.setGrid(true, grid.gridy - r, grid.gridx - r,
							grid.gridy + r, grid.gridx + r);
				}
			}
	}
}
