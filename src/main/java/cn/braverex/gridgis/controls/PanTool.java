/*
 * Pans and pinch-zooms the map through its MapControl. A press snapshots the control's image cache
 * and records the start point. One-finger drags either redraw the shifted snapshot, or, under
 * quick redraw, move the extent and refresh on every step. Two-finger drags draw a scaled copy of
 * the snapshot. Release frees the bitmaps and applies the final pan or zoom. While the refresh
 * thread runs, press and drag are ignored and release only clears the gesture.
 */
package cn.braverex.gridgis.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geometry.Arithmetic;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;

public class PanTool implements IMapTool {
	private int lastX = -1, lastY = -1, startX, startY;
	private Bitmap snapshot;
	private boolean dragging = false;
	private MapControl mapControl;
	private IPoint startPoint;
	private Paint paint;
	private Bitmap smoothBitmap;
	private Canvas smoothCanvas;
	private double initialDistance = -1, scale;
	private boolean pinching = false;
	private boolean quickRedraw;
	private boolean smoothEnabled;

	public PanTool(MapControl mapControl) {
		super();
		this.mapControl = mapControl;
		paint = new Paint();
		paint.setColor(Color.WHITE);
		smoothBitmap = null;
		quickRedraw = false;
		smoothEnabled = false;
	}

	public void action() {
	}

	public void closeSmooth() {
		smoothEnabled = false;
	}

	public void draw(Canvas g) {
	}

	public boolean keyPressed(int keyCode) {
		return true;
	}

	public void openSmooth() {
		smoothEnabled = true;
	}

	public void pointerDragged(int x, int y, int x2, int y2) {
		if (mapControl.getRefreshManager().isThreadRunning()) {
			return;
		}
		// A second pointer (x2 and y2 not -1) turns the drag into a pinch, which needs the
		// snapshot taken at press.
		if (x2 != -1 && y2 != -1 && snapshot != null) {
			if (smoothBitmap == null) {
				smoothBitmap = Bitmap.createBitmap(mapControl.getWidth(),
						mapControl.getHeight(), mapControl.getImageCache()
								.getConfig());
				smoothCanvas = new Canvas();
				smoothCanvas.setBitmap(smoothBitmap);
				paint.setColor(mapControl.getBackColor());
				smoothCanvas.drawRect(0, 0, mapControl.getWidth(), mapControl
						.getHeight(), paint);
			}
			if (!pinching) {
				// The finger distance at the first two-pointer move is the reference, so scale
				// starts at 1 and grows as the fingers spread.
				initialDistance = Arithmetic.Distance(x, y, x2, y2);
				pinching = true;
			}
			scale = Arithmetic.Distance(x, y, x2, y2) / initialDistance;

			int width = mapControl.getImageCache().getWidth();
			int height = mapControl.getImageCache().getHeight();
			// Centers the scaled image: with width 800 and scale 0.5, hm = (800 - 400) / 2 = 200,
			// so the snapshot covers x 200 to 600.
			int hm = (int) (((float) width - width * scale) / 2d);
			int vm = (int) (((float) height - height * scale) / 2d);

			Rect src = new Rect(0, 0, width, height);
			Rect dst = new Rect(hm, vm, hm + (int) (width * scale), vm + (int) (height * scale));

			smoothCanvas.drawRect(0, 0, snapshot.getWidth(), snapshot
					.getHeight(), paint);
			smoothCanvas.drawBitmap(snapshot, src, dst, null);
			mapControl.getImageCanvas().drawBitmap(smoothBitmap, 0, 0, null);
			mapControl.repaint();
			return;
		}
		// A step is handled only when both x and y differ from the last handled point; once a
		// pinch has created smoothBitmap, one-finger moves are ignored until release.
		if (dragging && lastX != x && lastY != y) {
			if (smoothBitmap != null) {
				return;
			}
			lastX = x;
			lastY = y;
			if (quickRedraw == false) {
				Canvas vv = mapControl.getImageCanvas();
				vv.drawRect(0, 0, snapshot.getWidth(), snapshot.getHeight(),
						paint);
				vv.drawBitmap(snapshot, x - startX, y - startY, paint);
				mapControl.repaint();
			} else {
				IEnvelope oldExtent1 = mapControl.getExtent();
				IDisplayTransformation dt = mapControl.getDisplay()
						.getDisplayTransformation();
				float zoom = dt.getZoom();
				oldExtent1.offset((startX - x) * zoom, zoom * (y - startY));
				// Moving the start to the current point makes each refresh shift the extent by
				// only this step's pixel delta times the zoom.
				startX = x;
				startY = y;
				if (mapControl.getDisplay().getDisplayTransformation()
						.getZooms() != null) {
					mapControl.clearBack = false;
				}
				mapControl.noCustomDraw = false;
				mapControl.refreshSync(oldExtent1);
			}
		}
	}

