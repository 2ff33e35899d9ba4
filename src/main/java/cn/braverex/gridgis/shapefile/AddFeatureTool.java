/*
 * Collects a new feature for a shapefile layer from touch, drag and D-pad input, builds its
 * geometry, and hands it to an edit listener. Presses, drags and releases move a screen cursor or
 * add map-coordinate vertices, and a snap point can replace the touch point. draw renders the
 * cursor, vertex chain, drag rubber band, snap marker and rotating picture symbol from that shared
 * state. submit turns the cursor or the vertex list into a point, line, multi-line, polygon or
 * multi-polygon feature and passes it to the listener; confirm then writes it to the layer, and
 * cancel discards everything. A one-second timer thread cancels the edit when a press is held that
 * long.
 */
package cn.braverex.gridgis.shapefile;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.controls.IMapTool;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.controls.SnapManager;
import cn.braverex.gridgis.display.DisplayTransformation;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.display.ISymbol;
import cn.braverex.gridgis.display.PictureMarkerSymbol;
import cn.braverex.gridgis.geodatabase.Feature;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.ucmap.OpenSourceMapLayer;

import java.util.Vector;

public class AddFeatureTool implements IMapTool, IEditTool {

	private MapControl mapControl;
	private ShapefileLayer layer;
	/**
	 * Feature built by submit and waiting for confirm; null when nothing is pending.
	 */
	private IFeature pendingFeature;
	private IEditListener listener;

	/**
	 * Screen position of the current drag after the offset is removed; used for the dashed rubber
	 * band and the drag cross.
	 */
	private int touchX;
	private int touchY;
	/**
	 * True from a drag until the next release, submit or cancel; draw shows the rubber band only
	 * while it is set.
	 */
	private boolean dragging;
	/**
	 * Screen cursor for point features and for D-pad nudging; submit converts it to map
	 * coordinates.
	 */
	private int cursorX;
	private int cursorY;
	/**
	 * Enables D-pad nudging in keyPressed; set on a tap and cleared when an unsnapped line or
	 * polygon vertex is stored.
	 */
	private boolean cursorActive;

	// shape type of the layer: 1 point, 3 line, 12 multi-line, 5 polygon, 10 multi-polygon
	private int geometryType;
	/**
	 * When true, draw shows the vertex chain instead of the single cursor cross; it is set for
	 * every non-point shape type.
	 */
	private boolean multiPointMode;
	/**
	 * Vertices in map coordinates for line and polygon shapes, kept in tap order; submit copies
	 * the list and clears it.
	 */
	private Vector vertices;
	private IDisplayTransformation displayTransformation;
	private Paint paint;

	private PathEffect dashEffect;
	/**
	 * Subtracted from every incoming pointer coordinate before it is used as a screen position;
	 * set by setOffset.
	 */
	private int offsetX;
	private int offsetY;

	/**
	 * Non-null only between openSnap and closeSnap; while set, each drag and release asks it for a
	 * snap point.
	 */
	private SnapManager snapManager;
	private boolean snapped;
	private float snapX;
	private float snapY;

	/**
	 * Field index that receives the formatted rotation angle when rotationEnabled is set; set by
	 * needRotate.
	 */
	private int rotateFieldIndex;
	private float rotateAngle;
	/**
	 * Point layers only: set by the first release when rotation is enabled, and kept until the
	 * second release submits.
	 */
	private boolean rotating;
	private boolean rotationEnabled;

	/**
	 * Set only when the map's first layer is an OpenSourceMapLayer; submit then converts projected
	 * coordinates through it.
	 */
	private OpenSourceMapLayer openSourceLayer;

