/*
 * Shows a map in an Android activity, with zoom and pan buttons, a ruler measuring tool, a
 * viewpoint dialog, a safe-water-depth setting and ship positions polled for the area around the
 * screen. onCreate starts a SocketClientNew thread and wires the widgets, then after short delays
 * places the overlay widgets by absolute position and starts ship polling. A polling thread posts
 * message 1004 to timerHandler, which sends the map bounds of a screen-sized block three times
 * larger than the view and records each request uuid in sendObjList. Replies arrive in
 * socketReceiveData, are parsed by XMLToObject into aisShipList, and message 1006 repaints the
 * map. The ruler installs an AddFeatureTool whose finished shape comes back through onAddFeature,
 * which shows the measurement and returns to the pan tool.
 */
package cn.nornemex.msa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import cn.nornemex.msa.db.ais_ship_po;
import cn.nornemex.msa.db.sendObj;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.SocketClient;
import cn.nornemex.msa.util.SocketClientNew;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;

public class marineNavigationAct extends Activity implements IEditListener, CallBack_Event {

	/**
	 * Drawable restored on the last pressed button: the touch listener stores the released image
	 * here, and timerHandler message 1003 applies it to mainBtnView about 100 ms later.
	 */
	private int mainBtnResid;
	private View mainBtnView;
	/**
	 * Scale-bar image drawn by ais_CalculationScale and put into imgRatio when handlerUI gets
	 * message 1.
	 */
	private static Bitmap bitmapAisRatio;
	public static ImageView imgRatio;
	public static marineNavigationAct act;
	public static MapTools mapTool;
	/**
	 * Holds View.VISIBLE or View.INVISIBLE as set by setFXShow; the starting value 4 equals
	 * View.INVISIBLE.
	 */
	public static int isFXShow = 4;
	private RelativeLayout layout_bottommenu;
	private IEditTool editTool;
	public static AMapView mapView;
	private ImageView imgCompass, imgZoomin, imgZoomout;
	private ImageView ibtnRuler;
	private ImageView imgfx_top, imgfx_left, imgfx_right, imgfx_down;
	private LinearLayout zoomLayout;
	private LinearLayout toolLayout;
	public LinearLayout rulerInfoLayout;
	private TextView rulerInfo1, rulerInfo2, rulerInfo3;
	protected final int btnBackChangeNum = 100;
	/**
	 * Filled the first time the ruler is chosen with every ShapefileLayer in the map; element 0
	 * becomes the layer the measuring AddFeatureTool draws into.
	 */
	private Vector<ShapefileLayer> tmplayers;
	private IFeature ft;
	private CheckBox cboxRatio;
	private Spinner ratiospinner;
	private EditText longitude_D, longitude_F, latitude_D, latitude_F;
	private EditText et_safeWaterDepth;
	private DisplayMetrics dm;
	private int imgRatioHeight;
	private LayoutInflater layoutInflater;
	/**
	 * Cleared one second after a ruler result is shown in onAddFeature.
	 */
	public static List<Point> rulerPoints = new ArrayList<Point>();
	public static boolean isDialogShow = false;
	/**
	 * Half the map width (c_l_m) and height (c_t_m) in pixels, set by shipRepaint.
	 */
	public static int c_t_m, c_l_m;
	// 显示底图的场景
	public static int SCENE = 2;
	/**
	 * Cleared when the ruler starts; showRulerMsg reads its first point when a measurement has
	 * only two vertices.
	 */
	public static List<Point> plist = new ArrayList<Point>();
	private int screenOrientation;
	/**
	 * Upper depth set through safeWaterDepthDialog; the map is repainted after each change.
	 */
	public int safeWaterDepth = 10;
	private ProgressDialog mpDialog;
	private String activityTag;
	/**
	 * Checked before each ship request and reconnected through BaseActivity.checkSocketClient;
	 * closed once sendObjList is empty.
	 */
	private SocketClient sc;
	private Thread shipRepaintThread;
	/**
	 * Screen-pixel corners of the polling area around the visible map, set in shipRepaint; only
	 * s_lt_p and s_rb_p are converted when a request is sent.
	 */
	private android.graphics.Point s_lt_p, s_rt_p, s_lb_p, s_rb_p, s_c_p;
	public static int mapWidthPixels, mapHeightPixels;

	/**
	 * Replaced as a whole by each viewport reply in socketReceiveData, not merged.
	 */
	public static List<ais_ship_po> aisShipList = new ArrayList<ais_ship_po>();
	private SocketClientNew scn;

	// 设置显示底图的比例尺；
	public final String[] ratioValues = { "1：1，000", "1：2，000", "1：3，000", "1：4，000",
			"1：5，000", "1：7，500", "1：10，000", "1：12，500", "1：20，000", "1：25，000",
			"1：30，000", "1：50，000", "1：75，000", "1：100，000" };

	/**
	 * Runs parallel to ratioValues: index i of one belongs to index i of the other, and
	 * setViewPointWin finds the index by the label text, so both arrays must keep the same length
	 * and order. For the 1:10,000 entry at index 6 the zoom is 0.001, which the dialog multiplies
	 * by 10000 to give 10.00 for the scale bar.
	 */
	public final float[] ratioZooms = { 0.0001f, 0.0002f, 0.0003f, 0.0004f,
			0.0005f, 0.00075f, 0.001f, 0.00125f, 0.002f, 0.0025f, 0.003f,
			0.005f, 0.0075f, 0.01f };

