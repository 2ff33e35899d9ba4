/*
 * Runs a vessel-map screen: an AisMapView shows the map, a background loop posts refresh messages
 * to timerHandler, and the selected ship's panel is refilled and kept on screen. Button touches
 * swap in a pressed drawable, run the action, and post message 1003 after 100 ms so timerHandler
 * can restore the normal drawable. Ruler mode installs an AddFeatureTool with this activity as its
 * edit listener, so onAddFeature receives the drawn ring, reports distance and area, and returns
 * the map to panning. Many fields are static so that shipCenterAt, selectShip and
 * ais_CalculationScale can be called from other code. Those static paths work only after onCreate
 * has run controlLoadInit and filled mapView, shipInfoLayout and the text views.
 */
package cn.nornemex.msa;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.braverex.gridgis.controls.IInfoToolListener;
import cn.braverex.gridgis.controls.InfoTool;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geometry.Arithmetic;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.mapLayer.IFeatureLayer;
import cn.braverex.gridgis.mapLayer.ILayer;
import cn.braverex.gridgis.shapefile.AddFeatureTool;
import cn.braverex.gridgis.shapefile.IEditListener;
import cn.braverex.gridgis.shapefile.IEditTool;
import cn.braverex.gridgis.shapefile.ShapefileLayer;
import cn.nornemex.msa.db.DBHelper;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.GlobalUtil;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class MainAisAct extends BaseActivity implements IEditListener {
	/**
	 * Drawable to put back on mainBtnView when message 1003 arrives; each button touch sets both
	 * before btnBackChangeMethod schedules the restore.
	 */
	private int mainBtnResid;
	private View mainBtnView;
	protected final int btnBackChangeNum = 100;
	private DisplayMetrics dm;
	/**
	 * Holds a View visibility constant, not a boolean; setFXShow writes it and copies it to all
	 * four arrow buttons.
	 */
	public static int isFXShow = View.INVISIBLE;

	private ImageView ibtnRuler, ais_detail;

	/**
	 * Static and set in controlLoadInit; the repaint thread and the static methods below read it,
	 * so they need onCreate to have run first.
	 */
	public static AisMapView mapView;
	private IFeature ft;
	private IEditTool editTool;
	private Vector<ShapefileLayer> tmplayers;
	/**
	 * Current interaction mode, read by the long-press handler, the ruler button and onAddFeature;
	 * onAddFeature resets it to pan after every added feature.
	 */
	public static MapTools mapTool;
	/**
	 * Set in onCreateInit before controlLoadInit passes it to mapView.setMainAct, and later used
	 * as the edit listener and as the Context for toasts and dialogs.
	 */
	public static MainAisAct act;

	/**
	 * Emptied one second after a ruler measurement finishes in onAddFeature.
	 */
	public static List<Point> rulerPoints = new ArrayList<Point>();

	/**
	 * Only ever reset to false here, by message 1003 in timerHandler.
	 */
	public static boolean isDialogShow = false;
	private LinearLayout layoutHome, layoutBack;
	public static LinearLayout shipInfoLayout;
	public LinearLayout rulerInfoLayout;
	private TextView tvTitle, rulerInfo1, rulerInfo2, rulerInfo3;

	/**
	 * ais_CalculationScale draws the scale bar in black when this is 2 and in white for any other
	 * value.
	 */
	public static int SCENE = 2;

	private ImageView imgBack, imgCompass;
	public static ImageView imgRatio;
	private ImageView imgHome;
	private ImageView imgfx_top, imgfx_left, imgfx_right, imgfx_down, imgZoomout, imgZoomin;
	private LinearLayout toolLayout, zoomLayout;
	private RelativeLayout layout_bottommenu;

	/**
	 * Holds the last map view width seen by setInitLayout rather than an orientation; relayout
	 * runs only when the width differs from it.
	 */
	private int screenOrientation;
	/**
	 * Set to densityDpi / 4 + 2, so a 240 dpi screen gives 62 px; setInitLayout uses it to place
	 * the scale bar above the bottom edge.
	 */
	private int imgRatioHeight;

	private LayoutInflater layoutInflater;

	// ratio
	private CheckBox cboxRatio;
	private Spinner ratiospinner;
	private EditText longitude_D;
	private EditText longitude_F;
	private EditText latitude_D;
	private EditText latitude_F;

	private EditText et_safeWaterDepth;
	/**
	 * Starting value shown in safeWaterDepthDialog and replaced there on a successful parse,
	 * followed by a map repaint.
	 */
	public int safeWaterDepth = 10;

	/**
	 * Parallel to ratioZooms by index; setViewPointWin finds the spinner's text here and uses the
	 * same index into ratioZooms.
	 */
	public final String[] ratioValues = { "1：1，000", "1：2，000", "1：3，000", "1：4，000", "1：5，000", "1：7，500",
			"1：10，000", "1：12，500", "1：20，000", "1：25，000", "1：30，000", "1：50，000", "1：75，000",
			"1：100，000" };
	/**
	 * Example: index 6 pairs with 0.001, which setViewPointWin multiplies by 10000 to get a
	 * scale-bar label of 10.00 km.
	 */
	public final float[] ratioZooms = { 0.0001f, 0.0002f, 0.0003f, 0.0004f, 0.0005f, 0.00075f, 0.001f, 0.00125f,
			0.002f, 0.0025f, 0.003f, 0.005f, 0.0075f, 0.01f };

	/**
	 * Full-screen pixel size, compared for exact values to choose between the 7-inch and 4.3-inch
	 * layouts and sizes.
	 */
	private int dmheight;
	private int dmwidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tag is set before super.onCreate, and it also decides below whether the bottom menu
		// is hidden.
		activityTag = "L";
		actList.add(this);
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 设备高度（像素）

		dmwidth = width;
		dmheight = height;

		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi; // 屏幕密度DPI(120 / 160 / 240)

		// Only these exact pixel sizes are recognised; any other screen falls back to the 4.3-inch
		// layout.
		if ((dmwidth == 600 && dmheight == 976)
				|| (dmwidth == 976 && dmheight == 600)) {
			// 7 inch

			setContentView(R.layout.main_ais7);
		} else if ((dmwidth == 480 && dmheight == 800)
				|| (dmwidth == 800 && dmheight == 480)) {
			// 4.3 inch

			setContentView(R.layout.main_ais4);
		} else {

			setContentView(R.layout.main_ais4);

		}

		layout_bottommenu = (RelativeLayout) this.findViewById(R.id.layout_bottommenu);
		// The check is a substring test on "D,L", so the tags "D" and "L" both hide the bottom
		// menu.
		if (layout_bottommenu != null && "D,L".contains(activityTag)) {
			layout_bottommenu.setVisibility(View.GONE);
		}
		
		// Order matters: onCreateInit sets act, which controlLoadInit hands to mapView.
		onCreateInit();

		controlLoadInit();

		// Delayed by 100 ms so the first layout pass can finish; setInitLayout reads view widths
		// and heights that are still zero before that.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				setInitLayout();
			}
		}, 100);

		shipRepaint();
	}

	/**
	 * Volatile because onDestroy writes it on the main thread while the repaint thread reads it in
	 * its loop.
	 */
	private volatile boolean shipRepaintStopped = false;

	@Override
	public void onDestroy() {
		// Set before super.onDestroy so the repaint loop ends at its next check instead of posting
		// to a finished activity.
		shipRepaintStopped = true;
		super.onDestroy();
	}

	// 定时刷新船舶信息并重绘地图，选中船舶时保持其在屏幕内
	public void shipRepaint() {
		// This thread loops until the activity is destroyed. An InterruptedException only restarts
		// the inner loop.
		new Thread(new Runnable() {
			public void run() {
				// The outer loop only re-enters the inner one after an interrupt; both stop once
				// the flag is set.
				while (!shipRepaintStopped) {
					try {
						while (!shipRepaintStopped) {
							// One tick per SendThreadSleep milliseconds; nothing is refreshed
							// while mapView is null or the map is being moved.
							Thread.sleep(BaseActivity.SendThreadSleep);
							if (mapView != null && !mapView.isMoved) {
								timerHandler.sendEmptyMessage(1004);
								// With a ship selected, its position string "x y" is looked up,
								// turned into screen coordinates, and isContainsScreen either
								// recentres or repaints; continue skips the plain repaint below.
								if (selectAis_ship != null) {
									String[] ps = demoData.getPoint(
											AisMapView.shipPoints.get(selectAis_ship.getId())).split(" ");
									// ps[0] is the map x and ps[1] the map y; a string without a
									// space makes the index ps[1] fail.
									Point mp = new Point(Double.valueOf(ps[0]), Double.valueOf(ps[1]));
									Point sp = fromMapPoint(mp);
									isContainsScreen(sp, mp);
									continue;
								}
								mapView.repaint();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	// 地图坐标转屏幕坐标
	private Point fromMapPoint(Point p) {
		// The transformation writes the screen position into sp; p is copied into mp first so it
		// is never passed in itself.
		IDisplayTransformation idtf = getMapControl().getDisplay().getDisplayTransformation();
		Point mp = new Point(p.getX(), p.getY());
		Point sp = new Point();
		idtf.fromMapPoint(mp, sp);
		return sp;
	}

	// 屏幕点不在边距内时将地图中心移到该点，否则只重绘
	private void isContainsScreen(Point sp, Point mp) {
		// Corners of the screen inset by 50 px on each side, taken from the full display metrics
		// rather than the map view; on 480x800 they are (50,50), (430,50), (430,750) and (50,750).
		Point[] ps = { new Point(50, 50), new Point(dm.widthPixels - 50, 50),
				new Point(dm.widthPixels - 50, dm.heightPixels - 50), new Point(50, dm.heightPixels - 50) };
		// A ship outside that inset box has the current extent recentred on its map point, so it
		// stays visible; a ship inside it only causes a repaint.
		if (!Arithmetic.EntireContains(ps, sp)) {
			IEnvelope ienvelope = getMapControl().getExtent();
			ienvelope.centerAt(mp);
			getMapControl().refresh(ienvelope);
		} else {
			getMapControl().repaint();
		}
	}

	private void onCreateInit() {
		act = this;
		// Starts empty and is filled with the map's shapefile layers the first time the ruler
		// button is pressed.
		tmplayers = new Vector<ShapefileLayer>();
	}

	// 设置初始尺寸相关
	public void setInitLayout() {
		int spacing = 5;
		Rect viewRect = new Rect();
		mapView.getDrawingRect(viewRect);
		// The first call compares against 0, so it always lays out; later calls repeat only when
		// the map width changes, as after rotation.
		if (screenOrientation != viewRect.width()) {
			screenOrientation = viewRect.width();
			AbsoluteLayout.LayoutParams sp_params = null;

			// The tool bar spans the map width less 4 px at (2,2): its height is wrap-content on
			// the 7-inch screen and 80 px on the others.
			if ((dmwidth == 600 && dmheight == 976) || (dmwidth == 976 && dmheight == 600)) {
				// 7 inch

				sp_params = new AbsoluteLayout.LayoutParams(viewRect.width() - 4,
						LayoutParams.WRAP_CONTENT, 2, 2);

			} else if ((dmwidth == 480 && dmheight == 800) || (dmwidth == 800 && dmheight == 480)) {
				// 4.3 inch

				sp_params = new AbsoluteLayout.LayoutParams(viewRect.width() - 4, 80, 2, 2);

			} else {

				sp_params = new AbsoluteLayout.LayoutParams(viewRect.width() - 4, 80, 2, 2);

			}

			toolLayout.setLayoutParams(sp_params);
			toolLayout.setPadding(10, 10, 10, 10);

			// getHeight here gives the size from the last finished layout, not from the params
			// just set, which is why this runs after a delay.
			AbsoluteLayout.LayoutParams sp_params1 = new AbsoluteLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 30, toolLayout.getHeight()
							+ spacing + 10);
			imgCompass.setLayoutParams(sp_params1);

			// Bottom-right corner of the map, 5 px in from both edges.
			AbsoluteLayout.LayoutParams sp_params2 = new AbsoluteLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, viewRect.width()
							- zoomLayout.getWidth() - spacing, viewRect.height()
							- zoomLayout.getHeight() - spacing);
			zoomLayout.setLayoutParams(sp_params2);

			AbsoluteLayout.LayoutParams sp_params3 = null;

			// The ship panel is right-aligned above the zoom buttons; on a 480 px wide map with a
			// 220 px panel its x is 480 - 5 - 220 = 255.
			if ((dmwidth == 600 && dmheight == 976) || (dmwidth == 976 && dmheight == 600)) {
				// 7 inch

				sp_params3 = new AbsoluteLayout.LayoutParams(150, LayoutParams.WRAP_CONTENT,
						viewRect.width() - spacing - 150, viewRect.height() - zoomLayout.getHeight()
								- shipInfoLayout.getHeight() - 10);

			} else if ((dmwidth == 480 && dmheight == 800) || (dmwidth == 800 && dmheight == 480)) {
				// 4.3 inch

				sp_params3 = new AbsoluteLayout.LayoutParams(220, LayoutParams.WRAP_CONTENT,
						viewRect.width() - spacing - 220, viewRect.height() - zoomLayout.getHeight()
								- shipInfoLayout.getHeight() - 10);

			} else {

				sp_params3 = new AbsoluteLayout.LayoutParams(220, LayoutParams.WRAP_CONTENT,
						viewRect.width() - spacing - 220, viewRect.height() - zoomLayout.getHeight()
								- shipInfoLayout.getHeight() - 10);

			}

			shipInfoLayout.setLayoutParams(sp_params3);

			// The four arrows form a cross placed below the compass and zoom heights: top and down
			// share a column, left and right flank them one arrow height lower.
			AbsoluteLayout.LayoutParams sp_params4 = new AbsoluteLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (imgfx_top.getWidth()
							+ spacing - 10), imgCompass.getHeight() + zoomLayout.getHeight() + 30
							+ 10);
			imgfx_top.setLayoutParams(sp_params4);

			AbsoluteLayout.LayoutParams sp_params5 = new AbsoluteLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, spacing, imgCompass
							.getHeight()
							+ zoomLayout.getHeight() + imgfx_top.getHeight() + 30);
			imgfx_left.setLayoutParams(sp_params5);

			AbsoluteLayout.LayoutParams sp_params6 = new AbsoluteLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (imgfx_right.getWidth()
							* 2 + spacing - 20), imgCompass.getHeight() + zoomLayout.getHeight()
							+ imgfx_top.getHeight() + 30);
			imgfx_right.setLayoutParams(sp_params6);

			AbsoluteLayout.LayoutParams sp_params7 = new AbsoluteLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, imgfx_down.getWidth()
							+ spacing - 10, imgCompass.getHeight() + zoomLayout.getHeight()
							+ imgfx_top.getHeight() * 2 + 30 - 10);
			imgfx_down.setLayoutParams(sp_params7);

			AbsoluteLayout.LayoutParams sp_params8 = new AbsoluteLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, spacing, viewRect
							.height()
							- imgRatioHeight - spacing);
			// The scale bar sits at the bottom-left, using imgRatioHeight because the image's own
			// height may not be known yet.
			imgRatio.setLayoutParams(sp_params8);

			// Assumes a panel about 200 px wide and centres it: a 480x800 screen puts it at (140,
			// 600).
			AbsoluteLayout.LayoutParams sp_params9 = new AbsoluteLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,

					(dm.widthPixels - 200) / 2, dm.heightPixels - 200);
			rulerInfoLayout.setLayoutParams(sp_params9);

			// The direction arrows are hidden again after every relayout.
			setFXShow(false);
		}

	}

	private void controlLoadInit() {

		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);

		layoutHome.setOnClickListener(homeOnClickListener);

		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getActivityTitle(getClass().getName()));

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mapView = (AisMapView) findViewById(R.id.ais_mapView);
		// act must already be set by onCreateInit, or mapView receives null.
		mapView.setGdm(dm);
		mapView.setMainAct(act);

		rulerInfoLayout = (LinearLayout) findViewById(R.id.ais_rulerInfoLayout);
		rulerInfo1 = (TextView) findViewById(R.id.ais_rulerInfo1);
		rulerInfo2 = (TextView) findViewById(R.id.ais_rulerInfo2);
		rulerInfo3 = (TextView) findViewById(R.id.ais_rulerInfo3);

		toolLayout = (LinearLayout) findViewById(R.id.ais_toolLayout);

		ibtnRuler = (ImageView) findViewById(R.id.ais_ibtnRuler);

		etSearch = (EditText) findViewById(R.id.etSearch);
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnShipList = (ImageView) findViewById(R.id.btnShipList);

		imgCompass = (ImageView) findViewById(R.id.ais_imgCompass);
		imgRatio = (ImageView) findViewById(R.id.ais_imgRatio);
		// Sized from the screen density, matching the densityDpi + 2 width of the bitmap built in
		// ais_CalculationScale.
		imgRatioHeight = (dm.densityDpi / 4) + 2;

		imgfx_top = (ImageView) findViewById(R.id.ais_imgfx_top);
		imgfx_left = (ImageView) findViewById(R.id.ais_imgfx_left);
		imgfx_right = (ImageView) findViewById(R.id.ais_imgfx_right);
		imgfx_down = (ImageView) findViewById(R.id.ais_imgfx_down);

		zoomLayout = (LinearLayout) findViewById(R.id.ais_zoomLayout);
		imgZoomout = (ImageView) findViewById(R.id.ais_imgZoomout);
		imgZoomin = (ImageView) findViewById(R.id.ais_imgZoomin);
		ais_detail = (ImageView) findViewById(R.id.ais_detail);

		shipInfoLayout = (LinearLayout) findViewById(R.id.shipInfoLayout);
		shipName = (TextView) findViewById(R.id.shipName);
		shipMMSI = (TextView) findViewById(R.id.shipMMSI);
		shipX = (TextView) findViewById(R.id.shipX);
		shipY = (TextView) findViewById(R.id.shipY);

		shipSpeed = (TextView) findViewById(R.id.shipSpeed);
		shipF = (TextView) findViewById(R.id.shipF);
		shipHeight = (TextView) findViewById(R.id.shipHeight);
		shipWidth = (TextView) findViewById(R.id.shipWidth);
		shipType = (TextView) findViewById(R.id.shipType);
		shipDW = (TextView) findViewById(R.id.shipDW);
		shipCS = (TextView) findViewById(R.id.shipCS);

		// Tapping the ship panel only hides it; the selection stays, so the repaint loop keeps
		// refreshing its fields.
		shipInfoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shipInfoLayout.setVisibility(View.INVISIBLE);

			}
		});

		btnSearch.setOnClickListener(btnClickListener);
		btnShipList.setOnClickListener(btnClickListener);

		// Needed so btnSearch.showContextMenu builds its menu through onCreateContextMenu.
		registerForContextMenu(btnSearch);

		// Touch listeners rather than click listeners, so each action fires on ACTION_DOWN.
		imgZoomout.setOnTouchListener(imgClickListener);
		imgZoomin.setOnTouchListener(imgClickListener);
		ais_detail.setOnTouchListener(imgClickListener);

		imgfx_top.setOnTouchListener(imgClickListener);
		imgfx_left.setOnTouchListener(imgClickListener);
		imgfx_right.setOnTouchListener(imgClickListener);
		imgfx_down.setOnTouchListener(imgClickListener);
		ibtnRuler.setOnTouchListener(imgClickListener);

		mapView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// Long press submits the feature being drawn, except in the box and circle select
				// modes.
				if (mapTool != MapTools.SQUSELECT && mapTool != MapTools.CircleSelect) {
					try {
						// A current tool of another class throws on this cast; the catch below
						// logs it and the press is ignored.
						AddFeatureTool imapTool = (AddFeatureTool) mapView.getMapControl()
								.getCurrentTool();

						if (imapTool != null) {
							if ((imapTool instanceof IEditTool)) {
								if (mapTool != null && mapTool != MapTools.pan) {
									imapTool.submit();
								}
							}
						}
					} catch (Exception ex) {
						GlobalUtil.Log("----OnLongClickListener-----", ex.getMessage());
					}
				}

				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	// 搜索按钮事件
	private ImageView btnSearch, btnShipList;
	/**
	 * Results kept from the search click until the context menu is built and an item is chosen
	 * from it.
	 */
	List<ais_ship> tmpShips = new ArrayList<ais_ship>();
	private EditText etSearch;
	/**
	 * Shared with the repaint thread and with static callers; a non-null value makes each tick
	 * recentre on this ship.
	 */
	public static ais_ship selectAis_ship = null;

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (((ImageView) v).getId()) {
			case R.id.btnSearch:
				// Blank or whitespace-only input does nothing.
				if (etSearch.getText().toString().trim().length() > 0) {
					tmpShips.clear();

					// Case-sensitive substring match on name or MMSI; only ships reporting online
					// are kept.
					for (int i = 0; i < AisMapView.shipList.size(); i++) {
						ais_ship ship = AisMapView.shipList.get(i);
						if (ship.getShipName().contains(etSearch.getText().toString().trim())
								|| ship.getMMSI().contains(etSearch.getText().toString().trim())) {
							if (ship.isOnline() == true) {
								tmpShips.add(ship);
							}
						}
					}

					btnSearch.showContextMenu();
				}

				break;
			case R.id.btnShipList:

				MainAisAct.this.startActivity(new Intent(MainAisAct.this.getApplicationContext(), shipActivity.class));
				toActivity(MainAisAct.this, activityTag);

				break;
			}
		}
	};

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		menu.setHeaderTitle("搜索结果");

		// Item ids start at 1, so onContextItemSelected subtracts 1 to get back the tmpShips
		// index.
		for (int i = 0; i < tmpShips.size(); i++) {
			menu.add(0, i + 1, 0, tmpShips.get(i).getShipName() + "(" + tmpShips.get(i).getMMSI()
					+ ")");
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Depends on tmpShips being unchanged since the menu was built.
		selectAis_ship = tmpShips.get(item.getItemId() - 1);

		shipCenterAt();

		return super.onContextItemSelected(item);
	}

	/**
	 * Static; needs selectAis_ship set and the views from controlLoadInit. It recentres the extent
	 * on the ship, then refreshes and shows its panel.
	 */
	public static void shipCenterAt() {
		String[] ps = demoData.getPoint(AisMapView.shipPoints.get(selectAis_ship.getId())).split(
				" ");

		IEnvelope iev = mapView.getMapControl().getExtent();
		iev.centerAt(new Point(Double.valueOf(ps[0]), Double.valueOf(ps[1])));
		mapView.getMapControl().refresh(iev);

		refreshShipInfo();

		shipInfoLayout.setVisibility(View.VISIBLE);
	}

	private static TextView shipName, shipMMSI, shipType, shipSpeed, shipX, shipY, shipF,
			shipHeight, shipWidth, shipDW, shipCS;

	/**
	 * Position fields come from the ship's point string; speed, course, size and the two counts
	 * are drawn from Random on every call, so they change with each 1004 tick.
	 */
	public static void refreshShipInfo() {
		if (selectAis_ship != null) {
			String[] ps = demoData.getPoint(AisMapView.shipPoints.get(selectAis_ship.getId()))
					.split(" ");

			shipName.setText(selectAis_ship.getShipName());
			shipMMSI.setText(selectAis_ship.getMMSI());

			shipX.setText(ps[0]);
			shipY.setText(ps[1]);

			// nextInt(50) gives 0 to 49; the doubles are scaled to below 100, 50 and 20 and
			// rounded to 2 places.
			shipSpeed.setText(new Random().nextInt(50) + "");
			shipF.setText(GlobalUtil.roundDouble(new Random().nextDouble() * 100, 2) + "");
			shipHeight.setText(GlobalUtil.roundDouble(new Random().nextDouble() * 50, 2) + "");
			shipWidth.setText(GlobalUtil.roundDouble(new Random().nextDouble() * 20, 2) + "");

			shipType.setText("驳船");
			shipDW.setText(new Random().nextInt(50) + "");
			shipCS.setText(new Random().nextInt(50) + "");
		}
	}

	// 设置方向按钮显示
	public void setFXShow(boolean VISIBLE) {
		// A single switch for all four arrows, kept in isFXShow.
		isFXShow = VISIBLE ? View.VISIBLE : View.INVISIBLE;
		imgfx_top.setVisibility(isFXShow);
		imgfx_left.setVisibility(isFXShow);
		imgfx_right.setVisibility(isFXShow);
		imgfx_down.setVisibility(isFXShow);
	}

	// 缩放，方向，刷新图按钮触摸控制
	private View.OnTouchListener imgClickListener = new View.OnTouchListener() {
		public boolean onTouch(android.view.View v, MotionEvent event) {
			// Only ACTION_DOWN runs an action; every event, including move and up, still reaches
			// the restore code after the switch.
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				// Each case puts up the pressed drawable and records the normal one for message
				// 1003 to restore.
				switch (((ImageView) v).getId()) {
				case R.id.ais_imgZoomout:
					v.setBackgroundResource(R.drawable.ais3_18);
					mainBtnResid = R.drawable.ais_18;
					// The zoom-out id passes true; setMapZoom decides which tool that selects.
					setMapZoom(true);
					break;

				case R.id.ais_imgZoomin:
					v.setBackgroundResource(R.drawable.ais3_19);
					mainBtnResid = R.drawable.ais_19;
					setMapZoom(false);
					break;

				case R.id.ais_imgfx_top:
					v.setBackgroundResource(R.drawable.fx_down_bg);
					mainBtnResid = R.drawable.fx_up_bg;
					// Direction codes follow a keypad: 2 top, 8 left, 4 right and 6 down, as
					// fx_Move's switch expects.
					fx_Move(2);

					break;
				case R.id.ais_imgfx_left:
					v.setBackgroundResource(R.drawable.fx_down_bg);
					mainBtnResid = R.drawable.fx_up_bg;
					fx_Move(8);

					break;
				case R.id.ais_imgfx_right:
					v.setBackgroundResource(R.drawable.fx_down_bg);
					mainBtnResid = R.drawable.fx_up_bg;
					fx_Move(4);

					break;
				case R.id.ais_imgfx_down:
					v.setBackgroundResource(R.drawable.fx_down_bg);
					mainBtnResid = R.drawable.fx_up_bg;
					fx_Move(6);

					break;
				case R.id.ais_ibtnRuler:
					v.setBackgroundResource(R.drawable.img_down);
					mainBtnResid = R.drawable.img_up;
					// Entering ruler mode only from another mode; pressing again while measuring
					// does nothing.
					if (mapTool != MapTools.ruler) {
						plist.clear();
						
						// Collected once; the AddFeatureTool below takes element 0, so the map
						// needs at least one ShapefileLayer or elementAt throws.
						if (tmplayers.size() == 0) {
							int count = getMapControl().getMap().getLayerCount();
							for (int i = 0; i < count; i++) {
								ILayer layer = getMapControl().getMap().getLayer(i);
								if ((layer instanceof ShapefileLayer)) {
									tmplayers.addElement((ShapefileLayer) layer);
								}
							}
						}
						mapTool = MapTools.ruler;

						rulerInfo1.setText("累计总长(米)：0");
						rulerInfo2.setText("本段长度(米)：0");
						rulerInfo3.setText("面积(平方米)：0");
						rulerInfoLayout.setVisibility(View.VISIBLE);
						// With act as listener, finishing the ring calls onAddFeature, which shows
						// the results and resets to pan.
						AddFeatureTool tool = new AddFeatureTool(getMapControl(), tmplayers
								.elementAt(0));
						editTool = tool;
						editTool.setListener(act);
						getMapControl().setCurrentTool(tool);

						setFXShow(true);

					}
					break;
				case R.id.ais_detail:
					v.setBackgroundResource(R.drawable.ais3_21);
					mainBtnResid = R.drawable.ais_21;
					// The panel toggle runs through timerHandler so it happens on the UI thread.
					timerHandler.sendEmptyMessage(1005);
					break;

				default:
					break;
				}

			}

			// Runs for every touch event and consumes it; the restore message is posted each time.
			mainBtnView = v;
			btnBackChangeMethod();

			return true;
		}
	};

	protected void btnBackChangeMethod() {
		// A short-lived thread sleeps 100 ms so the pressed drawable stays visible, then asks
		// timerHandler to restore it.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				timerHandler.sendEmptyMessage(1003);
			}

		});
		t.start();
	}

	/**
	 * Created as a field, so it is bound to the thread that builds the activity and its
	 * handleMessage runs there.
	 */
	Handler timerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1003:
				// Clearing mainBtnView makes later 1003 messages from the same touch do nothing
				// until another touch sets it again.
				if (mainBtnResid != -1 && mainBtnView != null) {
					mainBtnView.setBackgroundResource(mainBtnResid);
					mainBtnView = null;
					isDialogShow = false;
				}
				break;
			case 1004:
				refreshShipInfo();
				break;
			case 1005:
				// isDrawing is true while the panel's visibility changes and false again straight
				// after.
				AisMapView.isDrawing = true;

				if (shipInfoLayout.getVisibility() == View.VISIBLE) {
					shipInfoLayout.setVisibility(View.INVISIBLE);
				} else {
					shipInfoLayout.setVisibility(View.VISIBLE);
				}

				AisMapView.isDrawing = false;
				break;
			}
		}
	};

	// 地图方向移动
	private void fx_Move(int type) {
		// Shifts the current extent by 0.01 map units and redraws it; example: code 2 moves y from
		// 30.20 to 30.19.
		IEnvelope envelope = getMapControl().getExtent();
		switch (type) {
		case 2:
			envelope.offset(0, -1.0E-002f);
			break;
		case 4:
			envelope.offset(-1.0E-002f, 0);
			break;
		case 6:
			envelope.offset(0, 1.0E-002f);
			break;
		case 8:
			envelope.offset(1.0E-002f, 0);
			break;

		default:
			break;
		}

		getMapControl().refresh(envelope);
	}

	private MapControl getMapControl() {
		return mapView.getMapControl();
	}

	private void setMapZoom(boolean flag) {
		// true selects the zoom-in tool and false the zoom-out tool; action applies the step at
		// once.
		if (flag) {
			mapView.getMapControl().setZoomInTool();

			mapView.getMapControl().getCurrentTool().action();
		} else {
			mapView.getMapControl().setZoomOutTool();
			mapView.getMapControl().getCurrentTool().action();
		}
		// Returns to panning after each zoom step, whichever tool was current before.
		mapView.getMapControl().setPanTool();
	}

	int iskeyback = 0;

	// 返回键结束当前界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) { // 判断返回键是否被按下，当返回键是第一次被按下时
				// The first non-repeated back press finishes the activity; further presses within
				// one second only raise the counter until the posted reset sets it back to 0.
				if (iskeyback < 1) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							iskeyback = 0;
						}
					}, 1000);

					try {

						finish();

						// Only a hint to the runtime; it does not have to collect anything.
						System.gc();
					} catch (Exception e) {
						System.gc();
					}
				}
				iskeyback++;
				returnValue = true;
			} else {
				returnValue = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}
		return returnValue;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Eight items with ids Menu.FIRST to Menu.FIRST + 7; onOptionsItemSelected passes every
		// selection straight to the superclass.
		menu.add(Menu.NONE, Menu.FIRST, 1, "搜索");
		menu.add(Menu.NONE, Menu.FIRST + 1, 2, "轨迹");
		menu.add(Menu.NONE, Menu.FIRST + 2, 3, "视频");
		menu.add(Menu.NONE, Menu.FIRST + 3, 4, "辖区");
		menu.add(Menu.NONE, Menu.FIRST + 4, 5, "船员");
		menu.add(Menu.NONE, Menu.FIRST + 5, 6, "签证");
		menu.add(Menu.NONE, Menu.FIRST + 6, 7, "证书");
		menu.add(Menu.NONE, Menu.FIRST + 7, 8, "详细信息");

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Builds a one-field dialog for the whole-number depth limit used when the map is repainted.
	 */
	public void safeWaterDepthDialog() {
		LinearLayout view = new LinearLayout(this);
		view.setPadding(5, 5, 5, 5);

		TextView tv = new TextView(this);
		tv.setText("显示水深的最大值：");
		tv.setTextSize(22);

		view.addView(tv);

		et_safeWaterDepth = new EditText(this);
		LayoutParams sp_params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		et_safeWaterDepth.setLayoutParams(sp_params);
		// The number input type allows digits only; a value too large for an int still fails to
		// parse and brings the toast.
		et_safeWaterDepth.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_safeWaterDepth.setText(safeWaterDepth + "");
		view.addView(et_safeWaterDepth);

		GlobalUtil.CommonDialog(this, view, R.string.safewaterdepth, "确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							// dismiss is reached only after a successful parse and repaint; on
							// failure the toast shows instead.
							safeWaterDepth = Integer.parseInt(et_safeWaterDepth.getText()
									.toString());
							mapView.repaint();
							dialog.dismiss();
						} catch (Exception e) {
							Toast.makeText(act, "内容不合法，请检查重新输入！", Toast.LENGTH_LONG).show();
						}
					}

				}, "取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.cancel();
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private IDisplayTransformation getDisplayTransformation() {
		return getMapDisplay().getDisplayTransformation();
	}

	private IDisplay getMapDisplay() {
		return getMapControl().getDisplay();
	}

	private static Bitmap bitmapAisRatio;

	public static void ais_CalculationScale(DisplayMetrics dm, BigDecimal bd) {
		// The width in inches is converted to centimetres: 480 px at 240 dpi gives 2 * 2.54 =
		// 5.08 cm, so cm_px = 94 + 1 = 95 px per centimetre.
		float cm = ((float) dm.widthPixels / dm.densityDpi) * 2.54F;
		int cm_px = (int) (dm.widthPixels / cm) + 1;

		// Just over one inch wide (densityDpi + 2) and 45 px high, drawn into a new bitmap on each
		// call.
		bitmapAisRatio = Bitmap.createBitmap(dm.densityDpi + 2, 45,
				Bitmap.Config.ARGB_4444);

		Canvas canvas = new Canvas(bitmapAisRatio);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(14);

		if (SCENE == 2) {
			paint.setColor(Color.BLACK);
		} else
			paint.setColor(Color.WHITE);

		// A full-height left edge, a lower-half right edge, an upper-half tick at one centimetre
		// and a horizontal mid line.
		canvas.drawLine(1, 1, 1, bitmapAisRatio.getHeight() - 1, paint);
		canvas.drawLine(bitmapAisRatio.getWidth() - 1, bitmapAisRatio.getHeight() / 2,
				bitmapAisRatio.getWidth() - 1, bitmapAisRatio.getHeight() - 1, paint);
		canvas.drawLine(cm_px, 1, cm_px, bitmapAisRatio.getHeight() / 2, paint);
		canvas.drawLine(1, bitmapAisRatio.getHeight() / 2, bitmapAisRatio.getWidth() - 1,
				bitmapAisRatio.getHeight() / 2, paint);

		// The top row shows bd in kilometres above the mid line, and the bottom row the same
		// distance in miles below it.
		canvas.drawText(bd + "公里", 5, bitmapAisRatio.getHeight() / 2 - 5, paint);

		// 1.609344 km per mile, rounded to 2 places half up: 10.00 km shows as 6.21 miles.
		canvas.drawText(bd.divide(new BigDecimal("1.609344"), 2, BigDecimal.ROUND_HALF_UP) + "英里", 5, bitmapAisRatio.getHeight() - 5, paint);

		// The new bitmap is handed to imgRatio through handlerUI's message rather than set here
		// directly.
		handlerUI.sendEmptyMessage(1);
	}

	public static Handler handlerUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				imgRatio.setImageBitmap(bitmapAisRatio);

				break;
			}
			super.handleMessage(msg);
		}
	};

	private void mapCenterAt(Point newPoint) {

		IEnvelope ienvelope = getMapControl().getExtent();
		ienvelope.centerAt(newPoint);
		getMapControl().refresh(ienvelope);
	}

	private void setDialogClosed(DialogInterface dialog, boolean isClosed) {
		try {
			// Reads the mShowing field declared on the dialog class's superclass; false makes the
			// button's dismiss skip, so the dialog stays open, and true lets it close. Any failure
			// is only printed.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			// 通过反射修改mShowing，控制按钮点击后对话框是否关闭
			field.set(dialog, isClosed);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示测量结果
	public void showRulerInfo(Point[] points) {
		// Needs at least two points: distance is the sum of all segments, and area is computed
		// only when there are three or more.
		if (points.length >= 2) {
			String msg = "";
			float distance = 0;
			float area = 0;
			for (int i = 1; i <= points.length - 1; i++) {
				// Each segment's length is multiplied by 100000; example: two segments of 0.001
				// each give 200.
				distance += Arithmetic.Distance(points[i - 1], points[i]) * 100000;
			}
			if (points.length - 1 >= 2) {
				Point[] ptemp = new Point[points.length + 1];
				for (int i = 0; i < points.length; i++) {
					ptemp[i] = new Point((points[i]).getX(), (points[i]).getY());
				}
				// The ring is closed by adding a copy of the first point to the end, so the
				// polygon gets one more point than was passed in.
				ptemp[ptemp.length - 1] = new Point((points[0]).getX(), (points[0]).getY());
				LinearRing lr = new LinearRing(ptemp, ptemp.length);
				Polygon polygon = new Polygon(lr);
				// The area factor 10000000000 is the square of the 100000 length factor.
				area = (float) (polygon.getArea() * 10000000000d);
			}

			msg = msg + "累计总长：" + distance + "(米)\n";
			msg = msg + "面积：" + area + "(平方米)";

			rulerInfo1.setText("累计总长(米)：" + String.format("%.3f", distance));
			// The current segment is the one between the last two points.
			rulerInfo2.setText("本段长度(米)："
					+ String.format("%.3f", Arithmetic.Distance(points[points.length - 1],
							points[points.length - 2]) * 100000));
			rulerInfo3.setText("面积(平方米)：" + String.format("%.3f", area));
		}
	}

	private void setViewPointWin() {
		IDisplayTransformation idt = this.getDisplayTransformation();
		Point cp = new Point();
		// The map point under the centre of the view, used as the dialog's starting coordinates.
		idt.toMapPoint(mapView.getWidth() / 2, mapView.getHeight() / 2, cp);
		View view = LayoutInflater.from(this).inflate(R.layout.viewpointlayout, null);

		// 设置比例的下拉列表
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (String element : ratioValues) {
			adapter.add(element);
		}

		float cpx = (float) cp.getX();
		float cpy = (float) cp.getY();

		String[] cpxs;
		String[] cpys;
		// Splits the float's text at the decimal point into degrees and a fraction that is turned
		// into minutes; 120.5 gives "120" and 30.0.
		cpxs = String.valueOf(cpx).split("\\.");
		cpys = String.valueOf(cpy).split("\\.");
		String cpx_d = cpxs[0];
		String cpx_f = String.valueOf((Float.valueOf("0." + cpxs[1])) * 60);

		String cpy_d = cpys[0];
		String cpy_f = String.valueOf((Float.valueOf("0." + cpys[1])) * 60);

		longitude_D = (EditText) view.findViewById(R.id.longitude_D);
		longitude_D.setText(cpx_d);
		longitude_F = (EditText) view.findViewById(R.id.longitude_F);
		longitude_F.setText(cpx_f);
		latitude_D = (EditText) view.findViewById(R.id.latitude_D);
		latitude_D.setText(cpy_d);
		latitude_F = (EditText) view.findViewById(R.id.latitude_F);
		latitude_F.setText(cpy_f);

		cboxRatio = (CheckBox) view.findViewById(R.id.cboxRatio);
		ratiospinner = (Spinner) view.findViewById(R.id.spinnerRatio);
		ratiospinner.setAdapter(adapter);
		ratiospinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Spinner spinner = (Spinner) parent;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		DialogInterface.OnClickListener PositiveButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (longitude_D.getText().length() > 0 && longitude_F.getText().length() > 0
						&& latitude_D.getText().length() > 0 && latitude_F.getText().length() > 0) {
					// With the box ticked, the spinner's text is matched in ratioValues, that zoom
					// is applied, and the scale bar is redrawn with zoom * 10000 km.
					if (cboxRatio.isChecked()) {
						for (int i = 0; i < ratioValues.length; i++) {
							if (ratioValues[i].equals(ratiospinner.getSelectedItem().toString())) {
								getDisplayTransformation().setZoom(ratioZooms[i]);

								// Example: 0.0025 gives 25.0, shown as 25.00.
								float zoom = ratioZooms[i] * 10000;
								BigDecimal bd = new BigDecimal(String.valueOf(zoom)).setScale(2,
										BigDecimal.ROUND_HALF_UP);

								ais_CalculationScale(dm, bd);

								break;
							}
						}
					}

					String cpx_d = longitude_D.getText().toString();
					String cpx_f = longitude_F.getText().toString();
					String cpy_d = latitude_D.getText().toString();
					String cpy_f = latitude_F.getText().toString();

					float cpx, cpy;
					try {
						// Degrees plus minutes / 60; "120" and "30" give 120.5.
						cpx = Float.valueOf(cpx_d) + Float.valueOf(cpx_f) / 60;
						cpy = Float.valueOf(cpy_d) + Float.valueOf(cpy_f) / 60;
					} catch (NumberFormatException e) {
						Toast.makeText(act, "坐标值输入错误，请检查重新输入!", Toast.LENGTH_LONG).show();
						setViewPointWin();
						setDialogClosed(dialog, true);
						return;
					}

					// Both values must lie in [0, 180), latitude included, or the map is not
					// moved.
					if (cpx >= 0 && cpx < 180 && (cpy >= 0 && cpy < 180)) {
						Point cp = new Point(cpx, cpy);
						mapCenterAt(cp);
					} else {
						Toast.makeText(act, "坐标值输入错误，请检查重新输入!", Toast.LENGTH_LONG).show();
						// A bad value opens a fresh viewpoint dialog, and this one is still
						// allowed to close below.
						setViewPointWin();
					}

					setDialogClosed(dialog, true);
				} else {
					// If any field is empty, mShowing is set false so the button does not close
					// the dialog.
					setDialogClosed(dialog, false);
				}
			}
		};

		DialogInterface.OnClickListener NegativeButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				setDialogClosed(dialog, true);
			}
		};
		GlobalUtil.CommonDialog(this, view, R.string.viewpointset, "视点切换",
				PositiveButtonListener, "关闭", NegativeButtonListener);
	}

	// 单点选择信息
	public void pointSelect() {
		getMapControl().repaint();
		// Replaces the current tool; a tap on a feature flashes it and puts the pan tool back.
		getMapControl().setCurrentTool(
				new InfoTool(getMapControl(), new IInfoToolListener() {
					public void notify(MapControl mapControl, IFeatureLayer flayer, IFeature ft,
							String[] fields, String[] values) {
						if ((flayer instanceof ShapefileLayer)) {
							String layername = ((ShapefileLayer) flayer).getName();
							demoData.getGeoTypeName(layername);
						}

						mapControl.flashFeatures(flayer, ft.getOid());

						getMapControl().setPanTool();
					}
				}));
	}

	private void shipSearchByName() {

		layoutInflater = LayoutInflater.from(act);
		View shipView = layoutInflater.inflate(R.layout.ais_ship_search, null);

		final EditText etSearchShipName = (EditText) shipView
				.findViewById(R.id.et_ais_shipname);
		final EditText etSearchShipMMSI = (EditText) shipView
				.findViewById(R.id.et_ais_shipmmsi);

		GlobalUtil.CommonDialog(act, shipView, R.string.locationsearch, "搜索",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Dismissed before the two fields are read; the EditText contents are
						// still readable afterwards.
						dialog.dismiss();

						String name = etSearchShipName.getText().toString();
						String mmsi = etSearchShipMMSI.getText().toString();

						if ("".equals(name) && "".equals(mmsi)) {
							DBHelper dbh = new DBHelper(act);
							dbh.getReadableDatabase();
							Cursor cursor = dbh.query("shipmanage", null,
									"shipname like ? and shipmmsi =", new String[] { name, mmsi },
									null, null, null);
							while (cursor.moveToNext()) {

							}
						}

					}

				}, null, null);
	}

	public void showRulerMsg(Point[] points) {
		// Uses more than two points, because the ring handed over by onAddFeature has more points
		// than were tapped.
		if (points.length > 2) {
			String msg = "";
			float distance = 0;
			float area = 0;
			// The loop stops before the last point, so the segment into the final point is left
			// out of the total.
			for (int i = 1; i < points.length - 1; i++) {
				distance += Arithmetic.Distance(points[i - 1], points[i]) * 100000;
			}
			// Area is computed only with five or more points, and the ring is used as given,
			// without adding a closing point.
			if (points.length - 1 > 3) {
				LinearRing lr = new LinearRing(points, points.length);
				Polygon polygon = new Polygon(lr);
				area = (float) (polygon.getArea() * 10000000000d);
			}
			msg = msg + "累计总长：" + distance + "(米)\n";
			msg = msg + "面积：" + area + "(平方米)";
			rulerInfo1.setText("累计总长(米)：" + String.format("%.3f", distance));
			rulerInfo2.setText("本段长度(米)："
					+ String.format("%.3f", Arithmetic.Distance(points[points.length - 1],
							points[points.length - 2]) * 100000));
			rulerInfo3.setText("面积(平方米)：" + String.format("%.3f", area));

		} else {
			if (points.length == 2) {
				Toast.makeText(getApplicationContext(), "点坐标：" + plist.get(0).toString(),
						Toast.LENGTH_LONG).show();
			}
		}

	}

	// 点标记
	public static List<Point> plist = new ArrayList<Point>();

	@Override
	public void onAddFeature(IFeature ft, ILayer layer) {
		this.ft = ft;
		IFeatureLayer l = (IFeatureLayer) layer;

		// The added shape is cast to Polygon and its exterior ring to LinearRing; any other
		// geometry throws here.
		LinearRing lr = (LinearRing) ((Polygon) ft.getShape()).getExteriorRing();
		int n = lr.getNumPoints();
		Point[] points = new Point[n];
		// The coordinates come back flat as x0, y0, x1, y1 and so on: a ring of 3 points gives 6
		// doubles. An empty array leaves every points entry null.
		double[] dbpoints = lr.getPoints();
		if (dbpoints != null && dbpoints.length > 0) {
			for (int i = 0; i < n; i++) {
				points[i] = new Point(dbpoints[i * 2], dbpoints[i * 2 + 1]);
			}
		}
		// In ruler mode the results are shown at once, and the panel is hidden and rulerPoints
		// cleared one second later.
		if (mapTool == MapTools.ruler) {
			showRulerMsg(points);
			setFXShow(false);

			new Handler().postDelayed(new Runnable() {
				public void run() {
					rulerInfoLayout.setVisibility(View.INVISIBLE);
					rulerPoints.clear();
				}
			}, 1000);

		}

		// Whatever the mode, adding a feature ends drawing and returns to the pan tool.
		AisMapView.isDrawing = false;
		mapTool = MapTools.pan;
		getMapControl().setPanTool();

		mapView.endDrawPoint();
		mapView.repaint();
	}

	@Override
	public void onDeleteFeature(IFeature feature, ILayer layer) {

	}

	@Override
	public void onUpdateFeature(IFeature feature, ILayer layer) {

	}

	/**
	 * Static entry for other activities: it finishes the caller, then centres on the ship, so this
	 * activity must already have run onCreate.
	 */
	public static void selectShip(Activity act, ais_ship ship) {
		selectAis_ship = ship;
		act.finish();
		shipCenterAt();
	}

}
