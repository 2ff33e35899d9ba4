/*
 * Android screen that queries records for the Idcard passed in its intent and lists them. onCreate
 * builds the header, shows a spinner and starts a background thread that sleeps SendThreadSleep
 * and then calls initDate. initDate builds a SQL query and sends it through the SocketClientNew
 * that onStart created, recording the request in sendObjList. The client calls back into
 * socketReceiveData, which matches the reply to the request, parses the XML-like text into
 * copolist and posts codes to notConnectHandler, so drawing happens on the UI thread. initDate
 * reads scn, so onStart must have assigned it before the sleep ends.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.db.sendObj;
import cn.nornemex.msa.db.shipPYPO;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.SocketClientNew;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

public class ShipPY extends BaseActivity implements CallBack_Event{

	/**
	 * Hidden in initControl when activityTag is a substring of "D,L"; this screen sets "L", so it
	 * is hidden.
	 */
	private RelativeLayout layout_bottommenu=null;
	private LinearLayout layoutHome=null;
	private ImageView imgHome=null;
	private TextView tvTitle=null;
	
	private LinearLayout layoutBack=null;
	private ImageView imgBack=null;
	private LinearLayout contentLayout;
	
	/**
	 * socketReceiveData marks entries finished and clears the list once every entry is finished.
	 */
	public List<sendObj> sendObjList=new ArrayList<sendObj>();//存放发送的请求列表
	public SocketClientNew scn;
	
	private String Idcard;
	/**
	 * Replaced on every socketReceiveData call and read by handler case 11 on the UI thread.
	 */
	private List<shipPYPO> copolist;
	/**
	 * Created on first show and reused afterwards; it is cancelable, so the user can dismiss it.
	 */
	private ProgressDialog mpDialog;
	
	
	@Override
	protected void onDestroy() {
		if (this.scn!=null)
			this.scn.stop();
		super.onDestroy();
		
	}
		
	@Override
	protected void onStop() {
		// Each onStart builds a new client, so stopping here leaves no old client running across
		// stop/start cycles.
		if (this.scn!=null)
			this.scn.stop();
		super.onStop();
		
	}
	
	@Override
	protected void onStart() {
		// The activity is passed as the CallBack_Event, so socket events come back to socketError
		// and socketReceiveData.
		scn=new SocketClientNew(this);
		new Thread(scn).start();
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be set before initControl, which reads it to hide the bottom menu.
		activityTag="L";
		actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crewdetail);		
		initControl();
		
		// A null or empty extra makes initDate return before sending anything.
		Idcard=getIntent().getStringExtra("Idcard");
		setProgressDialogVisibility(true);
		// The network request runs off the UI thread.
		new Thread(new Runnable(){
			@Override
			public void run() {
				
				try {
					Thread.sleep(SendThreadSleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
				ShipPY.this.initDate();
			}}).start();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Synchronized like socketReceiveData, so adding to sendObjList never interleaves with the
	 * reply scan.
	 */
	private synchronized void initDate(){
		GlobalUtil.Log(null, "查询"+Idcard+"的签证信息");
		
		// For zw, the query returns the itemname from gy_UserPickList under PickListID 'c_cyzw'
		// when one matches, else the raw zw; an Idcard of O'Neil is sent as 'O''Neil'.
		if (Idcard==null || "".equals(Idcard))
			return ;
		
		// 单引号转义，防止拼接进SQL时被注入
		String sql=" select xm,zshm,case when (select itemname from gy_UserPickList where PickListID='c_cyzw' and itemcode=zw) is null \n"+
					"	then zw else (select itemname from gy_UserPickList where PickListID='c_cyzw' and itemcode=zw) end as zw \n"+
					"from dt_pyzs \n"+
					"where cbbsh='"+Idcard.replace("'", "''")+"'";
		
		// This runs on the background thread, so UI changes go through the handler: 998 hides the
		// spinner, then 999 shows the no-connection dialog.
		if (!scn.isConnected){
			notConnectHandler.sendEmptyMessage(998);
			notConnectHandler.sendEmptyMessage(999);
		}else{
			try {
				// The returned string identifies the request; socketReceiveData finds the entry by
				// checking whether its getUuid() contains the reply's uuid.
				String t=this.scn.send_10H(1, "xm,zshm,zw", sql);
				sendObjList.add(new sendObj(-1, t, null, 0, 0));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}		
	}

	/**
	 * Any exception from showing or cancelling the dialog is caught and ignored.
	 */
	private void setProgressDialogVisibility(boolean isVisible) {
		try{
			if (isVisible) { // 显示进度条				
				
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
				
			} else { // 隐藏进度条
				if (mpDialog!=null && mpDialog.isShowing()) {
					mpDialog.cancel();
				}
				
			}
		}catch(Exception ep){
			
		}
	}
	
	private void initControl(){
			
		layout_bottommenu=(RelativeLayout)ShipPY.this.findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu!=null){
			if ("D,L".contains(activityTag)){
				layout_bottommenu.setVisibility(View.GONE);
			}			
		}
		
		layoutHome = (LinearLayout) ShipPY.this.findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		
		imgHome = (ImageView) ShipPY.this.findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		
		tvTitle=(TextView)ShipPY.this.findViewById(R.id.tvTitle);	
		// The title is looked up by this class's full name.
		tvTitle.setText(getActivityTitle(this.getClass().getName()));
		
		layoutHome.setOnClickListener(homeOnClickListener);
		layoutBack = (LinearLayout) ShipPY.this.findViewById(R.id.layoutBack);		
		imgBack = (ImageView) ShipPY.this.findViewById(R.id.imgBack);
		

		layoutBack.setOnClickListener(backOnClickListener);
		
		contentLayout=(LinearLayout)ShipPY.this.findViewById(R.id.contentLayout);
		// Clears the layout's placeholder children before rows are appended.
		contentLayout.removeAllViews();
	}
	

	/**
	 * Appends, without clearing, a 700-pixel-high block with a centered message.
	 */
	private void noData() {
		int fontSize = 18;
		int fontColor = Color.BLACK;

		LinearLayout layout = new LinearLayout(getApplicationContext());
		LayoutParams sp_params = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 700);
		layout.setLayoutParams(sp_params);
		layout.setPadding(5, 5, 5, 5);

		LinearLayout layout1 = new LinearLayout(getApplicationContext());
		LayoutParams sp_params1 = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		layout1.setLayoutParams(sp_params1);
		layout1.setPadding(5, 5, 5, 5);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(layout1);

		TextView tv = new TextView(getApplicationContext());
		LayoutParams sp_params2 = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(sp_params2);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setText("暂无相关数据!");
		tv.setTextSize(fontSize);
		tv.setTextColor(fontColor);
		layout1.addView(tv);
		contentLayout.addView(layout);
	}
	
	

	/**
	 * For each record it appends a vertical block with a first row (xm left, zw right) and a
	 * second row (zshm in gray), then a 1-pixel gray divider. Nothing is cleared first, so a
	 * second reply adds rows below the first.
	 */
	private void loadData() {
		int fontSize = 18;
		int fontColor = Color.BLACK;
		for (int i = 0; i < copolist.size(); i++) {
			shipPYPO po = copolist.get(i);
			LinearLayout layout = new LinearLayout(getApplicationContext());
			LayoutParams sp_params = new LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(sp_params);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(5, 5, 5, 5);
			
			LinearLayout layout1 = new LinearLayout(getApplicationContext());
			LayoutParams sp_params1 = new LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layout1.setLayoutParams(sp_params1);
			layout1.setPadding(5, 5, 5, 5);
			layout1.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(layout1);
			
			LinearLayout layout2 = new LinearLayout(getApplicationContext());
			LayoutParams sp_params2 = new LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layout2.setLayoutParams(sp_params2);
			layout2.setPadding(5, 5, 5, 5);
			layout2.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(layout2);
			
			TextView tv = new TextView(getApplicationContext());
			LayoutParams sp_params3 = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(sp_params3);
			tv.setText(po.getXm().trim());
			tv.setTextSize(fontSize);
			tv.setTextColor(fontColor);
			layout1.addView(tv);

			TextView tv1 = new TextView(getApplicationContext());
			LayoutParams sp_params4 = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tv1.setLayoutParams(sp_params4);
			tv1.setText(po.getZshm().trim());
			tv1.setTextSize(fontSize);
			tv1.setTextColor(Color.GRAY);
			layout2.addView(tv1);

			TextView tv2 = new TextView(getApplicationContext());
			LayoutParams sp_params5 = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			sp_params5.gravity = Gravity.RIGHT;
			// Weight 1 lets zw take the rest of the first row, so its right gravity puts the text
			// at the right edge.
			sp_params5.weight = 1;
			tv2.setLayoutParams(sp_params5);
			tv2.setText(po.getZw());		
			tv2.setTextSize(fontSize);
			tv2.setTextColor(fontColor);
			tv2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			layout1.addView(tv2);

			contentLayout.addView(layout);
			LinearLayout layout3 = new LinearLayout(getApplicationContext());
			LayoutParams sp_params6 = new LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 1);
			layout3.setLayoutParams(sp_params6);
			layout3.setBackgroundColor(Color.GRAY);
			contentLayout.addView(layout3);
		}
	}
	
	@Override
	public void socketError(int status) {
		// The status becomes the message code; the handler acts on 0, 100, 101 and 102 and ignores
		// others.
		notConnectHandler.sendEmptyMessage(status);
	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		notConnectHandler.sendEmptyMessage(stauts);
		super.socketReceiveData(stauts, groupid, cameraid);
	}
	
	@Override
	public synchronized void socketReceiveData(String uuid, String tname, int count,String contents) {
		
		// Starts empty, so a reply that matches no request leaves an empty list, and message 11 is
		// not sent.
		copolist=new ArrayList<shipPYPO>();
		
		//将返回的结果解析出来
		for(int p=0;p<sendObjList.size();p++){
			if (p<sendObjList.size()){
				sendObj item=sendObjList.get(p);
				// Every matching entry re-parses the same contents and posts another 11.
				if (item.getUuid().contains(uuid)){
					copolist=XMLToObject(contents);
					notConnectHandler.sendEmptyMessage(11);//收到数据，更新ui
					
					item.setIsfinish(1);
					sendObjList.set(p, item);
				}
			}
		}
		// Counts finished entries; with one request and a matching reply this logs 1/1 and the
		// list is cleared.
		int cc=0;
		for(sendObj aa:sendObjList){
			if (aa.getIsfinish()>0){cc++;}
		}
		GlobalUtil.Log(null, "返回结果:"+cc+"/"+sendObjList.size());	
		
		if (cc==sendObjList.size()){
			sendObjList.clear();
		}
		
		// Queued after 11 on the same handler, so rows are drawn before the spinner is hidden.
		notConnectHandler.sendEmptyMessage(998);//隐藏正在处理的标志
	}
	
	
	/**
	 * Each <RECORD> match becomes one shipPYPO; a field whose tags are missing is left unset, and
	 * empty contents give an empty list. The field values are the group(0) text of the matches
	 * returned by GlobalUtil.GetMidValue.
	 */
	private List<shipPYPO> XMLToObject(String contents){
		//解析并填充到list中
		List<shipPYPO> _list=new ArrayList<shipPYPO>();
		if ( contents.length()>0){
			Matcher m=GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents);
			while(m.find()){
				shipPYPO ship=new shipPYPO();
				MatchResult mr=m.toMatchResult();
				String _method=mr.group(0);
				Matcher id=GlobalUtil.GetMidValue("<xm>", "</xm>", _method);
				if (id.find()){
					ship.setXm(id.toMatchResult().group(0));
				}
				
				Matcher title=GlobalUtil.GetMidValue("<zshm>", "</zshm>", _method);
				if (title.find()){
					ship.setZshm(title.toMatchResult().group(0));
				}
				
				Matcher publish_date=GlobalUtil.GetMidValue("<zw>", "</zw>", _method);
				if (publish_date.find()){
					ship.setZw(publish_date.toMatchResult().group(0));
				}
				_list.add(ship);
			}
		}
		
		
		return _list;
	}
	
	
	
	//事件处理
		Handler notConnectHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case 11://更新ui
						// Only the empty branch hides the spinner here; after rows are drawn it is
						// hidden by the 998 sent next.
						if (copolist.size()>0){
							loadData();
						}else{
							noData();
							ShipPY.this.setProgressDialogVisibility(false);
						}
						break;
					// Codes 0 and 102 show the empty message; 100 and 101 only hide the spinner.
					case 0:
						noData();
						ShipPY.this.setProgressDialogVisibility(false);
						break;
					case 100:
						ShipPY.this.setProgressDialogVisibility(false);
						break;
					case 101:
						ShipPY.this.setProgressDialogVisibility(false);
						break;
					case 102:
						noData();
						ShipPY.this.setProgressDialogVisibility(false);
						break;
					case 997: //显示正在处理的标识
						ShipPY.this.setProgressDialogVisibility(true);
						break;
					case 998: //隐藏正在处理的标识
						ShipPY.this.setProgressDialogVisibility(false);
						break;
					case 999: //没有网络连接
						// notConnectDialog is inherited from BaseActivity.
						notConnectDialog(ShipPY.this, false, false);
						break;					
				}
			}
		};
			
}