	/**
	 * On ACTION_DOWN it shows the pressed drawable, stores the released one and runs the button's
	 * action. For every event, including move and up, it records the view and starts the 100 ms
	 * restore timer, and it returns true so the button takes the whole gesture. The direction
	 * codes 2, 8, 4 and 6 are the ones fx_Move switches on.
	 */
	private View.OnTouchListener imgClickListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switch (((ImageView) v).getId()) {
				case R.id.ais_imgZoomout:
					v.setBackgroundResource(R.drawable.zoomout_down);
					mainBtnResid = R.drawable.zoomout_up;
					setMapZoom(true);
					break;
				case R.id.ais_imgZoomin:
					v.setBackgroundResource(R.drawable.zoomin_down);
					mainBtnResid = R.drawable.zoomin_up;
					setMapZoom(false);
					break;
				case R.id.ais_imgfx_top:
					v.setBackgroundResource(R.drawable.fx_down_bg);
					mainBtnResid = R.drawable.fx_up_bg;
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
					// The ruler is set up only when it is not already the active tool; pressing it
					// again while measuring gives only the button feedback.
					if (mapTool != MapTools.ruler) {
						plist.clear();
						// The layer list is built once. The measuring tool needs at least one
						// ShapefileLayer in the map, since element 0 is its target.
						if (tmplayers.size() == 0) {
							int count = getMapControl().getMap().getLayerCount();
							for (int i = 0; i < count; i++) {
								ILayer layer = getMapControl().getMap()
										.getLayer(i);
								if (layer instanceof ShapefileLayer) {
									ShapefileLayer targetlayer = (ShapefileLayer) layer;
									tmplayers.addElement(targetlayer);
								}
							}
						}
						mapTool = MapTools.ruler;
						rulerInfo1.setText("累计总长(米)：" + 0);
						rulerInfo2.setText("本段长度(米)：" + 0);
						rulerInfo3.setText("面积(平方米)：" + 0);
						rulerInfoLayout.setVisibility(View.VISIBLE);
						// 创建新的量测层
						/* 测线 */
						AddFeatureTool tool = new AddFeatureTool(
								getMapControl(),
								(ShapefileLayer) tmplayers.elementAt(0));
						// 设置动作
						editTool = tool;
						// Passing act makes this activity's onAddFeature receive the finished
						// shape.
						editTool.setListener(act);
						getMapControl().setCurrentTool(tool);
						// The pan arrows stay visible while measuring and are hidden again in
						// onAddFeature.
						setFXShow(true);
					}
					break;
				default:
					break;
				}
			}
			// Runs for every touch event, not only the press, so each event starts its own restore
			// timer.
			mainBtnView = v;
			btnBackChangeMethod();
			return true;

		}
	};

	/**
	 * Message 1 sets the latest scale-bar bitmap on imgRatio. ais_CalculationScale is static and
	 * sends this message instead of touching the view itself.
	 */
	public static Handler handlerUI = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				imgRatio.setImageBitmap(bitmapAisRatio);
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Message 1003 restores a pressed button's image, 1004 sends a ship request for the area
	 * around the screen, and 1006 repaints the map after new ships arrive.
	 */
	Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1003:
				if (mainBtnResid != -1 && mainBtnView != null) {
					mainBtnView.setBackgroundResource(mainBtnResid);
					mainBtnView = null;
					// Clearing mainBtnView makes later 1003 messages for the same press do
					// nothing.
					isDialogShow = false;
				}
				break;

			case 1004:
				try {
					if(s_lt_p!=null){
						if(s_rb_p!=null){
							if(s_lt_p!=null&&s_rb_p!=null){
								Point m_lt_p = new Point();
								Point m_rb_p = new Point();
								// Both corners go from screen pixels to map units. send_0dH gets
								// them as fixed-point ints scaled by 1,000,000 and truncated, so
								// 120.5 becomes 120500000, in the order left x, right x, top y,
								// bottom y.
								mapView.getMapControl().getDisplay().getDisplayTransformation()
										.toMapPoint(s_lt_p.x, s_lt_p.y, m_lt_p);
								mapView.getMapControl().getDisplay().getDisplayTransformation()
										.toMapPoint(s_rb_p.x, s_rb_p.y, m_rb_p);
								if (m_lt_p != null && m_rb_p != null) {
									// The socket is reopened only when it is missing or
									// disconnected; -1 is passed as the view id.
									if (sc == null || sc.isConnected == false) {
										sc = BaseActivity.checkSocketClient(
												marineNavigationAct.this, -1);
									}
									if (sc != null) {
										String uuid = scn.send_0dH((int)(m_lt_p.getX()*1000000), (int)(m_rb_p.getX()*1000000),(int)(m_lt_p.getY()*1000000), 
												(int)(m_rb_p.getY()*1000000));
										if (uuid != null) {
											// A list index of -1 marks this as a viewport request;
											// the reply handler replaces aisShipList only for such
											// entries.
											sendObjList.add(new sendObj(-1, uuid, null, 0, 0));
										}
									} else {
										// Message 999 makes notConnectHandler show the
										// not-connected dialog.
										notConnectHandler.sendEmptyMessage(999);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Any failure in one polling round is logged and the next round goes on.
					GlobalUtil.Log("-----1004 error:-----", e.getMessage()==null?"unkonw":e.getMessage());
				}
				break;
			case 1006:
				mapView.repaint();
				break;
			}
		};
	};
	public List<sendObj> sendObjList = new ArrayList<sendObj>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The SocketClientNew thread starts before the layout is set, with this activity as its
		// callback target.
		scn = new SocketClientNew(this);
		new Thread(scn).start();		
		// With the tag "D" the bottom menu is always hidden by the check below.
		activityTag = "D";
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_ais);
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null && "D,L".contains(activityTag)) {
			layout_bottommenu.setVisibility(View.GONE);
		}
		onCreateInit();
		controlLoadInit();
		// The delays let the first layout pass finish, because setInitLayout and shipRepaint read
		// view widths and heights, which are zero before the views are measured.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				setInitLayout();
			}
		}, 100);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				shipRepaint();
			}
		}, 1000);		
	}

	private void onCreateInit() {
		// act must be set before controlLoadInit, which hands it to mapView.setMainAct and later
		// to the ruler tool.
		act = this;
		tmplayers = new Vector<ShapefileLayer>();
	}

	/**
	 * Lays out the overlay only when the map width differs from the cached value in
	 * screenOrientation, which starts at 0, so a rotation lays it out again. The compass sits at
	 * (30,15) with the zoom buttons under it, the arrow cross below them, the scale bar at the
	 * bottom left, the toolbar at the top right and the ruler panel near the bottom centre. It
	 * ends by hiding the arrows.
	 */
	public void setInitLayout() {
		int spacing = 5;
		final Rect viewRect = new Rect();
		mapView.getDrawingRect(viewRect);
		if (screenOrientation != viewRect.width()) {
			screenOrientation = viewRect.width();
			// 南針,
			AbsoluteLayout.LayoutParams sp_params = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, 30, 15);
			imgCompass.setLayoutParams(sp_params);
			// 放缩
			AbsoluteLayout.LayoutParams sp_params1 = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, 15,
					imgCompass.getHeight() + 20);
			zoomLayout.setLayoutParams(sp_params1);
			// 放缩结束

			// 方向上,左右
			AbsoluteLayout.LayoutParams sp_params2 = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, imgfx_top
							.getWidth() + spacing - 10, imgCompass.getHeight()
							+ zoomLayout.getHeight() + 30 + 10);
			imgfx_top.setLayoutParams(sp_params2);

			AbsoluteLayout.LayoutParams sp_params3 = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, spacing,
					imgCompass.getHeight() + zoomLayout.getHeight()
							+ imgfx_top.getHeight() + 30);
			imgfx_left.setLayoutParams(sp_params3);

			AbsoluteLayout.LayoutParams sp_params4 = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, imgfx_right
							.getWidth() * 2 + spacing - 20, imgCompass
							.getHeight()
							+ zoomLayout.getHeight()
							+ imgfx_top.getHeight() + 30);
			imgfx_right.setLayoutParams(sp_params4);
			// 方向下
			AbsoluteLayout.LayoutParams sp_params5 = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, imgfx_down
							.getWidth()
							+ spacing - 10, imgCompass.getHeight()
							+ zoomLayout.getHeight()
							+ imgfx_top.getHeight() * 2 + 30 - 10);
			imgfx_down.setLayoutParams(sp_params5);
			// 比列尺
			AbsoluteLayout.LayoutParams sp_params6 = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, spacing,
					viewRect.height() - imgRatioHeight - spacing);
			imgRatio.setLayoutParams(sp_params6);
			// 工具栏
			AbsoluteLayout.LayoutParams sp_params7 = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, viewRect.width()
							- toolLayout.getWidth() - spacing, spacing);
			toolLayout.setLayoutParams(sp_params7);

			// 量尺信息
			AbsoluteLayout.LayoutParams sp_params8 = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					(dm.widthPixels - 200) / 2, dm.heightPixels - 200);
			rulerInfoLayout.setLayoutParams(sp_params8);

			setFXShow(false);
		}
	}

	// 控件加载初始化
	private void controlLoadInit() {
		// The display metrics are read first because the map view and the scale-bar height both
		// depend on them.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mapView = (AMapView) findViewById(R.id.ais_mapView);
		mapView.setGdm(dm);
		mapView.setMainAct(act);
		rulerInfoLayout = (LinearLayout) findViewById(R.id.ais_rulerInfoLayout);
		rulerInfo1 = (TextView) findViewById(R.id.ais_rulerInfo1);
		rulerInfo2 = (TextView) findViewById(R.id.ais_rulerInfo2);
		rulerInfo3 = (TextView) findViewById(R.id.ais_rulerInfo3);
		toolLayout = (LinearLayout) findViewById(R.id.ais_toolLayout);
		ibtnRuler = (ImageView) findViewById(R.id.ais_ibtnRuler);
		imgCompass = (ImageView) findViewById(R.id.ais_imgCompass);
		imgRatio = (ImageView) findViewById(R.id.ais_imgRatio);
		// Integer division: 320 dpi gives 320 / 4 + 2 = 82 pixels.
		imgRatioHeight = (int) ((dm.densityDpi) / 4 + 2);
		imgfx_top = (ImageView) findViewById(R.id.ais_imgfx_top);
		imgfx_left = (ImageView) findViewById(R.id.ais_imgfx_left);
		imgfx_right = (ImageView) findViewById(R.id.ais_imgfx_right);
		imgfx_down = (ImageView) findViewById(R.id.ais_imgfx_down);
		zoomLayout = (LinearLayout) findViewById(R.id.ais_zoomLayout);
		imgZoomout = (ImageView) findViewById(R.id.ais_imgZoomout);
		imgZoomin = (ImageView) findViewById(R.id.ais_imgZoomin);
		// 添加鈕監聽
		imgZoomout.setOnTouchListener(imgClickListener);
		imgZoomin.setOnTouchListener(imgClickListener);
		imgfx_top.setOnTouchListener(imgClickListener);
		imgfx_left.setOnTouchListener(imgClickListener);
		imgfx_right.setOnTouchListener(imgClickListener);
		imgfx_down.setOnTouchListener(imgClickListener);
		ibtnRuler.setOnTouchListener(imgClickListener);
		// 设置长按结束编辑
		mapView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A long press ends the current drawing by submitting it, except in the two
				// selection modes and in pan mode. If the current tool is not an AddFeatureTool,
				// the cast throws and the catch only logs it.
				if (mapTool != MapTools.SQUSELECT
						&& mapTool != MapTools.CircleSelect) {
					try {
						// 停止绘制
						AddFeatureTool imapTool = (AddFeatureTool) mapView
								.getMapControl().getCurrentTool();
						if (imapTool != null && imapTool instanceof IEditTool) {
							if (mapTool != null && mapTool != MapTools.pan) {
								imapTool.submit();
							}
						}
					} catch (Exception e) {
						GlobalUtil.Log("----OnLongClickListener-----", e.getMessage());
					}
				}
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
	}

	// 设置导航图是否可见
	public void setFXShow(boolean isShow) {
		// The value is kept in the static isFXShow as well as applied to the four arrows.
		isFXShow = isShow ? View.VISIBLE : View.INVISIBLE;
		imgfx_top.setVisibility(isFXShow);
		imgfx_left.setVisibility(isFXShow);
		imgfx_right.setVisibility(isFXShow);
		imgfx_down.setVisibility(isFXShow);

	}

	protected void btnBackChangeMethod() {
		// Sleeps 100 ms on a separate thread, then posts 1003 so the main thread restores the
		// button image; the pressed image stays visible for that long.
		Thread t = new Thread(new Runnable() {

			@Override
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

	private void fx_Move(int type) {
		// Shifts the current extent by 0.01 map units on one axis and redraws: code 2 gives y
		// −0.01, 6 gives y +0.01, 4 gives x −0.01 and 8 gives x +0.01.
		IEnvelope ienvelope = getMapControl()
				.getExtent();
		// 屏幕移动
		switch (type) {
		case 2:
			ienvelope.offset(0, -0.01f);
			break;
		case 4:
			ienvelope.offset(-0.01f, 0);
			break;
		case 6:
			ienvelope.offset(0, 0.01f);
			break;
		case 8:
			ienvelope.offset(0.01f, 0);
			break;
		default:
			break;
		}
		this.getMapControl().refresh(ienvelope);
	}

	private MapControl getMapControl() {
		return mapView.getMapControl();
	}

	// 地圖零放方法
	private void setMapZoom(boolean isZoomOut) {
		// Zoom-out passes −0.5 and zoom-in +0.5 for both axes, then the map redraws with the
		// changed extent.
		IEnvelope ienvelope = this.getMapControl().getExtent();
		ienvelope.expand((float) (isZoomOut ? -0.5 : 0.5),
				(float) (isZoomOut ? -0.5 : 0.5), false);
		this.getMapControl().refresh(ienvelope);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0, counter below 1) reaches System.exit(0). The
		// one-second runnable resets the counter, and the key is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (iskeyback < 1) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						iskeyback = 0;
					}
				}, 1000);
				try {
					System.exit(0);
					System.gc();
				} catch (Exception e) {
					System.gc();
				}
			}
			iskeyback++;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids 1 to 4 are the cases handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, 1, "地点搜索");
		menu.add(Menu.NONE, 2, 2, "视点切换");
		menu.add(Menu.NONE, 3, 3, "船舶查询");
		menu.add(Menu.NONE, 4, 4, "安全水深");
		return super.onCreateOptionsMenu(menu);
	};
	
	public void safeWaterDepthDialog(){
		// Builds the dialog in code: a label and a numeric-only field filled with the current
		// depth. OK parses the value, repaints the map and dismisses. Empty or unparsable input
		// ends in the catch, which shows the error toast and skips dismiss.
		LinearLayout view = new LinearLayout(this);
		view.setPadding(5, 5, 5, 5);
		TextView tv = new TextView(this);
		tv.setText("显示水深的最大值：");
		tv.setTextSize(22);
		view.addView(tv);
		et_safeWaterDepth = new EditText(this);
		ViewGroup.LayoutParams sp_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		et_safeWaterDepth.setLayoutParams(sp_params);
		et_safeWaterDepth.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_safeWaterDepth.setText(safeWaterDepth+"");
		view.addView(et_safeWaterDepth);
		GlobalUtil.CommonDialog(this, view, R.string.safewaterdepth,
				"确定", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							safeWaterDepth = Integer.parseInt(et_safeWaterDepth.getText().toString());
							mapView.repaint();
							dialog.dismiss();
						} catch (Exception e) {
							Toast.makeText(act, "内容不合法，请检查重新输入！", Toast.LENGTH_LONG).show();
						}
					}
				}, "取消",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// 地点搜索
			layoutInflater = LayoutInflater.from(act);
			View locationView = layoutInflater.inflate(R.layout.ais_location,
					null);
			final EditText tvLocation = ((EditText) locationView
					.findViewById(R.id.ais_server_locationsearch));
			GlobalUtil.CommonDialog(act, locationView, R.string.locationsearch,
					"搜索", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// A search runs only for non-empty text; any exception from the
								// search shows the same empty-location toast.
								if (tvLocation != null
										&& tvLocation.getText().toString()
												.length() > 0) {
									SearchTool4Map search = new SearchTool4Map(
											act.getMapControl());
									search.locationSearch(tvLocation.getText()
											.toString());
									dialog.dismiss();
								} else {
									Toast.makeText(act, "地点不能为空",
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								Toast.makeText(act, "地点不能为空",
										Toast.LENGTH_SHORT).show();
							}
						}
					}, null, null);
			break;
		case 2:
			// 视点切换
			setViewPointWin();
			break;
		case 3:
			// 船舶查询
			shipSearchByName();
			break;
		case 4:
			//安全水深
			safeWaterDepthDialog();
			break;
		}

		return super.onOptionsItemSelected(item);
	};

	// 点选模式
	public void pointSelect() {
		// Installs an InfoTool for one pick: after a feature is hit it is flashed and the pan tool
		// is restored, so another call is needed for the next pick.
		this.getMapControl().repaint();
		this.getMapControl().setCurrentTool(
				new InfoTool(this.getMapControl(), new IInfoToolListener() {

					@Override
					public void notify(MapControl mapControl, IFeatureLayer flayer, IFeature ft,
							String[] fields, String[] values) {
						if (flayer instanceof ShapefileLayer) {
							String layername = ((ShapefileLayer) flayer)
									.getName();
							demoData.getGeoTypeName(layername);
						}
						mapControl.flashFeatures(flayer, ft.getOid());
						getMapControl().setPanTool();
					}

				}));

	}
	
	//查询船舶信息
	private void shipSearchByName(){
		// Inflates the ship search dialog; on confirm it is dismissed before the name and MMSI
		// fields are read and passed as bound arguments to a query on the shipmanage table.
		layoutInflater = LayoutInflater.from(act);
		View shipView = layoutInflater.inflate(R.layout.ais_ship_search, null);
		EditText etSearchShipName = (EditText) shipView.findViewById(R.id.et_ais_shipname);
		EditText etSearchShipMMSI = (EditText) shipView.findViewById(R.id.et_ais_shipmmsi);
		GlobalUtil.CommonDialog(act, shipView, R.string.locationsearch,"搜索", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String name = etSearchShipName.getText().toString();
				String mmsi = etSearchShipMMSI.getText().toString();
				if("".equals(name)&&"".equals(mmsi)){
					//查询数据表 shipmanage
					DBHelper dbh = new DBHelper(act);
					dbh.getReadableDatabase();
					Cursor cursor = dbh.query("shipmanage", null, "shipname like ? and shipmmsi = ?", new String[]{name, mmsi}, null, null, null);
					while(cursor.moveToNext()){
						
					}
					cursor.close();
					dbh.close();
				}
			}
		}, null, null);
		
	}

	private IDisplayTransformation getDisplayTransformation() {
		return this.getMapDisplay().getDisplayTransformation();
	}

	private IDisplay getMapDisplay() {
		return this.getMapControl().getDisplay();
	}

	// 比例尺
	public static void ais_CalculationScale(DisplayMetrics dm, BigDecimal bd) {
		// widthPixels is cast to float so widthPixels / densityDpi keeps its fraction before
		// ×2.54. At 720 px and 320 dpi this gives 2.25, so 5.715 cm, and cm_px =
		// (int)(720/5.715)+1 = 126 for the short tick. The bitmap is densityDpi+2 pixels wide and
		// 45 high.
		float cm = (float) dm.widthPixels / dm.densityDpi * 2.54f;
		int cm_px = (int) (dm.widthPixels / cm) + 1;
		bitmapAisRatio = Bitmap.createBitmap(dm.densityDpi + 2,
				45, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmapAisRatio);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(14);
		// Scene 2 draws the bar in black; any other scene draws it in white.
		if (SCENE == 2) {
			paint.setColor(Color.BLACK);
		} else {
			paint.setColor(Color.WHITE);
		}
		// Draws a full-height line at the left edge, a lower-half tick at the right edge, an
		// upper-half tick at cm_px and a horizontal line at mid-height.
		canvas.drawLine(1, 1, 1, bitmapAisRatio.getHeight() - 1, paint);
		canvas.drawLine(bitmapAisRatio.getWidth() - 1,
				(bitmapAisRatio.getHeight() / 2), bitmapAisRatio.getWidth() - 1,
				bitmapAisRatio.getHeight() - 1, paint);
		canvas.drawLine(cm_px, 1, cm_px, bitmapAisRatio.getHeight() / 2, paint);
		canvas.drawLine(1, bitmapAisRatio.getHeight() / 2,
				bitmapAisRatio.getWidth() - 1, bitmapAisRatio.getHeight() / 2,
				paint);
		canvas.drawText(bd + "公里", 5, bitmapAisRatio.getHeight() / 2 - 5, paint);
		// Miles are kilometres divided by 1.609344, rounded half-up to two places; 10.00 km gives
		// 6.21.
		canvas.drawText(bd.divide(new BigDecimal("1.609344"), 2, BigDecimal.ROUND_HALF_UP) + "英里", 5, bitmapAisRatio.getHeight() - 5, paint);
		// The bitmap is shown only when handlerUI handles message 1.
		handlerUI.sendEmptyMessage(1);
	};

	// 移动地图
	private void mapCenterAt(Point newPoint) {
		// Keeps the extent's size, moves its centre to the given point and redraws.
		IEnvelope ienvelope = this.getMapControl().getExtent();
		ienvelope.centerAt(newPoint);
		this.getMapControl().refresh(ienvelope);

	}

	// 设置dialog是否关闭
	private void setDialogClosed(DialogInterface dialog, boolean isClosed) {
		// Sets the private mShowing flag that the dialog class inherits from its superclass.
		// Dialog.dismiss returns early when that flag is false, so false keeps the dialog open
		// after a button press and true lets it close. Reflection errors are only printed.
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, isClosed);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showRulerInfo(Point[] points) {
		// Each segment length is scaled by 100,000 to get metres as the labels state, so points
		// 0.001 apart give 100 m. Area needs at least three points: the points are copied into a
		// ring with the first point appended to close it (3 points make a ring of 4), and the
		// polygon area is scaled by 100,000² = 10¹⁰.
		if (points.length >= 2) {
			String msg = "";
			float distance = 0, area = 0;
			int i;
			// 计算距离（米）
			for (i = 1; i <= points.length - 1; i++) {
				distance += Arithmetic.Distance(points[i - 1], points[i])
						* 100000;
			}
			if (points.length - 1 >= 2) {
				// 首尾闭合后计算面积
				Point[] ps = new Point[points.length + 1];
				for (i = 0; i < points.length; i++) {
					ps[i] = new Point(points[i].getX(), points[i].getY());
				}
				ps[ps.length - 1] = new Point(points[0].getX(), points[0].getY());
				LinearRing lr = new LinearRing(ps, ps.length);
				Polygon polygon = new Polygon(lr);
				area = (float) (polygon.getArea() * 10000000000f);
			}
			msg += "累计总长：" + distance + "(米)\n";
			msg += "面积：" + area + "(平方米)";
			rulerInfo1.setText("累计总长(米)：" + String.format("%.3f", distance));
			rulerInfo2
					.setText("本段长度(米)："
							+ String
									.format("%.3f",
											Arithmetic.Distance(
													points[points.length - 1],
													points[points.length - 2]) * 100000));
			rulerInfo3.setText("面积(平方米)：" + String.format("%.3f", area));
		}
	}

	@SuppressWarnings("deprecation")
	private void setViewPointWin() {
		// Fills the dialog with the map point under the view centre, split into whole units and
		// minutes: 120.5 gives "120" and 0.5 × 60 = "30.0". The same string split is used for both
		// coordinates.
		IDisplayTransformation idt = getDisplayTransformation();
		Point cp = new Point();
		idt.toMapPoint(mapView.getWidth() / 2, mapView.getHeight() / 2, cp);
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.viewpointlayout, null);
		// 载入下拉框数据
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (String element : this.ratioValues) {
			adapter.add(element);
		}
		float cpx = (float) cp.getX();
		float cpy = (float) cp.getY();
		String[] cpxs = String.valueOf(cpx).split("\\.");
		String[] cpys = String.valueOf(cpy).split("\\.");
		String cpx_d = cpxs[0];
		String cpx_f = String
				.valueOf(Float.valueOf("0." + cpxs[1]).floatValue() * 60);
		String cpy_d = cpys[0];
		String cpy_f = String
				.valueOf(Float.valueOf("0." + cpys[1]).floatValue() * 60);
		longitude_D = (EditText) view
				.findViewById(R.id.longitude_D);
		longitude_D.setText(cpx_d);
		longitude_F = (EditText) view
				.findViewById(R.id.longitude_F);
		longitude_F.setText(cpx_f);
		latitude_D = (EditText) view
				.findViewById(R.id.latitude_D);
		latitude_D.setText(cpy_d);
		latitude_F = (EditText) view
				.findViewById(R.id.latitude_F);
		latitude_F.setText(cpy_f);
		cboxRatio = (CheckBox) view.findViewById(R.id.cboxRatio);
		ratiospinner = (Spinner) view.findViewById(R.id.spinnerRatio);
		ratiospinner.setAdapter(adapter);
		ratiospinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Spinner spinner = (Spinner) parent;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		DialogInterface.OnClickListener PositiveButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Empty fields keep the dialog open. Otherwise the chosen ratio, if its checkbox
				// is ticked, sets the zoom and redraws the scale bar, and whole units plus minutes
				// / 60 give the centre: "120" and "30" give 120.5. Only values in [0,180) on both
				// axes move the map.
				if (longitude_D.getText().length() > 0
						&& longitude_F.getText().length() > 0
						&& latitude_D.getText().length() > 0
						&& latitude_F.getText().length() > 0) {
					if (cboxRatio.isChecked()) {
						for (int i = 0; i < ratioValues.length; i++) {
							if (ratioValues[i].equals(ratiospinner
									.getSelectedItem().toString())) {
								getDisplayTransformation().setZoom(
										ratioZooms[i]);
								// 算比例尺
								float zoom = ratioZooms[i] * 10000;
								BigDecimal bd = new BigDecimal(String
										.valueOf(zoom)).setScale(2,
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
						cpx = Float.valueOf(cpx_d)
								+ Float.valueOf(cpx_f) / 60;
						cpy = Float.valueOf(cpy_d)
								+ Float.valueOf(cpy_f) / 60;
					} catch (NumberFormatException e) {
						Toast.makeText(act, "坐标值输入错误，请检查重新输入!",
								Toast.LENGTH_LONG).show();
						// On a parse error a new dialog is opened with the current centre, and
						// this one is allowed to close.
						setViewPointWin();
						setDialogClosed(dialog, true);
						return;
					}
					if (cpx >= 0 && cpx < 180 && cpy >= 0 && cpy < 180) {
						Point cp = new Point(cpx, cpy);
						mapCenterAt(cp);
					} else {
						Toast.makeText(act, "坐标值输入错误，请检查重新输入!",
								Toast.LENGTH_LONG).show();
						setViewPointWin();
					}
					setDialogClosed(dialog, true);
				} else {
					setDialogClosed(dialog, false);
				}
			}
		};
		DialogInterface.OnClickListener NegativeButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				setDialogClosed(dialog, true);
			}
		};
		GlobalUtil.CommonDialog(this, view, R.string.viewpointset, 
				"视点切换",
				PositiveButtonListener, "关闭", NegativeButtonListener);
	}

	public void showRulerMsg(Point[] points) {
		// More than two points show length and segment; an area is computed only when there are
		// more than four points, using the ring exactly as passed. Exactly two points show plist's
		// first point in a toast instead.
		if (points.length > 2) {
			String msg = "";
			float distance = 0, area = 0;
			// 计算距离（目前为米）
			for (int i = 1; i < points.length - 1; i++) {
				distance += Arithmetic.Distance(points[i - 1], points[i])
						* 100000;
			}
			if (points.length - 1 > 3) {
				// 计算面积
				LinearRing lr = new LinearRing(points, points.length);
				Polygon polygon = new Polygon(lr);
				area = (float) (polygon.getArea() * 10000000000f);
			}
			msg += "累计总长：" + distance + "(米)\n";
			msg += "面积：" + area + "(平方米)";
			rulerInfo1.setText("累计总长(米)：" + String.format("%.3f", distance));
			rulerInfo2
					.setText("本段长度(米)："
							+ String
									.format("%.3f",
											Arithmetic.Distance(
													points[points.length - 1],
													points[points.length - 2]) * 100000));
			rulerInfo3.setText("面积(平方米)：" + String.format("%.3f", area));
		} else if (points.length == 2) {
			// 原始点
			Toast.makeText(getApplicationContext(),
					"点坐标：" + plist.get(0).toString(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onAddFeature(IFeature ft, ILayer layer) {
		// The shape must be a Polygon. Its exterior ring comes as a flat x,y array, so point i is
		// at 2i and 2i+1; if the array is empty the Point slots stay null.
		this.ft = ft;
		IFeatureLayer featureLayer = (IFeatureLayer) layer;
		Polygon polygon = (Polygon) ft.getShape();
		LinearRing lr = (LinearRing) polygon.getExteriorRing();
		int pointCount = lr.getNumPoints();
		Point[] points = new Point[pointCount];
		double[] dbpoints = lr.getPoints();
		if (dbpoints != null && dbpoints.length > 0) {
			for (int i = 0; i < pointCount; i++) {
				points[i] = new Point(dbpoints[i * 2], dbpoints[i * 2 + 1]);
			}
		}
		// For a ruler measurement the result is shown at once, and one second later the panel is
		// hidden and rulerPoints cleared. Every added feature then clears the drawing flag,
		// returns to the pan tool, ends point drawing and repaints.
		if (mapTool == MapTools.ruler) {
			showRulerMsg(points);
			setFXShow(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					rulerInfoLayout.setVisibility(View.INVISIBLE);
					rulerPoints.clear();
				}
			}, 1000L);

		}
		AMapView.isDrawing = false;
		mapTool = MapTools.pan;
		this.getMapControl().setPanTool();
		mapView.endDrawPoint();
		mapView.repaint();
	}

	/**
	 * Counts back presses for onKeyDown and is reset to 0 one second after the first.
	 */
	int iskeyback = 0;
	Handler notConnectHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 999:
				BaseActivity.notConnectDialog(marineNavigationAct.this,false,false);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {

		// Interrupting the polling thread makes its sleep throw, and its run method then returns.
		if (scn != null) {
			scn.stop();
		}
		if (shipRepaintThread != null) {
			shipRepaintThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void onDeleteFeature(IFeature arg0, ILayer arg1) {

	}

	@Override
	public void onUpdateFeature(IFeature arg0, ILayer arg1) {

	}
	
	public void shipRepaint() {
		// Map size is read again on each call, so the corners follow the current view. Called one
		// second after onCreate and again later to request a refresh.
		mapWidthPixels = mapView.getWidth();
		mapHeightPixels = mapView.getHeight();
		// For a 480 × 800 map the area runs from (−480, −800) to (960, 1600): three view widths by
		// three view heights, centred on the screen.
		s_lt_p = new android.graphics.Point(-mapWidthPixels, -mapHeightPixels);
		s_rt_p = new android.graphics.Point(mapWidthPixels * 2, -mapHeightPixels);
		s_lb_p = new android.graphics.Point(-mapWidthPixels, mapHeightPixels*2);
		s_rb_p = new android.graphics.Point(mapWidthPixels * 2,mapHeightPixels*2);
		s_c_p = new android.graphics.Point();
		// For the same 480 × 800 map these are 240 and 400.
		c_l_m = (mapWidthPixels/2) * 1;
		c_t_m =(mapHeightPixels/2) * 1;
		// One polling thread serves the screen: a later call (after each pan) only asks again now.
		if (shipRepaintThread != null) {
			timerHandler.sendEmptyMessage(1004);
			return;
		}
		
		// The loop runs until the thread is interrupted at destroy and only posts message 1004
		// every MapSendThreadSleep ms. The transformation and socket work run in timerHandler, not
		// on this thread.
		shipRepaintThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while(true){
					if(mapView!=null){
						timerHandler.sendEmptyMessage(1004);
					}
					try {
						Thread.sleep(BaseActivity.MapSendThreadSleep);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		});
		shipRepaintThread.start();
	}

	

	/**
	 * The dialog is created once and reused. Hiding needs an earlier show call to have created it.
	 */
	private void setProgressDialogVisibility(boolean isVisible) {
		if (isVisible) {
			if (mpDialog == null) {
				mpDialog = new ProgressDialog(this);
				mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mpDialog.setTitle("提示");
				mpDialog.setMessage("正在加载数据。。。");
				mpDialog.setIndeterminate(false);
				mpDialog.setCancelable(true);
			}
			if (!mpDialog.isShowing()) {
				mpDialog.show();
			}
		} else {
			if (mpDialog.isShowing()) {
				mpDialog.cancel();
			}
		}
	}

	@Override
	public void socketError(int status, int viewid, SocketClient sc) {

	}

	@Override
	public void socketError(int status) {

	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		// Removes every pending request with the given id; i is stepped back after each removal so
		// the entry that moves into that index is not skipped.
		for (int i = 0; i < sendObjList.size(); i++) {
			sendObj sendobj = sendObjList.get(i);
			if (sendobj.getUuid().equals(cameraid)) {
				sendObjList.remove(sendobj);
				i--;
			}
		}
		// The connection is closed only when no request is pending.
		if (sendObjList.size() == 0) {
			if (sc != null && sc.isConnected) {
				sc.close();
			}
		}
	}

	@Override
	public void socketReceiveData(String uuid, String tname, int count,
			String contents) {
		
		// The reply is parsed before matching. Only a pending entry with list index −1, a viewport
		// request, replaces aisShipList and sends 1006 so the repaint runs on the main thread;
		// each matching entry is removed from the pending list either way.
		List<ais_ship_po> tmp = XMLToObject(contents);
		for (int i = 0; i < sendObjList.size(); i++) {
			sendObj sendobj = sendObjList.get(i);
			if (sendobj != null && sendobj.getUuid().equals(uuid)) {
				if (mapView != null && sendobj.getListIndex() == -1) {
					aisShipList = tmp;		
					timerHandler.sendEmptyMessage(1006);
				}
				sendObjList.remove(sendobj);
				i--;
			}
		}
		if (sendObjList.size() == 0) {
			if (sc != null && sc.isConnected) {
				sc.close();
			}
		}
		
	}

	// 解析返回的船舶XML数据
	private List<ais_ship_po> XMLToObject(String contents) {
		// Each match between record tags becomes one ship. Coordinates are scaled by 1,000,000 to
		// int, like the request bounds, so "120.5" becomes 120500000. A field that is not found
		// keeps the ship object's default value, and empty contents give an empty list.
		List<ais_ship_po> list = new ArrayList<ais_ship_po>();
		if (contents.length() > 0) {
			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>",
					contents);
			while (m.find()) {
				ais_ship_po po = new ais_ship_po();			
				String value = m.toMatchResult().group(0);				
				Matcher x = GlobalUtil.GetMidValue("<x>", "</x>", value);
				if (x.find()) {
					po.setX((int)(Float.valueOf(x.toMatchResult().group(0))*1000000.0));
				}
				Matcher y = GlobalUtil.GetMidValue("<y>", "</y>", value);
				if (y.find()) {
					po.setY((int)(Float.valueOf(y.toMatchResult().group(0))*1000000.0));
				}
				
				Matcher cn = GlobalUtil.GetMidValue("<cn>", "</cn>", value);
				if (cn.find()) {
					po.setCn(cn.toMatchResult().group(0));
				}
				Matcher en = GlobalUtil.GetMidValue("<en>", "</en>", value);
				if (en.find()) {
					po.setEn(en.toMatchResult().group(0));
				}
				Matcher mmsi = GlobalUtil.GetMidValue("<m>", "</m>", value);
				if (mmsi.find()) {
					po.setMmsi(mmsi.toMatchResult().group(0));
				}
				Matcher com = GlobalUtil.GetMidValue("<com>", "</com>", value);
				if (com.find()) {
					po.setCompany(com.toMatchResult().group(0));
				}
				list.add(po);
			}
			
			return list;
		} else {
			return list;
		}

	}

}
