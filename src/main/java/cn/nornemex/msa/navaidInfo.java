/*
 * Loads and shows three kinds of records (weather, water level and 维护水深) on one screen, each
 * fetched by a query sent through scn and parsed from the XML reply. A button click, or the
 * delayed first load, calls initData, which calls loadData and then send_ask. send_ask sends the
 * query on a worker thread and records its uuid in sendObjList, tagged -1, -2 or -3. The
 * socketReceiveData callbacks match replies by uuid, parse them with XMLToObject and post message
 * codes to timerHandler. timerHandler then binds a fresh adapter over the shared mData or loads
 * HTML into wv. Requests and replies meet only through sendObjList, and every access to it is
 * synchronized on the list itself.
 */
package cn.nornemex.msa;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.db.sendObj;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.SocketClient;
import cn.nornemex.msa.util.SocketClientNew;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

/**
 * Implements CallBack_Event so the socket layer can report errors and replies through socketError
 * and socketReceiveData. Changes to the views from those callbacks are routed through
 * timerHandler.
 */
public class navaidInfo extends BaseActivity implements CallBack_Event {
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stops scn before the BaseActivity teardown. scn is created and started in onCreate, and this
     * class stops it nowhere else.
     */
    @Override
    protected void onDestroy() {
        if (scn != null) {
            scn.stop();
        }
        super.onDestroy();
    }

    /**
     * Rows shown by whichever adapter lv currently holds. All three adapters read this field on
     * every getCount and getView call, so when initData or loadServerData swaps in a new list, the
     * bound adapter sees it with no extra step.
     */
    private List<HashMap<String, Object>> mData;

    private ListView lv;
    /**
     * Each adapter is rebuilt whenever its tab is chosen or its data arrives, and lv holds only
     * one of them at a time.
     */
    private WeatherAdapter weatherAdapter;
    private WaterLevelAdapter wlAdapter;
    private whWaterLevelAdapter whAdapter;

    private Button btnWeather;
    private Button btnWaterLevel;
    private Button btnWaterDepth;
    private TextView weatherTime;
    private WebView wv;
    private LinearLayout wvlayout;
    protected View handler;
    private RelativeLayout layout_bottommenu;
    private TextView tvTitle;
    private LinearLayout layoutHome;
    private LinearLayout layoutBack;

    /**
     * Switches the selected tab. The pressed button gets its btn62c_ background and black text,
     * and the other two get their plain background and white text. Each case then creates its
     * adapter, starts a fetch through initData and binds the adapter. The actual rows arrive later
     * through loadServerData, which binds yet another fresh adapter.
     */
    View.OnClickListener btnOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnWeather:
                    btnWaterLevel.setBackgroundResource(R.drawable.btn62_09);
                    btnWaterLevel.setTextColor(Color.WHITE);
                    btnWeather.setBackgroundResource(R.drawable.btn62c_07);
                    btnWeather.setTextColor(Color.BLACK);
                    btnWaterDepth.setBackgroundResource(R.drawable.btn62_08);
                    btnWaterDepth.setTextColor(Color.WHITE);
                    lv.setVisibility(View.VISIBLE);
                    wvlayout.setVisibility(View.GONE);

                    // initData with pageIndex 1 replaces mData with the empty list that loadData
                    // returns, so this tab shows no rows until the reply is handled.
                    weatherAdapter = new WeatherAdapter(getApplicationContext());
                    initData(1, false);
                    lv.setAdapter(weatherAdapter);
                    break;
                case R.id.btnWaterLevel:
                    btnWaterLevel.setBackgroundResource(R.drawable.btn62c_09);
                    btnWaterLevel.setTextColor(Color.BLACK);
                    btnWeather.setBackgroundResource(R.drawable.btn62_07);
                    btnWeather.setTextColor(Color.WHITE);
                    btnWaterDepth.setBackgroundResource(R.drawable.btn62_08);
                    btnWaterDepth.setTextColor(Color.WHITE);
                    lv.setVisibility(View.VISIBLE);
                    wvlayout.setVisibility(View.GONE);