	public AddFeatureTool(MapControl mc, ShapefileLayer layer) {
		mapControl = mc;
		this.layer = layer;

		vertices = new Vector();
		displayTransformation = mc.getDisplay()
				.getDisplayTransformation();
		listener = null;
		paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(1f);
		dashEffect = new DashPathEffect(new float[] { 3f, 2f, 3f, 2f }, 1f);
		offsetX = offsetY = 0;

		snapManager = null;
		rotating = false;
		rotationEnabled = false;

		openSourceLayer = null;
		// Only layer 0 is checked, so a tile layer at any other position leaves openSourceLayer
		// null and turns off coordinate conversion in submit.
		if(mc.getMap().getLayer(0) instanceof OpenSourceMapLayer) {
			openSourceLayer = (OpenSourceMapLayer)(mc.getMap().getLayer(0));
		}
		
		if(((DisplayTransformation)(mc.getDisplay().getDisplayTransformation())).getFilter() != null) {
			((DisplayTransformation)(mc.getDisplay().getDisplayTransformation())).getFilter().beginZoomRate();
		}
		
		// The zoom is read between beginZoomRate and endZoomRate when the transformation has a
		// filter. The layer counts as shown only when the zoom lies within its minimum and maximum
		// scale and the layer is visible; otherwise a long toast warns that the added feature will
		// not be visible.
		float zoom = mc.getDisplay().getDisplayTransformation().getZoom();
		if (layer.getMinimumScale() <= zoom && zoom <= layer.getMaximumScale()
				&& layer.getVisible()) {
			
		} else {
			Toast t = Toast.makeText(App.getInstance().getApplicationContext(),
					"注意：您选择的图层，当前未显示，您会看不到添加之后的要素", Toast.LENGTH_LONG);
			t.show();
		}

		if(((DisplayTransformation)(mc.getDisplay().getDisplayTransformation())).getFilter() != null) {
			((DisplayTransformation)(mc.getDisplay().getDisplayTransformation())).getFilter().endZoomRate();
		}
	}

	@Override
	public void action() {
	}

	/**
	 * Resets interaction state, the vertex list and the pending feature, then repaints;
	 * geometryType, rotating, rotationEnabled and the snap manager keep their values.
	 */
	@Override
	public void cancel() {
		dragging = false;
		pressed = false;
		snapped = false;
		cursorActive = false;
		multiPointMode = false;
		vertices.clear();
		pendingFeature = null;
		mapControl.repaint();
	}

	public void closeSnap() {
		snapManager = null;
		mapControl.repaint();
	}

	/**
	 * Needs pendingFeature to have been built by submit. The result of addFeature replaces it, a
	 * non-null result triggers a full refresh, and the field is cleared either way.
	 */
	@Override
	public void confirm() {
		pendingFeature = layer.addFeature(pendingFeature.getShape(),
				pendingFeature.getValues());
		if (pendingFeature != null) {
			mapControl.refresh();
		}
		pendingFeature = null;
	}

