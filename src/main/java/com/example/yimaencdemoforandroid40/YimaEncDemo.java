/*
 * Hosts a web-based chart in a WebView and keeps it filled with ship positions from a socket
 * server. Every 15 seconds a background thread triggers a request for ships inside the map's
 * visible range. The tagged reply text is parsed into ShipItem records, which are joined into
 * "_"-separated strings and pushed into the page through queued javascript: URLs. The page's
 * FlexInited callback sets bFlexInitialized, and nothing is requested or drawn until it has run.
 * Touch handling, zoom buttons, GPS lookup and the ship info dialog all reach the page through the
 * same YimaEncScriptInterface wrapper, which serialises calls onto mHandler.
 */
package com.example.yimaencdemoforandroid40;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.FloatMath;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ZoomButton;
import android.widget.ZoomControls;

import cn.nornemex.msa.R;
import cn.nornemex.msa.db.ais_ship_po;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.SocketClient;
import cn.nornemex.msa.util.SocketClientNew;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

public class YimaEncDemo extends Activity implements CallBack_Event {
	/**
	 * Static so that shipCenterAt, which is static, can reach the map after another activity
	 * selects a ship; it holds whichever view the latest onCreate inflated.
	 */
	private static YimaWebView webViewMap;
	private ZoomControls zoomControlMap;
	private ZoomButton btnGoMyLocation;
	private YimaEncScriptInterface yimaJsObj = new YimaEncScriptInterface();
	private webview_OnTouchListener viewTouch = new webview_OnTouchListener();
	private btnZoomInMap_OnClickListener zoomInClick = new btnZoomInMap_OnClickListener();
	private btnZoomOutMap_OnClickListener zoomOutClick = new btnZoomOutMap_OnClickListener();
	private btnMyLocation_OnClickListener goToMyLocationClick = new btnMyLocation_OnClickListener();
	/**
	 * Stays false until the page calls FlexInited; the 1100 and 1004 handler cases do nothing
	 * before then, so no ship data is requested or drawn into an unready map.
	 */
	private boolean bFlexInitialized;
	private LocationManager locationManager;
	private static final String TAG = "GpsActivity"; //调试用
	private double latitude = 0.0;    //纬度
	private double longitude = 0.0;     //经度
	/**
	 * Scale used for page coordinates: degrees times 10,000,000 as an int, e.g. 31.25° becomes
	 * 312500000. Ship x/y reach the same scale as 1E06 at parse time, then times 10 when sent.
	 */
	private final int UNI_GEO_COOR_MULTI_FACTOR = 10000000;
	/**
	 * MMSI of the one ship currently followed, or empty; showShipInfo compares against it to
	 * decide whether the dialog offers to follow or to stop following.
	 */
	private String strFollowShipMmsi = "";
	
	
    private ImageView btnSearch;
    private EditText etSearch;
    int bs;
    StringBuilder sb;
    private ImageView btnShipList;
    /**
     * Accumulator for the "_"-separated ship string built in the 1100 case; it is emptied after
     * each flush to the page, so it never carries data between updates.
     */
    String shipsInfos = "";
    /**
     * Raw list of ShipItem replaced wholesale by each matching socket reply and read on the
     * handler side in case 1100.
     */
    List aisShips;
    
    /**
     * Set only by selectShip just before shipCenterAt reads it; shipCenterAt has no null check, so
     * that order must hold.
     */
    private static ais_ship_po selectAis_ship;

    SocketClientNew socketClient;
    
    /**
     * Volatile because the polling loop compares itself against this field from its own thread;
     * assigning a new thread here makes any older loop stop after its current sleep.
     */
    volatile Thread getShipsTd;
    /**
     * Cleared in onPause and onDestroy and set again in onStart; both the polling loop and the
     * 1004 case check it.
     */
    boolean getShipsRun;
    ProgressDialog mpDialog;
    /**
     * Created with the activity, so script-interface calls posted to it run in order on the
     * activity's own thread, not on the thread that invoked them.
     */
    private Handler mHandler =new Handler();
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 
		// Window features must be requested before content is set, so the title removal and
		// fullscreen flags come first, ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		super.onCreate(savedInstanceState);
		 
