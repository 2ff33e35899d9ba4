/*
 * Shows the inspection records stored for one vessel identifier, which arrives as the "Idcard"
 * Intent extra. onCreate builds the screen and shows a spinner. After a sleep on a background
 * thread, initDate sends one SQL query through the SocketClientNew that onStart opened. The reply
 * comes back through the CallBack_Event methods, which parse its <RECORD> blocks into shipFSCPO
 * objects and post message codes to notConnectHandler. The handler turns each code into record
 * rows, a "no data" placeholder, a connection dialog or a spinner change; copolist and sendObjList
 * carry the state between these steps.
 */
package cn.nornemex.msa;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.db.sendObj;
import cn.nornemex.msa.db.shipFSCPO;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.SocketClientNew;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

/**
 * The screen is driven entirely by integer message codes sent to notConnectHandler, so any new
 * outcome needs both a sender and a case there.
 */
public class ShipFSC extends BaseActivity implements CallBack_Event{
    private ImageView imgHome,imgBack;
	private LinearLayout layoutHome,layoutBack;
	private RelativeLayout layout_bottommenu;
	private TextView tvTitle;
    /**
     * Vessel identifier read from the Intent in onCreate; null or empty makes initDate post 102
     * and skip the query.
     */
    private String Idcard;
    
    /**
     * Replaced wholesale by each socketReceiveData call and read by the handler for code 11; it is
     * null until the first reply arrives.
     */
    private List<shipFSCPO> copolist;
    
    private LinearLayout contentLayout;
    
    /**进度框**/
    private ProgressDialog mpDialog = null;
    
    /**
     * Created anew in every onStart and stopped in onStop and onDestroy, so each visible period of
     * the activity has its own connection object.
     */
    public SocketClientNew scn;
    /**
     * Requests still awaiting a reply, matched to replies by uuid; the list is cleared once every
     * entry is marked finished.
     */
    public List<sendObj> sendObjList = new ArrayList<sendObj>();
    
	/**
	 * Stops the socket client if onStart created one; the null check covers an activity destroyed
	 * before it ever started.
	 */
	@Override
	protected void onDestroy() {
		if (scn != null)
			scn.stop();
		super.onDestroy();
	}

	/**
	 * Stops the connection whenever the screen leaves the foreground; onStart builds a fresh
	 * client on return, but the query itself is sent only from onCreate.
	 */
	@Override
	protected void onStop() {
		if (scn != null)
			scn.stop();
		super.onStop();
	}
	
	/**
	 * Runs after onCreate, so the client is created and its thread started while the delayed
	 * initDate thread is still sleeping.
	 */
	@Override
	protected void onStart() {
		scn =  new SocketClientNew(this);
		new Thread(scn).start();
		super.onStart();
	}
	
