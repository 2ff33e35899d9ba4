/*
 * Shows a chart map, loads the configuration that matches marineNavigationAct.SCENE, and overlays
 * ship markers from the activity's static aisShipList. On a size change it loads the map if needed
 * and copies the features of each shapefile layer whose name contains "soundg" into
 * soundgFeatureInfos. It then hides those layers and resets the pan tool and the zoom. onDraw
 * refreshes the scale through the activity whenever the zoom changed, and draws ships only while
 * no pan drag is in progress. onTouchEvent tracks dragging for that check, schedules ship
 * repaints, and for measuring and point tools turns screen touches into map points.
 */
package cn.nornemex.msa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.controls.MapView;
import cn.braverex.gridgis.controls.PanTool;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geodatabase.FeatureInfo;
import cn.braverex.gridgis.geometry.Arithmetic;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.mapLayer.ILayer;
import cn.braverex.gridgis.shapefile.ShapefileLayer;
import cn.nornemex.msa.db.ais_ship_po;
import cn.nornemex.msa.util.GlobalUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AMapView extends MapView {
	
	/**
	 * Pixels a finger may travel on either axis before a press counts as a drag and the pending
	 * long click is cancelled; a move from (100,100) to (115,125) exceeds it on y, since 25 > 20.
	 */
	private static final int TOUCH_SLOP = 20;
	/**
	 * Static, so one flag guards drawing for every instance; onDraw returns at once while it is
	 * set and clears it in a finally block.
	 */
	public static boolean isDrawing = false;
	/**
	 * Activity that supplies safeWaterDepth, shipRepaint and showRulerInfo; it must be set through
	 * setMainAct before touches or sounding drawing reach it.
	 */
	private marineNavigationAct mainAisAct;

	public AMapView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public marineNavigationAct getMainAct() {
		return mainAisAct;
	}

	public void setMainAct(marineNavigationAct mainAct) {
		this.mainAisAct = mainAct;
	}

	/**
	 * Zoom seen at the last scale update; it starts at 0, so the first draw always reports a
	 * scale.
	 */
	private float zoomInit;

	/**
	 * Screen position of the last press, used to measure drag distance against TOUCH_SLOP.
	 */
	private int mLastMotionX;

	private int mLastMotionY;

	/**
	 * True while a finger is dragging; onDraw skips ship drawing under the pan tool while it is
	 * set.
	 */
	public boolean isMoved;

	public DisplayMetrics getGdm() {
		return gdm;
	}

	public void setGdm(DisplayMetrics gdm) {
		this.gdm = gdm;
	}

	/**
	 * Display metrics handed to the activity's scale calculation; set through setGdm before the
	 * first draw.
	 */
	private DisplayMetrics gdm;
	private MapControl mapControl;
	/**
	 * Parallel demo lists: a numbered ship and the demo point index it currently sits at, filled
	 * with 30 entries the first time ship drawing finds shipPoints empty.
	 */
	public List<ais_ship> shipList = new ArrayList<ais_ship>();
	public List<Integer> shipPoints = new ArrayList<Integer>();
	/**
	 * Sounding features copied out of the hidden soundg layers; the first value of each is parsed
	 * as a depth number.
	 */
	public List<FeatureInfo> soundgFeatureInfos = new ArrayList<FeatureInfo>();


	/**
	 * Undoes one point counted by an ADD_POINTS press.
	 */
	public void clearPoint() {
		pointCount--;
	}

	/**
	 * Presses counted while the ADD_POINTS tool is active; endDrawPoint resets it to 0.
	 */
	int pointCount = 0;
	boolean isRefresh = false;
	boolean isDrawFirstLine = false;
	/**
	 * Map coordinates of the first ADD_POINTS press, captured once until endDrawPoint clears
	 * isDrawFirstLine.
	 */
	Point firstPoint = null;

	public int getPointCount() {
		return pointCount;
	}

	/**
	 * 重新加载地图
	 */
	public void reloadMap() {
		// The root of the ini files depends on what GlobalUtil reports: "/mnt" selects
		// "/sdcard/ucmap", and anything else selects "/mnt/sdcard/ucmap".
		String strSDCardPath = GlobalUtil.getSDCardPath();
		if (strSDCardPath.equals("/mnt"))
			strSDCardPath = "/sdcard/ucmap";
		else
			strSDCardPath = "/mnt/sdcard/ucmap";

		// Scenes 0 to 3 each pick their own ini file; any other value falls back to the same file
		// as scene 2.
		switch (marineNavigationAct.SCENE) {
		case 0:
			getMapControl().loadMap(strSDCardPath + "/DayStart.ini",
					(byte) 0);
			break;
		case 1:
			getMapControl().loadMap(strSDCardPath + "/DayDusk.ini",
					(byte) 0);
			break;
		case 2:
			getMapControl().loadMap(strSDCardPath + "/DayBright.ini",
					(byte) 0);
			break;
		case 3:
			getMapControl().loadMap(strSDCardPath + "/DayNight.ini",
					(byte) 0);
			break;
		default:
			getMapControl().loadMap(strSDCardPath + "/DayBright.ini",
					(byte) 0);
			break;

		}
	}

	/**
	 * Runs on every size change, so the pan tool and the 0.00008 zoom are reapplied each time and
	 * replace whatever zoom was in use; the map itself is loaded only when none is loaded yet.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mapControl = getMapControl();

		if (getMapControl().getMap() == null) {
			reloadMap();// 重新加载地图

		}
		// 加载Soundg
		soundgFeatureInfos.clear();
		// The list was cleared just before, so repeated size changes rebuild it instead of
		// appending duplicates; name matching ignores case.
		int count = getMapControl().getMap().getLayerCount();
		for (int i = 0; i < count; i++) {
			ILayer layer = getMapControl().getMap().getLayer(i);
			if (layer instanceof ShapefileLayer) {
				if (layer.getName().toLowerCase().contains("soundg")) {
					FeatureInfo[] fis = mapControl.searchFeature(layer.getName(), null, null, null, null, null);
					if (fis != null) {
						for (FeatureInfo featureInfo : fis) {
							soundgFeatureInfos.add(featureInfo);
						}
					}
					// The layer is hidden after its features are copied, leaving the copies in
					// soundgFeatureInfos for drawSoundg to paint.
					layer.setVisible(false);
				}
			}
		}
		mapControl.setPanTool();
		marineNavigationAct.mapTool = MapTools.pan;
		mapControl.getDisplay().getDisplayTransformation().setUnits(9);// 设置地图参考系统
		mapControl.getDisplay().getDisplayTransformation().setZoom((float) 0.000080);
		mapControl.refresh();
	}

	/**
	 * Returns the zoom times 10000, rounded half up to two places, so a zoom of about 0.000123
	 * gives 1.23. The value passes through its string form, so the rounding sees the printed float
	 * rather than its binary expansion. Returns null if reading the zoom throws.
	 */
	public BigDecimal getMapZoomNum() {
		BigDecimal bd = null;
		try {
			float mapZoom = getMapControl().getDisplay()
					.getDisplayTransformation().getZoom() * 10000;
			bd = new BigDecimal(mapZoom + "");
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP); // 表示保留2位小数
		} catch (Exception e) {

		}
		return bd;
	}

	/**
	 * Recomputes the scale and passes it to the activity only when the zoom differs from zoomInit,
	 * using the same times-10000, two-decimal rounding as getMapZoomNum.
	 */
	private void draw_CalculationScale() {
		if (zoomInit != getMapControl().getDisplay()
				.getDisplayTransformation().getZoom()) {
			zoomInit = getMapControl().getDisplay()
					.getDisplayTransformation().getZoom();
			float mapZoom = zoomInit * 10000;
			BigDecimal bd;
			bd = new BigDecimal(mapZoom + "");
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			marineNavigationAct.ais_CalculationScale(gdm, bd);
		}
	}

	/**
	 * Splits, on single spaces, the demo point string at the index currently stored for ship
	 * index; throws if index is outside shipPoints.
	 */
	public String[] getAisShipPoint(int index) {
		return demoData.getPoint(shipPoints.get(index)).split(" ");
	}

	/**
	 * Resets all point-drawing state so the next ADD_POINTS press starts a new first point.
	 */
	public void endDrawPoint() {
		ps = null;
		isRefresh = false;
		isDrawFirstLine = false;
		firstPoint = null;
		pointCount = 0;
	}

	Point[] ps;

	/**
	 * Draws the base map first and then the overlay; an OutOfMemoryError during the overlay is
	 * swallowed after requesting garbage collection, so that frame shows no ships.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			mapControl = getMapControl();
			if (isDrawing)
				return;
			else{
				isDrawing = true;
				try {
					draw_CalculationScale();// 计算比例尺,刷新缩放级别
					// Ships are drawn only under the pan tool and not during a drag, so a drag
					// paints only the base map.
					if (!isMoved && marineNavigationAct.mapTool == MapTools.pan) {
						drawOtherShip1(canvas);
					}
				} finally {
					isDrawing = false;
				}
			}
		} catch (OutOfMemoryError e) {
			System.gc();
		}
	}

	/**
	 * Draws each entry of the activity's aisShipList as a triangle outline with a text label
	 * beside it, in a color chosen by scene.
	 */
	private void drawOtherShip1(Canvas canvas) {
		// On first use it picks 30 distinct random demo indexes, drawing again whenever an index
		// is already taken, and creates a numbered demo ship for each.
		if (shipPoints.size() == 0) {
			for (int i = 0; i < 30; i++) {
				int k = demoData.getRandomPointIndex();
				while (shipPoints.contains(k)) {
					k = demoData.getRandomPointIndex();
				}
				shipPoints.add(k);
				ais_ship ship = new ais_ship(i,
						String.valueOf(i + 1) + "号船");
				shipList.add(ship);
			}
		}
		Paint pt = new Paint();
		pt.setAntiAlias(true);
		pt.setStyle(Paint.Style.STROKE);
		// Scenes 0 and 1 share one blue, scene 2 uses plain blue and scene 3 a red; any other
		// scene keeps Paint's default black.
		switch (marineNavigationAct.SCENE) {
		case 0:
			pt.setColor(Color.parseColor("#418FD2"));// 蓝色，白天
			break;
		case 1:
			pt.setColor(Color.parseColor("#418FD2")); // 白昏
			break;
		case 2:
			pt.setColor(Color.BLUE);// 蓝色
			break;
		case 3:
			pt.setColor(Color.parseColor("#ff6666")); // 黑夜
			break;
		}
		Bitmap bmp = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_4444);
		Canvas newCanvas = new Canvas(bmp);
		Path path = new Path();
		path.moveTo(bmp.getWidth() / 2, 0);
		path.lineTo(bmp.getWidth() / 2 + 8, bmp.getHeight());
		path.lineTo(bmp.getWidth() / 2 - 8, bmp.getHeight());
		path.close();
		newCanvas.drawPath(path, pt);
		Matrix mt = new Matrix();
		mt.postScale(bmp.getWidth(), bmp.getHeight());
		IEnvelope ie = this.getMapControl().getExtent();
		Point[] pp = { new Point(ie.getXMax(), ie.getYMax()),
				new Point(ie.getXMax(), ie.getYMin()),
				new Point(ie.getXMin(), ie.getYMin()),
				new Point(ie.getXMin(), ie.getYMax()) };
		int radis = 20;
		for(int i = 0; i < marineNavigationAct.aisShipList.size(); i ++){
			ais_ship_po ais_ship = marineNavigationAct.aisShipList.get(i);
			ais_ship_po ais_ship_old = null;
			if(i > 1){
				ais_ship_old = marineNavigationAct.aisShipList.get(i - 1);
			}
			double angle = 60;
			// Integer coordinates are millionths of a degree. For example, 121050000 becomes 121.05.
			Point p = new Point(ais_ship.getX() / 1000000.0, ais_ship.getY() / 1000000.0);
			// Converts the degree position to screen pixels, so the marker geometry below is in
			// pixels.
			p = fromMapPoint(p);
			// The two base corners sit 20 px below the apex and 20·tan(20°) ≈ 7.28 px to each
			// side, truncated to whole pixels: for an apex at (100,100) they are (92,120) and
			// (107,120).
			Point p1 = new Point((int) (p.getX() - radis * Math.tan(Math.PI / 9))
					, p.getY() + radis);
			Point p2 = new Point((int) (p.getX() + radis * Math.tan(Math.PI / 9))
					, p.getY() + radis);
			// Rotates each base corner about the apex by angle degrees with the standard 2D
			// rotation; with angle 60, corner (92,120) around (100,100) becomes about
			// (78.68,103.07).
			PointF p3 = new PointF(
					(float) ((p1.getX() - p.getX())
							* Math.cos(Math.PI * angle / 180)
							- (p1.getY() - p.getY())
							* Math.sin(Math.PI * angle / 180) + p.getX()),
					(float) ((p1.getX() - p.getX())
							* Math.sin(Math.PI * angle / 180)
							+ (p1.getY() - p.getY())
							* Math.cos(Math.PI * angle / 180) + p.getY()));
			PointF p4 = new PointF(
					(float) ((p2.getX() - p.getX())
							* Math.cos(Math.PI * angle / 180)
							- (p2.getY() - p.getY())
							* Math.sin(Math.PI * angle / 180) + p.getX()),
					(float) ((p2.getX() - p.getX())
							* Math.sin(Math.PI * angle / 180)
							+ (p2.getY() - p.getY())
							* Math.cos(Math.PI * angle / 180) + p.getY()));
			// Three segments outline the triangle: apex to p3, p3 to p4, and p4 back to the apex;
			// drawLines reads the array as consecutive x,y endpoint pairs.
			float[] points = new float[] { (float) p.getX(),
					(float) p.getY(), p3.x, p3.y, p3.x, p3.y, p4.x, p4.y,
					p4.x, p4.y, (float) p.getX(), (float) p.getY() };
			canvas.drawLines(points, pt);
			String name = ais_ship.getEn();
			// A ship whose getEn returns null is still drawn, with an empty label placed 10 px
			// right of and 5 px below the apex.
			if(null == name)
				name = "";
			canvas.drawText(name, (float)p.getX() + 10, (float)p.getY() + 5, pt);
		}
	}

	private void drawOtherShip(Canvas canvas) {
		if (shipPoints.size() == 0) {
			for (int i = 0; i < 30; i++) {
				int k = demoData.getRandomPointIndex();
				while (shipPoints.contains(k)) {
					k = demoData.getRandomPointIndex();
				}
				shipPoints.add(k);
				ais_ship ship = new ais_ship(i,
						String.valueOf(i + 1) + "号船");
				shipList.add(ship);
			}
		}
		Paint pt = new Paint();
		pt.setAntiAlias(true);
		pt.setStyle(Paint.Style.STROKE);
		switch (marineNavigationAct.SCENE) {
		case 0:
			pt.setColor(Color.parseColor("#418FD2"));// 蓝色，白天
			break;
		case 1:
			pt.setColor(Color.parseColor("#418FD2")); // 白昏
			break;
		case 2:
			pt.setColor(Color.BLUE);// 蓝色
			break;
		case 3:
			pt.setColor(Color.parseColor("#ff6666")); // 黑夜
			break;
		}
		Bitmap bmp = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_4444);
		Canvas newCanvas = new Canvas(bmp);
		Path path = new Path();
		path.moveTo(bmp.getWidth() / 2, 0);
		path.lineTo(bmp.getWidth() / 2 + 8, bmp.getHeight());
		path.lineTo(bmp.getWidth() / 2 - 8, bmp.getHeight());
		path.close();
		newCanvas.drawPath(path, pt);
		Matrix mt = new Matrix();
		mt.postScale(bmp.getWidth(), bmp.getHeight());
		IEnvelope ie = this.getMapControl().getExtent();
		Point[] pp = { new Point(ie.getXMax(), ie.getYMax()),
				new Point(ie.getXMax(), ie.getYMin()),
				new Point(ie.getXMin(), ie.getYMin()),
				new Point(ie.getXMin(), ie.getYMax()) };
		int radis = 20;
		for (int i = 0; i < shipPoints.size(); i++) {
			String[] old = demoData.getPoint(shipPoints.get(i) - 1).split(" ");
			String[] now = demoData.getPoint(shipPoints.get(i)).split(" ");
			JWD previous = new JWD(Double.valueOf(old[0]), Double.valueOf(old[1]));
			JWD current = new JWD(Double.valueOf(now[0]), Double.valueOf(now[1]));
			double angle = JWD.angle(previous, current);
			int k = demoData.getNextPointIndex(shipPoints.get(i));
			shipPoints.set(i, k);
			Point p = new Point(Float.valueOf(now[0]), Float.valueOf((now[1])));
			if (Arithmetic.EntireContains(pp, p)) {// 船舶位置是否在当前地图范围内
				p = fromMapPoint(p);

				Point p1 = new Point((int) (p.getX() - radis * Math.tan(Math.PI / 9)), p.getY() + radis);
				Point p2 = new Point((int) (p.getX() + radis * Math.tan(Math.PI / 9)), p.getY() + radis);
				PointF p3 = new PointF(
						(float) ((p1.getX() - p.getX())
								* Math.cos(Math.PI * angle / 180)
								- (p1.getY() - p.getY())
								* Math.sin(Math.PI * angle / 180) + p.getX()),
						(float) ((p1.getX() - p.getX())
								* Math.sin(Math.PI * angle / 180)
								+ (p1.getY() - p.getY())
								* Math.cos(Math.PI * angle / 180) + p.getY()));
				PointF p4 = new PointF(
						(float) ((p2.getX() - p.getX())
								* Math.cos(Math.PI * angle / 180)
								- (p2.getY() - p.getY())
								* Math.sin(Math.PI * angle / 180) + p.getX()),
						(float) ((p2.getX() - p.getX())
								* Math.sin(Math.PI * angle / 180)
								+ (p2.getY() - p.getY())
								* Math.cos(Math.PI * angle / 180) + p.getY()));
				float[] points = new float[] { (float) p.getX(),
						(float) p.getY(), p3.x, p3.y, p3.x, p3.y, p4.x, p4.y,
						p4.x, p4.y, (float) p.getX(), (float) p.getY() };
				canvas.drawLines(points, pt);
				String name = String.valueOf(i + 1) + "号船";
				canvas.drawText(name, (float)p.getX() + 10, (float)p.getY() + 5, pt);
			}
		}
	}

	/**
	 * 绘制不超过安全水深的水深点
	 */
	public void drawSoundg(Canvas canvas) {
		// Colors follow the scene as for ships, except that scene 2 draws soundings in black.
		Paint pt = new Paint();
		pt.setAntiAlias(true);
		switch (marineNavigationAct.SCENE) {
		case 0:
			pt.setColor(Color.parseColor("#418FD2"));// 蓝色，白天
			break;
		case 1:
			pt.setColor(Color.parseColor("#418FD2")); // 白昏
			break;
		case 2:
			pt.setColor(Color.BLACK);
			break;
		case 3:
			pt.setColor(Color.parseColor("#ff6666")); // 黑夜
			break;
		}
		IEnvelope ie = this.getMapControl().getExtent();
		Point[] pp = { new Point(ie.getXMax(), ie.getYMax()),
				new Point(ie.getXMax(), ie.getYMin()),
				new Point(ie.getXMin(), ie.getYMin()),
				new Point(ie.getXMin(), ie.getYMax()) };
		// Soundings appear only while getMapZoomNum is below 0.8, and their depth labels only at
		// 0.3 or less.
		if (getMapZoomNum().floatValue() < 0.8) {
			for (FeatureInfo fi : soundgFeatureInfos) {
				// Only soundings whose first value is no greater than safeWaterDepth are shown,
				// and both sides go through Float.parseFloat. Each feature is placed at its
				// envelope's max corner and skipped when it lies outside the visible extent.
				if (Float.parseFloat(String.valueOf(mainAisAct.safeWaterDepth))
						>= Float.parseFloat(fi.values[0])) {
					Point p = new Point(fi.xmax, fi.ymax);
					if (Arithmetic.EntireContains(pp, p)) {
						p = fromMapPoint(p);
						// The dot uses a 2 px stroke, and the width is set back to 1 before the
						// label text is drawn.
						pt.setStrokeWidth(2);
						canvas.drawPoint((float) p.getX(), (float) p.getY(), pt);
						pt.setStrokeWidth(1);
						if (getMapZoomNum().floatValue() <= 0.3) {
							canvas.drawText(fi.values[0], (float) p.getX() + 5, (float) p.getY() - 5, pt);
						}
					}
				}
			}
			return;
		}
	}

	private Point toMapPoint(Point p) {
		IDisplayTransformation idt = mapControl.getDisplay()
				.getDisplayTransformation();
		Point mp = new Point(p.getX(), p.getY());
		Point sp = new Point();
		idt.toMapPoint(mp, sp);
		return sp;
	}

	/**
	 * Converts map coordinates to screen pixels through the current display transformation into a
	 * new Point, leaving p untouched; it reads mapControl, which onSizeChanged or onDraw must
	 * already have set.
	 */
	private Point fromMapPoint(Point p) {
		IDisplayTransformation idt = mapControl.getDisplay()
				.getDisplayTransformation();
		Point mp = new Point(p.getX(), p.getY());
		Point sp = new Point();
		idt.fromMapPoint(mp, sp);
		return sp;
	}

	/**
	 * Fires after the system long-press timeout unless a lift or a drag past TOUCH_SLOP removes it
	 * first, then triggers the view's long-click handling.
	 */
	private Runnable mLongPressRunnable = new Runnable() {
		public void run() {
			performLongClick();
		}
	};

	Date downTouch = null;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			if (marineNavigationAct.mapTool == MapTools.pan) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下
					// Under the pan tool, a press arriving less than one second (by
					// GlobalUtil.TimeComparisonSecond) after downTouch is consumed without
					// reaching the map. Because downTouch is reset after every event below, that
					// gap is measured from the previous event of any kind, such as the last lift.
					if (downTouch == null) {
						downTouch = new Date();
					} else {
						if (GlobalUtil.TimeComparisonSecond(downTouch) < 1) {
							downTouch = new Date();
							return true;
						} else {
							downTouch = new Date();
						}
					}
					isMoved = false;
					// Each accepted press schedules a ship repaint on the activity one second
					// later, on the thread that handles the touch.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mainAisAct.shipRepaint();
						}
					}, 1000);
					break;
				case MotionEvent.ACTION_UP:// 抬起
					isMoved = false;
					break;
				case MotionEvent.ACTION_MOVE:// 移动
					isMoved = true;
					break;
				}
			}
			// Refreshed on every event, which the press throttle above relies on.
			downTouch = new Date();
			// The tool branch runs only for measuring and point tools: pan, both select tools and
			// a null tool are excluded, and so is any time the control's current tool is a
			// PanTool.
			if (marineNavigationAct.mapTool != null
					&& marineNavigationAct.mapTool != MapTools.pan
					&& marineNavigationAct.mapTool != MapTools.CircleSelect
					&& marineNavigationAct.mapTool != MapTools.SQUSELECT
					&& !(this.mapControl.getCurrentTool() instanceof PanTool)) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下
					mLastMotionX = x;
					mLastMotionY = y;
					isMoved = false;
					// Under ADD_POINTS every press counts a point, but only the first press after
					// a reset is stored, converted to map coordinates.
					if (marineNavigationAct.mapTool == MapTools.ADD_POINTS) {
						pointCount++;
						if (isDrawFirstLine == false) {
							firstPoint = new Point();
							getMapControl().getDisplay()
									.getDisplayTransformation()
									.toMapPoint(x, y, firstPoint);
							isDrawFirstLine = true;
						}
					}
					postDelayed(mLongPressRunnable,
							ViewConfiguration.getLongPressTimeout());
					break;
				case MotionEvent.ACTION_UP:// 抬起
					IDisplayTransformation idt = mapControl.getDisplay()
							.getDisplayTransformation();
					Point p = new Point();
					// The lift position, in map coordinates, is what the ruler records.
					idt.toMapPoint(x, y, p);
					if (marineNavigationAct.mapTool == MapTools.ruler) {
						marineNavigationAct.rulerPoints.add(p);
						// From the second ruler point on, all collected points are copied into a
						// fresh array and handed to the activity to show the measurement.
						if (marineNavigationAct.rulerPoints != null
								&& marineNavigationAct.rulerPoints.size() > 1) {
							Point[] ps = new Point[marineNavigationAct.rulerPoints
									.size()];
							for (int i = 0; i < ps.length; i++) {
								ps[i] = new Point(
										marineNavigationAct.rulerPoints.get(i)
												.getX(),
										marineNavigationAct.rulerPoints.get(i)
												.getY());
							}
							mainAisAct.showRulerInfo(ps);
						}
					}
					removeCallbacks(mLongPressRunnable);// 移除longclick
					break;
				case MotionEvent.ACTION_MOVE:// 移动
					if (!isMoved
							&& (Math.abs(mLastMotionX - x) > TOUCH_SLOP || Math
									.abs(mLastMotionY - y) > TOUCH_SLOP)) {
						isMoved = true;
						removeCallbacks(mLongPressRunnable);// 移除longclick
					}
					break;
				}
			}
		} catch (OutOfMemoryError e) {
			System.gc();
			return true;
		} catch (Exception e) {
			GlobalUtil.Log("-----error(AMapView-onTouchEvent):",
					e.getMessage());
		}
		// Events not consumed above, including those the tool branch handled, still go to the base
		// MapView.
		return super.onTouchEvent(event);
	}
}
