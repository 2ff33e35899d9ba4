/*
 * Shows a crew member's offence records, looked up by an ID-card number passed in the launching
 * intent. onCreate shows a spinner and starts a worker thread that waits, then calls initDate to
 * build a SQL query and send it through the socket client scn. The client is created in onStart
 * and runs on its own thread, calling back into this activity. The data callback parses the tagged
 * reply into copolist and posts codes to notConnectHandler, which draws the rows or a no-data
 * panel on the UI thread. sendObjList pairs each sent request's UUID with its reply; initDate
 * reads scn, which only onStart assigns, and the sleep before the call gives onStart time to run.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.db.crewOffencePO;
import cn.nornemex.msa.db.sendObj;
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
 * 船员违法信息
 * 
 */
public class CrewOffence extends BaseActivity implements CallBack_Event {

	/**
	 * Bottom menu bar; initControl hides it for this screen because activityTag is set to "L"
	 * before the layout is built.
	 */
	private RelativeLayout layout_bottommenu;
	// 主页布局
	private LinearLayout layoutHome;
	// 主页图片
	private ImageView imgHome;
	// 标题
	private TextView tvTitle;
	// 返回布局
	private LinearLayout layoutBack;
	// 返回图片
	private ImageView imgBack;
	
	//内容布局
	private LinearLayout contentLayout;	
	
	//dialog请稍候
	private ProgressDialog mpDialog;	
	
	//身份证号
	private String Idcard;
	
	//发送对象List
	public List<sendObj> sendObjList = new ArrayList<sendObj>();
	
	/**
	 * Replaced with a new client on every onStart, and stopped in both onStop and onDestroy; it is
	 * never set back to null, so both stops act on the same instance.
	 */
	public SocketClientNew scn;	//联网获取数据socket
	
	//船员违章信息list
	private List<crewOffencePO> copolist;
	
	/**
	 * Stops the socket client before the base class tears the activity down.
	 */
	@Override
	protected void onDestroy() {
		if (scn != null) {	//判断Socket对象是否为空
			scn.stop();
		}
		super.onDestroy();
	}

	/**
	 * Stops the client whenever the screen leaves view; onStart builds a fresh one if the user
	 * returns.
	 */
	@Override
	protected void onStop() {
		if (scn != null) {	//判断Socket对象是否为空
			scn.stop();
		}
		super.onStop();
	}

