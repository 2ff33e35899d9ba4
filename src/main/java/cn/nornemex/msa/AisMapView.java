/*
 * Loads a map chosen by the current scene and caches the depth soundings from every shapefile
 * layer whose name contains "soundg", then hides those layers. On each redraw it overlays 100
 * simulated ships as triangles turned to their heading, with a label beside each. The static lists
 * shipPoints and shipList run side by side: position i in shipPoints holds the index of ship i's
 * current point in demoData's track. onDraw draws the ships only when the pan tool is active and
 * no drag is under way. onTouchEvent sets isMoved for pan gestures; for other tools it records the
 * first added point, schedules a long press and collects ruler points.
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
import cn.nornemex.msa.util.GlobalUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 绘图界面
 */
public class AisMapView extends MapView {
	/** 绘图控制器 **/
	private MapControl mapControl;
	/** ais船舶模拟点集合 **/
	public static List<ais_ship> shipList = new ArrayList<ais_ship>();
	/**
	 * Kept in step with shipList: shipPoints.get(i) is the current demoData point index of
	 * shipList.get(i), and both are filled together with 100 entries on first use.
	 */
	public static List<Integer> shipPoints = new ArrayList<Integer>();

	private MainAisAct mainAisAct;

	/**
	 * Element 0 and element 1 of the split string are read as x and y by drawOtherShip; index must
	 * be within shipPoints.
	 */
	public String[] getAisShipPoint(int index) {
		return demoData.getPoint(shipPoints.get(index)).split(" ");
	}

	public MainAisAct getMainAct() {
		return mainAisAct;
	}

	public void setMainAct(MainAisAct parent) {
		mainAisAct = parent;
	}

	/**
	 * Set by the owner through setGdm; draw_CalculationScale passes it on and isContainsScreen
	 * reads its pixel size, so it must be set before either runs.
	 */
	private DisplayMetrics gdm;

	public DisplayMetrics getGdm() {
		return gdm;
	}

	public void setGdm(DisplayMetrics gdm) {
		this.gdm = gdm;
	}

	public AisMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 获取点数
	 * 
	 * @return
	 */
	public int getPointCount() {
		// Raised on each ACTION_DOWN with the ADD_POINTS tool, lowered by clearPoint and reset to
		// 0 by endDrawPoint.
		return pointCount;
	}

	/** 重载地图 **/
	public void reloadMap() {
		
		// Scenes 0 to 3 each select their own .ini file, and any other value falls back to the
		// same file as scene 2.
		switch (MainAisAct.SCENE) {
		case 0:
			getMapControl().loadMap("/mnt/sdcard/ucmap/DayStart.ini",
					(byte) 0);
			break;
		case 1:
			getMapControl().loadMap("/mnt/sdcard/ucmap/DayDusk.ini", (byte) 0);
			break;
		case 2:
			getMapControl().loadMap("/mnt/sdcard/ucmap/DayBright.ini",
					(byte) 0);
			break;
		case 3:
			getMapControl().loadMap("/mnt/sdcard/ucmap/DayNight.ini", (byte) 0);
			break;
		default:
			getMapControl().loadMap("/mnt/sdcard/ucmap/DayBright.ini",
					(byte) 0);
			break;
		}
		
	}