	/**
	 * Painting order is: vertex chain or cursor, then drag rubber band, then snap marker, then
	 * rotating symbol, so each later item sits on top. Every cross is 10 pixels wide.
	 */
	@Override
	public void draw(Canvas canvas) {
		Point ptLast, ptCur;
		int i, cnt;

		// Vertices are stored in map units and converted to screen points on every frame, so the
		// chain follows pans and zooms. Each vertex gets a red cross and consecutive vertices are
		// joined by black segments; ptLast carries the previous screen point.
		if (multiPointMode && vertices.size() > 0) {
			ptLast = new Point();
			displayTransformation
					.fromMapPoint((IPoint) vertices.elementAt(0), ptLast);
			ptCur = new Point();
			paint.setColor(Color.RED);
			canvas.drawLine((float) (ptLast.getX() - 5), (float) ptLast.getY(),
					(float) (ptLast.getX() + 5), (float) ptLast.getY(), paint);
			canvas.drawLine((float) ptLast.getX(), (float) (ptLast.getY() - 5),
					(float) ptLast.getX(), (float) (ptLast.getY() + 5), paint);
			cnt = vertices.size() - 1;

			for (i = 0; i < cnt; i++) {
				displayTransformation
						.fromMapPoint((IPoint) vertices.elementAt(i + 1),
								ptCur);
				paint.setColor(Color.BLACK);
				canvas.drawLine((float) ptLast.getX(), (float) ptLast.getY(),
						(float) ptCur.getX(), (float) ptCur.getY(), paint);
				paint.setColor(Color.RED);
				canvas.drawLine((float) (ptCur.getX() - 5),
						(float) ptCur.getY(), (float) (ptCur.getX() + 5),
						(float) ptCur.getY(), paint);
				canvas.drawLine((float) ptCur.getX(),
						(float) (ptCur.getY() - 5), (float) ptCur.getX(),
						(float) (ptCur.getY() + 5), paint);
				ptLast.setX(ptCur.getX());
				ptLast.setY(ptCur.getY());
			}
			paint.setColor(Color.BLACK);
		} else {
			paint.setColor(Color.RED);
			canvas.drawLine(cursorX - 5, cursorY, cursorX + 5, cursorY, paint);
			canvas.drawLine(cursorX, cursorY - 5, cursorX, cursorY + 5, paint);
		}

		// The dashed line runs from the last stored vertex to the finger. The path effect is
		// removed afterwards because the same paint draws everything else.
		if (dragging) {
			if (vertices.size() > 0) {
				ptLast = new Point();
				displayTransformation.fromMapPoint(
						(IPoint) vertices.elementAt(vertices.size() - 1),
						ptLast);
				paint.setColor(Color.RED);
				paint.setPathEffect(dashEffect);
				canvas.drawLine((float) ptLast.getX(), (float) ptLast.getY(),
						touchX, touchY, paint);
				paint.setPathEffect(null);
			}
			paint.setColor(Color.RED);
			canvas.drawLine(touchX - 5, touchY, touchX + 5, touchY, paint);
			canvas.drawLine(touchX, touchY - 5, touchX, touchY + 5, paint);
		}

		if (snapManager != null) {
			snapManager.draw(canvas, paint);
			if (snapped) {
				paint.setColor(Color.RED);
				canvas.drawCircle(snapX, snapY, 10, paint);
				canvas.drawLine(snapX - 5.0f, snapY, snapX + 5.0f, snapY, paint);
				canvas.drawLine(snapX, snapY - 5.0f, snapX, snapY + 5.0f, paint);
			}
		}

		// The renderer's symbol for the pending feature is re-angled and drawn centred on the
		// cursor; rotation is shown only for picture marker symbols.
		if (rotating) {
			ISymbol symbol = layer.getRenderer().getSymbolByFeature(
					pendingFeature);

			if (symbol instanceof PictureMarkerSymbol) {
				PictureMarkerSymbol pms = (PictureMarkerSymbol) symbol;
				pms.setAngle(rotateAngle);
				pms.getPicture().draw(canvas,
						cursorX - pms.getPicture().getWidth() / 2,
						cursorY - pms.getPicture().getHeight() / 2, null);
			}
		}
	}