	public void pointerPressed(int x, int y, int x2, int y2) {
		if (mapControl.getRefreshManager().isThreadRunning()) {
			return;
		}
		if (smoothEnabled == true) {
			// Quick redraw is chosen only when smoothing is on and the control's costTime is below
			// 150.
			quickRedraw = mapControl.costTime < 150;
		} else {
			quickRedraw = false;
		}

		startPoint = new Point();
		mapControl.getDisplay().getDisplayTransformation().toMapPoint(x, y,
				startPoint);
		snapshot = Bitmap.createBitmap(mapControl.getImageCache());
		startX = x;
		startY = y;
		dragging = true;
		mapControl.noCustomDraw = true;

	}

	public void pointerReleased(int x, int y, int x2, int y2) {
		if (smoothBitmap != null) {
			smoothBitmap.recycle();
			smoothBitmap = null;
			smoothCanvas = null;
		}
		if (snapshot != null) {
			snapshot.recycle();
			snapshot = null;
		}
		if (mapControl.getRefreshManager().isThreadRunning()
				|| startPoint == null) {
			pinching = false;
			dragging = false;
			return;
		}
		if (pinching == true) {
			double newZoom = mapControl.getDisplay()
					.getDisplayTransformation().getZoom()
					/ scale;
			float[] zooms = mapControl.getDisplay()
					.getDisplayTransformation().getZooms();
			pinching = false;
			if (zooms != null) {
				// j stops at the first zoom smaller than newZoom and steps back one. With zooms
				// {8, 4, 2, 1}, current index 1 and scale 1.2, newZoom is about 3.33; j stops at 2
				// and becomes 1, which equals the current index, and since scale exceeds 1 it
				// moves to 2, so even a small pinch changes level. The last checks clamp j to the
				// array.
				byte j = 0;
				byte count = (byte) zooms.length;
				for (; j < count; j++) {
					if (zooms[j] < newZoom) {
						break;
					}
				}
				j -= 1;
				if (j == mapControl.getDisplay().getDisplayTransformation()
						.getZoomIndex()) {
					if (scale > 1) {
						j += 1;
					} else {
						j -= 1;
					}
				}
				if (j == count) {
					j -= 1;
				}
				if (j < 0) {
					j += 1;
				}
				mapControl.getDisplay().getDisplayTransformation().setZoomIndex(
						j);
			} else {
				mapControl.getDisplay().getDisplayTransformation().setZoom(
						(float) newZoom);
			}
			if (mapControl.getDisplay().getDisplayTransformation().getZooms() != null) {
				mapControl.clearBack = false;
			}
			mapControl.noCustomDraw = false;
			mapControl.refresh();
			dragging = false;
		} else {
			// Under quick redraw the extent has already followed each move; otherwise the extent
			// shifts by the start point minus the end point in map units, so the content under the
			// finger follows it.
			if (quickRedraw == false) {
				IPoint endPoint = new Point();
				mapControl.getDisplay().getDisplayTransformation().toMapPoint(
						x, y, endPoint);
				IEnvelope oldExtent = mapControl.getExtent();
				oldExtent.offset(startPoint.getX() - endPoint.getX(), startPoint
						.getY()
						- endPoint.getY());
				if (mapControl.getDisplay().getDisplayTransformation()
						.getZooms() != null) {
					mapControl.clearBack = false;
				}
				mapControl.noCustomDraw = false;
				mapControl.refresh(oldExtent);
				startPoint = null;
			}
			dragging = false;
			System.gc();
		}
		
	}

}
