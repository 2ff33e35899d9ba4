/*
 * Shows a Baidu map that polls a socket server for AIS ship positions around the visible area and
 * draws them as course-rotated triangles with names, trails and history lines; it also lets the
 * user select, search for, follow and measure ships. A polling thread started in onStart posts
 * message 1004 to timerHandler, which turns a region larger than the view into microdegree bounds
 * and sends it through SocketClientNew. Each request's uuid is stored in sendObjList with an
 * integer tag, and the socketReceiveData callbacks parse the XML reply and route it by that tag.
 * Most view work goes through timerHandler message codes. Shared state (mapView, the ship lists,
 * the selected ship, the socket client) is static so static helpers such as selectShip and
 * shipCenterAt can reach it.
 */
package cn.nornemex.msa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geometry.Arithmetic;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.Polygon;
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

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.PoiOverlay;
import com.baidu.mapapi.TransitOverlay;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

/**
 * Implements CallBack_Event so the socket client can hand replies and errors back through
 * socketReceiveData and socketError.
 */
public class MainAisBAct extends MapActivity implements CallBack_Event {
	/**
	 * Only element 0 is read: it becomes the city argument of transitSearch once the end point has
	 * been found.
	 */
	public String[] PlanNodesValues;// 路径分析点坐标
	private int SearchType;// 路径分析点类型：0：POI点搜索、1：开始点搜索、2：终点搜索
	public static int c_l_m, c_t_m;// 屏幕半宽/半高对应的距离(单位：米)
	public static int mapHeightPixels;
	public static int mapWidthPixels;
	/**
	 * Becomes MapTools.ruler when the ruler button is pressed; the ruler setup runs only when the
	 * tool is not already ruler.
	 */
	public static MapTools mapTool;
	public static ImageView imgRatio;
	private static ImageView ais_ls;
	/**
	 * Scale-bar image drawn by ais_CalculationScale and put onto imgRatio through handlerUI
	 * message 1.
	 */
	private static Bitmap bitmapAisRatio;
	public static MapView mapView;
	private LinearLayout toolLayout;
	private LinearLayout zoomLayout;
	private static MapController mMapController;// 地图控制器
	private ImageView ibtnRuler;// 测量工具
	private ImageView imgHome;
	private ImageView imgZoomout;
	private ImageView imgZoomin;
	private ImageView imgCompass;
	private LinearLayout layoutHome;
	private LinearLayout layoutBack;
	private ImageView imgBack;
	private TextView tvTitle;
	/**
	 * ais_traces, ais_locate and ais_ls (declared above) keep a drawable id in their tag.
	 * R.drawable.ais_21 means off and R.drawable.ais1_21 means on; the touch listener, draw and
	 * onTouchEvent test the tag, not the image shown.
	 */
	private ImageView ais_detail, ais_traces, ais_locate;// 显示船车细节,轨迹
	private EditText longitude_D;// 经度 度
	private EditText longitude_F;// 经度 分
	private EditText latitude_D;// 纬度 度
	private EditText latitude_F;// 纬度 分
	private CheckBox cboxRatio;
	private Spinner ratiospinner;
	private BMapManager mBMapMan;
	private MKSearch mSearch;
	private DisplayMetrics dm;
	private int imgRatioHeight;
	private LayoutInflater layoutInflater;
	private IEditTool editTool;
	private IFeature ft;
	/**船舶信息框容器*/
	public static LinearLayout shipInfoLayout;
	private static TextView shipName, shipMMSI, shipX, shipY, shipSpeed,
			shipF, shipHeight, shipWidth, shipType, shipDW, shipCS;
	/**
	 * Set in onCreateInit; a static Context for dialogs and toasts raised from static or inner
	 * code.
	 */
	public static MainAisBAct act;
	/**
	 * Ship overlay created once in shipDataInit; it is static so shipCenterAt can call addGeoPoint
	 * on it.
	 */
	private static OverItemT oit;
	/**
	 * Created and started on its own thread in onCreate and stopped in onDestroy. Every server
	 * query goes out through it, and replies come back to the CallBack_Event methods.
	 */
	private static SocketClientNew scn;
	