	public List<FeatureInfo> soundgFeatureInfos = new ArrayList<FeatureInfo>();

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The map is loaded only if none exists yet, so later size changes keep the map but still
		// rebuild the sounding cache and reset the tool and zoom.
		mapControl = getMapControl();
		if (mapControl.getMap() == null)
			reloadMap();
		// 读取mapControl所有图层
		int cou = getMapControl().getMap().getLayerCount();
		// Cleared first so that repeated size changes do not add the same features twice.
		soundgFeatureInfos.clear();
		// 循环图层
		for (int i = 0; i < cou; i++) {
			ILayer layer = getMapControl().getMap().getLayer(i);
			// 判断是否为水深图层
			if ((layer instanceof ShapefileLayer)) {
				if (layer.getName().toLowerCase().contains("soundg")) {
					// 缓存水深要素并隐藏图层
					FeatureInfo[] lfis = mapControl.searchFeature(
							layer.getName(), null, null, null, null, null);
					// searchFeature is given only the layer name, with every filter argument null;
					// a null result adds nothing.
					if (lfis != null)
						for (FeatureInfo lfi : lfis) {
							soundgFeatureInfos.add(lfi);
						}
					// Hidden so that soundings appear only where drawSoundg draws them from the
					// cache.
					layer.setVisible(false);
				}
			}
		}
		mapControl.setPanTool();
		MainAisAct.mapTool = MapTools.pan;
		mapControl.getDisplay().getDisplayTransformation().setUnits(9);
		// Worked example: 0.00008 × 10000 gives 0.80 after rounding in getMapZoomNum, which is not
		// below drawSoundg's 0.8 threshold, so no soundings are drawn at this starting zoom.
		mapControl.getDisplay().getDisplayTransformation().setZoom(0.00008f);
		mapControl.refresh();
	}

	/**
	 * A finger must move more than this many pixels on either axis after ACTION_DOWN before the
	 * gesture counts as a move and the pending long press is cancelled.
	 */
	private static final int TOUCH_SLOP = 20;
	/** 最后点击点位置 **/
	private int mLastMotionX;
	private int mLastMotionY;
	/**
	 * While true, onDraw skips the ship overlay.
	 */
	public boolean isMoved;

	/**
	 * Multiplies the zoom by 10000 and rounds half-up to two places, e.g. 0.00003456 gives 0.3456,
	 * returned as 0.35. Going through String.valueOf keeps the float's short decimal form. The
	 * method returns null if reading the zoom throws.
	 */
	public BigDecimal getMapZoomNum() {
		BigDecimal bigd = null;
		try {
			// 缩放比率比例
			float num = getMapControl().getDisplay().getDisplayTransformation()
					.getZoom()
					* 10000;
			bigd = new BigDecimal(String.valueOf(num)).setScale(2,
					BigDecimal.ROUND_HALF_UP);
		} catch (Exception ex) {
		}
		return bigd;
	}

	/** 最后一次比例尺 **/
	private float zoomInit;

	/** 比例尺变化时传输最后一次比例尺 **/
	private void draw_CalculationScale() {
		// Reports only when the zoom has changed; zoomInit starts at 0, so the first draw with a
		// nonzero zoom always reports.
		if (zoomInit != mapControl.getDisplay().getDisplayTransformation()
				.getZoom()) {
			zoomInit = mapControl.getDisplay().getDisplayTransformation()
					.getZoom();
			// 比例尺
			float num = zoomInit * 10000;
			BigDecimal bigDecimal = new BigDecimal(String.valueOf(num))
					.setScale(2, BigDecimal.ROUND_HALF_UP);
			// Uses the same scaling and rounding as getMapZoomNum.
			MainAisAct.ais_CalculationScale(gdm, bigDecimal);
		}
	}
	int pointCount = 0;

	public void clearPoint() {
		pointCount--;
	}

	/** 是否刷新界面 **/
	boolean isRefresh = false;

	/**
	 * Clears isDrawFirstLine and firstPoint so the next ADD_POINTS touch records a new first
	 * point.
	 */
	public void endDrawPoint() {
		ps = null;
		isRefresh = false;
		isDrawFirstLine = false;
		firstPoint = null;
		pointCount = 0;
	}

	Point[] ps;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			mapControl = getMapControl();
			// The static flag stops drawing from re-entering while the overlay is still being
			// drawn.
			if (isDrawing == false) {
				isDrawing = true;
				// 获取比例尺
				draw_CalculationScale();

				// 是否为拖动所信号
				if (!isMoved && MainAisAct.mapTool == MapTools.pan) {
					drawOtherShip(canvas);
				} 
				isDrawing = false;
			}
		} catch (OutOfMemoryError outOfMemoryError) {
			isDrawing = false;
			System.gc();
		}
	}

	public static boolean isDrawing = false;

	private void drawOtherShip(Canvas canvas) {
		// 随机数模拟点
		if (shipPoints.size() == 0) {
			// Draws random indexes until one is unused, so the 100 ships start at distinct points;
			// ship i is labelled with i+1.
			for (int i = 0; i < 100; i++) {
				int r = demoData.getRandomPointIndex();
				while (shipPoints.contains(r)) {
					r = demoData.getRandomPointIndex();
				}
				shipPoints.add(r);
				ais_ship as = new ais_ship(i, (i + 1) + "号船");
				shipList.add(as);
			}
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);// 消除锯齿
		paint.setStyle(Paint.Style.STROKE);
		// 画笔颜色
		switch (MainAisAct.SCENE) {
		case 0:  //DayStart
			paint.setColor(Color.parseColor("#418FD2"));
			break;
		case 1:  //DayDusk
			paint.setColor(Color.parseColor("#418FD2"));
			break;
		case 2:  //DayBright
			paint.setColor(Color.BLUE);
			break;
		case 3:  //DayNight
			paint.setColor(Color.parseColor("#ff6666"));
			break;

		default:
			break;
		}
		Bitmap shipBM = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_4444);
		Canvas shipCV = new Canvas(shipBM);
		Path p = new Path();
		p.moveTo(shipBM.getWidth() / 2, 0);
		p.lineTo(shipBM.getWidth() / 2 + 8, shipBM.getHeight());
		p.lineTo(shipBM.getWidth() / 2 - 8, shipBM.getHeight());
		p.close();
		shipCV.drawPath(p, paint);
		Matrix mt = new Matrix();
		mt.postScale(shipBM.getWidth(), shipBM.getHeight());
		IEnvelope env = getMapControl().getExtent();
		// The visible extent as a four-corner polygon, (XMax,YMax), (XMax,YMin), (XMin,YMin),
		// (XMin,YMax), used to skip ships outside the view.
		Point[] ps =new Point[]{new Point(env.getXMax(),env.getYMax()),
				 			   new Point(env.getXMax(),env.getYMin()),
	 			               new Point(env.getXMin(),env.getYMin()),
	 			               new Point(env.getXMin(),env.getYMax())};
		int ShipWdithHD = 20 ;
		for (int i = 0; i < shipPoints.size(); i++) {
			// Offline ships are skipped before their point index moves.
			if(!shipList.get(i).isOnline()){
				continue;
			}
			// 获取上一点坐标
			String[] sr1 = demoData.getPoint(shipPoints.get(i)-1).split(" ");
			// 获取当前点坐标
			String[] sr2 = demoData.getPoint(shipPoints.get(i)).split(" ");
			JWD jwd1  = new JWD(Double.valueOf(sr1[0]), Double.valueOf(sr1[1]));
			JWD jwd2  = new JWD(Double.valueOf(sr2[0]), Double.valueOf(sr2[1]));
			// 获取两点之间角度
			double angle = JWD.angle(jwd1, jwd2); 
			// 变换数组下一点
			shipPoints.set(i, demoData.getNextPointIndex(shipPoints.get(i)));
			Point p1 =new Point(Float.valueOf(sr2[0]),Float.valueOf(sr2[1]));
			if(!Arithmetic.EntireContains(ps, p1)){
				continue;
			} 
			p1 = fromMapPoint(p1);
			// The tip sits at the ship's screen position; the base corners are 20 px below it and
			// about 7 px to each side (20·tan 20° ≈ 7.28, truncated together with x).
			Point p2 = new Point((int) (p1.getX()-ShipWdithHD*Math.tan(20*Math.PI/180)),p1.getY()+20);
			Point p3 = new Point((int) (p1.getX()+ShipWdithHD*Math.tan(20*Math.PI/180)),p1.getY()+20);
			// Each base corner is turned about the tip by angle degrees: x' = dx·cos − dy·sin + x0
			// and y' = dx·sin + dy·cos + y0. Because screen y points down, angle 0 points up and
			// angle 90 points right.
			PointF rp2 = new PointF((float)((p2.getX()-p1.getX())*Math.cos(angle*Math.PI/180)-(p2.getY()-p1.getY())*Math.sin(angle*Math.PI/180)+p1.getX()),
					(float)((p2.getX()-p1.getX())*Math.sin(angle*Math.PI/180)+(p2.getY()-p1.getY())*Math.cos(angle*Math.PI/180)+p1.getY()));
			PointF rp3 = new PointF((float)((p3.getX()-p1.getX())*Math.cos(angle*Math.PI/180)-(p3.getY()-p1.getY())*Math.sin(angle*Math.PI/180)+p1.getX()),
					(float)((p3.getX()-p1.getX())*Math.sin(angle*Math.PI/180)+(p3.getY()-p1.getY())*Math.cos(angle*Math.PI/180)+p1.getY()));
			Paint copypaint = new Paint(paint);
			copypaint.setColor(Color.BLUE);
			copypaint.setStyle(Paint.Style.FILL);
			copypaint.setStrokeWidth(2);
			copypaint.setTextSize(16);
			// A ship is selected when its id equals the loop index i; this holds because ships
			// were created as new ais_ship(i, ...).
			if(MainAisAct.selectAis_ship!=null&&MainAisAct.selectAis_ship.getId()==i){
				Path polygon = new Path();  
				polygon.moveTo((float)p1.getX(),(float)p1.getY());  
				polygon.lineTo(rp2.x, rp2.y);  
				polygon.lineTo(rp3.x, rp3.y);  
				polygon.close();  
				canvas.drawPath(polygon, copypaint);
				// Box around the three corners padded by 8 px: after aSort index 0 holds the
				// minimum, after dSort it holds the maximum. The eight red lines draw 8 px
				// brackets at each corner of the box.
				float spaceWidth  = 8;
				float[] arrayX = new float[3];
				arrayX[0]  = (float) p1.getX();
				arrayX[1] = rp2.x;
				arrayX[2] = rp3.x;
				float[] arrayY = new float[3];
				arrayY[0] = (float) p1.getY();
				arrayY[1] = rp2.y;
				arrayY[2] = rp3.y;
				arrayX = aSort(arrayX);
				arrayY = aSort(arrayY);
				float sx = arrayX[0]-spaceWidth;
				float sy = arrayY[0]-spaceWidth;
				arrayX = dSort(arrayX);
				arrayY = dSort(arrayY);
				float ex = arrayX[0]+spaceWidth;
				float ey = arrayY[0]+spaceWidth;
				copypaint.setColor(Color.RED);
				float lineWidth = spaceWidth;
				canvas.drawLine(sx, sy, sx+lineWidth, sy, copypaint);
				canvas.drawLine(sx, sy, sx, sy+lineWidth, copypaint);
				canvas.drawLine(ex, sy, ex-lineWidth, sy, copypaint);
				canvas.drawLine(ex, sy, ex, sy+lineWidth, copypaint);
				canvas.drawLine(sx, ey, sx+lineWidth, ey, copypaint);
				canvas.drawLine(sx, ey, sx, ey-lineWidth, copypaint);
				canvas.drawLine(ex, ey, ex-lineWidth, ey, copypaint);
				canvas.drawLine(ex, ey, ex, ey-lineWidth, copypaint);
				
			}else {
				// 绘制船图形
				canvas.drawLines(new float[]{(float)p1.getX(),(float)p1.getY(),rp2.x,rp2.y,
						rp2.x,rp2.y,rp3.x,rp3.y,
						rp3.x,rp3.y,(float)p1.getX(),(float)p1.getY()}, 
						paint);
			}
			String text = (i + 1) + "号船";
			float x = (float)p1.getX() + 10;
			float y = (float)p1.getY() +5;
			// The selected ship uses copypaint, which is now red with text size 16; the others use
			// the scene paint.
			canvas.drawText(text, x, y,MainAisAct.selectAis_ship!=null&&MainAisAct.selectAis_ship.getId()==i?copypaint:paint);
		}
	}

	/**
	 * 不在地图的可视范围内时以该点为中心刷新地图
	 */
	private void isContainsScreen(Point p, Point p1) {
		// The rectangle is inset 50 px from every screen edge; if screen point p lies outside it,
		// the extent is centred on map point p1 and the map refreshes.
		Point[] pps = new Point[] { new Point(50, 50),
				new Point(gdm.widthPixels - 50, 50),
				new Point(gdm.widthPixels - 50, gdm.heightPixels - 50),
				new Point(50, gdm.heightPixels - 50), };
		if (!Arithmetic.EntireContains(pps, p)) {
			IEnvelope env = mapControl.getExtent();
			env.centerAt(p1);
			mapControl.refresh(env);
		}
	}
	/**
	 * 数组从小到大排序
	 * @param args
	 * @return
	 */
	public float[] aSort(float[] args){
		// Sorts in place, ascending, by swapping pairs, and returns the same array, so the
		// caller's array changes: {5,1,3} becomes {1,3,5}.
		for (int i = 0; i < args.length - 1; i++) {
			for (int j = i + 1; j < args.length; j++) {
				if (args[i] > args[j]) {
						float flag = args[i];// 交换两个数的值
							args[i] = args[j];
							args[j] = flag;
				}
			}
		}
		return args;
	}
	/**
	 * 数组从大到小排序
	 * @param args
	 * @return
	 */
	public float[] dSort(float[] args){
		// Sorts in place, descending, by the same swaps: {5,1,3} becomes {5,3,1}.
		for (int i = 0; i < args.length - 1; i++) {
			for (int j = i + 1; j < args.length; j++) {
				if (args[i] < args[j]) {
						float flag = args[i];// 交换两个数的值
							args[i] = args[j];
							args[j] = flag;
				}
			}
		}
		return args;
	}

	/**
	 * Draws cached soundings as points only while the rounded zoom figure is below 0.8, and only
	 * those no deeper than safeWaterDepth; their values are labelled when the figure is 0.3 or
	 * less.
	 */
	public void drawSoundg(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);// 消除锯齿
		// 画笔颜色
		switch (MainAisAct.SCENE) {
		case 0:  //DayStart
			paint.setColor(Color.parseColor("#418FD2"));
			break;
		case 1:  //DayDusk
			paint.setColor(Color.parseColor("#418FD2"));
			break;
		case 2:  //DayBright
			paint.setColor(Color.BLACK);
			break;
		case 3:  //DayNight
			paint.setColor(Color.parseColor("#ff6666"));
			break;

		default:
			break;
		}
		IEnvelope env = getMapControl().getExtent();
		Point[] ps =new Point[]{new Point(env.getXMax(),env.getYMax()),
	 			 			    new Point(env.getXMax(),env.getYMin()),
	 			                new Point(env.getXMin(),env.getYMin()),
	 			                new Point(env.getXMin(),env.getYMax())};
		//获取当前缩放比例
		if (getMapZoomNum().floatValue() < 0.8) { 
			for (FeatureInfo fi : soundgFeatureInfos) {
				// The safe depth goes through its string form and the feature's first value is
				// parsed, so both are compared as floats; a non-numeric value throws
				// NumberFormatException.
				if (Float.parseFloat(mainAisAct.safeWaterDepth
						+ "") >= Float.parseFloat(fi.values[0])) {
					// The feature's maximum corner is used as its position.
					Point point = new Point(fi.xmax, fi.ymax);
					// 判断是否在屏幕范围内
					if (Arithmetic.EntireContains(ps, point)) {
						point = fromMapPoint(point); 
						paint.setStrokeWidth(2);
						canvas.drawPoint((float) point.getX(),
								(float) point.getY(), paint);
						paint.setStrokeWidth(1);
						if (getMapZoomNum().floatValue() <= 0.3) {
							canvas.drawText(fi.values[0],
									(float) point.getX() + 5,
									(float) point.getY() - 5, paint);
						}
					}
				}
			}
		}
	}

	/**
	 * Passes a copy of mp to the transformation and returns a new screen point.
	 */
	private Point fromMapPoint(Point mp) {
		IDisplayTransformation idtf = mapControl.getDisplay()
				.getDisplayTransformation();
		Point p_fromp = new Point(mp.getX(), mp.getY());
		Point sp = new Point();
		idtf.fromMapPoint(p_fromp, sp);
		return sp;
	}
	/**
	 * The reverse of fromMapPoint: screen point to map point.
	 */
	private Point toMapPoint(Point sp) {
		IDisplayTransformation idtf = mapControl.getDisplay()
				.getDisplayTransformation();
		Point p_fromp = new Point(sp.getX(), sp.getY());
		Point mp = new Point();
		idtf.toMapPoint(p_fromp, mp);
		return mp;
	}

	/**
	 * Time of the latest touch event; in pan mode an ACTION_DOWN within a second of it is consumed
	 * without reaching the superclass.
	 */
	Date downTouch = null;

	Point firstPoint = null;
	
	/** 是否绘制了第1点 **/
	boolean isDrawFirstLine = false;
	/**
	 * Posted on ACTION_DOWN for the other tools and removed on ACTION_UP or on moving past
	 * TOUCH_SLOP; if neither happens in time, it calls performLongClick.
	 */
	private Runnable mLongPressRunnable = new Runnable() {
		@Override
		public void run() {
			performLongClick();
		}
	};



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			if (MainAisAct.mapTool == MapTools.pan) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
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
					break;
				case MotionEvent.ACTION_UP:
					isMoved = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isMoved = true;
					break;
				}
			}
			// Updated on every event, so the one-second check counts from the last event of any
			// kind, not the last press.
			downTouch = new Date();
			// Only tools other than pan, CircleSelect and SQUSELECT reach this block, and only
			// when the control's current tool is not a PanTool.
			if (MainAisAct.mapTool != null
					&& MainAisAct.mapTool != MapTools.pan
					&& MainAisAct.mapTool != MapTools.CircleSelect
					&& MainAisAct.mapTool != MapTools.SQUSELECT
					&& !(mapControl.getCurrentTool() instanceof PanTool)) {
				final int x = (int) event.getX();
				final int y = (int) event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mLastMotionX = x;
					mLastMotionY = y;
					isMoved = false;
					// Every press with ADD_POINTS counts a point, but firstPoint is set only on
					// the first until endDrawPoint clears isDrawFirstLine.
					if (MainAisAct.mapTool == MapTools.ADD_POINTS) {
						pointCount++;
						// 绘制第1个点
						if (!isDrawFirstLine) {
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
				case MotionEvent.ACTION_MOVE:
					if (!isMoved) {
						final int deltaX = Math.abs(mLastMotionX - x);
						final int deltaY = Math.abs(mLastMotionY - y);
						if (deltaX > TOUCH_SLOP || deltaY > TOUCH_SLOP) {
							isMoved = true;
							removeCallbacks(mLongPressRunnable);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					IDisplayTransformation idtf = mapControl.getDisplay()
							.getDisplayTransformation();
					Point p1 = new Point();
					idtf.toMapPoint(x, y, p1);
					// Each release appends a map point; from the second point on, copies of all
					// points go to showRulerInfo.
					if (MainAisAct.mapTool == MapTools.ruler) {
						MainAisAct.rulerPoints.add(p1);
						if (MainAisAct.rulerPoints != null
								&& MainAisAct.rulerPoints.size() > 1) {
							Point[] ps = new Point[MainAisAct.rulerPoints
									.size()];
							for (int i = 0; i < ps.length; i++) {
								ps[i] = new Point(
										MainAisAct.rulerPoints.get(i).getX(),
										MainAisAct.rulerPoints.get(i).getY());
							} 
							 
							mainAisAct.showRulerInfo(ps);  
						}

					}
					 
					removeCallbacks(mLongPressRunnable);
					break;
				}
			}
		} catch (OutOfMemoryError mem) {
			// An OutOfMemoryError consumes the event; other exceptions are logged and the event
			// still goes to the superclass.
			System.gc();
			return true;
		} catch (Exception ex) {
			GlobalUtil.Log("-----error(AMapView-onTouchEvent):", ex.getMessage());
		}
		return super.onTouchEvent(event);
	}
}