		// Also requested before setContentView, which is the point after which features can no
		// longer be added.
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.activity_yima_enc_demo);

		bFlexInitialized = false;

		// 定位到我的位置
		btnGoMyLocation = (ZoomButton) findViewById(R.id.btnGoMyLocation);
		btnGoMyLocation.setOnClickListener(goToMyLocationClick);
		
		// 放大按钮
		zoomControlMap = (ZoomControls) findViewById(R.id.zoomControlsMap);
		zoomControlMap.setOnZoomInClickListener(zoomInClick);
		zoomControlMap.setOnZoomOutClickListener(zoomOutClick);

		// 地图webview
		webViewMap = (YimaWebView) findViewById(R.id.webViewMap);
		webViewMap.setOnTouchListener(viewTouch);
		// File access, script and plugins are enabled because the map page is script-driven and
		// calls back into Java through the interface registered below.
		webViewMap.getSettings().setAllowFileAccess(true);
		webViewMap.getSettings().setBuiltInZoomControls(true);
		webViewMap.getSettings().setDefaultTextEncodingName("UTF-8");	 
		webViewMap.getSettings().setJavaScriptEnabled(true);
		webViewMap.getSettings().setPluginsEnabled(true);
		webViewMap.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webViewMap.requestFocus();
		// Page script reaches yimaJsObj under this name; on API 17 and above only members marked
		// @JavascriptInterface, here FlexInited, are visible to it.
		webViewMap.addJavascriptInterface(yimaJsObj, "YimaEncAndroidInterface");
		// Each setup block returns early on an exception, which skips everything after it,
		// including wiring up the search and ship-list buttons.
		try {
			webViewMap.loadUrl(BaseActivity.serverUrl("http://203.0.113.10:800/WebYimaEnc.html"));
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

		try {
			webViewMap.setWebChromeClient(new WebChromeClient() {   
				// Title switches to loading text until progress reports 100.
				public void onProgressChanged(WebView view, int newProgress) {   
					if (newProgress == 100) {   
						setTitle("YimaEncDemo");
					} else {   
						setTitle("Loading...");   
					}   
				}   
			});   
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

		try {
			webViewMap.setWebViewClient(new WebViewClient() {   
				// Every navigation is loaded inside this same WebView instead of leaving the app.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {   
					view.loadUrl(url);   
					return true;   
				}   
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {    
					// 证书无效时不继续加载
					handler.cancel();    
				}   
				public void onPageFinished(WebView view, String url) {   
					super.onPageFinished(view, url);
					
				}   
			});

		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		// Polling is armed here as well as in onStart.
		getShipsRun = true;
	
        etSearch = (EditText) findViewById(R.id.etSearch);
        btnSearch = (ImageView) findViewById(R.id.btnSearch);
        btnShipList = (ImageView) findViewById(R.id.btnShipList);
        
        btnSearch.setOnClickListener(this.btnClickListener);
        btnShipList.setOnClickListener(this.btnClickListener);

     
	}
 
	protected int mainBtnResid; 
    protected View mainBtnView;
    protected boolean isDialogShow = false;
    /**
     * Shared click handler for both image buttons: it swaps in a pressed background, records the
     * resting background to restore, opens shipActivity, then schedules the restore.
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (((ImageView)v).getId()) {
                case R.id.btnSearch:
                	 v.setBackgroundResource(R.drawable.btn62b_11);
                     mainBtnResid = R.drawable.btn0_13;
                    // Search opens the list only when the trimmed text is non-empty; the untrimmed
                    // text is what gets passed along as the "search" extra.
                    if (etSearch.getText().toString().trim().length() > 0) {
                        Intent it = new Intent (getApplicationContext(), shipActivity.class);
                        it.putExtra("mapIndex", "0");
                        it.putExtra("search", etSearch.getText().toString());
                        startActivity(it);
                    }
                    break;
                case R.id.btnShipList:
                    v.setBackgroundResource(R.drawable.btn62b_12);
                    mainBtnResid = R.drawable.btn0_14;
                    Intent it = new Intent (getApplicationContext(), shipActivity.class);
                    it.putExtra("mapIndex", "0");
                    startActivity (it);
                    
                    break;
            }
          
            // Remembered so the 1003 handler case knows which view to restore; it clears this
            // after restoring.
            mainBtnView = v;
            btnBackChangeMethod();
        }
    };
    
    /**
     * Gives a short pressed-state flash: a throwaway thread waits 100 ms and then posts 1003 so
     * the background change happens on the handler's thread.
     */
    protected void btnBackChangeMethod() {
    	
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

   
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_yima_enc_demo, menu);
		return true;
	}

	/**
	 * Stops the current socket client and halts polling; onStart builds a fresh client and thread
	 * when the activity returns.
	 */
	protected void onPause() {
		// Socket关闭
        if (socketClient!=null)
        	socketClient.stop();
        try {
	        getShipsRun = false;
        } catch (Exception ex) {
        	
        }
        
        super.onPause();
    }
	
	/**
	 * Each start creates a new socket client on its own thread and a new polling thread. The
	 * poller waits one second, then posts 1004 every 15 seconds while getShipsRun is true and it
	 * is still the thread stored in getShipsTd.
	 */
	protected void onStart() {
 
		// Socket client
        socketClient = new SocketClientNew(this);
        Thread thread = new Thread(socketClient);
        thread.start();
    
        getShipsRun = true;
        
		getShipsTd = new Thread(new Runnable() {
            private int s;

			@Override
            public void run() {            
				try {
                	Thread.sleep(1000);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }
                // The identity check ends an older poller once onStart has replaced getShipsTd, so
                // two loops never keep posting together after a restart.
                while (getShipsRun && getShipsTd == Thread.currentThread()) { 
                	timerHandler.sendEmptyMessage(1004);
                    try {
                    	Thread.sleep(15000);
                    } catch (InterruptedException e) {
                    	e.printStackTrace();
                    }
                }
            }           
        });
        getShipsTd.start();
		
		super.onStart();
	}
	
    /**
     * Message codes: 999 shows a connection-timeout toast, 997 shows the spinner dialog and 998
     * hides it.
     */
    Handler showHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				Toast.makeText(YimaEncDemo.this, "服务器连接超时，请稍后再试...",
						Toast.LENGTH_LONG).show();
				break;
			case 997:
				setProgressDialogVisibility(true);
				break;
			case 998:
				setProgressDialogVisibility(false);
				break;
			}
		}
	};
	
	/**
	 * Builds the dialog lazily on first show and reuses it afterwards; hiding does nothing when it
	 * was never created or is not showing.
	 */
	private void setProgressDialogVisibility(boolean flag) {
		if (!flag) {
			if (mpDialog != null && mpDialog.isShowing()) {
				mpDialog.cancel();
			}
		} else {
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
		}
	}

    /**
     * Request id returned by the last send_0dH call in case 1004; only replies carrying this id
     * are accepted.
     */
    String uuid;
 
    @Override
    public void socketReceiveData(String suid, String tname, int count, String contents) {    
        // Replies to older requests carry a different id and are dropped, so a late answer for a
        // previous map range cannot overwrite newer data. Parsing happens on the calling thread
        // and drawing is handed to timerHandler via 1100.
        if (suid.equals(uuid)) {
            aisShips = new ArrayList();
            aisShips = XMLToObject(contents);
            timerHandler.sendEmptyMessage(1100);
        }
    }
	 
	//解析Ais船信息XML
	private List XMLToObject(String s) {
		List ships = new ArrayList();
		if (s.length() > 0) {
			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", s);
			while (m.find()) {
				ShipItem aisShip = new ShipItem();
				String record = m.toMatchResult().group(0).toString();
				Matcher m1 = GlobalUtil.GetMidValue("<x>", "</x>", record);
				if (m1.find()) {
					// Coordinates are stored as int millionths of a degree, e.g. "121.5" becomes
					// 121500000.
					aisShip.setX((int)(1E06 * Float.valueOf(m1.toMatchResult().group(0))));
				}
				Matcher m2 = GlobalUtil.GetMidValue("<y>", "</y>", record);
				if (m2.find()) {
					aisShip.setY((int)(1E06 * Float.valueOf(m2.toMatchResult().group(0))));
				}
				Matcher m3 = GlobalUtil.GetMidValue("<c>", "</c>", record);
				if (m3.find()) {
					aisShip.setCourse(m3.toMatchResult().group(0));
				}
				Matcher m4 = GlobalUtil.GetMidValue("<s>", "</s>", record);
				if (m4.find()) {
					aisShip.setSpeed(m4.toMatchResult().group(0));
				}
				Matcher m5 = GlobalUtil.GetMidValue("<cn>", "</cn>", record);
				if (m5.find()) {
					aisShip.setCn(m5.toMatchResult().group(0));
				}
				Matcher m6 = GlobalUtil.GetMidValue("<en>", "</en>", record);
				if (m6.find()) {
					aisShip.setEn(m6.toMatchResult().group(0));
				}
				Matcher m7 = GlobalUtil.GetMidValue("<m>", "</m>", record);
				if (m7.find()) {
					aisShip.setMmsi(m7.toMatchResult().group(0));
				}
				
				Matcher m8 = GlobalUtil.GetMidValue("<com>", "</com>", record);
				if (m8.find()) {
					aisShip.setCompany(m8.toMatchResult().group(0));
				}
				
				ships.add(aisShip);
			}
		}
		return ships;
	}

    
    @Override
    protected void onDestroy() {
		try {
			// locationManager is only assigned in GetMyLocation; if that never ran, this call
			// throws and the empty catch absorbs it, and socket cleanup below still runs.
			locationManager.removeUpdates(locationListener);
			locationManager.removeGpsStatusListener(listener);
		} catch (Exception ex) {
		}

        if (socketClient!=null)
            socketClient.stop();
        try {
	        getShipsRun = false;
        } catch (Exception ex){
        	
        }
        super.onDestroy();
    }
    
	/**
	 * Shows the enable-GPS dialog when the GPS provider is off. Otherwise it seeds
	 * latitude/longitude from the best provider's last known fix and subscribes to GPS updates (1
	 * s or 1 m) and satellite status.
	 */
	private void GetMyLocation() {
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		boolean isGpsEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!isGpsEnabled) {
			ShowDialog();
		} else {
			// 获取最佳服务
			String bestProvider = locationManager.getBestProvider(getCriteria(),
					true);
			Location location = locationManager
					.getLastKnownLocation(bestProvider);
			// Called synchronously so that the button handler sees any last known fix immediately
			// after this method returns.
			updateView(location);
			// 监听状态
			locationManager.addGpsStatusListener(listener);
			// 绑定监听：1秒更新一次，或最小位移变化超过1米更新一次
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					1000, 1,locationListener);
		}
	}
	
	/**
	 * Confirming opens the system location settings screen; cancelling only closes the dialog.
	 */
	protected void ShowDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请开启GPS导航.");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 打开系统定位设置
				dialog.dismiss();
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, 0);
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 更新定位 
	 * @param location
	 */
	 
	private void  updateView(Location location) {
		// A null location leaves the previous coordinates untouched, so a lost provider does not
		// reset them.
		if (location != null) {
			latitude = location.getLatitude();    //纬度
			longitude = location.getLongitude();     //经度
		}
	}

	/**
	 * 返回查询条件 
	 * @return
	 */
	private Criteria getCriteria() {
		// Fine accuracy at low power, with no cost, speed, bearing or altitude requirements, used
		// only to choose the provider for the last known fix.
		Criteria criteria = new Criteria();
		// 设置定位精确度  Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 设置是否要求速度
		criteria.setSpeedRequired(false);
		// 设置是否允许运营商收费
		criteria.setCostAllowed(false);
		// 设置是否需要方位信息
		criteria.setBearingRequired(false);
		// 设置是否需要海拔信息
		criteria.setAltitudeRequired(false);
		// 设置对电源的需求
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}
	
	/**
	 * 位置监听
	 */
	private LocationListener locationListener = new LocationListener() {

		/**
		 * 位置信息变化时触发
		 */
		@Override
		public void onLocationChanged(Location location) {
			updateView(location);
		}

		/**
		 * GPS状态变化时触发
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			//GPS状态为可见时
			case LocationProvider.AVAILABLE:
				break;
			//GPS状态为服务区外时
			case LocationProvider.OUT_OF_SERVICE:
				break;
			//GPS状态为暂停服务时
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				break;
			}
		}

		/**
		 * GPS开启时触发
		 */
		@Override
		public void onProviderEnabled(String provider) {
			// When a provider comes back, its last known fix, if any, is applied at once.
			Location location = locationManager.getLastKnownLocation(provider);
			updateView(location);
		}

		/**
		 * GPS禁用时触发
		 */
		@Override
		public void onProviderDisabled(String provider) {
			updateView(null);
		}

	};
 
	/**
	 * 卫星状态监听器
	 */
	GpsStatus.Listener listener = new GpsStatus.Listener() {

		@Override
		public void onGpsStatusChanged(int event) {
			switch (event) {
			//第一次定位
			case GpsStatus.GPS_EVENT_FIRST_FIX:	
				break;
			//卫星状态改变
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:	
				//获取当前状态
				GpsStatus gpsStatus = locationManager.getGpsStatus(null);
				//获取卫星颗数的默认最大值
				int maxSatellites = gpsStatus.getMaxSatellites();
				//创建一个迭代器保存所有卫星 
				Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
				
				int count = 0;
				// Counts satellites in the latest status, stopping once the count goes past the
				// reported maximum, and only logs the total.
				while (iters.hasNext() && count <= maxSatellites) {
					iters.next();
					count ++;
				}
				System.out.println("搜索到：" + count + "颗卫星");
				break;
			//定位启动
			case GpsStatus.GPS_EVENT_STARTED:
				break;
			//定位结束
			case GpsStatus.GPS_EVENT_STOPPED:
				break;
			}
		}
	};
	
	/**
	 * Main dispatcher for background work: 1003 restores a button background, 1100 pushes parsed
	 * ships into the page, and 1004 sends a range request to the server.
	 */
	Handler timerHandler = new Handler() {
        public void handleMessage (Message msg) {        
            switch (msg.what) {
                case 1003:
                    // Restores the resting background once and clears mainBtnView so a second 1003
                    // does nothing.
                    if (mainBtnResid != -1 && mainBtnView != null) {
                        mainBtnView.setBackgroundResource(mainBtnResid);
                        mainBtnView = null;
                        isDialogShow = false;
                    }
                	break;
                case 1100:
                	try {
                	if (bFlexInitialized && aisShips != null)
                		{ 		
		 				// Each ship becomes
		 				// "mmsi,name,x*10,y*10,course,speed,length,width,online,company" ending in
		 				// "_". The Chinese name is used when non-empty, else the English one, and
		 				// a fixed placeholder label replaces a null company.
		 				int shipsCount = aisShips.size();
		 				for (int shipNum = 0; shipNum < shipsCount; shipNum++) {
	                        ShipItem testShipInfo = (ShipItem) aisShips.get(shipNum);
	                        String shipname = null;
	                        if (testShipInfo.getCn() != null && !testShipInfo.getCn().equals("")) 
	                            shipname = testShipInfo.getCn();
	                        else
	                            shipname = testShipInfo.getEn();
	                        String s = testShipInfo.getCompany()!=null?testShipInfo.getCompany():"其他公司";
	                        shipsInfos += testShipInfo.getMmsi();
	                        shipsInfos += "," + shipname;
	                        shipsInfos += "," + ((int)(10 * testShipInfo.getX()));
	                        shipsInfos += "," + ((int)(10 * testShipInfo.getY()));
	                        shipsInfos += "," + testShipInfo.getCourse();
	                        shipsInfos += "," + testShipInfo.getSpeed();
	                        shipsInfos += "," + testShipInfo.getShipLength();
	                        shipsInfos += "," + testShipInfo.getShipWidth();
	                        shipsInfos += "," + testShipInfo.isOnline();
	                        shipsInfos += ","+s;
	                        shipsInfos += "_";
	                        // Flushes at indexes 0, 100, 200 and so on; with 250 ships the page
	                        // gets batches of 1, 100 and 100 here, and the 49 left over are sent
	                        // after the loop.
	                        if (shipNum % 100 == 0) {	                        	
	                        	yimaJsObj.AddShipsMethod(shipsInfos);
	                            shipsInfos = "";
	                        }
	                    }  
		 				// Colors and display flags are set only after every batch is queued and
		 				// before the redraw; posts on mHandler run in order, so the draw sees all
		 				// ships.
		 				if (shipsCount > 0) {
		 					if (!shipsInfos.equals("")) {
		 						yimaJsObj.AddShipsMethod(shipsInfos);
		 					}
		 					yimaJsObj.SetAllShipsDefaultFillColorAndBorderColorMethod(16777062,255);
		 					yimaJsObj.SetOffLineVesselsStyleMethod(10066329,255);
		 					yimaJsObj.SetIsShowOfflineVesselsOrNotMethod(true);   		 					
		 					yimaJsObj.DrawCurrentVesselsAndTracksMethod();
		 					shipsInfos = "";
		 				} 		 						
                	}  
                	} catch (Exception ex) {
                		
                	}
                    break;
                case 1004:
                
                    if (!getShipsRun) break;
                    if (bFlexInitialized) {
	                    // The page returns the visible range as four "_"-separated values: min
	                    // longitude, max latitude, max longitude, min latitude. Anything else
	                    // skips this poll.
	                    String strLonLatRange = webViewMap.CallJsMethod("GetCurLngLatRange()").toString();
	                    if (strLonLatRange != null) {
		                    String[] arrLonLatRange = strLonLatRange.split("_");
		                    if (arrLonLatRange.length == 4) {
			            		// Degrees become int millionths, e.g. 120.5 becomes 120500000,
			            		// matching the scale used when replies are parsed.
			            		int iMinGeolon = (int)(Double.parseDouble(arrLonLatRange[0]) * 1000000);
			            		int iMaxGeolat = (int)(Double.parseDouble(arrLonLatRange[1]) * 1000000);
			                	int iMaxGeolon = (int)(Double.parseDouble(arrLonLatRange[2]) * 1000000);
			            		int iMinGeolat = (int)(Double.parseDouble(arrLonLatRange[3]) * 1000000);
			            		// Nothing is sent while the socket is down, and uuid keeps its
			            		// previous value.
			            		if (socketClient != null && socketClient.isConnected) {
			                		uuid = socketClient.send_0dH(iMinGeolon,iMaxGeolon,iMinGeolat,iMaxGeolat);
			            		}	                    
		                    }
	                	}
                    }
                    break;
                default:
                    break;
            }
        }
    };

	// 转义后放入单引号包围的JS字符串
	private static String escapeJs(String str) {
		return str.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Methods mostly wrap one page function each; they copy arguments into finals and post the
	 * loadUrl to mHandler, so calls from any thread reach the WebView in call order.
	 */
	final class  YimaEncScriptInterface {
		
		public void ZoomActionMethod(String strZoomInOrOut) {
			final String zoomInOrOut = strZoomInOrOut;
		    mHandler.post(new Runnable() {
	            @Override  
	            public void run() {
	        		// "1" zooms in and "-1" zooms out, as passed by the buttons and the pinch
	        		// handler.
	        		webViewMap.loadUrl("javascript:ZoomAction('"+zoomInOrOut+"', false, 0, 0)");
	            }  
	        });

		}
		
		public void SetMapImagesUrlMethod(String strUrl) {
			final String sUrl = strUrl;
		    mHandler.post(new Runnable() {
	            @Override  
	            public void run() {
	        		webViewMap.loadUrl("javascript:SetMapImagesUrl('"+sUrl+"')");
	            }  
	        });
		}
		
		public void GotoMyLactionByGeoPoMethod(int geoPoX, int geoPoY) {
			final int iGeoPoX = geoPoX;
			final int iGeoPoY = geoPoY;
		    mHandler.post(new Runnable() {
	            @Override  
	            public void run() {
	        		webViewMap.loadUrl("javascript:GotoMyLactionByGeoPo("+iGeoPoX+","+iGeoPoY+")");
	            }  
	        });
		}
		
	 
		public void SetCenterPointMethod(int geoPoX, int geoPoY, boolean bSetScale, int scale) {
			final int iGeoPoX = geoPoX;
			final int iGeoPoY = geoPoY;
			final boolean isSetScale = bSetScale;
			final int iScale = scale;
		    mHandler.post(new Runnable() {
	            @Override  
	            public void run() {
	        		webViewMap.loadUrl("javascript:SetCenterPoint("+iGeoPoX+","+iGeoPoY+","+isSetScale+","+iScale+")");
	            }  
	        });
		}
		
		public void SetAllShipsDefaultFillColorAndBorderColorMethod(int fillColor, int borderColor) {
			final int iFillColor = fillColor;
			final int iBorderColor = borderColor;
		    mHandler.post(new Runnable() {
	            @Override  
	            public void run() {
	        		webViewMap.loadUrl("javascript:SetAllShipsDefaultFillColorAndBorderColor("+iFillColor+","+iBorderColor+")");
	            }  
	        });
		}
		
		public void SetOffLineVesselsStyleMethod(int fillColor, int borderColor) {
			final int iFillColor = fillColor;
			final int iBorderColor = borderColor;
		    mHandler.post(new Runnable() {
	            @Override  
	            public void run() {
	        		webViewMap.loadUrl("javascript:SetOffLineVesselsStyle("+iFillColor+","+iBorderColor+")");
	            }  
	        });
		}
		
		public void SetIsShowOfflineVesselsOrNotMethod(boolean bShow) {
			final boolean isShow = bShow;
		    mHandler.post(new Runnable() {
	            @Override  
	            public void run() {
	        		webViewMap.loadUrl("javascript:SetIsShowOfflineVesselsOrNot("+isShow+")");
	            }  
	        });
		}
		 
		
		public void DrawCurrentVesselsAndTracksMethod() {
		    mHandler.post(new Runnable() {
	            @Override  
	            public void run() {
	        		webViewMap.loadUrl("javascript:DrawCurrentVesselsAndTracks()");
	            }  
	        });
		}
		
		public void AddShipsMethod(String strShipsInfos) {
			final String sInfos = strShipsInfos;
		    mHandler.post(new Runnable() {
	            @Override  
	            public void run() {
	        		webViewMap.loadUrl("javascript:AddOtherVessels('"+escapeJs(sInfos)+"')");
	            }  
	        });
		}
		
		public void SetOtherVesselsCurrentInfoMethod(String strShipsCurInfos) {
			final String sInfos = strShipsCurInfos;
		    mHandler.post(new Runnable() {
	            @Override  
	            public void run() {
	        		webViewMap.loadUrl("javascript:SetOtherVesselsCurrentInfo('" + escapeJs(sInfos) + "',false)");
	            }  
	        });
		}
		
		public void ClearCurrentShipsMethod() {
		    mHandler.post(new Runnable() {
	            @Override  
	            public void run() {
	            	webViewMap.loadUrl("javascript:ClearCurrentShips()");
	            }  
	        });
		}
		
		public void GetCurLngLatRangeMethod() {
		    mHandler.post(new Runnable() {
	            @Override  
	            public void run() {
	            	webViewMap.loadUrl("javascript:GetCurLngLatRange()");
	            }  
	        });
		}
		
		public void SetOtherVesselIfShowTrackMethod(String mmsi, boolean bShowOrNot) {
			final String shipMmsi = mmsi;
			final boolean bShow = bShowOrNot;
		    mHandler.post(new Runnable() {
	            @Override  
	            public void run() {
	            	// The MMSI is written without quotes, so the script receives it as a numeric
	            	// literal; the same holds for the other per-ship calls below.
	            	webViewMap.loadUrl("javascript:SetOtherVesselIfShowTrack("+shipMmsi+","+bShow+")");
	            }  
	        });
		}
		
		public void SetSingleShipShowStyleOrNotMethod(String mmsi, boolean bShow) {
			final String shipMmsi = mmsi;
			final boolean bShowOrnot = bShow;
		    mHandler.post(new Runnable() {
	            @Override  
	            public void run() {
	            	webViewMap.loadUrl("javascript:SetSingleShipShowStyleOrNot("+shipMmsi+","+bShowOrnot+")");
	            }  
	        });
		}
		
		public void SetSingleShipFillColorAndBorderColorMethod(String mmsi, int shipColor, int shipBorderColor) {
			final String shipMmsi = mmsi;
			final int iShipColor = shipColor;
			final int iShipBorderColor = shipBorderColor;
		    mHandler.post(new Runnable() {
	            @Override  
	            public void run() {
	            	webViewMap.loadUrl("javascript:SetSingleShipFillColorAndBorderColor("+shipMmsi+","+iShipColor+","+iShipBorderColor+")");
	            }  
	        });
		}
		
		public void SetCurrentHihgLightShipMethod(String mmsi) {
			final String shipMmsi = mmsi;
		    mHandler.post(new Runnable() {
	            @Override  
	            public void run() {
	            	webViewMap.loadUrl("javascript:SetCurrentHihgLightShip("+shipMmsi+")");
	            }  
	        });
		}
		
		public void SetShipToFocusByMmsiMethod(String mmsi) {
			final String shipMmsi = mmsi;
		    mHandler.post(new Runnable() {
	            @Override  
	            public void run() {
	            	webViewMap.loadUrl("javascript:SetShipToFocusByMmsi("+shipMmsi+")");
	            }  
	        });
		}
		
		public void setFollowShipOrNotByMmsiMethod(String mmsi, boolean isFollow) {
			final String shipMmsi = mmsi;
			final boolean bFollow = isFollow;
		    mHandler.post(new Runnable() {
	            @Override  
	            public void run() {
	            	webViewMap.loadUrl("javascript:setFollowShipOrNotByMmsi("+shipMmsi+","+bFollow+")");
	            }  
	        });
		}
		
		@JavascriptInterface
		public void FlexInited() {
			SetMapImagesUrlMethod(BaseActivity.serverUrl("http://203.0.113.10/DituImages/"));
			SetCenterPointMethod(1145383987, 306765975, true, scale);
			bFlexInitialized = true; 
        }
	}
	

	/**
	 * Splits touches into three cases: a tap that did not move selects a ship, a second finger
	 * starts pinch zooming, and anything else is passed through to the WebView.
	 */
	class webview_OnTouchListener implements View.OnTouchListener{
		private float oldDist;
		private PointF midPoint = new PointF();
		private boolean isZoom = false;
		private float iActionDownX = 0;
		private float iActionDownY = 0;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {	
		 
		    switch (event.getAction() & MotionEvent.ACTION_MASK) 
		    {  
		    	case MotionEvent.ACTION_DOWN:
		    		iActionDownX = event.getX();
		        	iActionDownY = event.getY();
		        	break;
		        case MotionEvent.ACTION_UP:
		        	isZoom = false;
		        	// 未移动的单击：选择点击位置的船舶
		        	if (iActionDownX == event.getX() && iActionDownY == event.getY()) {
			    		int x = getPx2dip (YimaEncDemo.this, iActionDownX);
			        	int y = getPx2dip (YimaEncDemo.this, iActionDownY);
			        	isSelectShipByScrnPo (x, y);
		        	}
		            break;
		        case MotionEvent.ACTION_MOVE:  
		        	// oldDist is set only when the second finger lands, so every move compares
		        	// against the starting spread, and each move event while wider or narrower
		        	// sends one zoom step.
		        	if (isZoom) {
			            float newDist = spacing(event);  
			             if (newDist > oldDist) {  
			            	YimaEncDemo.this.yimaJsObj.ZoomActionMethod("1");
			             } 
			            if (newDist < oldDist) {  
			            	 YimaEncDemo.this.yimaJsObj.ZoomActionMethod("-1");
			             }	
		        	}
		            break;  
		        case MotionEvent.ACTION_POINTER_DOWN:  
		            oldDist = spacing(event);  
		            midPoint(midPoint, event);  
		            isZoom = true; 
		            break;  		          
		        case MotionEvent.ACTION_POINTER_UP:
		        	isZoom = false;
		        	break;
		    }

		    // Events are forwarded to the WebView only outside a pinch, and the method always
		    // reports the touch as consumed.
		    if (!isZoom) {
		    	webViewMap.onTouchEvent(event);
		    }
			return true;
		}
		
		/**
		 * Distance between the first two pointers; valid only when at least two pointers are down,
		 * which the pinch cases guarantee.
		 */
		private float spacing(MotionEvent event) {  
	        float x = event.getX(0) - event.getX(1);  
	        float y = event.getY(0) - event.getY(1);  
	        return FloatMath.sqrt(x * x + y * y);  
	    }  
		
		private void midPoint(PointF point, MotionEvent event) {  
	        float x = event.getX(0) + event.getX(1);  
	        float y = event.getY(0) + event.getY(1);  
	        point.set(x / 2, y / 2);  
	    }  
	}
	
	class btnZoomInMap_OnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			// Keeps scale in step with the page's zoom steps, e.g. 40000 becomes 80000; FlexInited
			// later centers the map at this value.
			scale = scale * 2;
			yimaJsObj.ZoomActionMethod("1");
		}
		 
	}
	
	class btnZoomOutMap_OnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			scale = scale / 2;
			yimaJsObj.ZoomActionMethod("-1");
		}
		 
	}
	
	class btnMyLocation_OnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			// 200 is outside the valid latitude range, so if GetMyLocation finds no fix, or GPS is
			// off, the range check below fails and the "cannot locate" toast is shown instead of
			// moving the map.
			latitude = 200.0;
			GetMyLocation();
			
			if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
				Toast.makeText(YimaEncDemo.this, "无法定位到我的位置", 2000).show();
			} else {
				Toast.makeText(YimaEncDemo.this, "正在定位到我的位置", 2000).show();
				// E.g. longitude 121.5 becomes 1215000000, the page's 10,000,000 scale.
				int curLon = (int)(longitude * UNI_GEO_COOR_MULTI_FACTOR);
				int curLat = (int)(latitude * UNI_GEO_COOR_MULTI_FACTOR);
				yimaJsObj.GotoMyLactionByGeoPoMethod(curLon, curLat);
			}
		}
		 
	}

	@Override 
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean result = true;
		// Back goes back in page history when possible, otherwise it finishes the activity and
		// reports the key as not handled.
		if (webViewMap.canGoBack() == true && keyCoder == KeyEvent.KEYCODE_BACK) {
			webViewMap.goBack();
		} else if (webViewMap.canGoForward() == true
				&& keyCoder == KeyEvent.KEYCODE_BACK
				&& keyCoder == KeyEvent.KEYCODE_F) {
			webViewMap.goForward();
		} else if (keyCoder == KeyEvent.KEYCODE_BACK) {
			finish();
			result = false;
		} else {
			result = super.onKeyDown(keyCoder, event);
		}
		return result;
	}
	
	/**
	 * Converts pixels to density-independent units, rounding to nearest: 301 px at density 2.0
	 * gives 150.5 + 0.5, which truncates to 151.
	 */
	public static int getPx2dip (Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;

		return  (int) (pxValue / scale + 0.5f);

	}
	/**
	 * Map scale handed to the page on initialisation and doubled or halved by the zoom buttons.
	 */
	int scale = 40000;
	/**
	 * Asks the page which ship is under a tap (in dip units) and opens the info dialog only when
	 * the reply has exactly the ten fields showShipInfo expects.
	 */
	public boolean isSelectShipByScrnPo(int scrnX, int scrnY) {
		boolean bResult = false;
		String strShipInfo = webViewMap.CallJsMethod("SelectOtherVessleInfoByScrnPo("
				+ scrnX + "," + scrnY + ")").toString();
		if (!strShipInfo.equals("")) {
			String[] arrShipInfo = strShipInfo.split(",");
			if (arrShipInfo.length == 10) {
				bResult = true;
				showShipInfo(arrShipInfo);
			}
		}
		return bResult;
	}
	
	/**
	 * Fields are mmsi, name, lon, lat, direction, speed, length, width, track-shown flag, company;
	 * every field except the flag is listed, and the ship is highlighted and redrawn before the
	 * dialog opens.
	 */
	public void showShipInfo(String[] arrShipInfo) {
		if (arrShipInfo.length == 10) {
			final String mmsi = arrShipInfo[0];
			final String shipName = arrShipInfo[1];
			final double lon = Double.parseDouble(arrShipInfo[2]);
			final double lat = Double.parseDouble(arrShipInfo[3]);
			final double direction = Double.parseDouble(arrShipInfo[4]);
			final double speed = Double.parseDouble(arrShipInfo[5]);
			final double length = Double.parseDouble(arrShipInfo[6]);
			final double width = Double.parseDouble(arrShipInfo[7]);
			final boolean bShowTrackFlg = Boolean.parseBoolean(arrShipInfo[8]);
			final String companyName = arrShipInfo[9];
			String[] arrStrShipInfo = new String[] { "Mmsi:" + mmsi,
					"船名:" + shipName,
					"公司:" + companyName,
					"经度:" + lon,
					"纬度:" + lat,
					"方向:" + direction, 
					"速度:" + speed,
					"长度:" + length,
					"宽度:" + width, };
			yimaJsObj.SetCurrentHihgLightShipMethod(mmsi); 
			yimaJsObj.DrawCurrentVesselsAndTracksMethod();
			
			
			// The button label reflects the current track state and the click sends its negation,
			// so one button toggles the track.
			String strBShowTrackFlg = "显示轨迹";
			if (bShowTrackFlg)
				strBShowTrackFlg = "隐藏轨迹";
			
			final String strShipMmsi = mmsi;
			final boolean showTrackFlgOrNot = !bShowTrackFlg;
			
			String followShip = "定位跟踪";
			boolean bFollowed = true;
			// Only one followed MMSI is kept, so tapping the ship already followed offers to stop,
			// while any other ship offers to follow and replaces it.
			if (strFollowShipMmsi.equals(strShipMmsi)) {
				followShip="取消跟踪";
				bFollowed  = false;
			} 
			final String strFollowShip = followShip;
			final boolean bFollowShip = bFollowed;
			
			new AlertDialog.Builder(this)
					.setTitle("船舶信息")
					.setItems(arrStrShipInfo, null)
					.setNegativeButton(strFollowShip, new DialogInterface.OnClickListener() {
						// 跟踪船舶
						@Override
						public void onClick(DialogInterface dialog, int which) {
							 
							if (bFollowShip) {
								yimaJsObj.SetShipToFocusByMmsiMethod(strShipMmsi);
								yimaJsObj.setFollowShipOrNotByMmsiMethod(strShipMmsi, true);
								strFollowShipMmsi = strShipMmsi;
							} else {
								yimaJsObj.setFollowShipOrNotByMmsiMethod(strShipMmsi, false);
								strFollowShipMmsi = "";
							}
							 
							yimaJsObj.DrawCurrentVesselsAndTracksMethod();
						}
					}).setNeutralButton(strBShowTrackFlg, 
					new DialogInterface.OnClickListener() {
						// 是否显示轨迹
						@Override
						public void onClick(DialogInterface dialog, int which) {
							yimaJsObj.SetOtherVesselIfShowTrackMethod(strShipMmsi, showTrackFlgOrNot);
							yimaJsObj.DrawCurrentVesselsAndTracksMethod();
						}
					})
					.setPositiveButton("取消", null).show();
		}
	}
	
	/**
	 * Rebuilds a one-ship string in the same ten-field layout as case 1100, with fixed length and
	 * width, adds it to the page and focuses it. Relies on selectAis_ship and webViewMap already
	 * being set.
	 */
	public static void shipCenterAt() {
		Log.v("提示", "地图定位selectAis_ship的坐标");
		
        String shipsInfos = "";
        String shipname = null;
        if (selectAis_ship.getCn() != null && !selectAis_ship.getCn().equals("")) 
            shipname = selectAis_ship.getCn();
        else
            shipname = selectAis_ship.getEn();
        String s = selectAis_ship.getCompany()!=null?selectAis_ship.getCompany():"其他公司";
        shipsInfos += selectAis_ship.getMmsi();
        shipsInfos += "," + shipname;
        shipsInfos += "," + ((int)(10 * selectAis_ship.getX()));
        shipsInfos += "," + ((int)(10 * selectAis_ship.getY()));
        shipsInfos += "," + selectAis_ship.getCourse();
        shipsInfos += "," + selectAis_ship.getSpeed();
        shipsInfos += ","+50;
        shipsInfos += ","+17;
        shipsInfos += "," + selectAis_ship.isOnline();
        shipsInfos += ","+s;
        shipsInfos += "_";
     
		webViewMap.CallJsMethod("AddOtherVessels('"+escapeJs(shipsInfos)+"')");
		webViewMap.CallJsMethod("SetShipToFocusByMmsi('" + escapeJs(String.valueOf(selectAis_ship.getMmsi())) + "')").toString();
		
	}
	
	/**
	 * Entry point for another screen: stores the chosen ship, centers the map on it, then closes
	 * the calling activity so this map shows again.
	 */
	public static void selectShip(Activity act, ais_ship_po _selectAis_ship) {
		selectAis_ship = _selectAis_ship;
		shipCenterAt();
		act.finish();
	}

	@Override
	public void socketError(int status, int viewid, SocketClient sc) {
		
	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		
	}

	@Override
	public void socketError(int status) {
		
	}

}