	/** 系统底部风向标 */
	private ImageView imgfx_top, imgfx_left, imgfx_right, imgfx_down;
	/** 搜索图标 */
	private ImageView btnSearch;
	/** 船舶列表图标 */
	private ImageView btnShipList;
	/** 船舶搜索编辑控件 */
	private EditText etSearch;
	/** 测距点集合 */
	public static List<cn.braverex.gridgis.geometry.Point> rulerPoints = new ArrayList<cn.braverex.gridgis.geometry.Point>();
	/**
	 * Reset to false each time message 1003 restores a pressed button image.
	 */
	public static boolean isDialogShow = false;
	/**
	 * A value of 2 draws the scale bar in black; any other value draws it in white.
	 */
	public static int SCENE = 2;
	/**图标背景图*/
	private int mainBtnResid;
	/**按键触发对象*/
	private View mainBtnView;
	/** 屏幕宽高(像素) */
	private int dmwidth, dmheight;
	/** 点集合 */
	public static List<cn.braverex.gridgis.geometry.Point> plist = new ArrayList<cn.braverex.gridgis.geometry.Point>();
	/**
	 * Microdegrees (degrees × 1E6). mapInitY is the latitude and goes first into GeoPoint;
	 * mapInitX is the longitude. Message 1002 reads both again after findOrgPoint succeeds.
	 */
	public static int mapInitY = 30579000;// 30.579 * 1E6;
	public static int mapInitX = 114303000;// 114.303 * 1E6;
		/**
		 * Always "L" in this class. It is passed to toActivity after each search-button click, and
		 * the back paths test it against "M,L".
		 */
		private String activityTag;
		private Timer timer;// 定时器
		/**
		 * Each branch shows the pressed image and stores the released image in mainBtnResid;
		 * btnBackChangeMethod restores it 100 ms later. Search opens shipActivity only when the
		 * box holds non-blank text, while the list button always opens it. Both pass mapIndex "0".
		 */
		private View.OnClickListener btnClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent it;
				switch (((ImageView) v).getId()) {
				case R.id.btnSearch:
						v.setBackgroundResource(R.drawable.btn62b_11);
						mainBtnResid=R.drawable.btn0_13;
					if (etSearch.getText().toString().trim().length() > 0) {
						it = new Intent(getApplicationContext(),shipActivity.class);
						it.putExtra("mapIndex", "0");
						it.putExtra("search", etSearch.getText().toString());
						MainAisBAct.this.startActivity(it);
					}
					break;
				case R.id.btnShipList:
						v.setBackgroundResource(R.drawable.btn62b_12);
						mainBtnResid=R.drawable.btn0_14;
						it = new Intent(getApplicationContext(),shipActivity.class);
						it.putExtra("mapIndex", "0");
						MainAisBAct.this.startActivity(it);
					break;
				default:
					break;
				}
				mainBtnView=v;
				btnBackChangeMethod();
				BaseActivity.toActivity(MainAisBAct.this, activityTag);
			}
		};

	/** 图标监听事件 */
		private OnTouchListener imgClickListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
						// Actions fire only on ACTION_DOWN, but the listener returns true for
						// every event, so the view never gets a normal click. The timed restore at
						// the end runs for every down, move and up event, so the pressed image
						// reverts 100 ms after the latest one.
						if(event.getAction()==MotionEvent.ACTION_DOWN){
							switch (((ImageView) v).getId()) {
							case R.id.ais_imgZoomout:
								v.setBackgroundResource(R.drawable.ais1_18);
								mainBtnResid=R.drawable.ais_18;
								setMapZoom(true);
								break;
							case R.id.ais_imgZoomin:
								v.setBackgroundResource(R.drawable.ais1_19);
								mainBtnResid=R.drawable.ais_19;
								setMapZoom(false);
								break;
							case R.id.ais_imgfx_top:
								v.setBackgroundResource(R.drawable.fx_down_bg);
								mainBtnResid=R.drawable.fx_up_bg;
								fx_Move(2);
								break;
							case R.id.ais_imgfx_left:
								v.setBackgroundResource(R.drawable.fx_down_bg);
								mainBtnResid=R.drawable.fx_up_bg;
								fx_Move(8);
								break;
							case R.id.ais_imgfx_right:
								v.setBackgroundResource(R.drawable.fx_down_bg);
								mainBtnResid=R.drawable.fx_up_bg;
								fx_Move(4);
								break;
							case R.id.ais_imgfx_down:
								v.setBackgroundResource(R.drawable.fx_down_bg);
								mainBtnResid=R.drawable.fx_up_bg;
								fx_Move(6);
								break;
							case R.id.ais_ibtnRuler:
								v.setBackgroundResource(R.drawable.img_down);
								mainBtnResid=R.drawable.img_up;
								// 标记工具
								if (mapTool != MapTools.ruler) {
									plist.clear();
									mapTool = MapTools.ruler;
									rulerInfo1.setText("累计总长(米)：" + 0);
									rulerInfo2.setText("本段长度(米)：" + 0);
									rulerInfo3.setText("面积(平方米)：" + 0);
									rulerInfoLayout.setVisibility(View.VISIBLE);
									setFXShow(true);
								}
								break;
							case R.id.ais_detail:
								v.setBackgroundResource(R.drawable.ais1_21);
								mainBtnResid=R.drawable.ais_21;
								// Shows or hides the ship info panel.
								timerHandler.sendEmptyMessage(1005);
								break;
							case R.id.ais_ls:
								// History needs a selected ship. Switching it on posts 1001, which
								// queries the ship's latest stored positions; switching it off
								// only changes the tag, so draw stops painting lsps.
								if(selectAis_ship!=null){
									if(Integer.valueOf(ais_ls.getTag().toString())== R.drawable.ais_21){
										v.setBackgroundResource(R.drawable.ais1_21);
										ais_ls.setTag(Integer.valueOf(R.drawable.ais1_21));
										timerHandler.sendEmptyMessage(1001);
									}else{
										v.setBackgroundResource(R.drawable.ais_21);
										ais_ls.setTag(Integer.valueOf(R.drawable.ais_21));
									}
								}else{
									Toast.makeText(getApplicationContext(), "没有选择船只!", Toast.LENGTH_SHORT).show();
								}
								break;
							case R.id.ais_traces:
								// The tag flips either way, then 1010 redraws the overlay with or
								// without trail lines.
								if(Integer.valueOf(ais_traces.getTag().toString())== R.drawable.ais_21){
									v.setBackgroundResource(R.drawable.ais1_21);
									ais_traces.setTag(Integer.valueOf(R.drawable.ais1_21));
								}else{
									v.setBackgroundResource(R.drawable.ais_21);
									ais_traces.setTag(Integer.valueOf(R.drawable.ais_21));
								}
								timerHandler.sendEmptyMessage(1010);
								break;
							case R.id.ais_locate:
								// Switching on without a selected ship shows a toast and returns
								// before the restore step below. After any change, 1011 runs
								// checkLocate once; while the toggle stays on, every overlay draw
								// also re-centres when the ship nears an edge.
								if(Integer.valueOf(ais_locate.getTag().toString())== R.drawable.ais_21){
									if(selectAis_ship==null){
										Toast.makeText(getApplicationContext(), "当前还没有选中船！", Toast.LENGTH_LONG).show();
										return true;
									}else{
										v.setBackgroundResource(R.drawable.ais1_21);
										ais_locate.setTag(Integer.valueOf(R.drawable.ais1_21));	
									}
								}else{
									v.setBackgroundResource(R.drawable.ais_21);
									ais_locate.setTag(Integer.valueOf(R.drawable.ais_21));
								}
								timerHandler.sendEmptyMessage(1011);
								break;
							default:
								break;
							}
						}
						// These three toggles keep their own on/off image, so the timed background
						// restore is skipped for them.
						if(((ImageView) v).getId()!= R.id.ais_traces&& ((ImageView) v).getId()!= R.id.ais_locate && ((ImageView) v).getId()!= R.id.ais_ls){
							mainBtnView=v;
							btnBackChangeMethod();
						}
						return true;
					}};
	/** 沿江城市坐标：名称、经度、纬度 */
	public final static String[][] cityCoordinates = {
             { "重庆" , "106.551556" , "29.567899" },
             { "永川" , "105.926535" , "29.052496" },
             { "巴南" , "106.530604" , "29.402399" },
             { "朝天门" , "106.588157" , "29.567691" },
             { "长寿" , "106.968005" , "29.759921" },
             { "丰都" , "107.730833" , "29.883064" },
             { "忠县" , "108.057352" , "30.300007" },
             { "石柱" , "107.844903" , "29.999284" },
             { "云阳" , "108.687679" , "30.930615" },
             { "江津" , "106.259271" , "29.292644" },
             { "万州" , "108.389519" , "30.807822" },
             { "涪陵" , "107.389298" , "29.715323" },
             { "奉节" , "109.463892" , "31.006564" },
             { "巫山" , "109.888918" , "31.070026" },
			{ "宜昌", "111.281664", "30.691967" },
			{ "巴东", "110.340756", "31.049548" },
			{ "归州", "110.695691", "30.994557" },
			{ "宜昌港", "111.274146", "30.701456" },
			{ "宜都", "111.450006", "30.407422" },
			{ "枝江", "111.760531", "30.416244" },
			{ "荆州", "112.230127", "30.306047" },
			{ "公安", "112.239261", "30.063201" },
			{ "沙市", "112.255583", "30.294067" },
			{ "石首", "112.425453", "29.750227" },
			{ "江陵", "112.395824", "30.041822" },
			{ "岳阳", "113.052053", "29.357104" },
			{ "监利", "112.897464", "29.801817" },
			{ "城陵矶", "113.141789", "29.433784" },
			{ "临湘", "113.258162", "29.564905" },
			{ "华容", "112.617367", "29.687465" },
			{ "洪湖", "113.485667", "29.805489" },
			{ "武汉", "114.314973", "30.593086" },
			{ "咸宁", "113.981382", "30.045698" },
			{ "新滩", "113.895326", "30.186294" },
			{ "金口", "114.206687", "30.582625" },
			{ "沌口", "114.258913", "30.511991" },
			{ "武汉港", "114.309623", "30.582059" },
			{ "青山", "114.385002", "30.649852" },
			{ "阳逻", "114.542707", "30.666551" },
			{ "黄石", "115.105811", "30.214227" },
			{ "鄂州", "114.865999", "30.419993" },
			{ "黄冈", "115.313134", "30.084797" },
			{ "黄石港", "115.090026", "30.223009" },
			{ "蕲春", "115.321651", "30.089857" },
			{ "富池", "115.453563", "29.858018" },
			{ "九江", "116.001959", "29.739279" },
			{ "武穴", "115.561216", "29.834353" },
			{ "九江港", "115.924502", "29.716073" },
			{ "新港", "116.106127", "29.761967" },
			{ "湖口", "116.210652", "29.739445" },
			{ "彭泽", "116.549359", "29.905808" },
			{ "安庆", "117.056857", "30.495834" },
			{ "华阳", "116.779281", "30.089688" },
			{ "东流", "116.906396", "30.206707" },
			{ "安庆港", "117.037602", "30.499242" },
			{ "牛头山", "117.806194", "31.132341" },
			{ "枞阳", "117.248802", "30.651832" },
			{ "池州", "117.065004", "30.496428" },
			{ "芜湖", "118.346423", "31.352858" },
			{ "铜陵", "117.777124", "30.952823" },
			{ "荻港", "118.002124", "31.111714" },
			{ "芜湖港", "118.352774", "31.301716" },
			{ "裕溪口", "118.320443", "31.429552" },
			{ "马鞍山", "117.936685", "31.063569" },
			{ "慈湖", "118.346423", "31.352858" },
			{ "三峡", "113.893654", "29.69171" },
			{ "三峡坝", "113.893654", "29.69171" },
			{ "葛洲坝", "111.280271", "30.754631" },
			{ "常熟", "121.060124", "31.749246" },
            { "江阴", "120.284946", "31.939758" },
            { "浏河", "121.343171", "31.517304" },
            { "南京", "118.710359", "32.060255" },
            { "南通", "120.846266", "31.980184" },
            { "太仓", "121.493433", "31.449787" },
            { "张家港", "120.555829", "32.018547" },
            { "镇江", "119.457219", "32.256216" },
            { "上海", "121.473704", "31.537554" }

	};
	/** 风向是否显示 **/
	public static int isFXShow = View.INVISIBLE;
	private Point s_c_p;
	private Point s_lt_p, s_rt_p, s_lb_p, s_rb_p;
	private Vector<ShapefileLayer> tmplayers;
	private ProgressDialog mpDialog;
	/**
	 * Filled by POI replies: index 0 is the start and index 1 is the end. A failed search in start
	 * or end mode adds null so the two slots stay in place.
	 */
	public static ArrayList<MKPlanNode> PlanNodes = new ArrayList<MKPlanNode>();// 存储地图上目标点(Geo坐标)及描述文字的对象
	public static List<ais_ship_po> shipList = new ArrayList<ais_ship_po>();
	public static List<Integer> shipPoints = new ArrayList<Integer>();
	/** 当前地图内(包含边缘区域)的AIS船集合 */
	public static List<ais_ship_po> aisShipList = new ArrayList<ais_ship_po>();
	/**上一次收到的AIS船对象**/
	public static List<ais_ship_po> haisShipList = new ArrayList<ais_ship_po>();
	/**
	 * The highlighted ship. Taps, the search menu and selectShip set it; setGeoPoint swaps in the
	 * fresh object with the same MMSI; onDestroy clears it.
	 */
	public static ais_ship_po selectAis_ship = null;
	// 发送对象
	public static List<sendObj> sendObjList = new ArrayList<sendObj>();
	/** UI更新处理器 **/
	public static Handler handlerUI = new Handler() {
		// Static, so the static ais_CalculationScale can pass its new bitmap to the view; message
		// 1 is the only code handled.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				imgRatio.setImageBitmap(bitmapAisRatio);
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Polling thread created in onStart. Its loop runs only while it is still the thread stored
	 * here, so a thread started by a later onStart makes the old one quit at its next check.
	 */
	private Thread t1004;
	/**
	 * Cleared in onDestroy to end the polling loop.
	 */
	private boolean t1004run = true;
	/**
	 * Set to 1 or 3 by zoom level in message 1004, and multiplies the requested area in both
	 * directions.
	 */
	int bs = 1;/** 发送范围扩大倍数 **/
	int MyLocationX = 30581000;
	int MyLocationY = 114293000;
	/**输入框集合*/
	Vector<EditText> ets = new Vector<EditText>();
	/**
	 * Ships from the latest search reply. The context menu lists them with ids equal to index + 1,
	 * so onContextItemSelected subtracts one.
	 */
	List<ais_ship_po> tmpShips = new ArrayList<ais_ship_po>();
	/**上次布局时的地图宽度*/
	private int screenOrientation;
	protected int shipSearchListSize = 200;
	/**
	 * Pixel margin for checkLocate: when the selected ship comes within 80 px of any view edge,
	 * the map re-centres on it.
	 */
	int fwbj = 80;
	/**
	 * Set true when an area request is sent and cleared by its reply (tag -1) or socket status
	 * 103. While it is true, the polling thread and the map touch listener post no new 1004. If
	 * the client is not connected when 1004 runs, it stays true.
	 */
	private boolean ship_send_state = false;
	/**
	 * Runs each view-changing step on the thread that created the activity. The polling thread,
	 * socket callbacks and toggles only post message codes here.
	 */
	Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				sendls();
			break;
			case 1002:
				// send_phone's reply stored the department name and parent department name; the
				// parent is tried only when the first lookup fails. If neither succeeds, the map
				// keeps its centre. The stored point is converted from WGS84 to Baidu coordinates
				// before centring.
				boolean isok = BaseActivity.findOrgPoint(BaseActivity.global_orgName);
				if (!isok) {
					isok = BaseActivity.findOrgPoint(BaseActivity.global_orgPName);
				}
				if (isok) {
					GeoPoint point = new GeoPoint(MainAisBAct.mapInitY,MainAisBAct.mapInitX);
					point = CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(point));
					mMapController.setCenter(point);
				}
				break;
				case 1003:
					// Restores only when a press recorded both a view and an image. Clearing
					// mainBtnView makes a second 1003 a no-op.
					if(mainBtnResid!=-1&&mainBtnView!=null){
						mainBtnView.setBackgroundResource(mainBtnResid);
						mainBtnView=null;
						isDialogShow = false;
					}
					break;
                case 1004:
                    try{
                        MainAisBAct.this.ship_send_state = true;
                        // Above zoom 13 the area triples. The corners below run from minus bs
                        // views to plus 2·bs views in x and y. For a 480×800 view at bs 1 that is
                        // pixels (-480,-800) to (960,1600), three views wide and high around the
                        // visible one; at bs 3 it is (-1440,-2400) to (2880,4800).
                        if(MainAisBAct.mapView.getZoomLevel() > 13){
                            bs = 3;
                        }else{
                            bs = 1;
                        }
                        s_lt_p = new Point(-mapWidthPixels * bs,-mapHeightPixels * bs);
                        s_rb_p = new Point(mapWidthPixels * 2 * bs,mapHeightPixels * 2 * bs);
                        if (s_lt_p != null && s_rb_p != null) {
                            GeoPoint m_lt_p = MainAisBAct.mapView.getProjection().fromPixels(s_lt_p.x,s_lt_p.y);
                            GeoPoint m_rb_p = MainAisBAct.mapView.getProjection().fromPixels(s_rb_p.x,s_rb_p.y);
                            if (m_lt_p != null && m_rb_p != null) {
                                if (scn!= null && scn.isConnected) {
                                    // Sends the left and right longitudes, then the top and bottom
                                    // latitudes, all in microdegrees. The returned uuid is stored
                                    // with tag -1 so socketReceiveData routes the reply to the
                                    // ship-list update.
                                    String uuid = scn.send_0dH(m_lt_p.getLongitudeE6(),
                                            m_rb_p.getLongitudeE6(),
                                            m_lt_p.getLatitudeE6(),
                                            m_rb_p.getLatitudeE6());
                                    GlobalUtil.Log(null,"1004发送");
                                    if(uuid != null){
                                        sendObjList.add(new sendObj(-1,uuid,null, 0, 0));
                                    }
                                } else {
                                    // Hides the loading spinner first, then shows the
                                    // not-connected dialog.
                                    notConnectHandler.sendEmptyMessage(998);
                                    notConnectHandler.sendEmptyMessage(999);
                                }
                            }

                        }
                    }catch(Exception e){
                        // A failure is only logged; ship_send_state stays true as set at the start
                        // of this case.
                        GlobalUtil.Log("-----1004 error:-----",e.getMessage()==null?"unkonw":e.getMessage());
                    }

					break;
				case 1005:
					if(shipInfoLayout.getVisibility()==View.VISIBLE){
						shipInfoLayout.setVisibility(View.INVISIBLE);
					}else{
						shipInfoLayout.setVisibility(View.VISIBLE);
					}
					break;
				case 1006:
					// A new ship list arrived: rebuild the overlay items, redraw, and refresh the
					// panel, since the selected ship may have been swapped for a newer object.
					oit.setGeoPoint();
					mapView.invalidate();
					refreshShipInfo();
					break;
				case 1007:
					// Reply to shipCenterTo: rebuild the items, then centre on the selected ship
					// and show its panel.
					oit.setGeoPoint();
					shipCenterAt();
					break;
				case 1008:	
					// Opens the context menu registered on the search button, which
					// onCreateContextMenu fills from tmpShips.
					btnSearch.showContextMenu();
					break;
				case 1009:
					// Hides the soft keyboard of the focused view before reporting that nothing
					// was found.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					Toast.makeText(getApplicationContext(), "没有搜索到相关数据!", Toast.LENGTH_LONG).show();
					break;
				case 1010:	
					mapView.invalidate();
					break;
				case 1011:	
					checkLocate();
					break;	
				case 1100:
					// Trail reply: every record in shipgjList whose MMSI matches a current ship is
					// appended to that ship through addGJ. With n ships and m records this makes
					// n·m comparisons.
					for(ais_ship_po po:aisShipList){
						for(int i=0;i<shipgjList.size();i++){
							if(shipgjList.get(i).getMmsi().equals(po.getMmsi())){
								po.addGJ(shipgjList.get(i));
							}
						}
					}
					break;
			}
		}
	};
		/**
		 * Quoted, comma-joined MMSI list that gj builds for its IN clause.
		 */
		String shipgjs = "";
		List<ais_ship_po> shipgjList = new ArrayList<ais_ship_po>();
		/** 数据处理进度框 **/
		Handler notConnectHandler = new Handler() {
		// 997 shows the loading spinner, 998 hides it, and 999 shows the not-connected dialog.
		public void handleMessage(Message msg) {
				switch (msg.what) {
					case 997:
						setProgressDialogVisibility(true);
						break;
					case 998:
						setProgressDialogVisibility(false);
						break;
					case 999:
						BaseActivity.notConnectDialog(MainAisBAct.this, false, false);
						break;
				}
			super.handleMessage(msg);
			}
		};

		protected final int btnBackChangeNum = 100;

		/**
		 * Waits 100 ms on a short-lived thread and then posts 1003, so the pressed image stays
		 * visible briefly before the stored released image returns.
		 */
		protected void btnBackChangeMethod() {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					timerHandler.sendEmptyMessage(1003);
				}
			});
			t.start();
		}

		/**
	 * 拖动地图绘制地图和船
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The socket client starts before super.onCreate and before any view exists; its thread
		// runs independently of the layout set up below.
		scn= new SocketClientNew(MainAisBAct.this);
		new Thread(scn).start();
		activityTag = "L";
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉Title
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		dmwidth = metric.widthPixels;
		dmheight = metric.heightPixels;
		float density = metric.density;
		int densityDpi = metric.densityDpi;
		if ((dmwidth == 600 && dmheight == 976)|| (dmwidth == 976 && dmheight == 600)) {
			setContentView(R.layout.main_aisb4);
		} else if ((dmwidth == 480 && dmheight == 800) || (dmwidth == 800 && dmheight == 480)) {
			setContentView(R.layout.main_aisb4);
		} else {
			setContentView(R.layout.main_aisb4);
		}
		// Order matters here. The layout must be set before mapInit can find the map view. mapInit
		// must create mBMapMan and mapView before onCreateInit adds overlays and initialises
		// MKSearch. controlLoadInit then wires the controls.
		mapInit();// 加载地图控件
		onCreateInit();// 放地图和船的数据
		controlLoadInit();// 控件载入状态描述
				/** 画面整体布局 */
				new Handler().postDelayed(new Runnable() {
					public void run() {
								// Delayed 200 ms because view sizes are still zero during
								// onCreate, and setInitLayout and shipRepaint both read them.
								setInitLayout();
								shipRepaint();
							}
						}, 200); 
				// The department name is unknown (null or the text "null"), so the server is asked
				// for it using the logged-in mobile number.
				if(BaseActivity.global_orgName==null || BaseActivity.global_orgName.equals("null")){
					send_phone(0);
				}
	}

	
	/**
	 * 发送手机号
	 */
	public void send_phone(final int i){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Returns department id, department name, number and parent department name as di,
				// ds, p and pn. Single quotes in the user name are doubled before it is placed in
				// the literal.
				String sql="SELECT top 1 a.Department as di,b.name as ds,PoliceNo as p \n" + 
						" ,(select top 1 name from tblDepartMent where deptno=cast(b.parentid as varchar)) as pn \n" + 
						"\t  FROM [THS_security_user] a,tblDepartMent b \n" + 
						"\twhere cast(a.[Department] as varchar)=b.DeptNo and user_mobile like '"+String.valueOf(BaseActivity.global_username).replace("'", "''")+"' \n" + 
						"\torder by p desc \n" ;
				try {
					if (scn != null) {
						// Tag 114 routes the reply to XMLToUser and then to message 1002.
						String uuid=scn.send_10H(1, "di,ds,p,pn",sql);
						sendObjList.add(new sendObj(114,uuid,null, 0, 0));
						GlobalUtil.Log(null, "手机号查询请求发送");
					}else{
						//重试
						if(i<1){
							send_phone(i+1);
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	

	/**
	 * 地图销毁前关闭连接和发送数据线程
	 */
	@Override
	protected void onDestroy() {
		// Stops the socket, forgets the selected ship, ends the polling loop and releases the map
		// manager, all before the superclass teardown.
		if (scn != null) {
			scn.stop();
		}
		selectAis_ship=null;
		try {
			t1004run = false;
		} catch (Exception e) {
		}
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The map engine stops while paused and restarts on resume; after onDestroy the manager is
		// null and both calls are skipped.
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// Copies the search text left by shipActivity back into the box. If an exit was requested
		// elsewhere, the app shuts down here.
		etSearch.setText(shipActivity.search);
		if(BaseActivity.sysExit){
			BaseActivity.exitApp(true,true);
		}
		super.onRestart();
	}

	@Override
	protected void onStart() {
		t1004 = new Thread(new Runnable() {
			private int num;
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Posts 1004 every MapSendThreadSleep ms while no request is pending. num belongs
				// to this thread's runnable, so each new thread posts 997 once and shows the
				// spinner only for its first load.
				while (t1004run && t1004 == Thread.currentThread()) {
						if (!ship_send_state) {
								if (mapView != null) {
									if(num == 0){
										num++;
										notConnectHandler.sendEmptyMessage(997);
									}
									timerHandler.sendEmptyMessage(1004);
								}
						}
						try {
							Thread.sleep(BaseActivity.MapSendThreadSleep);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		);
		t1004.start();
		super.onStart();
	}

	/**
	 * 初始化地图页面
	 */
	void mapInit() {
		// The manager must be initialised and passed to initMapActivity before the MapView is
		// looked up.
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY",null);
		super.initMapActivity(mBMapMan);
		mapView = (MapView) findViewById(R.id.bmapsView);
		mapView.setBuiltInZoomControls(true);
		// 设置启用内置的缩放控件
		mMapController = mapView.getController();
		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		GeoPoint point = new GeoPoint(mapInitY, mapInitX);// 初始地图中心坐标
		mMapController.setCenter(point);// 设置地图中心点
		mMapController.setZoom(16);// 设置放大/缩小比例
		// After each finger lift, a short-lived thread posts a request for the new area unless one
		// is already pending. Returning false leaves panning and zooming to the map.
		mapView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {// 释放手指
						if (!ship_send_state) {
							if (mapView != null) {
								new Thread(new Runnable() {
									public void run() {
										timerHandler.sendEmptyMessage(1004);
									}
								}).start();
							}
						}
					}
				return false;
			}
		});
	}

	/**
	 * 地图上的船重画
	 */
	public void shipRepaint() {
		// Stores the view size for request bounds and derives the half-view distances in metres.
		// metersToEquatorPixels(100) gives pixels per 100 m, and 100 divided by it, truncated,
		// gives metres per pixel. At 50 px per 100 m that is 2 m/px, so a 480 px wide view gives
		// c_l_m = 240 × 2 = 480. When 100 m spans more than 100 px, the truncation yields 0 and
		// both distances become 0.
		mapWidthPixels = mapView.getWidth();
		mapHeightPixels = mapView.getHeight();
		s_lt_p = new Point(-mapWidthPixels * bs, -mapHeightPixels * bs);
		s_rt_p = new Point(mapWidthPixels * 2 * bs, -mapHeightPixels * bs);
		s_lb_p = new Point(-mapWidthPixels * bs, mapHeightPixels * 2 * bs);
		s_rb_p = new Point(mapWidthPixels * 2 * bs, mapHeightPixels * 2 * bs);
		s_c_p = new Point();
		float m_p = mapView.getProjection().metersToEquatorPixels(100f);
		int p_m = (int) (100f / m_p);
		c_l_m = mapWidthPixels / 2 * p_m;
		c_t_m = mapHeightPixels / 2 * p_m;
	}

	/** 测距用点转path画图层Points **/
	private Point fromMapPoint(cn.braverex.gridgis.geometry.Point p) {
		// 把地图上的Geo点转换成屏幕上带像素的点
		GeoPoint geoPoint = new GeoPoint((int) (p.getX() * 1e6),(int) (p.getY() * 1e6));
		Point point = mapView.getProjection().toPixels(geoPoint, null);
		return point;
	}

	/** 判断屏幕是否包含当前点 */
	private void isContainsScreen(Point sp, GeoPoint point) {
		// 当前点离屏幕边缘不足70像素时进行地图定位
		if (sp.x < 70 || sp.x > dm.widthPixels-70 || sp.y < 70 || sp.y > dm.heightPixels-70){
			mMapController.setCenter(point);
		}
	}

	/**
	 * 风向移动
	 */
	private void fx_Move(int type) {
		// as the chart's arrows: the map moves toward the arrow (2 up, 4 right, 6 down, 8 left), here a quarter of the view
		int x = mapView.getWidth() / 2, y = mapView.getHeight() / 2;
		// Example: a 480×800 view gives x = 240 and y = 400. Type 4 centres on fromPixels(120,
		// 400), type 8 on (360, 400), type 2 on (240, 600) and type 6 on (240, 200).
		mMapController.setCenter(mapView.getProjection().fromPixels(x + (type == 4 ? -x / 2 : type == 8 ? x / 2 : 0),
				y + (type == 2 ? y / 2 : type == 6 ? -y / 2 : 0)));
	}

	/***
	 * 放大/缩小地图
	 */
	private void setMapZoom(boolean flag) {
		// true raises the zoom level by one and false lowers it; no clamping is done here.
		mMapController.setZoom(mapView.getZoomLevel() + (flag ? 1 : -1));
	}

	

	/***
	 * 初始化资源
	 */
	private void shipDataInit() {
		/** 生成AIS船图标 **/
		Drawable marker = getResources().getDrawable(R.drawable.ship_ico);
		// Bounds must be set before boundCenter shifts them, so the icon is centred on its point.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		// The overlay is built from aisShipList as it stands at this moment; later lists reach it
		// through setGeoPoint and addGeoPoint.
		oit = new OverItemT(marker, this);
		mapView.getOverlays().add(oit);
	}

	/**
	 * Needs mapView and mBMapMan from mapInit. Adds the ship overlay, then the own-location
	 * overlay with compass, then sets up MKSearch, whose callbacks handle address, POI and transit
	 * results.
	 */
	private void onCreateInit() {
		act = this;
		tmplayers = new Vector<ShapefileLayer>();
		shipDataInit();
		// 定位自己当前位置
		MyLocationOverlay mylocTest = new MyLocationOverlay(this, mapView);
		mylocTest.enableCompass();
		mapView.getOverlays().add(mylocTest);
		mSearch = new MKSearch();
		// ★添加融合搜索
		mSearch.init(mBMapMan, new MKSearchListener() {
			@Override
			public void onGetAddrResult(MKAddrInfo res, int arg1) {
				if (res == null) {
					Toast.makeText(MainAisBAct.this, "抱歉，未找到结果",Toast.LENGTH_LONG).show();
					return;
				} else {
					// Animates to the found point and shows the address with its coordinates
					// converted from microdegrees to degrees.
					mapView.getController().animateTo(res.geoPt);
					Toast.makeText(getApplicationContext(),"Addr：\t" + res.strAddr + "\nLongitude:\t"+ res.geoPt.getLongitudeE6() / 1e6 + "\nLatitude:\t\t"+ res.geoPt.getLatitudeE6() / 1e6, Toast.LENGTH_LONG).show();
				}
			}

			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				if (error == 0 && res != null) {
					// POI results are used according to SearchType. 0 replaces every overlay,
					// ships and own location included, with the POI overlay and moves to the first
					// POI. 1 stores the first POI as the start node. 2 stores it as the end node
					// and then runs a transit search with policy 4.
					if (res.getCurrentNumPois() > 0) {
						// 显示POI搜索结果
						PoiOverlay poiOverlay = new PoiOverlay(MainAisBAct.this,mapView);
						poiOverlay.setData(res.getAllPoi());
						if (SearchType == 0) {
							mapView.getOverlays().clear();
							mapView.getOverlays().add(poiOverlay);
							mapView.invalidate();
							mapView.getController().animateTo(res.getPoi(0).pt);
							Toast.makeText(getApplicationContext(),"Longitude:\t" + res.getPoi(0).pt.getLongitudeE6() / 1e6+ "\nLatitude:\t\t"+ res.getPoi(0).pt.getLatitudeE6()/ 1e6, Toast.LENGTH_LONG).show();
						} else if (SearchType == 1) {
							MKPlanNode start = new MKPlanNode();
							start.pt = new GeoPoint(res.getPoi(0).pt.getLatitudeE6(),res.getPoi(0).pt.getLongitudeE6());
							PlanNodes.add(start);
						} else if (SearchType == 2) {
							mapView.getController().animateTo(res.getPoi(0).pt);
							MKPlanNode end = new MKPlanNode();
							end.pt = new GeoPoint(res.getPoi(0).pt.getLatitudeE6(),res.getPoi(0).pt.getLongitudeE6());
							PlanNodes.add(end);
							// Expects the start at index 0 and the end at index 1; a null in
							// either slot (a failed search) skips the transit search.
							if (PlanNodes.get(0) != null && PlanNodes.get(1) != null) {
								mSearch.setTransitPolicy(4);// 设置查询策略
								mSearch.transitSearch(PlanNodesValues[0],PlanNodes.get(0), PlanNodes.get(1));
							} else {
								Toast.makeText(getApplicationContext(), "没有找到相关数据！",Toast.LENGTH_LONG).show();
							}
						}
					} else if (res.getCityListNum() > 0) {
						// No POIs here but hits in other cities: the city names are joined with
						// commas into the message.
						String strInfo = "在";
						for (int i = 0; i < res.getCityListNum(); i++) {
							strInfo += res.getCityListInfo(i).city;
							strInfo += ",";
						}
						strInfo += "找到结果";
						Toast.makeText(MainAisBAct.this, strInfo,Toast.LENGTH_LONG).show();
						return;
					}
				} else {
					if (SearchType == 1 || SearchType == 2) {
						PlanNodes.add(null);
					}
					Toast.makeText(MainAisBAct.this, "抱歉，未找到结果",Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result,int iError) {
				// Without a result only a toast appears; otherwise the first plan replaces all
				// overlays.
				if (result == null) {
						Toast.makeText(getApplicationContext(),"没有找到相关数据！", Toast.LENGTH_LONG).show();
				} else {
					TransitOverlay transitOverlay = new TransitOverlay(MainAisBAct.this,mapView);
					transitOverlay.setData(result.getPlan(0));
					mapView.getOverlays().clear();
					mapView.invalidate();
					mapView.getOverlays().add(transitOverlay);
				}
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}
		});
	}

	/**
	 * 设置布局位置大小
	 */
	public void setInitLayout() {
		// The body runs only when the map width differs from the last stored width
		// (screenOrientation starts at 0), so later calls do nothing until the view is resized.
		// Controls are placed at absolute pixel offsets taken from the measured sizes of
		// toolLayout, zoomLayout, imgCompass and the arrows, so those must already be laid out.
		AbsoluteLayout.LayoutParams sp_params;
				int spacing = 5;
				// 用来确定地图控件的可见范围
				Rect viewRect = new Rect();
				mapView.getDrawingRect(viewRect);
				if (screenOrientation != viewRect.width()) {
					screenOrientation = viewRect.width();
						if ((dmwidth == 600 && dmheight == 976)|| (dmwidth == 976 && dmheight == 600)) {
							sp_params = new AbsoluteLayout.LayoutParams(viewRect.width() - 4, LinearLayout.LayoutParams.WRAP_CONTENT, 2, 2);
						} else if ((dmwidth == 480 && dmheight == 800)|| (dmwidth == 800 && dmheight == 480)) {
							sp_params = new AbsoluteLayout.LayoutParams(viewRect.width() - 4, 80, 2, 2);
						} else {
							sp_params = new AbsoluteLayout.LayoutParams(viewRect.width() - 4, 80, 2, 2);
						}
				toolLayout.setLayoutParams(sp_params);
				toolLayout.setPadding(10, 10, 10, 10);
				sp_params = new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT, 30,
						toolLayout.getHeight() + spacing + 10);

				imgCompass.setLayoutParams(sp_params);
				sp_params = new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT, spacing,
						viewRect.height() - zoomLayout.getHeight() - spacing);
				zoomLayout.setLayoutParams(sp_params);
				// The info panel sits at the right edge, aligned to the tool bar's bottom. It is
				// 260×240 px on 480×800 and 480×854 screens (40 px higher up) and 180×170 px
				// otherwise.
				if ((dmwidth == 600 && dmheight == 976)|| (dmwidth == 976 && dmheight == 600)) {
					sp_params = new AbsoluteLayout.LayoutParams(180, 170, dmwidth - 180, toolLayout.getHeight());
				} else if ((dmwidth == 480 && dmheight == 800)|| (dmwidth == 800 && dmheight == 480)) {
					sp_params = new AbsoluteLayout.LayoutParams(260, 240, dmwidth - 260, toolLayout.getHeight() - 40);
				} else if ((dmwidth == 480 && dmheight == 854)|| (dmwidth == 854 && dmheight == 480)) {
					sp_params = new AbsoluteLayout.LayoutParams(260, 240, dmwidth - 260, toolLayout.getHeight() - 40);
				} else {
					sp_params = new AbsoluteLayout.LayoutParams(180, 170, dmwidth - 180, toolLayout.getHeight());
				}
				shipInfoLayout.setLayoutParams(sp_params);

				// The four arrows form a cross below the compass and zoom controls: top and down
				// share a column between left and right.
				sp_params = new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						imgfx_top.getWidth() + spacing - 10, imgCompass.getHeight()
								+ zoomLayout.getHeight() + 30+10);
				imgfx_top.setLayoutParams(sp_params);
				sp_params = new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						spacing,
						imgCompass.getHeight() + zoomLayout.getHeight()
								+ imgfx_top.getHeight() + 30);
				imgfx_left.setLayoutParams(sp_params);
				sp_params = new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						spacing + 2 * imgfx_right.getWidth() - 20,
						imgCompass.getHeight() + zoomLayout.getHeight()
								+ imgfx_top.getHeight() + 30);
				imgfx_right.setLayoutParams(sp_params);
				sp_params = new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						spacing + imgfx_down.getWidth() - 10,
						imgCompass.getHeight() + zoomLayout.getHeight()
								+ 2 * imgfx_top.getHeight() + 30-10);
				imgfx_down.setLayoutParams(sp_params);
				sp_params = new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT, spacing,
						viewRect.height() - imgRatioHeight - spacing);
				imgRatio.setLayoutParams(sp_params);
				sp_params = new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						(dm.widthPixels - 200) / 2, dm.heightPixels - 200);
				// Placed as a 200 px wide box, centred horizontally and 200 px above the screen
				// bottom.
				rulerInfoLayout.setLayoutParams(sp_params);
				// The arrows start hidden; the ruler button shows them.
				setFXShow(false);
		}
	}

	private void controlLoadInit() {
		// Finds every control, sets the toggle tags and binds listeners. The tags must be set here
		// because the touch listener and the overlay parse them with Integer.valueOf.
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the home page and finishes this map.
				startActivity(new Intent(getApplicationContext(), newHomePageAcitivity.class));
				finish();
			}
		});
		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// contains() does substring matching on "M,L". With activityTag "L", the home page
				// always opens before this activity finishes.
				if("M,L".contains(activityTag))
						startActivity(new Intent(getApplicationContext(),newHomePageAcitivity.class));
				finish();
			}
		});

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(BaseActivity.getActivityTitle(this.getClass().getName()));

		dm = new DisplayMetrics();
		// These metrics are used later by isContainsScreen, the scale bar and setInitLayout.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		rulerInfoLayout = (LinearLayout) findViewById(R.id.ais_rulerInfoLayout);
		rulerInfo1 = (TextView) findViewById(R.id.ais_rulerInfo1);
		rulerInfo2 = (TextView) findViewById(R.id.ais_rulerInfo2);
		rulerInfo3 = (TextView) findViewById(R.id.ais_rulerInfo3);
		toolLayout = (LinearLayout) findViewById(R.id.ais_toolLayout);
		ibtnRuler = (ImageView) findViewById(R.id.ais_ibtnRuler);
		etSearch = (EditText) findViewById(R.id.etSearch);
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnShipList = (ImageView) findViewById(R.id.btnShipList);
		//指南针设置
		imgCompass = (ImageView) findViewById(R.id.ais_imgCompass);
		imgRatio = (ImageView) findViewById(R.id.ais_imgRatio);
		// At 240 dpi this gives 240/4 + 2 = 62 px, the height setInitLayout reserves for the scale
		// bar.
		imgRatioHeight = dm.densityDpi / 4 + 2;
		imgfx_top = (ImageView) findViewById(R.id.ais_imgfx_top);
		imgfx_left = (ImageView) findViewById(R.id.ais_imgfx_left);
		imgfx_right = (ImageView) findViewById(R.id.ais_imgfx_right);
		imgfx_down = (ImageView) findViewById(R.id.ais_imgfx_down);
		zoomLayout = (LinearLayout) findViewById(R.id.ais_zoomLayout);
		imgZoomout = (ImageView) findViewById(R.id.ais_imgZoomout);
		imgZoomin = (ImageView) findViewById(R.id.ais_imgZoomin);
		//船信息详细信息图标
		ais_detail = (ImageView) findViewById(R.id.ais_detail);
		//历史轨迹图标
		ais_ls = (ImageView) findViewById(R.id.ais_ls);
		// The history toggle is visible only in debug mode.
		if(BaseActivity.global_debug){
			ais_ls.setVisibility(View.VISIBLE);
		}else{
			ais_ls.setVisibility(View.GONE);
		}
		ais_ls.setTag(Integer.valueOf(R.drawable.ais_21));	
		//轨迹线图标
		ais_traces = (ImageView) findViewById(R.id.ais_traces);
		ais_traces.setTag(Integer.valueOf(R.drawable.ais_21));	
		//定位图标
		ais_locate = (ImageView) findViewById(R.id.ais_locate);
		ais_locate.setTag(Integer.valueOf(R.drawable.ais_21));	
		//船信息详细对象
		shipInfoLayout= (LinearLayout) findViewById(R.id.shipInfoLayout); 
		shipName= (TextView) findViewById(R.id.shipName);
		shipMMSI= (TextView) findViewById(R.id.shipMMSI);
		shipX= (TextView) findViewById(R.id.shipX);
		shipY= (TextView) findViewById(R.id.shipY);
		shipSpeed= (TextView) findViewById(R.id.shipSpeed);
		shipF= (TextView) findViewById(R.id.shipF);
		shipHeight= (TextView) findViewById(R.id.shipHeight);
		shipWidth= (TextView) findViewById(R.id.shipWidth);
		shipType= (TextView) findViewById(R.id.shipType);
		shipDW= (TextView) findViewById(R.id.shipDW);
		shipCS= (TextView) findViewById(R.id.shipCS);
		// Tapping the panel hides it.
		shipInfoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shipInfoLayout.setVisibility(View.INVISIBLE);
			}
		});
		btnSearch.setOnClickListener(btnClickListener);
		btnShipList.setOnClickListener(btnClickListener);
		// Lets message 1008 open the search-result menu through showContextMenu.
		registerForContextMenu(btnSearch);
		
		//图标控件绑定事件
		//底部缩放及风向标、ais轨迹等相关事件绑定
		imgZoomout.setOnTouchListener(imgClickListener);
		// All bottom icons share imgClickListener, which branches on the view id.
		imgZoomin.setOnTouchListener(imgClickListener);
		ais_detail.setOnTouchListener(imgClickListener);
		ais_ls.setOnTouchListener(imgClickListener);	
		ais_traces.setOnTouchListener(imgClickListener);	
		ais_locate.setOnTouchListener(imgClickListener);
		imgfx_top.setOnTouchListener(imgClickListener);
		imgfx_left.setOnTouchListener(imgClickListener);
		imgfx_right.setOnTouchListener(imgClickListener);
		imgfx_down.setOnTouchListener(imgClickListener);
		ibtnRuler.setOnTouchListener(imgClickListener);

	
		mapView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mapTool == MapTools.SQUSELECT
						&& mapTool != MapTools.CircleSelect) {
				}
				return false;
			}
		});
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
				super.onContextMenuClosed(menu);
			}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
		// Rebuilt every time the menu opens. Each entry shows the Chinese name if non-empty, else
		// the English name, followed by the MMSI in parentheses; its id is index + 1.
		menu.setHeaderTitle("搜索结果");
		for(int i=0;i<tmpShips.size();i++){
			String s=((tmpShips.get(i).getCn()!=null && tmpShips.get(i).getCn().length()!=0)?tmpShips.get(i).getCn():tmpShips.get(i).getEn());
			menu.add(0, i + 1, 0,s+"("+tmpShips.get(i).getMmsi()+")");
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Maps the id back to the list. shipCenterTo then asks the server for the area around the
		// ship unless the ship is already in the current list.
		selectAis_ship=tmpShips.get(item.getItemId()-1);
		shipCenterTo();
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Creates the spinner once and reuses it; showing an already shown spinner or hiding a missing
	 * one does nothing. It is cancelable, so back dismisses it.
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
			if (!mpDialog.isShowing())
				mpDialog.show();
		} else {
			if (mpDialog != null && mpDialog.isShowing())
				mpDialog.cancel();
		}
	}
	
	/**
	 * Static; it relies on mapView, mMapController and oit already being set by this activity. It
	 * recomputes the half-view metre distances the same way shipRepaint does. For a selected ship
	 * it converts the WGS84 microdegrees to Baidu coordinates, centres, ensures an overlay item
	 * exists and shows the info panel.
	 */
	public static void shipCenterAt() {
		float m_p = mapView.getProjection().metersToEquatorPixels(100f);
		int p_m = (int) (100f / m_p);
		c_l_m = mapWidthPixels / 2 * p_m;
		c_t_m = mapHeightPixels / 2 * p_m;
		if(selectAis_ship!=null){
			GeoPoint point = new GeoPoint(selectAis_ship.getY(),selectAis_ship.getX());
			point = CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(point));
			mMapController.setCenter(point);
			oit.addGeoPoint();
			refreshShipInfo();
			shipInfoLayout.setVisibility(View.VISIBLE);
		}
}
    
	   public static void refreshShipInfo(){
		   if(selectAis_ship!=null){
				String title="";
				// The title is the Chinese name, the English name, or both on two lines when they
				// differ.
				if(selectAis_ship.getCn()!=null && selectAis_ship.getCn().length()!=0){
					title=selectAis_ship.getCn();
				}
				if(selectAis_ship.getEn()!=null && selectAis_ship.getEn().length()!=0){
					if(title==null || title.length()==0){
						title=selectAis_ship.getEn();
					}else if(selectAis_ship.getEn().equals(title)){
						
					}else{
						title+="\n"+selectAis_ship.getEn();
					}
				}
				shipName.setText(title);
				shipMMSI.setText(selectAis_ship.getMmsi());
				// Microdegrees are divided by 1e6, so 114303000 shows as 114.303°E.
				shipX.setText((selectAis_ship.getX()/1e6)+"°E");
				shipY.setText((selectAis_ship.getY()/1e6)+"°N");
				shipSpeed.setText((selectAis_ship.getSpeed())+"kn");
				shipF.setText(selectAis_ship.getCourse()+"°");
				shipHeight.setText(GlobalUtil.roundDouble(new Random().nextDouble() * 50,2)+"");
				shipWidth.setText(GlobalUtil.roundDouble(new Random().nextDouble() * 20,2)+"");
				shipType.setText("驳船");
				shipDW.setText(new Random().nextInt(50)+"");
				shipCS.setText(new Random().nextInt(50)+"");
		   }
	   }
	   
	   public void setFXShow(boolean VISIBLE){
		   // The state is also kept in the static isFXShow.
		   isFXShow = (VISIBLE ? View.VISIBLE : View.INVISIBLE);
			imgfx_top.setVisibility(isFXShow);
			imgfx_left.setVisibility(isFXShow);
			imgfx_right.setVisibility(isFXShow);
			imgfx_down.setVisibility(isFXShow);
	   }
	   
	   /**
	    * Converts the selected ship's position and re-centres when it lies within fwbj pixels of
	    * an edge. It runs on message 1011 and on every overlay draw while locate is on, so the map
	    * follows the ship.
	    */
	   public void checkLocate(){
		   if(selectAis_ship!=null){
				GeoPoint point = new GeoPoint(selectAis_ship.getY(),selectAis_ship.getX());
				GeoPoint p1 = CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(point));
				Point p = new Point();
				p = mapView.getProjection().toPixels(p1, p);
				if (p.x < fwbj || p.x > mapView.getWidth()-fwbj|| p.y < fwbj || p.y > mapView.getHeight()-fwbj) {
					mMapController.setCenter(p1);
				}
			}
	   }
	   
	   /**
	    * Returns false only for a non-null ship projected outside the view, with the edges counted
	    * as inside; null counts as visible. The trail drawing uses it to skip off-screen points.
	    */
	   public boolean checkLocate(ais_ship_po po){
		   boolean bb=true;
		   if(po!=null){
				GeoPoint point = new GeoPoint(po.getY(),po.getX());
				GeoPoint p1 = CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(point));
				Point p = new Point();
				p = mapView.getProjection().toPixels(p1, p);
				if (p.x < 0 || p.x > mapView.getWidth() || p.y < 0 || p.y > mapView.getHeight()) {
					bb=false;
				}
			}
		   return bb;
	   }
	   
	   public static void sendls(){
			// Requires a selected ship. It asks for the five newest rows (rownum < 6 after
			// ordering by in_date). The reply, tag 115, becomes lsps and triggers a redraw.
			// Nothing is sent while the client is null.
			String sql="select x,y from (select longitude as x,latitude as y from AIS_DYNAMIC_DATA_HIS \n"+ 
					"where mmsi='"+String.valueOf(selectAis_ship.getMmsi()).replace("'", "''")+"' \n" + 
					"order by in_date desc) where rownum<6 \n";
			try {
				if (scn != null) {
					String uuid=scn.send_10H(0, "x,y",sql);
					sendObjList.add(new sendObj(115,uuid,null, 0, 0));
					GlobalUtil.Log(null, "历史查询请求发送");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	   
	   /**
	    * 轨迹发送
	    */
	   public void gj(){
		   // Collects the MMSIs of ships projected strictly inside the view, quoted and
		   // comma-joined. Two ships give 'A','B' once the trailing comma is cut. With at least
		   // one ship and a connected client, it queries the last five minutes of history; the
		   // reply, tag -200, is merged by message 1100.
		   shipgjs="";
		   for(int i=0;i<aisShipList.size();i++){
			   GeoPoint point = new GeoPoint(aisShipList.get(i).getY(),aisShipList.get(i).getX());
			   GeoPoint p1 = CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(point));
			   Point p = new Point();
			   p = mapView.getProjection().toPixels(p1, p);
			   if(p.x >0 && p.x <mapView.getWidth()&&p.y >0&&p.y <mapView.getHeight()){
				   shipgjs+="'"+String.valueOf(aisShipList.get(i).getMmsi()).replace("'", "''")+"',";
			   }
		   }
		   if(shipgjs.length()>0){
			   shipgjs=shipgjs.substring(0,shipgjs.length()-1);
			   if (scn!= null && scn.isConnected) {
					String sql=
							"select mmsi as m,LONGITUDE as x,LATITUDE as y ,\n" + 
							"\t\tcourse as c,speed as s,'' as cn,'' as en,'' as com \n" + 
							"\tfrom AIS_DYNAMIC_DATA_HIS where  mmsi in("+shipgjs+") \n" + 
							"\t\tand in_date   >=   sysdate-numtodsinterval(5,'minute') \n" + 
							"\torder by mmsi desc,utc desc \n";
					try {
						String uuid = scn.send_10H(0, "m,x,y,c,s,cn,en,com",sql);
						GlobalUtil.Log(null, "gj发送");
						sendObjList.add(new sendObj(-200,uuid,null, 0, 0));	
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
				} else {
					notConnectHandler.sendEmptyMessage(999);
				}
		   }
	   }
	   
	   private void shipCenterTo(){
		   // Runs only when the selected ship is not in the current list. It sends the ship's MMSI
		   // with the half-view spans in microdegrees; the reply, tag -999, replaces the list and
		   // goes to message 1007.
		   if(selectAis_ship!=null && !aisShipList.contains(selectAis_ship)){
			   if (scn!= null && scn.isConnected) {
				   //x 北半球上方减南(y),坐标左右;y 东边加西(x)(负),坐标上下
				   Point tmp1=new Point(0,mapHeightPixels/2);
				   Point tmp2=new Point(mapWidthPixels/2,0);
				   GeoPoint c=mapView.getMapCenter();
				   GeoPoint l=mapView.getProjection().fromPixels(tmp1.x, tmp1.y);
				   GeoPoint t=mapView.getProjection().fromPixels(tmp2.x, tmp2.y);
				   //获取屏幕半宽、半高对应的经纬度差
				   int left=c.getLongitudeE6()-l.getLongitudeE6();
				   int top  =t.getLatitudeE6() -c.getLatitudeE6();
				   String uuid=scn.send_0fH(selectAis_ship.getMmsi(), left,top);
				   GlobalUtil.Log(null, "shipCenterTo发送");
				   sendObjList.add(new sendObj(-999,uuid,null, 0, 0));	
				} else {
					notConnectHandler.sendEmptyMessage(999);
				}
		   }
	   }
	   
	private EditText et_safeWaterDepth;

	public int safeWaterDepth = 10;// 安全水深对话框默认值

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back presses with repeat count 0 are handled here and always consumed. The first
			// press finishes the activity, opening the home page first because "M,L" contains "L".
			// The counter returns to 0 one second later, so further presses within that second
			// only increase it. Other keys go to the superclass.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				//退出按钮监听事件过滤
				if(iskeyback<1){
					new Handler().postDelayed(new Runnable() {
						public void run() {
							iskeyback =0;
						}
					}, 1000);
					try {
						if("M,L".contains(activityTag)){
							startActivity(new Intent(getApplicationContext(),newHomePageAcitivity.class));
						}
						this.finish();
						System.gc();
					}catch(Exception e) {
						System.gc();
					}
				}
				iskeyback++;
			}else{
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
	int iskeyback = 0;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	public void safeWaterDepthDialog() {
		LinearLayout view = new LinearLayout(this);
		view.setPadding(5, 5, 5, 5);
		TextView tv = new TextView(this);
		tv.setText("显示水深的最大值：");
		tv.setTextSize(22);
		view.addView(tv);
		et_safeWaterDepth = new EditText(this);
		ViewGroup.LayoutParams sp_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		et_safeWaterDepth.setLayoutParams(sp_params);
		et_safeWaterDepth.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_safeWaterDepth.setText(safeWaterDepth + "");
		view.addView(et_safeWaterDepth);
		/** 回调事件 **/
		GlobalUtil.CommonDialog(this, view, R.string.safewaterdepth, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// A non-numeric entry makes parseInt throw. safeWaterDepth then stays
							// unchanged, a toast appears and dismiss is skipped.
							safeWaterDepth = Integer.parseInt(et_safeWaterDepth.getText().toString());
							dialog.dismiss();
						} catch (Exception e) {
							Toast.makeText(MainAisBAct.act,"内容不合法，请检查重新输入！", Toast.LENGTH_LONG).show();
						}
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 点选
	 */
	public void pointSelect(){
	}
	 
	private void shipSearchByName(){
			layoutInflater= LayoutInflater.from(act);
			final View shipView= layoutInflater.inflate(R.layout.ais_ship_search, null);
			final EditText etSearchShipName= (EditText) shipView.findViewById(R.id.et_ais_shipname);
			final EditText etSearchShipMMSI= (EditText) shipView.findViewById(R.id.et_ais_shipmmsi);
			GlobalUtil.CommonDialog(act, shipView,R.string.locationsearch, "搜索",
				new DialogInterface.OnClickListener() {
		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String name=etSearchShipName.getText().toString();
						String mmsi=etSearchShipMMSI.getText().toString();
						if("".equals(name) && "".equals(mmsi)){
							DBHelper dbh = new DBHelper(act);
							dbh.getReadableDatabase();
							Cursor cursor = dbh.query("shipmanage", null,"shipname like ? and shipmmsi =", new String[]{ name, mmsi }, null, null, null);
							while(cursor.moveToNext()){
								
							}
						}
						}
				},null,null);
			}

	/**
	 * Draws a scale bar 45 px high and densityDpi + 2 px wide (about one inch), with kilometres on
	 * the top half and miles below. cm is the screen width in centimetres and cm_px is pixels per
	 * centimetre plus one. For 480 px at 240 dpi: 5.08 cm, 480/5.08 = 94.49, truncated to 94, plus
	 * 1 = 95, where a short tick marks one centimetre.
	 */
	public static void ais_CalculationScale(DisplayMetrics dm, BigDecimal bd) {
		// 得到屏幕宽度的厘米数
		float cm = dm.widthPixels / (float) dm.densityDpi * 2.54f;
		int cm_px = (int) (dm.widthPixels / cm) + 1;
		bitmapAisRatio = Bitmap.createBitmap(dm.densityDpi + 2,45, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmapAisRatio);
		Paint paint = new Paint();
		paint.setAntiAlias(true);// 去锯齿
		paint.setTextSize(14);
		if (SCENE == 2) {
			paint.setColor(Color.BLACK);
		} else {
			paint.setColor(Color.WHITE);
		}
		canvas.drawLine(1, 1, 1, bitmapAisRatio.getHeight() - 1, paint);
		canvas.drawLine(bitmapAisRatio.getWidth() - 1, bitmapAisRatio.getHeight() / 2,
				bitmapAisRatio.getWidth() - 1, bitmapAisRatio.getHeight() - 1,paint);
		canvas.drawLine(cm_px, 1, cm_px, bitmapAisRatio.getHeight() / 2,paint);
		canvas.drawLine(1, bitmapAisRatio.getHeight() / 2, bitmapAisRatio.getWidth() - 1,
				bitmapAisRatio.getHeight() / 2, paint);
		canvas.drawText(bd + "公里", 5, bitmapAisRatio.getHeight() / 2 - 5, paint);
		// Miles are the kilometres divided by 1.609344 and rounded half-up to two places, so 10.00
		// km prints 6.21.
		canvas.drawText(bd.divide(new BigDecimal("1.609344"), 2, BigDecimal.ROUND_HALF_UP) + "英里", 5, bitmapAisRatio.getHeight() - 5, paint);
		// The bitmap is handed to imgRatio through handlerUI, not set directly.
		handlerUI.sendEmptyMessage(1);// 重绘比例尺
	}

	/** 更新地图中心点 */
	private void mapCenterAt(cn.braverex.gridgis.geometry.Point newPoint) {
		// Y becomes the latitude and X the longitude, both in microdegrees, converted from WGS84
		// to Baidu coordinates before centring.
		GeoPoint point = new GeoPoint((int) (newPoint.getY() * 1E6), (int) (newPoint.getX() * 1E6));
		mMapController.setCenter(CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(point)));
	}

	/**
	 * 通过反射设置对话框的mShowing字段,控制按钮点击后对话框是否关闭
	 * 
	 * @param isClosed
	 */
	private void setDialogClosed(DialogInterface dialog, boolean isClosed) {
		// Needs mShowing to be declared in the dialog's direct superclass. As the Javadoc says,
		// the value written decides whether the button click closes the dialog: false keeps it
		// open, true lets it close. If the field is not found, the exception is printed and the
		// dialog behaves as usual.
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, isClosed);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private TextView rulerInfo1;
	private TextView rulerInfo2;
	private TextView rulerInfo3;
	public LinearLayout rulerInfoLayout;

	/** 显示测距的点坐标 */
	public void showRulerInfo(cn.braverex.gridgis.geometry.Point[] points) {
		// Needs at least two points. The total length sums the distance of each consecutive pair
		// times 100000. With three or more points, the ring is closed by repeating the first point
		// and its area is scaled by 100000². For points A, B, C: length = d(AB) + d(BC), area
		// comes from ring A, B, C, A, and the segment readout shows d(BC).
		if (points.length >= 2) {
			// 换算成米、平方米、比例尺
			String msg = "";
			float distance = 0;
			float area = 0;
			for (int i = 1; i <= points.length - 1; i++) {
				distance += Arithmetic.Distance(points[i - 1], points[i]) * 100000;
			}
			if (points.length - 1 >= 2) {
				cn.braverex.gridgis.geometry.Point[] ps = new cn.braverex.gridgis.geometry.Point[points.length + 1];
				for (int i = 0; i < points.length; i++) {
					ps[i] = new cn.braverex.gridgis.geometry.Point(
							points[i].getX(), points[i].getY());
				}
				ps[ps.length - 1] = new cn.braverex.gridgis.geometry.Point(
						points[0].getX(), points[0].getY());
				LinearRing lr = new LinearRing(ps, ps.length);
				Polygon polygon = new Polygon(lr);
				area = (float) (polygon.getArea() * Math.pow(100000, 2));
			}
			msg += "累计总长：" + distance + "(米)\n";
			msg += "面积：" + area + "(平方米)";
			rulerInfo1.setText("累计总长(米)：" + String.format("%.3f", distance));
			rulerInfo2
					.setText("本段长度(米)："
							+ String.format(
									"%.3f",
									Arithmetic
											.Distance(
													points[points.length - 1],
													points[points.length - 2]) * 100000));
			rulerInfo3.setText("面积(平方米)：" + String.format("%.3f", area));
		}
	}

	/** 设置地图中心点对话框 */
	private void setViewPointWin() {
		// Reads the map centre and pre-fills degree and minute fields by splitting each float's
		// text at the decimal point and turning the fraction into minutes with ×60.
		GeoPoint cp = mapView.getProjection().fromPixels(mapView.getWidth() / 2,mapView.getHeight() / 2);
		View view = LayoutInflater.from(this).inflate(R.layout.viewpointlayout,null);
		/** *比例尺设置 */
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The spinner lists ratioValues in the same order as ratioZooms, so one index serves both
		// arrays.
		for (String element : ratioValues) {
			adapter.add(element);
		}

		float cpx = cp.getLatitudeE6();
		float cpy = cp.getLongitudeE6();
		// 转换为 度，分格式
		String[] cpxs = String.valueOf(cpx).split("\\.");
		String[] cpys = String.valueOf(cpy).split("\\.");

		String cpx_d = cpxs[0];
		String cpx_f = String.valueOf(Float.valueOf("0." + cpxs[1]) * 60);
		String cpy_d = cpys[0];
		String cpy_f = String.valueOf(Float.valueOf("0." + cpys[1]) * 60);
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
		ratiospinner.setOnItemSelectedListener(new OnItemSelectedListener() {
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
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// All four fields must be non-empty, otherwise the dialog stays open. With the
				// scale box ticked, the chosen label's ratioZooms entry × 10000 becomes the scale
				// bar's kilometre value: 0.001 gives 10.00.
				if (longitude_D.getText().length() > 0
						&& longitude_F.getText().length() > 0
						&& latitude_D.getText().length() > 0
						&& latitude_F.getText().length() > 0) {
					if (cboxRatio.isChecked()) {
						for (int i = 0; i < ratioValues.length; i++) {
							if (ratioValues[i].equals(ratiospinner
									.getSelectedItem().toString())) {
								float zoom = ratioZooms[i] * 10000;
								BigDecimal bd = new BigDecimal(String.valueOf(zoom)).setScale(2, BigDecimal.ROUND_HALF_UP);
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
						// Degrees plus minutes/60, so 114 and 18 give 114.3. A parse failure shows
						// a toast, opens a fresh dialog and lets this one close.
						cpx = Float.valueOf(cpx_d) + Float.valueOf(cpx_f) / 60;
						cpy = Float.valueOf(cpy_d) + Float.valueOf(cpy_f) / 60;
					} catch (NumberFormatException e) {
						Toast.makeText(MainAisBAct.act, "坐标值输入错误，请检查重新输入!", Toast.LENGTH_LONG).show();
						setViewPointWin();
						setDialogClosed(dialog, true);
						return;
					}

					// Both values must lie in [0, 180); otherwise a fresh dialog opens. Either way
					// this dialog is then allowed to close.
					if (cpx >= 0 && cpx < 180 && cpy >= 0 && cpy < 180) {
						cn.braverex.gridgis.geometry.Point cp = new cn.braverex.gridgis.geometry.Point(cpx, cpy);
						mapCenterAt(cp);
					} else {
						Toast.makeText(MainAisBAct.act, "坐标值输入错误，请检查重新输入!",Toast.LENGTH_LONG).show();
						setViewPointWin();
					}
					setDialogClosed(dialog, true);
				} else {
					setDialogClosed(dialog, false);
				}
			}
		};
		DialogInterface.OnClickListener NegativeButtonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				setDialogClosed(dialog, true);
			}
		};
		GlobalUtil.CommonDialog(this, view, R.string.viewpointset, "视点切换",PositiveButtonListener, "关闭", NegativeButtonListener);

	}

	/**
	 * Fourteen scale factors, matched by index to the fourteen labels in ratioValues.
	 */
	public final float[] ratioZooms = { 0.0001f, 0.0002f, 0.0003f,
			0.0004f, 0.0005f, 0.00075f, 0.001f, 0.00125f, 0.002f, 0.0025f,
			0.003f, 0.005f, 0.0075f, 0.01f };
	public final String[] ratioValues = { "1：1，000", "1：2，000",
			"1：3，000", "1：4，000", "1：5，000", "1：7，500", "1：10，000",
			"1：12，500", "1：20，000", "1：25，000", "1：30，000", "1：50，000",
			"1：75，000", "1：100，000" };

	/** 显示测距的距离 */
	public void showRulerMsg(cn.braverex.gridgis.geometry.Point[] points) {
		// With more than two points, the total adds the pairs from (0,1) up to (n−3, n−2), and an
		// area is computed only when more than four points are passed, using the array as the
		// ring. With exactly two points, a toast shows plist's first point.
		if (points.length > 2) {
			// 换算成米、平方米
			String msg = "";
			float distance = 0;
			float area = 0;
			for (int i = 1; i < points.length - 1; i++) {
				distance += (float) (Arithmetic.Distance(points[i - 1],points[i]) * 100000);
			}
			if (points.length - 1 > 3) {
				LinearRing lr = new LinearRing(points, points.length);
				Polygon polygon = new Polygon(lr);
				area = (float) (polygon.getArea() * Math.pow(100000, 2));
			}
			msg += "累计总长：" + distance + "(米)\n";
			msg += "面积：" + area + "(平方米)";
			rulerInfo1.setText("累计总长(米)：" + String.format("%.3f", distance));
			rulerInfo2
					.setText("本段长度(米)："
							+ String.format(
									"%.3f",
									Arithmetic
											.Distance(
													points[points.length - 1],
													points[points.length - 2]) * 100000));
			rulerInfo3.setText("面积(平方米)：" + String.format("%.3f", area));
			return;
		}
		if (points.length == 2) {
			Toast.makeText(getApplicationContext(),"点坐标："+ plist.get(0).toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Entry point for other activities. It sets the selection and, in debug mode with history on,
	 * re-sends the history query. It then centres on the ship and finishes the calling activity.
	 */
	public static void selectShip(Activity act,ais_ship_po _selectAis_ship){
		selectAis_ship=_selectAis_ship;
		if(BaseActivity.global_debug && Integer.valueOf(ais_ls.getTag().toString())!= R.drawable.ais_21){
			sendls();
		}
		shipCenterAt();
		act.finish();
	}
	
	Handler  socketErrorHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Statuses 100 to 102 hide the spinner; 103 clears ship_send_state so polling resumes.
			switch (msg.what) {
			case 100:
			case 101:
			case 102:
				notConnectHandler.sendEmptyMessage(998);
					break;
			case 103:
					ship_send_state=false;
				break;
			}
		}
	};
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void socketError(int status, int viewid, SocketClient sc) {
	}

	@Override
	public void socketError(int status) {
		socketErrorHandler.sendEmptyMessage(status);
	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		// Reply without content; the third argument carries the request uuid. The matching entry
		// is removed and i steps back so the entry that shifted into this index is not skipped.
		// Tag -1 clears ship_send_state, so polling resumes even when the area held no ships.
		for(int i=0;i<sendObjList.size();i++){
			sendObj sendobj=sendObjList.get(i);
			if(sendobj.getUuid().equals(cameraid)){
				if(sendobj.getListIndex()==-100){
					timerHandler.sendEmptyMessage(1009);
				}else if(sendobj.getListIndex()==-1){
					ship_send_state=false;
				}
				sendObjList.remove(sendobj);
				i-=1;
			}
		}
		setProgressDialogVisibility(false);
	}

	@Override
	public void socketReceiveData(String uuid,String tname,int count,String contents) {
		GlobalUtil.Log(null, "开始数据转换");
		// Every reply is parsed as ship records first, even when its tag later treats it as user
		// or history data.
		List<ais_ship_po> tmp=XMLToObject(contents);
		GlobalUtil.Log(null, "数据转换完成");
		for(int i=0;i<sendObjList.size();i++){
			sendObj sendobj=sendObjList.get(i);
			if(sendobj==null) continue;
			if(sendobj.getUuid().equals(uuid)){
				if(sendobj.getListIndex()==114){
					List<String> UserInfo=XMLToUser(contents);
					// Exactly four values means one record. Zero or several records are ignored,
					// but the entry is still removed.
					if(UserInfo!=null && UserInfo.size()==4){
						BaseActivity.global_orgName=UserInfo.get(1);
						BaseActivity.global_orgPName=UserInfo.get(3);
						timerHandler.sendEmptyMessage(1002);
					}
					sendObjList.remove(sendobj);
					i-=1;
					break;
				}else if(sendobj.getListIndex()==115){
					// Tag 115: history points replace lsps and the overlay redraws.
					lsps=XMLToLS(contents);
					timerHandler.sendEmptyMessage(1010);
					sendObjList.remove(sendobj);
					i-=1;
					break;
				}else{
					
				// Tag -1: a new area list, merged with the previous poll's trails.
				if(mapView!=null && sendobj.getListIndex()==-1 ){
					//更新地图船数据
					GlobalUtil.Log(null, "开始处理");
					//处理轨迹相关
					if(tmp!=null && tmp.size()>0 ){
						// Each new ship takes over the trail of the old record with the same MMSI,
						// skipping points whose x and y both match one already present. The old
						// position is then added as a trail point if new, and the old trail is
						// cleared. A ship seen at P1, then P2, then P3 ends up with trail P1, P2
						// on its P3 record.
						l2: for(int t=0;t<tmp.size();t++){
							ais_ship_po ais_ship_po1=tmp.get(t);
							if(haisShipList!=null && haisShipList.size()>0){
								for(ais_ship_po po:haisShipList){
									if(po.getMmsi().equals(ais_ship_po1.getMmsi())){
										//处理轨迹点相关
										if(po.getGjList()!=null && po.getGjList().size()>0) {
											for(ais_ship_po ais_ship_po2:po.getGjList()){
												if(ais_ship_po1.getGjList()==null){
													ais_ship_po1.addGJ(ais_ship_po2);
												}else{
													//判断是否存在相同的点
													boolean b=true;
													for(ais_ship_po pp:ais_ship_po1.getGjList()){
														if(pp.getX()==ais_ship_po2.getX()
														&& pp.getY()==ais_ship_po2.getY()){
															b=false;
															break;
														}
													}
													if(b){
														ais_ship_po1.addGJ(ais_ship_po2);
													}
												}
											}
											po.setGjList(null);
										}
										//添加上一次的点
										if(ais_ship_po1.getGjList()!=null){
											//判断是否存在相同的点
											boolean b=true;
											for(ais_ship_po pp:ais_ship_po1.getGjList()){
												if(pp.getX()==po.getX()
												&& pp.getY()==po.getY()){
													b=false;
													break;
												}
											}
											if(b){
												ais_ship_po1.addGJ(po);
											}
										}else{
											ais_ship_po1.addGJ(po);
										}
										tmp.set(t, ais_ship_po1);
										continue l2;
									}
								}
							}
						}
						
					}
					// Both names now refer to the same list object, so the next poll's previous
					// data is this list, including any selected ship that setGeoPoint appends.
					haisShipList=tmp;
					aisShipList=tmp;
					timerHandler.sendEmptyMessage(1006);
					ship_send_state=false;
					GlobalUtil.Log(null, "处理完成");
					}else{
						if(mapView!=null && sendobj.getListIndex()==-999 ){
							//更新地图船数据
							aisShipList=tmp;
							timerHandler.sendEmptyMessage(1007);
						}else{
							if(mapView!=null && sendobj.getListIndex()==-100 ){
								// Tag -100: search results fill the menu, or a "nothing found"
								// toast appears when the results are empty.
								tmpShips=tmp;
								if(tmpShips!=null && tmpShips.size()>0){
									timerHandler.sendEmptyMessage(1008);
								}else{
									timerHandler.sendEmptyMessage(1009);
								}
								
							}else{
								if(mapView!=null && sendobj.getListIndex()==-200 ){
									// Tag -200: trail records are merged into the current ships by
									// message 1100.
									shipgjList=tmp;
									timerHandler.sendEmptyMessage(1100);
								}
							}
						}
					}
				
					sendObjList.remove(sendobj);
					i-=1;
				}
			}
		}
		// The spinner is hidden after every reply, whatever its tag.
		setProgressDialogVisibility(false);
	}
	
	/**
	 * History points as [longitude, latitude] strings in the order the query returns them; the
	 * overlay draws them while history is on.
	 */
	private List<String[]> lsps;
	
	/**
	 * xml转换 string[0] 经度 string[1] 纬度
	 */
	private List<String[]> XMLToLS(String contents){
		// Returns one entry per RECORD element; a missing x or y becomes an empty string rather
		// than dropping the record.
		List<String[]> list  = new ArrayList<String[]>();
		if (contents.length() > 0) {
			Matcher m = GlobalUtil.GetMidValue("<RECORD>","</RECORD>", contents);
			while (m.find()) {
				MatchResult mr = m.toMatchResult();
				String value = mr.group(0);
					String[] ps=new String[2];
					//Longitude
					Matcher x = GlobalUtil.GetMidValue("<x>","</x>", value);
					if (x.find()) {
						ps[0]= x.toMatchResult().group(0);
					}else{
						ps[0]="";
					}
					//Latitude
					Matcher y = GlobalUtil.GetMidValue("<y>", "</y>",value);
					if (y.find()) {
						ps[1]= y.toMatchResult().group(0);
					}else{
						ps[1]="";
					}
					list.add(ps);
				}
			return list;
		}else{
			return list;
		}
	}
	
	/**
	 * xml转换 每条记录依次为：
	 * 0:部门编号
	 * 1:部门名称
	 * 2:警号
	 * 3:上级部门名称
	 */
	private List<String> XMLToUser(String contents){
		// Flattens all records into one list, four values per record in di, ds, p, pn order, with
		// empty strings for missing tags. Two records give eight values.
		List<String> list  = new ArrayList<String>();
		if (contents.length() > 0) {
			Matcher m = GlobalUtil.GetMidValue("<RECORD>","</RECORD>", contents);
			while (m.find()) {
				MatchResult mr = m.toMatchResult();
				String value = mr.group(0);
					//di
					Matcher di = GlobalUtil.GetMidValue("<di>","</di>", value);
					if (di.find()) {
						list.add(di.toMatchResult().group(0));
					}else{
						list.add("");
					}
					//ds
					Matcher ds = GlobalUtil.GetMidValue("<ds>", "</ds>",value);
					if (ds.find()) {
						list.add(ds.toMatchResult().group(0));
					}else{
						list.add("");
					}
					//p
					Matcher p = GlobalUtil.GetMidValue("<p>","</p>", value);
					if (p.find()) {
						list.add(p.toMatchResult().group(0));
					}else{
						list.add("");
					}
					//pn
					Matcher pn = GlobalUtil.GetMidValue("<pn>","</pn>", value);
					if (pn.find()) {
						list.add(pn.toMatchResult().group(0));
					}else{
						list.add("");
					}
				}
			return list;
		}else{
			return list;
		}
	}

	/**
	 * xml转换 返回对象
	 */
	private List<ais_ship_po> XMLToObject(String contents) {
		List<ais_ship_po> list = new ArrayList<ais_ship_po>();
		if (contents.length() > 0) {
			Matcher m = GlobalUtil.GetMidValue("<RECORD>","</RECORD>", contents);
			while (m.find()) {
				ais_ship_po po = new ais_ship_po();
				String value = m.toMatchResult().group(0);
				//Longitude
					Matcher x = GlobalUtil.GetMidValue("<x>","</x>", value);
					if (x.find()) {
						// Degrees × 1E6 become integer microdegrees. The parse is single
						// precision, so "114.303" lands within a few units of 114303000. A missing
						// tag leaves the field at its default.
						po.setX((int) (Float.valueOf(x.toMatchResult().group(0)) * 1E6));
					}
				//Latitude
					Matcher y = GlobalUtil.GetMidValue("<y>", "</y>",value);
					if (y.find()) {
						po.setY((int) (Float.valueOf(y.toMatchResult().group(0)) * 1E6));
					}
				//course
					Matcher course = GlobalUtil.GetMidValue("<c>","</c>", value);
					if (course.find()) {
						po.setCourse(course.toMatchResult().group(0));
					}
					//speed
					Matcher speed = GlobalUtil.GetMidValue("<s>","</s>", value);
					if (speed.find()) {
						po.setSpeed(speed.toMatchResult().group(0));
					}
					// cn
					Matcher cn = GlobalUtil.GetMidValue("<cn>","</cn>", value);
					if (cn.find()) {
						po.setCn(cn.toMatchResult().group(0));
					}
					// en
					Matcher en = GlobalUtil.GetMidValue("<en>","</en>", value);
					if (en.find()) {
						po.setEn(en.toMatchResult().group(0));
					}
					// mmsi
					Matcher mmsi = GlobalUtil.GetMidValue("<m>","</m>", value);
					if (mmsi.find()) {
						po.setMmsi(mmsi.toMatchResult().group(0));
					}
					// company
					Matcher com = GlobalUtil.GetMidValue("<com>","</com>", value);
					if (com.find()) {
						po.setCompany(com.toMatchResult().group(0));
					}
					// With a ship selected, a record with its MMSI is kept only when the Chinese
					// names also match (both null counts as a match). Records with other MMSIs are
					// kept, as are all records when nothing is selected.
					if(selectAis_ship!=null){
						if(selectAis_ship.getMmsi()!=null && selectAis_ship.getMmsi().equals(po.getMmsi())){
							if(selectAis_ship.getCn()==null ? po.getCn()==null : selectAis_ship.getCn().equals(po.getCn())){
								list.add(po);
							}
						}else{
							list.add(po);
						}
					}else{
						list.add(po);
					}
				}
			return list;
		}else{
			return list;
		}
	}

	
	/**
	 * Writes a red label 8 px right of and 8 px above the selected ship. selectAis_ship must be
	 * non-null whenever this overlay draws.
	 */
	public class LocationOverlay extends Overlay {
		@Override  
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {  
		GeoPoint point = new GeoPoint(MainAisBAct.selectAis_ship.getY(),MainAisBAct.selectAis_ship.getX());
		GeoPoint p1 = CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(point));
		Paint paint = new Paint();
		paint.setTextSize(14);
		paint.setAntiAlias(true);// 去锯齿
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0);
		paint.setColor(android.graphics.Color.RED);
		Point p=mapView.getProjection().toPixels(p1, null);
		p.offset(8, -8);
		canvas.drawText("我的位置", p.x,p.y, paint);
		}
	}
	
	/**
	 * Keeps GeoList in step with aisShipList by index, so item i, tap index i and draw index i all
	 * mean aisShipList.get(i). An item that addGeoPoint adds beyond the end of aisShipList gets
	 * only the base marker.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		private OverlayItem selectGeo;
		private Object tag;
		private int geoSelectIndex;
		private Context mContext;
		public Object getTag() {
			return tag;
		}

		public void setTag(Object tag) {
			this.tag = tag;
		}

		public OverItemT(Drawable marker, Context context) {
			super(boundCenter(marker));
			this.mContext = context;
			// Titles fall back from the Chinese to the English name; the snippet is the list
			// index.
			for (int i = 0; i < aisShipList.size(); i++) {
				int index = i;
				String title = aisShipList.get(i).getCn();
				if (title == null || title.length() == 0) {
					title = aisShipList.get(i).getEn();
				}
				GeoPoint point = new GeoPoint(aisShipList.get(i).getY(),aisShipList.get(i).getX());
				GeoPoint p1 = CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(point));
				GeoList.add(new OverlayItem(p1, title, index + ""));
			}
			populate();
		}

		@Override
		public boolean onTouchEvent(MotionEvent arg0, MapView arg1) {
			// With locate off, touches go to the map. With it on, every touch is consumed, and a
			// touch inside the square around the selected ship shows its panel.
			if(Integer.valueOf(ais_locate.getTag().toString())== R.drawable.ais_21){
				return false;
			}else{
				if(selectAis_ship==null)
					return true;
				//判断是否点击在目标图标上
				GeoPoint point = new GeoPoint(selectAis_ship.getY(),selectAis_ship.getX());
				GeoPoint p1 = CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(point));
				Point sp = mapView.getProjection().toPixels(p1, null);
				// The hit box extends w = 32 px each way, a 64 × 64 square centred on the ship.
				if (arg0.getX()>=sp.x-w&& arg0.getX()<= sp.x+w && arg0.getY()>=sp.y-w   && arg0.getY()<= sp.y+w) {
					refreshShipInfo();shipInfoLayout.setVisibility(View.VISIBLE);
				} 
				return true;
			}
		}
		/**
		 * Pixels: half the tap box and the height of the drawn triangle.
		 */
		int w=32;
		
	    /**
	     * Both scale factors are 1, so the result is the resource bitmap rotated by degrees, with
	     * the bitmap enlarged to hold the rotated image.
	     */
	    public  Drawable matrixDrawable(int id, float degrees) {  
	        Bitmap bitmapOrg = BitmapFactory.decodeResource( getResources(), id);  

	        int width = bitmapOrg.getWidth();  
	        int height = bitmapOrg.getHeight();  
	        int newWidth = width;  
	        int newHeight = height;  

	        float scaleWidth = ((float) newWidth) / width;  
	        float scaleHeight = ((float) newHeight) / height;  

	        Matrix matrix = new Matrix();  
	        matrix.postScale(scaleWidth, scaleHeight);  
	        matrix.postRotate(degrees);  
	        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,  matrix, true);  

	        BitmapDrawable bmd = new BitmapDrawable( resizedBitmap);   
	        return bmd;  
	    }
	    
	    /** 以p1为船头绘制按航向旋转的三角形船图标 */
	    public void drawShip(Canvas canvas,Paint paint,Point p1,float degrees){
			// With w = 32, tan(π/9) ≈ 0.364 gives a stern offset of 11.65, so the triangle is 32
			// px tall and about 23 px wide and points up at course 0. Screen y grows downward, so
			// positive degrees turn it clockwise. At 90° the stern corner (−11, 32) rotates to
			// (−32, −11), so the bow faces right.
			Point p2=new  Point((int)(p1.x-w*Math.tan(Math.PI/9)),p1.y+w);
			Point p3=new  Point((int)(p1.x+w*Math.tan(Math.PI/9)),p1.y+w);
			PointF p201=new  PointF((float) ((p2.x-p1.x)*Math.cos(degrees*Math.PI/180)-(p2.y-p1.y)*Math.sin(degrees*Math.PI/180)+p1.x),
					(float)  ((p2.x-p1.x)*Math.sin(degrees*Math.PI/180)+(p2.y-p1.y)*Math.cos(degrees*Math.PI/180)+p1.y));
			PointF p301=new  PointF((float) ((p3.x-p1.x)*Math.cos(degrees*Math.PI/180)-(p3.y-p1.y)*Math.sin(degrees*Math.PI/180)+p1.x),
					(float)  ((p3.x-p1.x)*Math.sin(degrees*Math.PI/180)+(p3.y-p1.y)*Math.cos(degrees*Math.PI/180)+p1.y));
			Path path=new Path();
			path.moveTo(p1.x,p1.y);
			path.lineTo(p201.x, p201.y);
			path.lineTo(p301.x,p301.y);
			path.close();
			canvas.drawPath(path, paint);
	    }
		
		@Override
		public void draw(Canvas canvas, MapView arg1, boolean arg2) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);// 去锯齿
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(18);
			for (int i = 0; i < GeoList.size(); i++) {
				try{
				//根据不同的记录类型显示船图标
				if (i < aisShipList.size()) {
					ais_ship_po tmppo = aisShipList.get(i);
					String name=tmppo.getCn();
					if("".equals(name)){
						name=tmppo.getEn();
					}
					if("".equals(name)){
						name=tmppo.getMmsi();
					}
					//AIS船为蓝色
					paint.setColor(Color.BLUE);
					Point sd1 = mapView.getProjection().toPixels(GeoList.get(i).getPoint(), null);
					// The selected ship matches on MMSI and Chinese name and is drawn red at every
					// zoom level. Other ships are drawn only above zoom 14, where names are
					// printed for every ship, the selected one included.
					if (selectAis_ship!=null && selectAis_ship.getMmsi()!=null && selectAis_ship.getMmsi().equals(tmppo.getMmsi()) && selectAis_ship.getCn().equals(tmppo.getCn())) {
						paint.setColor(Color.RED);
						selectGeo = GeoList.get(i);
						geoSelectIndex = i;
						drawShip(canvas, paint, sd1, Float.valueOf(tmppo.getCourse()));
					}
					// 显示对象名称
					if(mapView.getZoomLevel()>14){
						 if(selectAis_ship==null || selectAis_ship.getMmsi()==null || !selectAis_ship.getMmsi().equals(tmppo.getMmsi())){
							 	drawShip(canvas, paint, sd1, Float.valueOf(tmppo.getCourse()));
						 }
						 Point sp = mapView.getProjection().toPixels(GeoList.get(i).getPoint(),null);
						 canvas.drawText(name, sp.x+w, sp.y, paint);
					 
					 //轨迹线逻辑
					 if(Integer.valueOf(ais_traces.getTag().toString())!= R.drawable.ais_21 && aisShipList.size() > i && aisShipList.get(i)!=null && aisShipList.get(i).getGjList()!=null) {
						 List<ais_ship_po>x=aisShipList.get(i).getGjList();
					 	if(x!=null && x.size()>0){
					 		for(int g=0;g<x.size();g++){
					 			ais_ship_po p = x.get(g);
								if(checkLocate(p)){
									//在屏幕内才绘制否则不绘制
									GeoPoint point1 = new GeoPoint(p.getY(),p.getX());
									GeoPoint p11 = CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(point1));
									Point sp1 = mapView.getProjection().toPixels(p11, null);
									// Every point except the last gets a 2 px dot. Each on-screen
									// point is joined to the next one, even when the next lies off
									// screen.
									if(g+1<x.size())
										canvas.drawCircle(sp1.x, sp1.y, 2, paint);
									if(g+1<x.size()){
										ais_ship_po p2 = x.get(g+1);
										GeoPoint point2 = new GeoPoint(p2.getY(),p2.getX());
										GeoPoint point22 = CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(point2));
										Point sp2 = mapView.getProjection().toPixels(point22, null);
										canvas.drawLine(sp1.x, sp1.y, sp2.x, sp2.y, paint);
									}
								}
					 		}
						}
					}
				 
				 }
				}
				}catch(Exception e){
					GlobalUtil.Log("-----船舶绘制-----", e.getMessage()==null?"unkonw":e.getMessage());
					continue;
				}
			}
			
			
			// While locate is on, every redraw may re-centre, so the map keeps following the ship.
			if(Integer.valueOf(ais_locate.getTag().toString())!= R.drawable.ais_21){
				checkLocate();
		    }
			
			if(Integer.valueOf(ais_ls.getTag().toString())!= R.drawable.ais_21){
				if(selectAis_ship!=null){
					if(lsps!=null && lsps.size()>0){
						for(int i=0;i<lsps.size();i++){
							// Index 1 is the latitude and index 0 the longitude. The first history
							// point is joined to the ship's current position, then each point to
							// the next.
							GeoPoint point1 = new GeoPoint((int)(Float.valueOf(lsps.get(i)[1])  * 1E6),(int)(Float.valueOf(lsps.get(i)[0])  * 1E6));
							GeoPoint p = CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(point1));
							Point sp1 = mapView.getProjection().toPixels(p, null);
							if(i+1<lsps.size())
								canvas.drawCircle(sp1.x, sp1.y, 2, paint);
							if(i==0){
								GeoPoint pp = new GeoPoint(selectAis_ship.getY(),selectAis_ship.getX());
								GeoPoint pp1 = CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(pp));
								Point sp0 = mapView.getProjection().toPixels(pp1, null);
								canvas.drawLine(sp1.x, sp1.y, sp0.x, sp0.y, paint);
							}
							if(i+1<lsps.size()){
								GeoPoint point2 = new GeoPoint((int)(Float.valueOf(lsps.get(i+1)[1])  * 1E6),(int)(Float.valueOf(lsps.get(i+1)[0])  * 1E6));
								GeoPoint p2 = CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(point2));
								Point sp2 = mapView.getProjection().toPixels(p2, null);
								canvas.drawLine(sp1.x, sp1.y, sp2.x, sp2.y, paint);
							}
				    	}
					}
			    }
		    }
			// The base class draws the marker icons for every item on top of the shapes above.
			super.draw(canvas, arg1, arg2);
		}

		/**
		 * Rebuilds every item from aisShipList and swaps selectAis_ship for the fresh object with
		 * the same MMSI. If the selected ship is missing, it is appended to aisShipList and
		 * GeoList so it stays drawn. populate() makes the overlay re-read size() and createItem().
		 */
		public void setGeoPoint() {
			GeoList.clear();
			boolean existSelect=false;//代表点击选中的船存在于原列表中
			for (int i = 0; i < aisShipList.size(); i++) {
				if(selectAis_ship!=null 
				&& selectAis_ship.getMmsi().equals(aisShipList.get(i).getMmsi())){
					existSelect=true;
					selectAis_ship=aisShipList.get(i);
				}
				GeoPoint point = new GeoPoint(aisShipList.get(i).getY(),aisShipList.get(i).getX());
				GeoPoint p1 = CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(point));
				String title = aisShipList.get(i).getCn();
				if (title == null || title.length() == 0) {
					title = aisShipList.get(i).getEn();
				}
				GeoList.add(new OverlayItem(p1, title, i + ""));
			}
			if(selectAis_ship!=null && !existSelect){
				aisShipList.add(selectAis_ship);
				GeoPoint point = new GeoPoint(selectAis_ship.getY(),selectAis_ship.getX());
				GeoPoint p1 = CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(point));
				String title = selectAis_ship.getCn();
				if (title == null || title.length() == 0) {
					title = selectAis_ship.getEn();
				}
				if (title == null || title.length() == 0) {
					title = selectAis_ship.getMmsi();
				}
				GeoList.add(new OverlayItem(p1, title, aisShipList.size()-1 + ""));
			}
			populate();
		}

		/**
		 * Requires selectAis_ship to be non-null. When its MMSI is not found among the first
		 * GeoList.size() ships, an item is added to GeoList only, after the ship items.
		 */
		public void addGeoPoint() {
			boolean f = false;
			for (int i = 0; i < GeoList.size(); i++) {
				if(i<aisShipList.size() && aisShipList.get(i)!=null && aisShipList.get(i).getMmsi().equals(selectAis_ship.getMmsi())){
					//存在
					f=true;
					break;
				}
			}
			if(!f){
				GeoPoint point = new GeoPoint(selectAis_ship.getY(),selectAis_ship.getX());
				GeoPoint p1 = CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(point));
				String title = selectAis_ship.getCn();
				if (title == null || title.length() == 0) {
					title = selectAis_ship.getEn();
				}
				if (title == null || title.length() == 0) {
					title = selectAis_ship.getMmsi();
				}
				GeoList.add(new OverlayItem(p1, title, GeoList.size() + ""));
			}
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return GeoList.get(i);
		}

		@Override
		public int size() {
			return GeoList.size();
		}

		/** 点击船时船信息 **/
			protected boolean onTap(int i) {
			try{
				if (i < aisShipList.size()) {
					ais_ship_po po = aisShipList.get(i);
					if (po != null) {
						if(mapView.getZoomLevel()>14){
							selectAis_ship=po;
							refreshShipInfo();
							shipInfoLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			}catch(Exception e){
				GlobalUtil.Log("-----船舶点击-----", e.getMessage());
			}
				return true;
		}
	}
	
}