                    wlAdapter = new WaterLevelAdapter(getApplicationContext());
                    initData(2, false);
                    lv.setAdapter(wlAdapter);
                    break;
                // Unlike the other two cases, this one leaves the visibility of lv and wvlayout
                // unchanged. timerHandler sets them once the reply shows whether the body is a
                // table (1004) or text (1003).
                case R.id.btnWaterDepth:
                    btnWaterLevel.setBackgroundResource(R.drawable.btn62_09);
                    btnWaterLevel.setTextColor(Color.WHITE);
                    btnWeather.setBackgroundResource(R.drawable.btn62_07);
                    btnWeather.setTextColor(Color.WHITE);
                    btnWaterDepth.setBackgroundResource(R.drawable.btn62c_08);
                    btnWaterDepth.setTextColor(Color.BLACK);
                    initData(3, false);
                    whAdapter = new whWaterLevelAdapter(getApplicationContext());
                    lv.setAdapter(whAdapter);
                    break;
            }
        }
    };

    //请求的ask列表
    public List<sendObj> sendObjList = new ArrayList<sendObj>();
    /**
     * send_ask replaces this through BaseActivity.checkSocketClient when it is null or isConnected
     * is false. The reply handlers close it once no request in sendObjList is left outstanding,
     * and the XML reply handler also sets it to null at that point.
     */
    private SocketClient sc = null;
    /**
     * Created as a field, so it runs on the thread that builds the activity. send_ask's worker
     * posts 999 here when checkSocketClient yields null, so notConnectDialog is called from this
     * handler rather than from the worker thread.
     */
    Handler notConnectHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 999:
                    notConnectDialog(navaidInfo.this, false, false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * scn is created and its thread started, and activityTag is set, before super.onCreate runs.
     * The first fetch is posted only after every view below has been looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 长连接-必须部分
        scn = new SocketClientNew(this);
        new Thread(scn).start();
        // --非验证界面bar
        activityTag = "D";
        actList.add(navaidInfo.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navaidinfo);
        // --非验证界面bar
        layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
        // activityTag was set to "D" just above, so this test passes whenever the layout contains
        // the bottom menu, and the menu is then hidden.
        if (layout_bottommenu != null && "D,L".contains(activityTag)) {
            layout_bottommenu.setVisibility(View.GONE);
        }
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getActivityTitle(getClass().getName()));
        layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
        layoutHome.setVisibility(View.VISIBLE);
        layoutHome.setOnClickListener(homeOnClickListener);
        layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
        layoutBack.setOnClickListener(backOnClickListener);

        btnWeather = (Button) findViewById(R.id.btnWeather);
        btnWaterLevel = (Button) findViewById(R.id.btnWaterLevel);
        btnWaterDepth = (Button) findViewById(R.id.btnWaterDepth);
        btnWeather.setOnClickListener(btnOnClickListener);
        btnWaterLevel.setOnClickListener(btnOnClickListener);
        btnWaterDepth.setOnClickListener(btnOnClickListener);
        wv = (WebView) findViewById(R.id.wv);
        WebSettings webSettings = wv.getSettings();
        // Cached resources are used when present, whatever their age, and the network is used only
        // otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        wvlayout = (LinearLayout) findViewById(R.id.wvlayout);
        weatherTime = (TextView) findViewById(R.id.weatherTime);
        // Stays empty until message 1001 or 1004 fills in a publish label.
        weatherTime.setText("");
        lv = (ListView) findViewById(R.id.lv);
        mData = new ArrayList<HashMap<String, Object>>();
        // Bound before any data arrives; it reads the empty mData, so the list starts out blank.
        weatherAdapter = new WeatherAdapter(this);
        // The first query waits SendThreadSleep, as on the other screens, so that scn has connected.
        timerHandler.postDelayed(new Runnable() {
            public void run() {
                initData(1, false);
            }
        }, SendThreadSleep);
        lv.setAdapter(weatherAdapter);
    }

    /**
     * Sends the request for type and merges the rows loadData returns: on page 1 mData is
     * replaced, and on later pages the rows are appended. loadData returns an empty list, so on
     * page 1 this clears mData. The real rows come back later through loadServerData.
     */
    private void initData(int type, boolean loadmore) {
        List<HashMap<String, Object>> items = loadData(type, pageSize,
                pageIndex);
        if (pageIndex > 1) {
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    mData.add(items.get(i));
                }
            }

        } else
            mData = items;
    }

    // 根据weather字符串确定天气的相关图片
    private int getWeatherImage(String w) {
        // Maps the weather_NNN codes produced by getWeatherString to drawables by exact string
        // match. null, the "999" default and any other string leave the result at 0. Example:
        // "weather_006b" gives R.drawable.weather_006b.
        int imgid = 0;
        if (w != null)
            if (w.equals("weather_001"))
                imgid = R.drawable.weather_001;
            else if (w.equals("weather_002"))
                imgid = R.drawable.weather_002;

            else if (w.equals("weather_003"))
                imgid = R.drawable.weather_003;
            else if (w.equals("weather_004"))
                imgid = R.drawable.weather_004;
            else if (w.equals("weather_005"))
                imgid = R.drawable.weather_005;
            else if (w.equals("weather_006"))
                imgid = R.drawable.weather_006;
            else if (w.equals("weather_006b"))
                imgid = R.drawable.weather_006b;
            else if (w.equals("weather_007"))
                imgid = R.drawable.weather_007;
            else if (w.equals("weather_008"))
                imgid = R.drawable.weather_008;
            else if (w.equals("weather_009"))
                imgid = R.drawable.weather_009;
            else if (w.equals("weather_010"))
                imgid = R.drawable.weather_010;
            else if (w.equals("weather_011"))
                imgid = R.drawable.weather_011;
            else if (w.equals("weather_012"))
                imgid = R.drawable.weather_012;
            else if (w.equals("weather_013"))
                imgid = R.drawable.weather_013;
            else if (w.equals("weather_014"))
                imgid = R.drawable.weather_014;
            else if (w.equals("weather_015"))
                imgid = R.drawable.weather_015;
            else if (w.equals("weather_016"))
                imgid = R.drawable.weather_016;
            else if (w.equals("weather_017"))
                imgid = R.drawable.weather_017;
            else if (w.equals("weather_018"))
                imgid = R.drawable.weather_018;
            else if (w.equals("weather_019"))
                imgid = R.drawable.weather_019;
            else if (w.equals("weather_020"))
                imgid = R.drawable.weather_020;
            else if (w.equals("weather_021"))
                imgid = R.drawable.weather_021;
            else if (w.equals("weather_022"))
                imgid = R.drawable.weather_022;
            else if (w.equals("weather_023"))
                imgid = R.drawable.weather_023;
            else if (w.equals("weather_024"))
                imgid = R.drawable.weather_024;
            else if (w.equals("weather_025"))
                imgid = R.drawable.weather_025;
        return imgid;
    }

    /**
     * Tab type kept for the load-more footer: initListView stores it and moreclick passes it back
     * to initData. The parameter of send_ask with the same name shadows this field inside that
     * method.
     */
    int type;

    /**
     * 发送请求
     */
    public void send_ask(int type) {
        // Runs on a new thread, so the connection check and the send stay off the caller's thread.
        // Each reply is matched later through the uuid recorded below, with the negated type
        // stored as its listIndex.
        new Thread(new Runnable() {
            public void run() {
                // 长连接添加部分-----------------------------------------------------------------------------------
                // 长连接-socket检测
                if (sc == null || !sc.isConnected) {
                    //如果未连接上检测是否已经连接，未连接，则建立连接
                    sc = BaseActivity.checkSocketClient(navaidInfo.this, -1);
                }
                // 长连接-连接检测
                if (sc == null) {
                    // Nothing could be obtained from checkSocketClient. The failure is handed to
                    // notConnectHandler instead of touching views from this thread.
                    notConnectHandler.sendEmptyMessage(999);
                } else {
                    String sql = null;
                    switch (type) {
                        case 1:
                            // Every query returns columns aliased ts, t, b and d, which match the
                            // field list passed to send_10H and the tags XMLToObject searches for.
                            // Types 1 and 3 take the newest record of their site; type 2 takes the
                            // two newest.
                            sql = "select top 1 [TargetSite] as ts,title as t,body as b,creattime d from [WaterLevel]  \n"
                                    + "\twhere [TargetSite] like '长江局_气象信息' and body is not null \n"
                                    + "\torder by datetime desc \n";
                            break;
                        case 2:
                            sql = "select top 2 [TargetSite] as ts,title as t,body as b,creattime d from [WaterLevel]  \n"
                                    + "\twhere [TargetSite] like '长江局_水位信息' and body is not null \n"
                                    + "\torder by datetime desc \n";
                            break;
                        case 3:
                            sql = "select top 1 [TargetSite] as ts,title as t,body as b,creattime d from [WaterLevel]  \n"
                                    + "\twhere [TargetSite] like '长江局_维护水深' and body is not null \n"
                                    + "\torder by datetime desc \n";
                            break;
                    }
                    if(!"".equals(sql)) {
                        // 长连接-发送请求
                        try {
                            // 2001 shows the progress dialog on timerHandler's thread before the
                            // send.
                            timerHandler.sendEmptyMessage(2001);
                            // The send and the list insert hold the same lock as the reply
                            // handlers. A reply handled on another thread therefore cannot look up
                            // its uuid before the entry is in sendObjList.
                            synchronized (sendObjList) {
                            String uuid = scn.send_10H(1, "ts,t,b,d", sql);
                            switch (type){
                                case 1:
                                    // The negative listIndex records the request type. The XML
                                    // reply handler reads it back to choose the parser: -1 for
                                    // weather, -2 for water level, -3 for 维护水深.
                                    sendObjList.add(new sendObj(-1, uuid, null, 0, 0));
                                    GlobalUtil.Log(null, "气象信息请求发送");
                                    break;
                                case 2:
                                    sendObjList.add(new sendObj(-2, uuid, null, 0, 0));
                                    GlobalUtil.Log(null, "水位信息请求发送");
                                    break;
                                case 3:
                                    sendObjList.add(new sendObj(-3, uuid, null, 0, 0));
                                    GlobalUtil.Log(null, "维护水深请求发送");
                                    break;
                            }
                            }

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Clears strweatherTime for the weather tab only, sends the request, and returns an empty list
     * for initData to merge. The parsed data arrives later through the socket callbacks.
     */
    private List<HashMap<String, Object>> loadData(int type, int pageSize, int pageIndex) {
        List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        switch (type) {
            case 1:
                strweatherTime = "";
                break;
        }
        send_ask(type);
        return items;
    }

    private View loadMoreView;
    private Button loadMoreButton;
    /**
     * Starts at 1 and only moreclick increments it. Until a load-more click, initData and
     * loadServerData therefore replace mData rather than append to it.
     */
    private int pageIndex = 1;
    private int pageSize = 20;

    /**
     * Shows a loading label, then after 2000 ms advances pageIndex and requests that page through
     * initData. Afterwards it refreshes wlAdapter and keeps the footer button visible and enabled
     * only while mData holds rows.
     */
    View.OnClickListener moreclick = new View.OnClickListener() {
        public void onClick(View v) {
            loadMoreButton.setText("正在加载中...");

            handler.postDelayed(new Runnable() {
                public void run() {
                    pageIndex++;
                    initData(type,true);
                    if (mData.size() > 0) {
                        wlAdapter.notifyDataSetChanged();
                        loadMoreButton.setEnabled(true);
                        loadMoreButton.setVisibility(Button.VISIBLE);
                    } else {
                        loadMoreButton.setEnabled(false);
                        loadMoreButton.setVisibility(Button.GONE);
                    }
                }
            }, 2000);
        }
    };

    /**
     * Stores the tab type for moreclick and adds the load-more footer to lv; both the footer and
     * its button call moreclick. Each call inflates and adds another footer view.
     */
    private void initListView(int type) {
        this.type = type;
        loadMoreView = getLayoutInflater().inflate(R.layout.loadmorenews, null);
        loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
        loadMoreView.setOnClickListener(moreclick);
        loadMoreButton.setOnClickListener(moreclick);
        lv.addFooterView(loadMoreView);
    }

    /**
     * 重写socket状态回调
     */

    @Override
    public void socketError(int statusCode, int viewType, SocketClient sc) {
    }

    @Override
    public void socketError(int statusCode) {
        // The status code is used directly as a timerHandler message code. 101 and 102 hide the
        // progress dialog, 102 also shows a toast, any other code that matches a case runs that
        // case, and codes without a case are ignored.
        timerHandler.sendEmptyMessage(statusCode);
    }

    // 将服务器返回的数据加载到列表
    public void loadServerData(int type, List<HashMap<String, Object>> mapdata) {
        // Merges the rows the same way initData does, then binds a new adapter of the matching
        // kind; setAdapter makes lv rebuild its rows from mData. A type other than 1 to 3 changes
        // mData but leaves the bound adapter as it was.
        List<HashMap<String, Object>> items = mapdata;
        if (pageIndex > 1) {
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    mData.add(items.get(i));
                }
            }

        } else
            mData = items;
        switch (type) {
            case 1:
                weatherAdapter = new WeatherAdapter(
                        getApplicationContext());
                lv.setAdapter(weatherAdapter);
                break;
            case 2:
                wlAdapter = new WaterLevelAdapter(
                        getApplicationContext());
                lv.setAdapter(wlAdapter);
                break;
            case 3:

                whAdapter = new whWaterLevelAdapter(
                        getApplicationContext());
                lv.setAdapter(whAdapter);

                break;
        }
    }

    /**
     * 重写socket返回监听
     *
     * @param statusCode
     * @param viewType
     * @param wgUUID
     */

    @Override
    public void socketReceiveData(int statusCode, int viewType, String wgUUID) {
        // Reply notice keyed only by uuid. Every sendObjList entry with that uuid is dropped, and
        // when none remain sc is closed but not set to null. Message 2002 then hides the progress
        // dialog.
        super.socketReceiveData(statusCode, viewType, wgUUID);
        synchronized (sendObjList) {
        for (int i = 0; i < sendObjList.size(); i++) {
            sendObj sendobj = sendObjList.get(i);
            if (sendobj.getUuid().equals(wgUUID)) {
                sendobj.getListIndex();
                sendObjList.remove(sendobj);
                // i-- makes up for the shift after the removal, so the element that moved into
                // slot i is not skipped.
                i--;
            }
        }
        if (sendObjList.size() == 0 && sc != null && sc.isConnected) {
            sc.close();
            GlobalUtil.Log(null, "连接关闭");
        }
        }
        timerHandler.sendEmptyMessage(2002);
    }

    /**
     * Hand-off lists between the reply handler and timerHandler. The XML handler stores parsed
     * weather rows in qxmap and water-level rows in swmap, and cases 1001 and 1002 pass them to
     * loadServerData. whmap is filled from the rows carried by message 1004.
     */
    List<HashMap<String, Object>> qxmap = new ArrayList<HashMap<String,Object>>();
    List<HashMap<String, Object>> swmap = new ArrayList<HashMap<String,Object>>();
    List<HashMap<String, Object>> whmap = new ArrayList<HashMap<String,Object>>();

    /**
     * 重写socket返回监听
     *
     * @param wgUUID
     * @param whereName
     * @param recordCount
     * @param xmlResult
     */

    @Override
    public void socketReceiveData(String wgUUID, String whereName,
                                  int recordCount, String xmlResult) {
        // For each pending request with this uuid, parses xmlResult according to its type tag and
        // marks the entry finished. When every entry is finished, sc is closed and the list
        // cleared. An exception instead drops this uuid's entries and shows a toast.
        try {
            synchronized (sendObjList) {
            List<HashMap<String, Object>> items = new ArrayList<HashMap<String,Object>>();
            for (int i = 0; i < sendObjList.size(); i++) {
                sendObj sendobj = sendObjList.get(i);
                if(sendobj != null && sendobj.getUuid().equals(wgUUID)) {
                    // -1 is weather: the rows go to qxmap, and 1001 binds them on timerHandler's
                    // thread.
                    if(sendobj.getListIndex() == -1){
                        //气象信息返回
                        items = XMLToObject(1, xmlResult);
                        qxmap = items;
                        timerHandler.sendEmptyMessage(1001);
                    }
                    else if(sendobj.getListIndex() == -2) {
                        //水位信息返回
                        xmlResult = xmlResult.replaceAll("<DIV>", "").replaceAll("</DIV>","")
                                .replaceAll("<DIV align=center>", "")
                                .replaceAll("预报水位：", "  预报水位：");
                        items = XMLToObject(2, xmlResult);
                        swmap = items;
                        timerHandler.sendEmptyMessage(1002);
                    }
                    else if(sendobj.getListIndex() == -3) {
                        //维护水深返回
                        items = XMLToObject(3, xmlResult);
                    }
                    // The entry is marked finished instead of removed, so the count below can
                    // compare finished entries against the list size.
                    sendobj.setIsfinish(1);
                    sendObjList.set(i, sendobj);
                    GlobalUtil.Log(null, "结果返回");
                }
            }
            int c = 0;
            for (sendObj obj : sendObjList) {
                if (obj.getIsfinish() > 0) {
                    c++;
                }
            }
            GlobalUtil.Log(null, "返回结果:" + c + "/" + sendObjList.size());
            // Example: two entries with one finished logs 1/2 and keeps sc open; after the second
            // reply, 2/2 closes sc and empties the list. An empty list also passes, since 0 equals
            // 0.
            if (c == sendObjList.size()) {
                // 如果循环已完成-手动关闭
                if (sc != null && sc.isConnected) {
                    sc.close();
                    sc = null;
                    GlobalUtil.Log(null, "连接关闭2");
                }
                sendObjList.clear();
            }
            }
            timerHandler.sendEmptyMessage(2002);
        } catch (Exception ex) {
            // 发送加载进度提示消息
            setProgressDialogVisibility(false);
            // Walks from the end, so removing index i does not move entries that have not been
            // checked yet.
            synchronized (sendObjList) {
                for (int i = sendObjList.size() - 1; i >= 0; i--) {
                    sendObj obj = sendObjList.get(i);
                    if (obj != null && obj.getUuid().equals(wgUUID)) {
                        sendObjList.remove(i);
                    }
                }
                if (sendObjList.size() == 0 && sc != null && sc.isConnected) {
                    sc.close();
                    sc = null;
                }
            }
            // The toast is posted to timerHandler so it runs on that handler's thread.
            timerHandler.post(new Runnable() {
                public void run() {
                    showToast(navaidInfo.this, "结果处理失败");
                }
            });
            GlobalUtil.Log(null, "结果处理失败");
        }
    }

    /**
     * Publish label shared by XMLToObject and timerHandler. It holds a raw d value, a formatted
     * "yyyy.M.dd HH:00 发布" text, or, for table replies of type 3, the text cut from before the
     * table. loadData clears it only for type 1.
     */
    private String strweatherTime;
    /**
     * Walks the <RECORD> matches in order, counting them in flag, and parses the b field according
     * to listinittype. Type 1 yields weather maps, type 2 yields water-level maps, and type 3
     * either turns a table into rows or sends text for display. An empty xml returns an empty
     * list.
     */
    private List<HashMap<String, Object>> XMLToObject(int listinittype, String xml) {
        List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        int flag = 0;
        if (xml.length() > 0) {
            Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>",
                    xml);
            while (m.find()) {
                flag++;
                MatchResult mr = m.toMatchResult();
                // tempstr is the whole RECORD match, and each field matcher below searches only
                // inside it. A missing ts, t or b field leaves its empty default.
                String tempstr = mr.group(0);
                Matcher tempmatch = GlobalUtil.GetMidValue("<ts>", "</ts>",
                        tempstr);
                String ts = "";
                if (tempmatch.find()) {
                    ts = tempmatch.toMatchResult().group(0);
                }
                tempmatch = GlobalUtil.GetMidValue("<t>", "</t>", tempstr);
                String t = "";
                if (tempmatch.find()) {
                    t = tempmatch.toMatchResult().group(0);
                }
                tempmatch = GlobalUtil.GetMidValue("<d>", "</d>", tempstr);
                if (tempmatch.find()) {
                    // 重复时间处理
                    if (flag == 2 && strweatherTime != null && strweatherTime.length()>0 && !strweatherTime.contains(GlobalUtil.dateFormat(GlobalUtil.strToDate(tempmatch.toMatchResult().group(0)), "yyyy.M.dd"))) return items;
                    strweatherTime = tempmatch.toMatchResult().group(0);
                }
                tempmatch = GlobalUtil.GetMidValue("<b>", "</b>", tempstr);
                String b = "";
                if (tempmatch.find()) {
                    b = tempmatch.toMatchResult().group(0);
                    switch (listinittype) {
                        case 1:
                            // Strips the &nbsp; fragments and the newlines, so that only <br>
                            // separates the lines.
                            b = b.replaceAll("&nbsp;&", "").replaceAll(
                                    "nbsp;&", "").replaceAll("\n", "");
                            String[] bodys = b.split("<br>");
                            // Index 0, the text before the first <br>, is skipped.
                            for (int j = 1; j < bodys.length; j++) {

                                String[] sps;
                                // Columns are split on four spaces when the line contains them,
                                // otherwise on single spaces. sps[0] goes to city, sps[1] is the
                                // weather phrase, and sps[2] and the optional sps[3] go to m1 and
                                // m2. A line whose first field is empty, such as one starting with
                                // the separator, is skipped.
                                if(bodys[j].contains("    ")){
                                    sps = bodys[j].split("    ");
                                }else sps = bodys[j].split(" ");
                                if (sps == null || "".equals(sps[0])) continue;
                                try{
                                    HashMap<String, Object> hm = new HashMap<String, Object>();
                                    hm.put("city", sps[0]);
                                    String w1 = sps[1];
                                    String w2;
                                    String w;
                                    // Example: "小雨到中雨转阴" splits on 转, giving w2 = "阴"; the first
                                    // part contains 到, so w = "中雨". "小雨到中雨" gives w = "小雨" and w2
                                    // = "中雨". A phrase with neither marker gets w2 = "~", so no w2
                                    // key is stored.
                                    if (w1.contains("转")) {
                                        String[] ws = w1.split("转");
                                        w2 = ws[1];
                                        if (ws[0].contains("到")) w = ws[0].split("到")[1];
                                        else w = ws[0];
                                    } else if (w1.contains("到")) {
                                        String[] ws = w1.split("到");
                                        w = ws[0];
                                        w2 = ws[1];
                                    } else {
                                        w = w1;
                                        w2 = "~";
                                    }
                                    hm.put("w1", getWeatherString(w));
                                    if (!w2.equals("~")) hm.put("w2", getWeatherString(w2));
                                    // A missing sps[1] or sps[2] throws, and that line alone is
                                    // logged and skipped. A missing sps[3] becomes "~", which
                                    // WeatherAdapter shows as empty text.
                                    hm.put("m1", sps[2]);
                                    hm.put("m2", sps.length >= 4 ? sps[3] : "~");
                                    hm.put("m3", w1);
                                    items.add(hm);
                                }catch(Exception e){
                                    GlobalUtil.Log(null, "天气body错误"+sps[0]);
                                }
                            }
                            break;
                        case 2:
                            // Formats the first record's raw d as the publish label, and the
                            // second-record date check compares against this text.
                            if(strweatherTime != null && strweatherTime.length()>0) strweatherTime = GlobalUtil.dateFormat(GlobalUtil.strToDate(strweatherTime), "yyyy.M.dd HH:00 ")+"发布";
                            try{
                                String[] bds = b.split("\n");
                                for(int i=0;i<bds.length;i++){
                                    // A line shorter than 8 characters skips this prefix check.
                                    if(bds[i].length() >= 8 && "&nbsp; ".equals(bds[i].substring(1, 8)))bds[i] = bds[i].replaceFirst("&nbsp; ", "");
                                    // Reading stops at the 预报水位 section, which socketReceiveData
                                    // prefixed with two spaces.
                                    if(bds[i].contains("预报水位")) break;
                                    // The 重 庆 timestamp line is split into fields for the first
                                    // record only; the second record ends when it reaches that
                                    // line.
                                    if(bds[i].contains("重 庆") && bds[i].contains("时")){
                                        if(flag == 2)break;
                                        bds[i] = bds[i].replaceAll("重 庆", "重 庆,").replaceAll("米", "米,").replaceAll("&nbsp;", ",");
                                    }else {
                                        // Second-record lines keep spaces as separators and are
                                        // split on spaces. First-record lines turn 米 and "&nbsp; "
                                        // into commas and are split on commas. Example: "AB&nbsp;
                                        // 45.20米&nbsp; 涨0.1" becomes "AB,45.20米,涨0.1", giving city
                                        // AB, m1 45.20米 and s1 涨0.1.
                                        if(flag==2)bds[i] = bds[i].replaceAll("&nbsp; ", " ");
                                        else	bds[i] = bds[i].replaceAll("米", "米,").replaceAll("&nbsp; ", ",").replaceAll(",,", ",");
                                    }
                                    String[] sps;
                                    if(flag==2){
                                        sps = bds[i].split(" ");
                                    }
                                    else sps = bds[i].split(",");
                                    if(sps == null || "".equals(sps[0])) continue;
                                    try{
                                        HashMap<String, Object> hm = new HashMap<String, Object>();
                                        if(!"".equals(sps[0])){
                                            // For the second record, a second field without a dot
                                            // is joined to the city name, and the reading then
                                            // moves to sps[2]. A third field containing 米 moves
                                            // the trend to sps[3].
                                            if(flag==2){
                                                if(sps[1].contains(".")){
                                                    String city = sps[0].replaceAll("&nbsp;", "").replaceAll("&", " ");
                                                    hm.put("city", city);
                                                }
                                                else{
                                                    String city = sps[0] + sps[1];
                                                    city = city.replaceAll("&nbsp;", "");
                                                    hm.put("city", city);
                                                }
                                            }
                                            else{
                                                String city = sps[0].replaceAll("&nbsp;", "").replaceAll("&", "").replaceAll(" ", "");
                                                hm.put("city", city);
                                            }

                                        }
                                        if(!"".equals(sps[1])){
                                            if(flag==2){
                                                if(sps[1].contains(".")){
                                                    String m1 = sps[1].replaceAll("&nbsp;", "").replaceAll("&", "");
                                                    hm.put("m1", m1);
                                                }
                                                else{
                                                    String m1 = sps[2].replaceAll("&nbsp;", "").replaceAll("&", "");
                                                    hm.put("m1", m1);
                                                }
                                            }
                                            else{
                                                String m1 = sps[1].replaceAll("&nbsp;", "").replaceAll("&", "");
                                                hm.put("m1", m1);
                                            }
                                        }
                                        if(!"".equals(sps[2])){
                                            if(flag==2){
                                                if(sps[2].contains("米")){
                                                    String s1 = sps[3].replaceAll("&", "");
                                                    hm.put("s1", s1);
                                                }
                                                else{
                                                    String s1 = sps[2].replaceAll("&", "");
                                                    hm.put("s1", s1);
                                                }
                                            }
                                            else{
                                                String s1 = sps[2].replaceAll("&nbsp;", "").replaceAll("&", "").replaceAll(" ", "");
                                                hm.put("s1", s1);
                                            }
                                        }
                                        // Only first-record lines read the second reading pair, m2
                                        // and s2, from sps[3] and sps[4].
                                        if(flag==1){
                                            if(sps.length>=4){
                                                if(!"".equals(sps[3])){
                                                    String m2 = sps[3].replaceAll("&nbsp;", "").replaceAll("&", "");
                                                    hm.put("m2", m2);
                                                }
                                            }
                                            if(sps.length>=5){
                                                if(!"".equals(sps[4])){
                                                    String s2 = sps[4].replaceAll("&nbsp;", "").replaceAll("&", "").replaceAll(" ", "");
                                                    hm.put("s2", s2);
                                                }
                                            }
                                        }
                                        hm.put("time", strweatherTime);
                                        items.add(hm);
                                    }catch(Exception e){
                                        GlobalUtil.Log(null, "水位body错误"+sps[0]);
                                    }
                                }

                            }catch(Exception e){
                                // Any other failure ends parsing of this record's body; the rows
                                // already added are kept.
                                GlobalUtil.Log(null, "水位body格式无法正确解析");
                            }
                            break;
                        case 3:
                            // htmldata is a field, so the last processed type 3 body stays in it
                            // after the call.
                            htmldata = b;
                            // The table test ignores case, but the split below looks only for a
                            // lowercase <table; without one, the whole body is treated as the
                            // table.
                            if( htmldata.toLowerCase().contains("<table") && htmldata.toLowerCase().contains("<tr") && htmldata.toLowerCase().contains("<td") ){
                                String firststr = "";
                                String tablestr = "";
                                if( htmldata.contains("<table") ){
                                    firststr = htmldata.substring(0, htmldata.indexOf("<table"));
                                    tablestr = htmldata.substring( htmldata.indexOf("<table") );

                                    // Example: a prefix "X（第12期）Y" yields strweatherTime "第12期）".
                                    // Without both markers, the whole prefix is used.
                                    if( firststr.indexOf("第") >= 0 && firststr.indexOf("）") >= 0 ){
                                        firststr =  firststr.substring( firststr.indexOf("第"), firststr.indexOf("）") + 1);
                                        strweatherTime = firststr;
                                    } else {
                                        strweatherTime = firststr;
                                    }
                                }else
                                {
                                    tablestr = htmldata;
                                }

                                // Cuts off any text after the last </table>, whose length is 8.
                                // When </table> ends the string, the test fails and tablestr is
                                // kept as it is.
                                if( tablestr.contains("</table>") && tablestr.lastIndexOf("</table>") + 8 < tablestr.length() ){

                                    String addstr =  tablestr.substring(tablestr.indexOf("</table>") + 8, tablestr.length());
                                    tablestr = tablestr.substring(0, tablestr.lastIndexOf("</table>") + 8);
                                }
                                // The rows are sent to timerHandler as message 1004, which binds
                                // them with whWaterLevelAdapter; the same list is also returned.
                                items = GetDataToObjs(tablestr);
                                Message msg = timerHandler.obtainMessage();
                                msg.what = 1004;
                                msg.obj = items;
                                timerHandler.sendMessage(msg);
                            }else{
                                // Text path: formats the label, adds <p/> breaks before the
                                // section numbers, 宜宾 and 其中:, removes spaces, and ends a line
                                // after each 米. The HTML is then sent as 1003 for wv.
                                if(strweatherTime != null && strweatherTime.length()>0) strweatherTime = GlobalUtil.dateFormat(GlobalUtil.strToDate(strweatherTime), "yyyy.M.dd HH:00 ")+"发布";
                                String xh[] = {"一、","二、","三、","四、","五、"};
                                for(int i=0;i<xh.length;i++){
                                    htmldata = htmldata.replaceAll(xh[i], "<p/>"+xh[i]);
                                }
                                htmldata = htmldata.replaceAll("宜宾", "<p/>宜宾").replaceAll("其中:", "<p/>其中:").replaceAll(" ", "");
                                // The second and third replacements undo the break where 米 is
                                // followed by （试运行） or 。. So "3.5米（试运行）" becomes "3.5米（试运行）<p/>",
                                // and "3.5米。" stays as it was.
                                htmldata = htmldata.replaceAll("米", "米<p/>").replaceAll("米<p/>（试运行）", "米（试运行）<p/>").replaceAll("米<p/>。", "米。");
                                Message msg = timerHandler.obtainMessage();
                                msg.what = 1003;
                                msg.obj = htmldata;
                                timerHandler.sendMessage(msg);
                            }
                            break;
                    }
                }
            }
        }
        return items;
    }


    /**
     * Turns table rows into maps keyed "2", "3" and "4" for whWaterLevelAdapter. Row 1 is skipped
     * and row 2 only feeds rs. From row 3 on, a row counts only when its first cell equals the
     * next sequence number, starting at 1. Example: rows whose first cells are "1", "x", "2" keep
     * the first and third rows.
     */
    public List<HashMap<String, Object>> GetDataToObjs(String html) {
        List<HashMap<String, Object>> htmlobjs = new ArrayList<HashMap<String, Object>>();
        String rowPatterm = "<tr[^>]*>[\\s\\S]*?<\\/tr>";
        String columnPattern = "<td[^>]*>[\\s\\S]*?<\\/td>";
        String rs = "<table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" border=\"1\">";
        // 获取<tr></tr>标签
        int rowindex=0;
        int dataindex =1;
        Matcher rowCollection = GlobalUtil.GetRegexValue(rowPatterm,html);
        while(rowCollection.find()) {
            rowindex++;
            int columnindex = 0;
            if(rowindex>=2){
                rs+="<tr>";
                // 获取<tr></tr>标签内的<td></td>标签
                String tr = rowCollection.toMatchResult().group(0);
                Matcher tdCollection = GlobalUtil.GetRegexValue(columnPattern,tr);
                HashMap<String, Object> temphtmlobj = new HashMap<String, Object>();
                while(tdCollection.find()) {
                    columnindex = columnindex+1;
                    // The row ends after its fourth cell; any later cells are ignored.
                    if(columnindex>4)break;
                    String td = tdCollection.toMatchResult().group(0);
                    //清空标签内的各种html标签
                    td = td.replaceAll("</?[^>]+>", "");
                    if(rowindex>2 && columnindex==1){
                        // A mismatch ends this row before any of its cells is stored, so no map is
                        // added for it, and dataindex stays the same for the next row.
                        if(!td.trim().equals(dataindex+"")){
                            break;
                        }
                        else dataindex++;
                    }
                    if(rowindex>2){
                        if(columnindex>1){
                            rs +="<td>";
                            rs += td;
                            rs +="</td>";

                            // &times; becomes ×. The map is added only once column 4 is reached,
                            // so a row with fewer cells adds nothing.
                            temphtmlobj.put(columnindex+"",td.trim().replaceAll("&times;", "×"));
                            if(columnindex==4){
                                htmlobjs.add(temphtmlobj);
                            }
                        }
                    }
                }
                rs+="</tr>";
            }
        }
        rs+="</table>";
        return htmlobjs;
    }


    /**
     * Builds an HTML table from the same rows and returns the string. Row 2 is left out. Row 1 and
     * the correctly numbered rows from row 3 on keep cells 2 to 4, with their inner tags removed.
     */
    public String GetData(String html) {
        String rowPatterm = "<tr[^>]*>[\\s\\S]*?<\\/tr>";
        String columnPattern = "<td[^>]*>[\\s\\S]*?<\\/td>";
        String rs = "<table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" border=\"1\">";
        // 获取<tr></tr>标签
        int rowindex=0;
        int dataindex =1;
        Matcher rowCollection = GlobalUtil.GetRegexValue(rowPatterm,html);
        while(rowCollection.find()) {
            rowindex++;
            int columnindex = 0;
            if(rowindex!=2){
                rs+="<tr>";
                // 获取<tr></tr>标签内的<td></td>标签
                String tr = rowCollection.toMatchResult().group(0);
                Matcher tdCollection = GlobalUtil.GetRegexValue(columnPattern,tr);
                while(tdCollection.find()) {
                    columnindex = columnindex+1;
                    if(columnindex>4)break;
                    String td = tdCollection.toMatchResult().group(0);
                    //清空标签内的各种html标签
                    td = td.replaceAll("</?[^>]+>", "");
                    if(rowindex>2 && columnindex==1){
                        if(!td.trim().equals(dataindex+"")){
                            break;
                        }
                        else dataindex++;
                    }
                    if(columnindex>1){
                        rs +="<td>";
                        rs += td;
                        rs +="</td>";
                    }
                }
                rs+="</tr>";
            }
        }
        rs+="</table>";
        return rs;
    }


    private ProgressDialog mpDialog;

    /**
     * 显示进度条-提示正在数据加载
     *
     * @param isVisible
     */
    private void setProgressDialogVisibility(boolean isVisible) {
        // Creates the dialog on first use and reuses it afterwards. Showing is skipped when it is
        // already showing, and cancelling is skipped when it is not showing.
        if (isVisible) {
            if (mpDialog == null) {
                mpDialog = new ProgressDialog(this);
                mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
                mpDialog.setTitle("提示");// 设置标题
                mpDialog.setMessage("正在加载数据。。。");// 设置进度条对话框的提示信息
                mpDialog.setIndeterminate(false);// 设置进度条是否为不明确
                mpDialog.setCancelable(true);// 设置进度条是否可以按退回键取消
            }
            if (!mpDialog.isShowing()) {
                mpDialog.show();
            }
        } else {
            if (mpDialog != null && mpDialog.isShowing()) {
                mpDialog.cancel();
            }
        }
    }

    /**
     * Views of one weather row, kept as the row view's tag.
     */
    public final class weatherViewHolder {
        public TextView city;
        public ImageView w1;
        public ImageView w2;
        public TextView m1;
        public TextView m2;
        public TextView m3;
    }

    /**
     * Views of one water-level row; rlr2 is hidden when the row has no s2.
     */
    public final class wlViewHolder {
        public TextView city;
        public TextView m1;
        public TextView s1;
        public TextView m2;
        public TextView s2;
        public TextView time;
        public RelativeLayout rlr2;
    }

    /**
     * Views of one 维护水深 row.
     */
    public final class whViewHolder {
        public TextView city;
        public TextView t1;
        public TextView t2;

    }

    /**
     * Renders the mData rows built by XMLToObject case 1. It reads the mData field on every call,
     * so it always shows whatever list the field holds at that moment.
     */
    public class WeatherAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public WeatherAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mData.size();// 返回数组的长度
        }

        public Object getItem(int position) {
            return null;
        }

        /**
         * Appends to the shared mData without calling notifyDataSetChanged.
         */
        public void addNewsItem(HashMap<String, Object> newsitem) {
            mData.add(newsitem);
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * A recycled view is reused only when its tag's city text equals this row's city;
         * otherwise a new row is inflated. Missing keys become empty strings, and "~" placeholders
         * are shown as empty text.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // 根据位置得到view对象
            weatherViewHolder weatherholder;
            if (convertView != null) {
                weatherholder = (weatherViewHolder) convertView.getTag();
            } else {
                weatherholder = null;
            }

            String city = "";
            if (mData != null && mData.get(position).get("city") != null) {
                city = mData.get(position).get("city").toString();
            }
            String w1 = "";
            if (mData != null && mData.get(position).get("w1") != null) {
                w1 = mData.get(position).get("w1").toString();
            }
            String w2 = "";
            if (mData != null && mData.get(position).get("w2") != null) {
                w2 = mData.get(position).get("w2").toString();
            }
            String m1 = "";
            if (mData != null && mData.get(position).get("m1") != null) {
                m1 = mData.get(position).get("m1").toString();
            }
            String m2 = "";
            if (mData != null && mData.get(position).get("m2") != null) {
                m2 = mData.get(position).get("m2").toString();
            }
            String m3 = "";
            if (mData != null && mData.get(position).get("m3") != null) {
                m3 = mData.get(position).get("m3").toString();
            }
            // 复用的视图城市不同时重新创建
            if (weatherholder == null
                    || !(((TextView) weatherholder.city).getText().toString())
                    .equals(city)) {
                weatherholder = new weatherViewHolder();
                convertView = mInflater.inflate(R.layout.weather_itemlist,
                        null);
                weatherholder.city = (TextView) convertView
                        .findViewById(R.id.city);
                weatherholder.w1 = (ImageView) convertView
                        .findViewById(R.id.w1);
                weatherholder.w2 = (ImageView) convertView
                        .findViewById(R.id.w2);
                weatherholder.m1 = (TextView) convertView.findViewById(R.id.m1);
                weatherholder.m2 = (TextView) convertView.findViewById(R.id.m2);
                weatherholder.m3 = (TextView) convertView.findViewById(R.id.m3);
                convertView.setTag(weatherholder);
            }
            weatherholder.city.setText(city);
            weatherholder.w1.setImageResource(getWeatherImage(w1));
            // w2 is set only when the row has one. A phrase without a second weather stores no w2
            // key.
            if (w2 != null && !"".equals(w2)) weatherholder.w2
                    .setImageResource(getWeatherImage(w2));
            weatherholder.m1.setText("~".equals(m1) ? "" : m1);
            weatherholder.m2.setText("~".equals(m2) ? "" : m2);
            weatherholder.m3.setText("~".equals(m3) ? "" : m3);
            return convertView;
        }
    }

    // 取得天气对应的图片代码
    private String getWeatherString(String w) {
        // Order matters: exact matches for 晴, 阴 and 多云 come first, then specific contains tests,
        // then broad fallbacks. 阵雨 excludes 雷阵雨, so that phrase reaches weather_010. Example:
        // "小雨夹雪" hits 小雨 and gives weather_006b before the 雨 and 雪 test runs. "晴间多云" matches none
        // of the earlier tests and falls back to weather_001. Unmatched text keeps "999".
        String tmp = "999"; // 初始化
        if (w != null)
            if (w.equals("晴"))
                tmp = "weather_001";
            else if (w.equals("阴"))
                tmp = "weather_002";

            else if (w.equals("多云"))
                tmp = "weather_003";
            else if (w.contains("雾"))
                tmp = "weather_004";
            else if (w.contains("阵雨") && !w.contains("雷阵雨"))
                tmp = "weather_005";
            else if (w.contains("浮尘"))
                tmp = "weather_006";
            else if (w.contains("小雨"))
                tmp = "weather_006b";
            else if (w.contains("中雨"))
                tmp = "weather_007";
            else if (w.contains("大雨"))
                tmp = "weather_008";
            else if (w.contains("暴雨") || w.contains("大暴雨") || w.contains("特大暴雨"))
                tmp = "weather_009";
            else if (w.contains("雷阵雨"))
                tmp = "weather_010";
            else if (w.contains("小冰雹"))
                tmp = "weather_011";
            else if (w.contains("中冰雹"))
                tmp = "weather_012";
            else if (w.contains("大冰雹"))
                tmp = "weather_013";
            else if (w.contains("中雪"))
                tmp = "weather_014";
            else if (w.contains("雨") && w.contains("雪"))
                tmp = "weather_015";
            else if (w.contains("小雪"))
                tmp = "weather_016";
            else if (w.contains("大雪") || w.contains("暴雪"))
                tmp = "weather_017";
            else if (w.contains("晴"))
                tmp = "weather_001";
            else if (w.contains("多云"))
                tmp = "weather_003";
            else if (w.contains("阴"))
                tmp = "weather_002";
            else if (w.contains("雾"))
                tmp = "weather_004";
            else if (w.contains("阵雨"))
                tmp = "weather_005";
            else if (w.contains("浮尘"))
                tmp = "weather_006";
            else if (w.contains("沙尘暴"))
                tmp = "weather_024";
            else if (w.contains("扬沙"))
                tmp = "weather_025";
        return tmp;
    }

    /**
     * Shows the rows from GetDataToObjs: key "2" is the city, and "3" and "4" are two lines with
     * fixed labels. Unlike the other two adapters, it reuses any recycled view without comparing
     * cities.
     */
    public class whWaterLevelAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public whWaterLevelAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mData.size();// 返回数组的长度
        }

        public Object getItem(int position) {
            return null;
        }

        public void addNewsItem(HashMap<String, Object> newsitem) {
            mData.add(newsitem);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            String city = (String) mData.get(position).get("2");
            String t1 = (String) mData.get(position).get("3");
            String t2 = (String) mData.get(position).get("4");
            t1 = "维护水深：" + t1;
            t2 = "维护尺度：" + t2;
            whViewHolder whholder;
            if (convertView != null) {
                whholder = (whViewHolder) convertView.getTag();
            } else {
                whholder = new whViewHolder();
                convertView = mInflater.inflate(R.layout.whwaterlevel_itemlist,
                        null);
                whholder.city = (TextView) convertView.findViewById(R.id.city);
                whholder.t1 = (TextView) convertView.findViewById(R.id.t1);
                whholder.t2 = (TextView) convertView.findViewById(R.id.t2);
                convertView.setTag(whholder);
            }
            whholder.city.setText(city);

            // Example: t1 "维护水深：3.5米（试运行）12月起 4.0米" becomes "维护水深：3.5米12月起4.0米". It then breaks
            // after the character that follows 月, so "4.0米" moves to an indented second line.
            t1 = t1.replaceAll("（试运行）", "").replaceAll(" ", "");
            if (t1.contains("月")) {
                t1 = t1.substring(0, t1.indexOf("月") + 2) + "\n\t\t\t\t\t\t"
                        + t1.substring(t1.indexOf("月") + 2);
            }
            whholder.t1.setText(t1);
            whholder.t2.setText(t2);

            return convertView;
        }
    }

    /**
     * Shows the rows from XMLToObject case 2. A recycled view is reused only when its city text
     * matches this row's city.
     */
    public class WaterLevelAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public WaterLevelAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mData.size();// 返回数组的长度
        }

        public Object getItem(int position) {
            return null;
        }

        public void addNewsItem(HashMap<String, Object> newsitem) {
            mData.add(newsitem);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            String city = (String) mData.get(position).get("city");
            String m1 = (String) mData.get(position).get("m1");
            String s1 = (String) mData.get(position).get("s1");
            String m2 = (String) mData.get(position).get("m2");
            String s2 = (String) mData.get(position).get("s2");
            String time = (String) mData.get(position).get("time");
            wlViewHolder wlholder;
            if (convertView != null) {
                wlholder = (wlViewHolder) convertView.getTag();
            } else {
                wlholder = null;
            }
            if (wlholder == null
                    || !(((TextView) wlholder.city).getText().toString())
                    .equals(city)) {
                wlholder = new wlViewHolder();
                convertView = mInflater.inflate(R.layout.waterlevel_itemlist,
                        null);
                wlholder.city = (TextView) convertView.findViewById(R.id.city);
                wlholder.m1 = (TextView) convertView.findViewById(R.id.m1);
                wlholder.s1 = (TextView) convertView.findViewById(R.id.s1);
                wlholder.m2 = (TextView) convertView.findViewById(R.id.m2);
                wlholder.s2 = (TextView) convertView.findViewById(R.id.s2);
                wlholder.time = (TextView) convertView.findViewById(R.id.time);
                wlholder.rlr2 = (RelativeLayout) convertView
                        .findViewById(R.id.rlr2);
                convertView.setTag(wlholder);
            }
            wlholder.city.setText(city);

            wlholder.m1.setText(m1);
            wlholder.s1.setText(s1);
            // 涨显示红色，落显示蓝色
            int color = 0xFF000000;
            // A row without s1 keeps black text for m1 and s1.
            if (s1 == null) {
            } else if (s1.contains("涨"))
                color = 0xFFFF0000;
            else if (s1.contains("落"))
                color = 0xFF003FDF;

            wlholder.m1.setTextColor(color);
            wlholder.s1.setTextColor(color);

            // Without s2, the s2 text and rlr2 are hidden, and color still holds the s1 color,
            // which m2 and s2 then take.
            if (s2 != null) {
                wlholder.s2.setText(s2);
                color = 0xFF000000;
                if (s2.contains("涨"))
                    color = 0xFFFF0000;
                else if (s2.contains("落"))
                    color = 0xFF003FDF;
            } else {
                wlholder.s2.setVisibility(View.GONE);
                wlholder.rlr2.setVisibility(View.GONE);
            }
            if (m2 != null) {
                wlholder.m2.setText(m2);
            } else {
                wlholder.m2.setVisibility(View.GONE);
            }

            wlholder.m2.setTextColor(color);
            wlholder.s2.setTextColor(color);
            wlholder.time.setText(time);

            return convertView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    /**
     * Applies the view updates for send_ask and the socket callbacks. 1001 to 1004 show results,
     * and 2001 and 2002 show and hide the progress dialog. 101 and 102 arrive through socketError
     * and hide it, with a toast for 102.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    weatherTime.setVisibility(View.VISIBLE);
                    // Formats the raw d value of the weather record into the publish label before
                    // it is shown.
                    if(strweatherTime != null && strweatherTime.length() > 0) strweatherTime = GlobalUtil.dateFormat(GlobalUtil.strToDate(strweatherTime), "yyyy.M.dd HH:00 ")+"发布";
                    weatherTime.setText(strweatherTime);
                    //气象数据返回完成，加载气象信息
                    loadServerData(1, qxmap);
                    break;
                case 1002:
                    //水位数据返回完成，加载水位信息
                    weatherTime.setVisibility(View.GONE);
                    // The water-level rows carry their label in their own time field, so the
                    // shared label is hidden.
                    loadServerData(2, swmap);
                    break;
                case 1003:
                    //维护水深文本
                    String html_content = msg.obj.toString();
                    // The body was text, so lv is hidden and wv shows the HTML instead.
                    weatherTime.setVisibility(View.GONE);
                    lv.setVisibility(View.GONE);
                    wvlayout.setVisibility(View.VISIBLE);
                    wv.getSettings().setDefaultTextEncodingName("utf-8") ;
                    // Loads the HTML string with a null base URL, using the same encoding as the
                    // default set just above.
                    wv.loadDataWithBaseURL(null, html_content, "text/html", "utf-8", null);
                    break;
                case 1004:
                    //维护水深表格
                    lv.setVisibility(View.VISIBLE);
                    wvlayout.setVisibility(View.GONE);
                    weatherTime.setVisibility(View.VISIBLE);
                    weatherTime.setText(strweatherTime);
                    // The row list arrives in msg.obj from XMLToObject case 3.
                    whmap = (List<HashMap<String, Object>>)msg.obj;
                    loadServerData(3, whmap);
                    break;
                case 101:
                    setProgressDialogVisibility(false);
                    break;
                case 102:
                    setProgressDialogVisibility(false);
                    showToast(navaidInfo.this, "无法连接远程服务器，请稍候重试或者联系管理员");
                    break;
                case 2001:
                    setProgressDialogVisibility(true);
                    break;
                case 2002:
                    setProgressDialogVisibility(false);
                    break;
            }
        }
    };

    /**
     * Working copy of the last 维护水深 body; XMLToObject case 3 rewrites it before sending it in
     * 1003.
     */
    String htmldata = "";
}