    /**
     * The order here matters: activityTag must be set before initControl reads it, and the
     * progress dialog is shown before the query thread starts so the spinner covers the wait.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// "L" makes initControl hide the bottom menu, because "D,L".contains("L") is true.
    	activityTag = "L";
    	BaseActivity.actList.add(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crewdetail);
		
		//初始化控件
		initControl();
		//接收参数
		Idcard = getIntent().getStringExtra("Idcard");
		//开始加载
		setProgressDialogVisibility(true);
		
		// The query runs off the UI thread, and it is delayed by SendThreadSleep so that the
		// socket client started in onStart has time to connect before initDate checks
		// scn.isConnected.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(SendThreadSleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				initDate();
			}
		}).start();
	}
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Builds the query, sends it, and records the request; it never touches views and reports
	 * every outcome through notConnectHandler codes.
	 */
	private synchronized void initDate(){
		GlobalUtil.Log(null, "查询"+Idcard+"的FSC信息");
		// An empty identifier posts 102, which shows the placeholder and hides the spinner without
		// contacting the server.
		if(Idcard==null || "".equals(Idcard)){
			notConnectHandler.sendEmptyMessage(102);
			return;
		}
		
		// The port code is replaced by its item name from the picklist when a match exists and is
		// kept as-is otherwise. INIT 0 becomes the initial-check label and any other value the
		// re-check label. DETAIN 0 becomes an empty string and any other value the detained label.
		// Rows are ordered newest CHECKDATE first. Quotes in the identifier are doubled, so O'K
		// becomes 'O''K'.
		String sql=" select bh,CAPTAIN,\n" +
				"	case when (select itemname from gy_UserPickList where picklistid='c_cjg' and itemcode=a.CHECKPORT) is null \n" +
				"		then CHECKPORT \n" +
				"		else (select itemname from gy_UserPickList where picklistid='c_cjg' and itemcode=a.CHECKPORT) \n" +
				"	end as CHECKPORT,\n" +
				"	CHECKMAN,JCLX,JYJG,NOTICE,\n" +
				"	case when INIT=0 then '初查' else '复查' end as INIT,\n" +
				"	case when DETAIN=0 then '' else '滞留' end as DETAIN,CHECKDATE \n" +
				"from dt_fsc a \n" +
				"where cbbsh = '"+Idcard.replace("'", "''")+"' \n" +
				"order by CHECKDATE desc \n";
		// When there is no connection, 998 hides the spinner first and 999 then shows the
		// connection-failure dialog.
		if (!scn.isConnected){
			notConnectHandler.sendEmptyMessage(998);
			notConnectHandler.sendEmptyMessage(999);
		}else{
			try {
				// The column list names the same ten columns, in the same order, as the select
				// list and as the tags XMLToObject reads, so the three must be kept in step when a
				// field is added.
				String uuid = scn.send_10H(1, "bh,CAPTAIN,CHECKPORT,CHECKMAN,JCLX,JYJG,NOTICE,INIT,DETAIN,CHECKDATE",sql);
				// The returned uuid is what socketReceiveData later matches the reply against.
				sendObjList.add(new sendObj(Integer.valueOf("-1"), uuid,null,0,0));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Lazily creates one cancelable spinner dialog and reuses it for every later show or hide. Any
	 * exception is swallowed, so a failed show or cancel simply leaves the screen as it is.
	 */
	private void setProgressDialogVisibility(boolean isVisible) {
		try {
			if (isVisible) {
				if (mpDialog == null) {
					mpDialog = new ProgressDialog(ShipFSC.this);
					mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mpDialog.setTitle("提示");
					mpDialog.setMessage("正在加载数据。。。");
					mpDialog.setIndeterminate(false);
					mpDialog.setCancelable(true);
				}
				// The isShowing guard makes repeated show requests, such as onCreate followed by
				// code 997, harmless.
				if (!mpDialog.isShowing()) {
					mpDialog.show();
				}
			} else {
				if (mpDialog != null && mpDialog.isShowing()) {
					mpDialog.cancel();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 初始化控件
	 **/
	private void initControl(){
		layout_bottommenu=(RelativeLayout) findViewById(R.id.layout_bottommenu);
		// contains is a substring test on "D,L", so the tag "L" or "D" hides the bottom menu and
		// other single-letter tags do not.
		if(layout_bottommenu!=null && "D,L".contains(activityTag))
			layout_bottommenu.setVisibility(View.GONE);
		layoutHome=(LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome=(ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		// The title is looked up by this activity's fully qualified class name, so renaming or
		// moving the class changes the title shown.
		tvTitle.setText(getActivityTitle(this.getClass().getName()));
		
		layoutHome.setOnClickListener(homeOnClickListener);
		
		layoutBack=(LinearLayout) findViewById(R.id.layoutBack);
		imgBack=(ImageView) findViewById(R.id.imgBack);
		layoutBack.setOnClickListener(backOnClickListener);
		
		contentLayout=(LinearLayout) findViewById(R.id.contentLayout);
		// Starts the content area empty; loadData and noData only ever append to it.
		contentLayout.removeAllViews();
	}
	
	/**
	 * Appends a single centred "no data" message in a 700-pixel-high block below whatever
	 * contentLayout already holds.
	 */
	private void noData(){
		int fontSize=18;
		int fontColor=Color.BLACK;
		
		LinearLayout layout = new LinearLayout(this.getApplicationContext());
		LinearLayout.LayoutParams  sp_params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 700);
		layout.setLayoutParams(sp_params);
		layout.setPadding(5, 5, 5, 5);
		
		LinearLayout layout1 = new LinearLayout(this.getApplicationContext());
		LinearLayout.LayoutParams  sp_params1 = 
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		layout1.setLayoutParams(sp_params1);
		layout1.setPadding(5, 5, 5, 5);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		
		layout.addView(layout1);
		
		
		TextView tv = new TextView(this.getApplicationContext());
		LinearLayout.LayoutParams  sp_params2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(sp_params2);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setText("暂无相关数据!");
		tv.setTextSize(fontSize);
		tv.setTextColor(fontColor);
		layout1.addView(tv);
		
		contentLayout.addView(layout);
	}
	
	/**
	 * For each record, in the query's date order, appends a vertical block of eight label/value
	 * rows and then a one-pixel gray divider. Nothing is removed first, so calling this twice
	 * would show the records twice.
	 */
	private void loadData(){
		// Fixed label width in pixels so the value column lines up across rows; a longer label
		// than fits will wrap.
		int cloWidth=150;
		int fontSize=18;
		int fontColor=Color.BLACK;
		
		for(int i=0;i<copolist.size();i++){
			shipFSCPO po = copolist.get(i);
			
			LinearLayout layout = new LinearLayout(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(sp_params);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(5, 5, 5, 5);
			
			//船长证书号
			LinearLayout layout1 = new LinearLayout(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layout1.setLayoutParams(sp_params1);
			layout1.setPadding(5, 5, 5, 5);
			layout1.setOrientation(LinearLayout.HORIZONTAL);
			
			layout.addView(layout1);
			
			
			TextView tv = new TextView(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params2 = new LinearLayout.LayoutParams(cloWidth, LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(sp_params2);
			tv.setText("船长证书号:");
			tv.setTextSize(fontSize);
			tv.setTextColor(fontColor);
			layout1.addView(tv);
			
			TextView tv1 = new TextView(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tv1.setLayoutParams(sp_params3);
			// A field whose tag was absent from the reply is left unset on the record and passed
			// to setText as it is.
			tv1.setText(po.getCAPTAIN());
			tv1.setTextSize(fontSize);
			tv1.setTextColor(fontColor);
			layout1.addView(tv1);
			
			
			//检查港
			LinearLayout layout11 = new LinearLayout(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params4 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layout11.setLayoutParams(sp_params4);
			layout11.setPadding(5, 5, 5, 5);
			layout11.setOrientation(LinearLayout.HORIZONTAL);
			
			layout.addView(layout11);
			
			
			TextView tv2 = new TextView(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params5 = new LinearLayout.LayoutParams(cloWidth, LayoutParams.WRAP_CONTENT);
			tv2.setLayoutParams(sp_params5);
			tv2.setText("检查港:");
			tv2.setTextSize(fontSize);
			tv2.setTextColor(fontColor);
			layout11.addView(tv2);
			
			TextView tv3 = new TextView(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params6 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tv3.setLayoutParams(sp_params6);
			tv3.setText(po.getCHECKPORT());
			tv3.setTextSize(fontSize);
			tv3.setTextColor(fontColor);
			layout11.addView(tv3);
			
			//检查员
			LinearLayout layout12 = new LinearLayout(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params7 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layout12.setLayoutParams(sp_params7);
			layout12.setPadding(5, 5, 5, 5);
			layout12.setOrientation(LinearLayout.HORIZONTAL);
			
			layout.addView(layout12);
			
			
			TextView tv4 = new TextView(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params8 = new LinearLayout.LayoutParams(cloWidth, LayoutParams.WRAP_CONTENT);
			tv4.setLayoutParams(sp_params8);
			tv4.setText("检查员:");
			tv4.setTextSize(fontSize);
			tv4.setTextColor(fontColor);
			layout12.addView(tv4);
			
			TextView tv5 = new TextView(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params9 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tv5.setLayoutParams(sp_params9);
			tv5.setText(po.getCHECKMAN());
			tv5.setTextSize(fontSize);
			tv5.setTextColor(fontColor);
			layout12.addView(tv5);
			
			//安检类型
			LinearLayout layout13 = new LinearLayout(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params10 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layout13.setLayoutParams(sp_params10);
			layout13.setPadding(5, 5, 5, 5);
			layout13.setOrientation(LinearLayout.HORIZONTAL);
			
			layout.addView(layout13);
			
			
			TextView tv6 = new TextView(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params11 = new LinearLayout.LayoutParams(cloWidth, LayoutParams.WRAP_CONTENT);
			tv6.setLayoutParams(sp_params11);
			tv6.setText("安检类型:");
			tv6.setTextSize(fontSize);
			tv6.setTextColor(fontColor);
			layout13.addView(tv6);
			
			TextView tv7 = new TextView(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params12 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tv7.setLayoutParams(sp_params12);
			tv7.setText(po.getJCLX());
			tv7.setTextSize(fontSize);
			tv7.setTextColor(fontColor);
			layout13.addView(tv7);
			
			
			//安检机构
			LinearLayout layout14 = new LinearLayout(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params13 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layout14.setLayoutParams(sp_params13);
			layout14.setPadding(5, 5, 5, 5);
			layout14.setOrientation(LinearLayout.HORIZONTAL);
			
			layout.addView(layout14);
			
			
			TextView tv8 = new TextView(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params14 = new LinearLayout.LayoutParams(cloWidth, LayoutParams.WRAP_CONTENT);
			tv8.setLayoutParams(sp_params14);
			tv8.setText("检查机构:");
			tv8.setTextSize(fontSize);
			tv8.setTextColor(fontColor);
			layout14.addView(tv8);
			
			TextView tv9 = new TextView(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params15 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tv9.setLayoutParams(sp_params15);
			tv9.setText(po.getJYJG());
			tv9.setTextSize(fontSize);
			tv9.setTextColor(fontColor);
			layout14.addView(tv9);
			
			//备注
			LinearLayout layout15 = new LinearLayout(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params16 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layout15.setLayoutParams(sp_params16);
			layout15.setPadding(5, 5, 5, 5);
			layout15.setOrientation(LinearLayout.HORIZONTAL);
			
			layout.addView(layout15);
			
			
			TextView tv10 = new TextView(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params17 = new LinearLayout.LayoutParams(cloWidth, LayoutParams.WRAP_CONTENT);
			tv10.setLayoutParams(sp_params17);
			tv10.setText("备注:");
			tv10.setTextSize(fontSize);
			tv10.setTextColor(fontColor);
			layout15.addView(tv10);
			
			TextView tv11 = new TextView(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params18 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tv11.setLayoutParams(sp_params18);
			tv11.setText(po.getNOTICE());
			tv11.setTextSize(fontSize);
			tv11.setTextColor(fontColor);
			layout15.addView(tv11);
			
			//初查(复查)
			LinearLayout layout16 = new LinearLayout(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params19 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layout16.setLayoutParams(sp_params19);
			layout16.setPadding(5, 5, 5, 5);
			layout16.setOrientation(LinearLayout.HORIZONTAL);
			
			layout.addView(layout16);
			
			
			TextView tv12 = new TextView(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params20 = new LinearLayout.LayoutParams(cloWidth, LayoutParams.WRAP_CONTENT);
			tv12.setLayoutParams(sp_params20);
			tv12.setText("初查(复查):");
			tv12.setTextSize(fontSize);
			tv12.setTextColor(fontColor);
			layout16.addView(tv12);
			
			TextView tv13 = new TextView(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params21 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tv13.setLayoutParams(sp_params21);
			tv13.setText(po.getINIT());
			tv13.setTextSize(fontSize);
			tv13.setTextColor(fontColor);
			layout16.addView(tv13);
			
			//是否滞留
			LinearLayout layout17 = new LinearLayout(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params22 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layout17.setLayoutParams(sp_params22);
			layout17.setPadding(5, 5, 5, 5);
			layout17.setOrientation(LinearLayout.HORIZONTAL);
			
			layout.addView(layout17);
			
			
			TextView tv14 = new TextView(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params23 = new LinearLayout.LayoutParams(cloWidth, LayoutParams.WRAP_CONTENT);
			tv14.setLayoutParams(sp_params23);
			tv14.setText("是否滞留:");
			tv14.setTextSize(fontSize);
			tv14.setTextColor(fontColor);
			layout17.addView(tv14);
			
			TextView tv15 = new TextView(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params24 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tv15.setLayoutParams(sp_params24);
			tv15.setText(po.getDETAIN());
			tv15.setTextSize(fontSize);
			tv15.setTextColor(fontColor);
			layout17.addView(tv15);
			
			//检查日期
			LinearLayout layout18 = new LinearLayout(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params25 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layout18.setLayoutParams(sp_params25);
			layout18.setPadding(5, 5, 5, 5);
			layout18.setOrientation(LinearLayout.HORIZONTAL);
			
			layout.addView(layout18);
			
			
			TextView tv16 = new TextView(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params26 = new LinearLayout.LayoutParams(cloWidth, LayoutParams.WRAP_CONTENT);
			tv16.setLayoutParams(sp_params26);
			tv16.setText("检查日期:");
			tv16.setTextSize(fontSize);
			tv16.setTextColor(fontColor);
			layout18.addView(tv16);
			
			TextView tv17 = new TextView(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params27 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tv17.setLayoutParams(sp_params27);
			tv17.setText(po.getCHECKDATE());
			tv17.setTextSize(fontSize);
			tv17.setTextColor(fontColor);
			layout18.addView(tv17);
			
			// The record block is added before its divider, so each record is followed by exactly
			// one line, including the last.
			contentLayout.addView(layout);
			
			//分隔线
			LinearLayout layout2 = new LinearLayout(this.getApplicationContext());
			LinearLayout.LayoutParams  sp_params28 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
			layout2.setLayoutParams(sp_params28);
			layout2.setBackgroundColor(Color.GRAY);
					
			contentLayout.addView(layout2);
		}
	}

	/**
	 * Forwards the socket status unchanged as a handler code; 0 shows the placeholder, while 100
	 * and 101 only hide the spinner.
	 */
	@Override
	public void socketError(int status) {
		notConnectHandler.sendEmptyMessage(status);
	}
	
	/**
	 * Posts the status to the handler before delegating to the base class.
	 */
	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		notConnectHandler.sendEmptyMessage(stauts);
		super.socketReceiveData(stauts, groupid, cameraid);
	}

	/**
	 * Synchronized like initDate, so parsing a reply and recording a request don't interleave on
	 * sendObjList. copolist is reset to an empty list first, so a reply whose uuid matches no
	 * pending request leaves an empty result.
	 */
	@Override
	public synchronized void socketReceiveData(String uuid, String tname, int count,String contents) {
		copolist=new ArrayList<shipFSCPO>();
    	for (int p = 0; p < sendObjList.size(); p++) {
	    	if(p < sendObjList.size()){
		       sendObj iterable_element = sendObjList.get(p);
		       // contains, not equals, is used: a stored uuid that includes the received string as
		       // a substring also counts as the match.
		       if(iterable_element.getUuid().contains(uuid)){
		    	   // Each matching request re-parses the same contents and posts 11, so the
		    	   // handler renders once per match.
		    	   copolist=XMLToObject(contents);
			       notConnectHandler.sendEmptyMessage(11);
			       iterable_element.setIsfinish(1);
			       sendObjList.set(p, iterable_element);
		       }
	    	}
    	}
    	// Counts finished requests; with one request of which one is done, cc is 1 of 1 and the
    	// list is cleared.
    	int cc=0;
    	for (sendObj obj : sendObjList) {
			if(obj.getIsfinish()>0) cc++;
		}
    	GlobalUtil.Log(null, "返回结果:"+cc+"/"+sendObjList.size());
    	if(cc==sendObjList.size()) sendObjList.clear();
    	
    	// Always hides the spinner at the end, even when 11 was posted earlier and loadData is
    	// still pending.
    	notConnectHandler.sendEmptyMessage(998);
	}
	
	/**
	 * Created with no Looper argument during activity construction, so it runs its messages on the
	 * main thread, where touching views is allowed.
	 */
	Handler notConnectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		   switch (msg.what) {
			// Records present are drawn; an empty result shows the placeholder and hides the
			// spinner here, and a non-empty result leaves hiding to the 998 that follows.
			case 11:
				if(copolist.size()>0){
					loadData();
				}else{
					noData();
					setProgressDialogVisibility(false);
				}
				break;
			case 102:
				noData();
				setProgressDialogVisibility(false);
				break;
			case 0:
				noData();
				setProgressDialogVisibility(false);
				break;
			case 100:
				setProgressDialogVisibility(false);
				break;
			case 101:
				setProgressDialogVisibility(false);
				break;
			// Shows the base class's not-connected dialog; the two false flags are passed through
			// to notConnectDialog unchanged.
			case 999:
				notConnectDialog(ShipFSC.this,false,false);
				break;//连接失败,窗口提示
		    case 997:setProgressDialogVisibility(true);break;//启动滚动条
		    case 998:setProgressDialogVisibility(false);break;//关闭滚动条
		    }
		}

		};
	
	/**
	 * Splits the reply into <RECORD> spans and, within each span, takes the first match for each
	 * of the ten column tags. Searching only inside one record's text keeps a tag from a later
	 * record from filling an earlier one.
	 */
	private List<shipFSCPO> XMLToObject(String contents){
		List<shipFSCPO> list=new ArrayList<shipFSCPO>();
		// Empty contents yield an empty list, which the handler shows as the placeholder.
		if(contents.length()<=0) return list;
		Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents);
		while (m.find()) {
			shipFSCPO po = new shipFSCPO();
			
			MatchResult mr = m.toMatchResult();
			// group(0) is the whole match of the pattern GetMidValue returns, and that same text
			// is searched for the field tags.
			String value = mr.group(0);
			
			Matcher bh = GlobalUtil.GetMidValue("<bh>", "</bh>", value);
			// Only the first occurrence of a tag inside the record is used; a missing tag leaves
			// that field at its default.
			if(bh.find()) po.setBh(bh.toMatchResult().group(0));
			
			Matcher CAPTAIN = GlobalUtil.GetMidValue("<CAPTAIN>", "</CAPTAIN>", value);
			if(CAPTAIN.find()) po.setCAPTAIN(CAPTAIN.toMatchResult().group(0));
			
			Matcher CHECKPORT = GlobalUtil.GetMidValue("<CHECKPORT>", "</CHECKPORT>", value);
			if(CHECKPORT.find()) po.setCHECKPORT(CHECKPORT.toMatchResult().group(0));
			
			Matcher CHECKMAN = GlobalUtil.GetMidValue("<CHECKMAN>", "</CHECKMAN>", value);
			if(CHECKMAN.find()) po.setCHECKMAN(CHECKMAN.toMatchResult().group(0));
			
			Matcher JCLX = GlobalUtil.GetMidValue("<JCLX>", "</JCLX>", value);
			if(JCLX.find()) po.setJCLX(JCLX.toMatchResult().group(0));
			
			Matcher JYJG = GlobalUtil.GetMidValue("<JYJG>", "</JYJG>", value);
			if(JYJG.find()) po.setJYJG(JYJG.toMatchResult().group(0));
			
			Matcher NOTICE = GlobalUtil.GetMidValue("<NOTICE>", "</NOTICE>", value);
			if(NOTICE.find()) po.setNOTICE(NOTICE.toMatchResult().group(0));
			
			Matcher INIT = GlobalUtil.GetMidValue("<INIT>", "</INIT>", value);
			if(INIT.find()) po.setINIT(INIT.toMatchResult().group(0));
			
			Matcher DETAIN = GlobalUtil.GetMidValue("<DETAIN>", "</DETAIN>", value);
			if(DETAIN.find()) po.setDETAIN(DETAIN.toMatchResult().group(0));
			
			Matcher CHECKDATE = GlobalUtil.GetMidValue("<CHECKDATE>", "</CHECKDATE>", value);
			if(CHECKDATE.find()) po.setCHECKDATE(CHECKDATE.toMatchResult().group(0));
			
			// Every <RECORD> span produces one entry, even if none of its field tags matched.
			list.add(po);
			
		}
		return list;
	}
	
}