	/**
	 * Each D-pad arrow moves the cursor one pixel while cursorActive is set. The method returns
	 * false whenever the cursor is active, whatever the key, and true otherwise.
	 */
	@Override
	public boolean keyPressed(int keyCode) {
		if (cursorActive == true) {

			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				cursorY--;
				mapControl.repaint();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				cursorY++;
				mapControl.repaint();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				cursorX--;
				mapControl.repaint();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				cursorX++;
				mapControl.repaint();
				break;
			}

			return false;
		} else {
			return true;
		}
	}

	/**
	 * Turns on two-step point placement: the first release fixes the position, drags then set the
	 * angle, and the second release submits with the angle in field fieldIndex.
	 */
	public void needRotate(int fieldIndex) {
		rotationEnabled = true;
		rotateFieldIndex = fieldIndex;
	}

	/**
	 * Always builds a fresh SnapManager initialised from the map control, replacing any earlier
	 * one.
	 */
	public void openSnap() {
		if (snapManager != null) {
			snapManager = null;
		}
		snapManager = new SnapManager();
		snapManager.init(mapControl);
		mapControl.repaint();
	}

	@Override
	public void pointerDragged(int x0, int y0, int x1, int y1) {
		// The angle runs from the cursor to the finger in degrees, counter-clockwise, because
		// screen y is flipped. Cursor (100,100) with finger (110,90) gives atan(1)=45; finger
		// (90,110) gives 45+180=225; finger (110,110) gives -45+360=315. A finger straight above
		// gives 90 because the float division yields infinity.
		if (rotating) {
			x0 -= offsetX;
			y0 -= offsetY;
			rotateAngle = (float) (Math.atan((float) (cursorY - y0)
					/ (x0 - cursorX)) * 180 / Math.PI);

			if (x0 < cursorX) {
				rotateAngle += 180;
			} else if (x0 >= cursorX && y0 > cursorY) {
				rotateAngle += 360;
			}

			mapControl.repaint();
			// Each drag refreshes lastEventTime, so the one-second release window in
			// pointerReleased counts from the last movement.
			lastEventTime = SystemClock.uptimeMillis();
		} else {
			x0 -= offsetX;
			y0 -= offsetY;

			// The snap is recomputed on every move and kept in screen coordinates only for
			// drawing; the release queries the snap manager again.
			if (snapManager != null) {
				Point mapPoint = snapManager.getSnap(x0, y0);
				if (mapPoint != null) {
					Point ptDisplay = new Point();
					displayTransformation.fromMapPoint(mapPoint, ptDisplay);
					snapX = (float) ptDisplay.getX();
					snapY = (float) ptDisplay.getY();
					snapped = true;
				} else {
					snapped = false;
				}
			}

			dragging = true;
			cursorX = touchX = x0;
			cursorY = touchY = y0;
			mapControl.repaint();
			lastEventTime = SystemClock.uptimeMillis();
		}
	}

	/**
	 * Set by each press and cleared by release, submit or cancel; the long-press handler acts only
	 * while it is set.
	 */
	boolean pressed = false;
	// counts presses so a timer message can tell whether it belongs to the current press
	volatile int pressSeq = 0;
	// be used to calc the interval time
	long lastEventTime;

	/**
	 * Runs on its own thread: it records the press number, sleeps one second, then posts message 1
	 * carrying that number to the tool's handler. An interrupt drops the message.
	 */
	public class AddFeatureTimerTask implements Runnable {

		private AddFeatureTool addFeatureTool;

		public AddFeatureTimerTask(AddFeatureTool addFeatureTool) {
			this.addFeatureTool = addFeatureTool;
		}

		@Override
		public void run() {
			int seq = addFeatureTool.pressSeq;
			try {
				Thread.sleep(1000);
				addFeatureTool.handler.obtainMessage(1, seq, 0).sendToTarget();
			} catch (InterruptedException e) {

			}
		}
	}

	/**
	 * One shared Runnable; each press starts a new Thread with it.
	 */
	private Runnable longPressTask = new AddFeatureTimerTask(this);

	/**
	 * Built with the no-argument Handler constructor, so its messages are handled on the thread
	 * that created the tool, and that thread must have a Looper.
	 */
	class AddFeatureHandler extends Handler {

		private AddFeatureTool addFeatureTool;

		public AddFeatureHandler(AddFeatureTool addFeatureTool) {
			this.addFeatureTool = addFeatureTool;
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A message from an earlier press carries an old number and is ignored, so a quick
				// tap cannot cancel a later hold. A matching message whose press is still down
				// cancels the whole edit.
				if (addFeatureTool.pressed && msg.arg1 == addFeatureTool.pressSeq) {
					addFeatureTool.handler.removeCallbacks(longPressTask);
					addFeatureTool.cancel();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	Handler handler = new AddFeatureHandler(this);

	@Override
	public void pointerPressed(int x0, int y0, int x1, int y1) {
		int x = x0 - offsetX;
		int y = y0 - offsetY;

		// The layer's shape type is read on the first press and then kept. Type 1 starts in
		// single-cursor mode at the touch point; every other type uses vertex-chain mode.
		if (geometryType == 0) {
			if (layer == null) {
				return;
			}
			geometryType = layer.getShapeType();
			if (geometryType != 1) {
				multiPointMode = true;
			} else {
				cursorX = x;
				cursorY = y;
				multiPointMode = false;
			}
		}
		// pressSeq is bumped before the timer thread starts, which tags this press so the handler
		// can match its message.
		lastEventTime = SystemClock.uptimeMillis();
		pressed = true;
		pressSeq++;
		new Thread(longPressTask).start();
	}

	@Override
	public void pointerReleased(int x0, int y0, int x1, int y1) {
		x0 -= offsetX;
		y0 -= offsetY;

		dragging = false;
		pressed = false;
		snapped = false;

		// Nothing happens until a press has set geometryType. For point layers without rotation,
		// the release position is submitted at once.
		if (geometryType != 0) {

			// 如果是一次性添加成功的，这个时候直接submit即可
			if (geometryType == 1) {
				if (!rotationEnabled) {
					cursorX = x0;
					cursorY = y0;
					submit();
					return;
				}
				
				// With rotation on, the first release sets rotating and continues below to place
				// the cursor; the next release submits and leaves rotation mode.
				if (rotating) {
					submit();
					rotating = false;
					return;
				}else{
					rotating = true;
				}
			}

			// A release more than 1000 ms after the press or the last drag counts as a long hold
			// and adds nothing.
			if (SystemClock.uptimeMillis() - lastEventTime > 1000) {
				return;
			} else {
				// Offsets are added back so the edge test uses raw pointer coordinates. A release
				// in the outer tenth of the device frame pans instead of adding a vertex: with
				// XMax 1000 and YMax 800, an x below 100 or above 900, or a y below 80 or above
				// 720, recentres the map on that point.
				int tempX = x0 + offsetX;
				int tempY = y0 + offsetY;
				if (tempX > (displayTransformation
						.getDeviceFrame().getXMax() * 0.9)
						|| tempX < (displayTransformation.getDeviceFrame()
								.getXMax() * 0.1)
						|| tempY > (displayTransformation.getDeviceFrame()
								.getYMax() * 0.9)
						|| tempY < (displayTransformation.getDeviceFrame()
								.getYMax() * 0.1)) {

					// 将地图中心移动到该点
					Point viewCenter = new Point();
					displayTransformation
							.toMapPoint(tempX, tempY, viewCenter);
					IEnvelope env = mapControl.getExtent();
					env.centerAt(viewCenter);
					mapControl.refresh(env);
				} else {
					// 如果打开了捕捉，并且捕捉成功的话，就用捕捉点替代触屏点
					boolean isSnapPoint = false;
					// For line and polygon shapes, a snap hit stores the snap's map point directly
					// as a new vertex. On a miss, or with snapping off, the cursor moves to the
					// release point.
					if (snapManager != null) {
						Point mapPoint = snapManager.getSnap(x0, y0);
						if (mapPoint != null) {
							isSnapPoint = true;
							if (geometryType != 1) {
								multiPointMode = true;
								vertices.addElement(new Point(mapPoint.getX(),
										mapPoint.getY()));
								cursorActive = false;
							}
						} else {
							cursorX = x0;
							cursorY = y0;
						}
					} else {
						cursorX = x0;
						cursorY = y0;
					}
					// Set after the snap branch, so a snapped line or polygon vertex leaves it on;
					// the unsnapped path below clears it again after storing its vertex.
					cursorActive = true;

					// Without a snap, the cursor's screen position is converted to map coordinates
					// and appended as the next vertex.
					if (isSnapPoint == false) {
						if (geometryType != 1) {
							multiPointMode = true;
							Point mapPoint = new Point();
							displayTransformation.toMapPoint(cursorX, cursorY,
									mapPoint);
							vertices.addElement(mapPoint);
							cursorActive = false;
						}
					}
					mapControl.repaint();
				}
			}
		}
	}

	@Override
	public boolean redo() {
		return true;
	}

	@Override
	public void setListener(IEditListener listener) {
		this.listener = listener;
	}

	public void setOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/**
	 * Clears the interaction flags, then builds the pending feature: from the cursor for point
	 * layers, or from the vertex list for other types. It passes the feature to the listener when
	 * one is set; the layer is not written until confirm.
	 */
	@Override
	public void submit() {
		dragging = false;
		pressed = false;
		snapped = false;
		rotating = false;
		
		if (geometryType == 1) {
			cursorActive = false;

			Point ptTemp = new Point();

			// The snap is queried again at the cursor's screen position; a hit replaces the
			// converted cursor.
			Point snapPoint = null;
			if (snapManager != null) {
				snapPoint = snapManager.getSnap(cursorX, cursorY);
			}
			if (snapPoint == null) {
				// 如果没有捕捉点，就用当前点作为目标位置
				displayTransformation.toMapPoint(cursorX, cursorY, ptTemp);
			} else {
				// 如果捕捉到了，就用捕捉点的坐标作为目标位置
				ptTemp.setX(snapPoint.getX());
				ptTemp.setY(snapPoint.getY());
			}

			// An x outside -180..180 is treated as a projected value and converted through the
			// base tile layer. The steps are toLonLat of the point, getOffset at that lon/lat,
			// then toLonLat of the point shifted by that offset, with coordinates truncated to int
			// first.
			if (openSourceLayer != null && (-180 > ptTemp.getX() || ptTemp.getX() > 180)) {
				IPoint pt = openSourceLayer.toLonLat((int) ptTemp.getX(),
						(int) ptTemp.getY());
				IPoint offset = openSourceLayer.getOffset(pt.getX(), pt.getY());
				IPoint offsetLonLat = openSourceLayer.toLonLat(
						(int) (ptTemp.getX() - offset.getX()),
						(int) (ptTemp.getY() - offset.getY()));
				
				ptTemp.setX(offsetLonLat.getX());
				ptTemp.setY(offsetLonLat.getY());
			}

			// Point features carry null values unless rotation fills them in below.
			pendingFeature = new Feature(ptTemp, null, 0, 0, 0);

			// set the rotation angle if needed
			if (rotationEnabled) {
				// Every attribute is an empty string except the rotation field, which holds the
				// angle to two decimals; for example 37.5 becomes "37.50".
				int len = layer.getFeatureClass().getFields().length;
				String[] values = new String[len];
				for (int i = 0; i < len; i++) {
					if (i != rotateFieldIndex) {
						values[i] = "";
					} else {
						values[i] = String.format("%.2f", rotateAngle);
					}
				}
				pendingFeature.setValues(values);
			}

			if (listener != null) {
				listener.onAddFeature(pendingFeature, layer);
			}
		}

		// Lines and polygons need at least two vertices, so a single vertex builds nothing and
		// stays in the list. Shape types other than 3, 12, 5 and 10 also build nothing and keep
		// the list.
		if (vertices.size() > 1) {
			multiPointMode = false;
			
			// Each vertex whose x lies outside -180..180 is converted in place, the same way as
			// the point case.
			if (openSourceLayer != null) {
				int count = vertices.size();
				for (int i = 0; i < count; ++i) {
					IPoint point = (IPoint)(vertices.get(i));
					if (-180 > point.getX() || point.getX() > 180) {
						IPoint pt = openSourceLayer.toLonLat((int) point.getX(),
								(int) point.getY());
						IPoint offset = openSourceLayer.getOffset(pt.getX(), pt.getY());
						IPoint offsetLonLat = openSourceLayer.toLonLat(
								(int) (point.getX() - offset.getX()),
								(int) (point.getY() - offset.getY()));
						
						point.setX(offsetLonLat.getX());
						point.setY(offsetLonLat.getY());
					}
				}
			}
			
			// Type 3 becomes one LineString. The vertices are copied into an array and the list is
			// cleared, so the next feature starts empty.
			if (geometryType == 3) {
				int count = vertices.size();
				IPoint[] parts = new IPoint[count];
				vertices.copyInto(parts);
				vertices.clear();
				LineString pl = new LineString(parts, count, null);
				pl.recalcEnvelope();
				pendingFeature = new Feature(pl, null, 0, 0, 0);
				if (listener != null) {
					listener.onAddFeature(pendingFeature, layer);
				}
			} else if (geometryType == 12) {
				// Type 12 wraps the same kind of LineString as the only part of a MultiLineString.
				int count = vertices.size();
				IPoint[] parts = new IPoint[count];
				vertices.copyInto(parts);
				vertices.clear();
				LineString pl = new LineString(parts, count, null);
				pl.recalcEnvelope();
				MultiLineString mpl = new MultiLineString(
						1, null);
				mpl.setGeometry(0, pl);
				pendingFeature = new Feature(mpl, null, 0, 0, 0);
				if (listener != null) {
					listener.onAddFeature(pendingFeature, layer);
				}
			} else if (geometryType == 5) {
				// Type 5 closes the ring by appending a copy of the first vertex when the last one
				// differs. A,B,C becomes A,B,C,A with count 4, while an already closed A,B,C,A
				// stays at 4.
				int count = vertices.size();
				IPoint pt0 = (IPoint) vertices.elementAt(0);
				IPoint pt1 = (IPoint) vertices.elementAt(count - 1);
				if ((pt0.getX() != pt1.getX()) || (pt0.getY() != pt1.getY())) {
					vertices.addElement(new Point(pt0.getX(), pt0
							.getY()));
					count++;
				}
				IPoint[] parts = new IPoint[count];
				vertices.copyInto(parts);
				vertices.clear();
				LinearRing lr = new LinearRing(parts, count);
				Polygon pg = new Polygon(lr);
				pg.recalcEnvelope();
				pendingFeature = new Feature(pg, null, 0, 0, 0);
				if (listener != null) {
					listener.onAddFeature(pendingFeature, layer);
				}
			} else if (geometryType == 10) {
				// Type 10 builds the same closed ring and polygon, wrapped as the only part of a
				// MultiPolygon.
				int count = vertices.size();
				IPoint pt0 = (IPoint) vertices.elementAt(0);
				IPoint pt1 = (IPoint) vertices.elementAt(count - 1);
				if ((pt0.getX() != pt1.getX()) || (pt0.getY() != pt1.getY())) {
					vertices.addElement(new Point(pt0.getX(), pt0
							.getY()));
					count++;
				}
				IPoint[] parts = new IPoint[count];
				vertices.copyInto(parts);
				vertices.clear();
				LinearRing lr = new LinearRing(parts, count);
				Polygon pg = new Polygon(lr);
				pg.recalcEnvelope();
				MultiPolygon mpg = new MultiPolygon(
						1, null);
				mpg.setGeometry(0, pg);
				pendingFeature = new Feature(mpg, null, 0, 0, 0);
				if (listener != null) {
					listener.onAddFeature(pendingFeature, layer);
				}
			}
		}
	}

	/**
	 * For non-point layers, removes the most recent vertex and repaints. It returns false when
	 * there is nothing to remove or when the layer holds points.
	 */
	@Override
	public boolean undo() {
		if (geometryType != 1) {
			Point pointRemoved = null;
			if (vertices.size() > 0) {
				pointRemoved = (Point) vertices.elementAt(vertices.size() - 1);
			}

			if (pointRemoved != null) {
				vertices.remove(pointRemoved);
				mapControl.repaint();
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
}