	/**
	 * The client gets this activity as its callback target and runs on a new thread. The query is
	 * sent only once, from onCreate, so a client created on a later onStart carries no request
	 * from this class.
	 */
	@Override
	protected void onStart() {
		//创建联网对象
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be set before initControl runs, since initControl decides from this tag whether to
		// hide the bottom menu.
		activityTag = "L";
		actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crewdetail);
		initControl();
		// May be null if the extra is missing; initDate then sends nothing, and the spinner shown
		// next stays up until a handler message hides it or the user cancels it.
		Idcard = getIntent().getStringExtra("Idcard");
		setProgressDialogVisibility(true);
		// The query is sent from a background thread so the sleep and the socket write do not
		// block the UI thread.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// An interruption is only logged, so the query is still sent, just earlier
					// than planned.
					Thread.sleep(SendThreadSleep);
				} catch (InterruptedException e) {
					
					e.printStackTrace();
				}
				//读取联网数据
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
	 * Synchronized on the activity, like the string socketReceiveData, so adding a pending request
	 * cannot interleave with the reply loop that walks and clears sendObjList.
	 */
	private synchronized void initDate(){
		if (Idcard!=null && !"".equals(Idcard)){
			//转义单引号，防止SQL注入
			String safeIdcard = Idcard.replace("'", "''");
			// The aliases cm, lx, sj, fs, qfr and org must match both the field list passed to
			// send_10H and the tags XMLToObject searches for. The sub-select turns the punish_type
			// code into its pick-list name, and sorting by punish_time descending puts the newest
			// offence first, the order loadData keeps.
			String sql = 
				" select ship_name as cm, \n" +
				"\t(select itemname from gy_UserPickList \n" +
				"\t\twhere picklistid='船员管理船员扣分种类' and " +
				"\t\t\titemcode=punish_type) as lx,\n" +
				"\tpunish_time as sj," +
				"deduct_point as fs,Issuer as qfr,Mariorg as org \n" +
				"from cr_offence \n" +
				"where id_no = '"+safeIdcard+"' \n" +
				"order by punish_time desc";
			//判断是否已连接好
			if (!scn.isConnected){
				// With no connection, code 998 hides the spinner first and 999 then opens the
				// connection-error dialog; both are posted to the same handler, so they are
				// handled in that order.
				notConnectHandler.sendEmptyMessage(998);
				notConnectHandler.sendEmptyMessage(999);
			}else{				
				try {
					// The returned UUID is stored in sendObjList so the data callback can tell
					// which pending request a reply answers.
					String uuid = scn.send_10H(1, "cm,lx,sj,fs,qfr,org", sql);
					sendObjList.add(new sendObj(-1, uuid, null,0,0));
				} catch (UnsupportedEncodingException e) {
					
					// On an encoding failure nothing is recorded or sent and the spinner stays
					// until cancelled.
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 联网是否完成
	 */
	Handler notConnectHandler = new Handler() {
		// The handler is created when the activity object is built, on the main thread, so these
		// cases run on the UI thread even though the codes come from socket and worker threads.
		// Codes without a case are ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				//连接不成功
				case 0:											
					// Code 0 arrives through socketError, e.g. when the connection fails, and
					// shows the empty-data panel.
					noData();
					setProgressDialogVisibility(false);
					break;
				//接收到船员违章返回的数据
				case 11:
					// copolist has already been filled by socketReceiveData before it posts 11.
					// The spinner is not hidden here because that method posts 998 right after 11.
					if (copolist.size()>0){
						loadData();	
					}else{
						noData();
						setProgressDialogVisibility(false);
					}
					break;
				//接收服务器端讯息
				case 100:
					setProgressDialogVisibility(false);
					break;
				//没有数据
				case 102:
					noData();
					setProgressDialogVisibility(false);
					break;
				//显示请等待的系统对话框
				case 997:
					setProgressDialogVisibility(true);
					break;
				//隐藏请等待的系统对话框
				case 998:
					setProgressDialogVisibility(false);
					break;
				//网络连接错误信息
				case 999:
					notConnectDialog(CrewOffence.this,false,false);
					break;
				//连接失败
				case 101:
					setProgressDialogVisibility(false);
					break;
			}
		}
	};
	
	/**
	 * Creates the dialog lazily, only once, and reuses it; it is shown only if not already showing
	 * and cancelled only if showing. Any exception is ignored so the callers carry on.
	 */
	private void setProgressDialogVisibility(boolean isVisible) {
		try{
			if (isVisible) {
				if (mpDialog == null) {
					mpDialog = new ProgressDialog(this);
					mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mpDialog.setTitle("提示");
					mpDialog.setMessage("正在加载数据。。。");
					mpDialog.setIndeterminate(false);
					// Being cancelable lets the user dismiss the spinner when no reply ever comes.
					mpDialog.setCancelable(true);
				}
				if (!mpDialog.isShowing()) {
					mpDialog.show();
				}
			} else {
				if (mpDialog != null && mpDialog.isShowing()) {
					mpDialog.cancel();
				}
			}
		}catch(Exception ex){}
	}
	
	/**
	 * 初始化UI控件
	 */
	private void initControl() {
		
		// Null-checked because this view may be absent from the layout; the other views here are
		// used without a check.
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu!=null)
			if ("D,L".contains(activityTag))
				layout_bottommenu.setVisibility(View.GONE);
		
		// 初始化标题布局
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// The title is looked up by this class's full name through the inherited getActivityTitle.
		tvTitle.setText(getActivityTitle(getClass().getName()));
		
		layoutHome.setOnClickListener(homeOnClickListener);
		
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		// "返回"事件
		layoutBack.setOnClickListener(backOnClickListener);
		
		// Emptying the container here means the rows or the no-data panel added later are its only
		// children; noData and loadData only append, so each later code 11, 0 or 102 adds more
		// views below.
		contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		//清除内容布局所有下级UI控件
		contentLayout.removeAllViews();
	}
	
	/**
	 * 没有数据时显示
	 */
	private void noData(){
		int fontSize = 18;
		int fontColor = Color.BLACK;
		//创建LinearLayout布局，用于放置提示信息
		LinearLayout layout = new LinearLayout(getApplicationContext());
		// The panel is a fixed 700 pixels tall, so the notice sits near the top of a tall blank
		// area.
		LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, 700);
		layout.setLayoutParams(sp_params);	
		layout.setPadding(5, 5, 5, 5);
			
		//创建行布局，横向
		LinearLayout layout1 = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams sp_params1 = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		layout1.setLayoutParams(sp_params1);
		layout1.setPadding(5, 5, 5, 5);
		//设置布局的方向-横向
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(layout1);
		
		TextView tv = new TextView(getApplicationContext());
		LinearLayout.LayoutParams sp_params2 = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(sp_params2);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setText("暂无相关数据!");
		tv.setTextSize(fontSize);
		tv.setTextColor(fontColor);
		layout1.addView(tv);
		
		//将布局加载至LinearLayout
		contentLayout.addView(layout);		
	}
	
	/**
	 * 显示船员违章信息
	 */
	private void loadData() {
		// Every label TextView gets this fixed 150-pixel width so the values line up in a second
		// column across all rows.
		int cloWidth = 150;
		int fontSize = 18;
		int fontColor = Color.BLACK;
		//逐条显示违章信息
		for (int i=0;i<copolist.size();i++){
			crewOffencePO po = copolist.get(i);
			//创建LinearLayout布局，用于放置一条记录
			LinearLayout layout = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(sp_params);	
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(5, 5, 5, 5);
				
			//创建行布局，横向
			LinearLayout layout1 = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params1 = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			layout1.setLayoutParams(sp_params1);
			layout1.setPadding(5, 5, 5, 5);
			//设置布局的方向-横向
			layout1.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(layout1);
			
			TextView tv = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params2 = new LinearLayout.LayoutParams(cloWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(sp_params2);
			tv.setText("所在船舶:");
			tv.setTextSize(fontSize);
			tv.setTextColor(fontColor);
			layout1.addView(tv);
			
			TextView tv1 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params3 = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			tv1.setLayoutParams(sp_params3);
			// A field whose tag was missing from the reply is never set on the record, and setText
			// receives whatever the getter then returns.
			tv1.setText(po.getShip_name());
			tv1.setTextSize(fontSize);
			tv1.setTextColor(fontColor);
			layout1.addView(tv1);
			
			LinearLayout layout11 = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params4 = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			layout11.setLayoutParams(sp_params4);
			layout11.setPadding(5, 5, 5, 5);
			//设置布局的方向-横向
			layout11.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(layout11);
			
			TextView tv2 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params5 = new LinearLayout.LayoutParams(cloWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			tv2.setLayoutParams(sp_params5);
			tv2.setText("处罚类型:");
			tv2.setTextSize(fontSize);
			tv2.setTextColor(fontColor);
			layout11.addView(tv2);
			
			TextView tv3 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params6 = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			tv3.setLayoutParams(sp_params6);
			tv3.setText(po.getPunish_type());
			tv3.setTextSize(fontSize);
			tv3.setTextColor(fontColor);
			layout11.addView(tv3);
			
			LinearLayout layout12 = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params7 = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			layout12.setLayoutParams(sp_params7);
			layout12.setPadding(5, 5, 5, 5);
			//设置布局的方向-横向
			layout12.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(layout12);
						
			TextView tv4 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params8 = new LinearLayout.LayoutParams(cloWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			tv4.setLayoutParams(sp_params8);
			tv4.setText("处罚时间:");
			tv4.setTextSize(fontSize);
			tv4.setTextColor(fontColor);
			layout12.addView(tv4);
			
			TextView tv5 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params9 = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			tv5.setLayoutParams(sp_params9);
			tv5.setText(po.getPunish_time());
			tv5.setTextSize(fontSize);
			tv5.setTextColor(fontColor);
			layout12.addView(tv5);
			
			LinearLayout layout13 = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params10 = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			layout13.setLayoutParams(sp_params10);
			layout13.setPadding(5, 5, 5, 5);
			//设置布局的方向-横向
			layout13.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(layout13);
						
			TextView tv6 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params11 = new LinearLayout.LayoutParams(cloWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			tv6.setLayoutParams(sp_params11);
			tv6.setText("所扣分数:");
			tv6.setTextSize(fontSize);
			tv6.setTextColor(fontColor);
			layout13.addView(tv6);
			
			TextView tv7 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params12 = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			tv7.setLayoutParams(sp_params12);
			tv7.setText(po.getDeduct_point());
			tv7.setTextSize(fontSize);
			tv7.setTextColor(fontColor);
			layout13.addView(tv7);
			
			LinearLayout layout14 = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params13 = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			layout14.setLayoutParams(sp_params13);
			layout14.setPadding(5, 5, 5, 5);
			//设置布局的方向-横向
			layout14.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(layout14);
			
			TextView tv8 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params14 = new LinearLayout.LayoutParams(cloWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			tv8.setLayoutParams(sp_params14);
			tv8.setText("签发人:");
			tv8.setTextSize(fontSize);
			tv8.setTextColor(fontColor);
			layout14.addView(tv8);
			
			TextView tv9 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params15 = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			tv9.setLayoutParams(sp_params15);
			tv9.setText(po.getIssuer());
			tv9.setTextSize(fontSize);
			tv9.setTextColor(fontColor);
			layout14.addView(tv9);
			
			LinearLayout layout15 = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params16 = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			layout15.setLayoutParams(sp_params16);
			layout15.setPadding(5, 5, 5, 5);
			//设置布局的方向-横向
			layout15.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(layout15);
			
			TextView tv10 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params17 = new LinearLayout.LayoutParams(cloWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			tv10.setLayoutParams(sp_params17);
			tv10.setText("处罚机构:");
			tv10.setTextSize(fontSize);
			tv10.setTextColor(fontColor);
			layout15.addView(tv10);
			
			TextView tv11 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params18 = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			tv11.setLayoutParams(sp_params18);
			tv11.setText(po.getMariorg());
			tv11.setTextSize(fontSize);
			tv11.setTextColor(fontColor);
			layout15.addView(tv11);
			
			//将数据加载至LinearLayout
			contentLayout.addView(layout);
			
			
			//创建分隔线
			LinearLayout layout2 = new LinearLayout(getApplicationContext());
			// A one-pixel grey strip follows each record, including the last, to separate entries.
			LinearLayout.LayoutParams sp_params19 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, 1);
			layout2.setLayoutParams(sp_params19);
			layout2.setBackgroundColor(Color.GRAY);
			
			//将布局加载至LinearLayout
			contentLayout.addView(layout2);
		}
	}
	
	/**
	 * Socket错误
	 */
	public void socketError(int status){
		// Status codes from the socket client go straight to the handler, e.g. 0 shows the empty
		// panel and hides the spinner, and 101 only hides it.
		notConnectHandler.sendEmptyMessage(status);
	}
	
	/**
	 * Socket接收数据
	 */
	@SuppressWarnings("static-access")
	public void socketReceiveData(int stauts,int groupid,String cameraid){
		//当有结果返回后要执行的代码
		notConnectHandler.sendEmptyMessage(stauts);
		// Posts the status to this screen's handler first, then lets the base class handle the
		// same event.
		super.socketReceiveData(stauts, groupid, cameraid);
	}
	
	/**
	 * Socket接收数据
	 */
	public synchronized void socketReceiveData(String uuid, String tname, int count,String contents) {
		// copolist is reset to an empty list on every reply; if no pending UUID matches, it stays
		// empty and no code 11 is posted. This runs on the socket thread, while the handler reads
		// copolist on the UI thread.
		copolist = new ArrayList<crewOffencePO>();
		for (int p=0;p<sendObjList.size();p++){
			if (p<sendObjList.size()){
				sendObj item = sendObjList.get(p);
				//判断UUID是否存在发送对象列表中
				if (item.getUuid().contains(uuid)){
					copolist = XMLToObject(contents);
					notConnectHandler.sendEmptyMessage(11);
					// The entry is marked finished and written back so the count below includes
					// it.
					item.setIsfinish(1);
					sendObjList.set(p, item);					
				}
			}
		}
		//读取发送完成的个数
		int cc = 0;
		// Counts finished entries; e.g. with one query sent and answered, cc is 1 of 1 and the
		// list is cleared, while 1 of 2 keeps both entries waiting.
		for (sendObj obj:sendObjList){
			if (obj.getIsfinish()>0){
				cc+=1;
			}
		}
		GlobalUtil.Log(null, "返回结果:"+cc+"/"+sendObjList.size());
		if (cc==sendObjList.size()){
			sendObjList.clear();
		}
		// Posted after any code 11, so the handler draws the rows before the spinner is hidden.
		notConnectHandler.sendEmptyMessage(998);
	}
	
	/**
	 * 解析XML数据
	 * @param contents
	 * @return
	 */
	private List<crewOffencePO> XMLToObject(String contents) {
		List<crewOffencePO> list = new ArrayList<crewOffencePO>();
		if (contents.length() > 0) {			
			Matcher m = GlobalUtil.GetMidValue("<RECORD>","</RECORD>",contents);
			// One record object is built per RECORD match, in the order the matches appear in the
			// reply.
			while (m.find()) {
				crewOffencePO po = new crewOffencePO(); 
				MatchResult mr = m.toMatchResult();
				String value = mr.group(0);
				//所在船舶
				Matcher cm = GlobalUtil.GetMidValue("<cm>","</cm>",value);
				if (cm.find()){
					mr = cm.toMatchResult();
					po.setShip_name(mr.group(0));
				}
				//处罚类型
				cm = GlobalUtil.GetMidValue("<lx>","</lx>",value);
				if (cm.find()){
					mr = cm.toMatchResult();
					po.setPunish_type(mr.group(0));
				}
				//处罚时间
				cm = GlobalUtil.GetMidValue("<sj>","</sj>",value);
				if (cm.find()){
					mr = cm.toMatchResult();
					po.setPunish_time(mr.group(0));
				}
				//所扣分数
				cm = GlobalUtil.GetMidValue("<fs>","</fs>",value);
				if (cm.find()){
					mr = cm.toMatchResult();
					po.setDeduct_point(mr.group(0));
				}
				//签发人
				cm = GlobalUtil.GetMidValue("<qfr>","</qfr>",value);
				if (cm.find()){
					mr = cm.toMatchResult();
					po.setIssuer(mr.group(0));
				}
				//处罚机构
				cm = GlobalUtil.GetMidValue("<org>","</org>",value);
				if (cm.find()){
					mr = cm.toMatchResult();
					po.setMariorg(mr.group(0));
				}
				list.add(po);
			}
		}
		return list;
	}
}
