/*
 * An Android screen that asks a server, over a socket, for the clearance records of one ship (the
 * "Idcard" intent extra) and shows each record as a block of label/value rows. onStart starts a
 * SocketClientNew on its own thread. onCreate shows a spinner and, after a delay, calls initDate
 * on a worker thread; initDate sends a SQL query with send_10H and keeps the returned uuid in
 * sendObjList. Replies come back through the CallBack_Event methods, which parse the content into
 * copolist and post status codes to notConnectHandler. That handler is created with the activity,
 * so it runs on the main looper and does all the drawing and spinner changes.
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

import cn.nornemex.msa.db.sendObj;
import cn.nornemex.msa.db.shipQZPO;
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
 * Implementing CallBack_Event lets the SocketClientNew built with this activity report errors and
 * replies through the socketError and socketReceiveData overrides below.
 */
public class ShipQZ extends BaseActivity implements CallBack_Event{
	private ImageView imgHome;
	private ImageView imgBack;
	private LinearLayout contentLayout;
	private LinearLayout layoutHome;
	private LinearLayout layoutBack;
	private RelativeLayout layout_bottommenu;//底部菜单
	private TextView tvTitle;
	private ProgressDialog mpDialog;
	/**
	 * A new client is built in each onStart and stopped in onStop and onDestroy, so the field
	 * always refers to the most recently started connection.
	 */
	public SocketClientNew scn;
	private String Idcard;
	/**
	 * Requests still waiting for a reply, matched by uuid; the list is emptied once every entry
	 * has been marked finished.
	 */
	public List<sendObj> sendObjList = new ArrayList<sendObj>();
	/**
	 * Null until the first data callback, and replaced with a new list on each one; case 11 of the
	 * handler reads it after socketReceiveData has assigned it.
	 */
	private List<shipQZPO> copolist;
	/**
	 * 初始化handler
	 */
	Handler notConnectHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:// 未连接服务器
				BaseActivity.notConnectDialog(ShipQZ.this, false, false);
				break;
			case 998:// 接收数据完毕
				setProgressDialogVisibility(false);
				break;
			case 997:
				setProgressDialogVisibility(true);
				break;
			case 102:
				noData();
				setProgressDialogVisibility(false);
				break;
			case 101:
				setProgressDialogVisibility(false);
				break;
			case 100:
				setProgressDialogVisibility(false);
				break;
			case 11:
				// An empty parse result (for example an empty reply) takes the no-data branch
				// instead of drawing nothing.
				if(copolist.size()>0){
					loadData();
				}else{
					noData();
					setProgressDialogVisibility(false);
				}
				break;
			case 0:
				noData();
				setProgressDialogVisibility(false);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		// onStop has usually stopped this same client already, so stop may run twice on one
		// instance.
		if(scn!=null){
			scn.stop();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		if(scn!=null){
			scn.stop();
		}
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		// Built fresh on every start, so a screen brought back after onStop gets a new connection
		// in place of the stopped one.
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		super.onStart();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be set before initControl, which hides the bottom menu for the tags "D" and "L".
		activityTag="L";
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crewdetail);
		// 初始化控件
		initControl();
		Idcard = getIntent().getStringExtra("Idcard");
		setProgressDialogVisibility(true);
		// onStart runs after onCreate, so scn is still null at this point; sleeping
		// SendThreadSleep ms before initDate lets scn exist, and the connection begin, before
		// initDate reads scn.isConnected.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(SendThreadSleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 加载数据.
				initDate();
			}}).start();
		}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// 重写菜单.
		menu.clear();
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * 初始化数据 通过socket向服务器查询签证信息.
	 */
	private synchronized void initDate() {
		
		GlobalUtil.Log(null, "查询" + Idcard + "的签证信息");
		if (null!=Idcard&&!"".equals(Idcard)) {
			// 单引号转义，防止SQL注入
			String safeIdcard = Idcard.replace("'", "''");
			// Selects the six display columns for this ship, turns JCGBZ 0 into 进港 and any other
			// value into 出港, replaces teamid with the department name from a subquery, and sorts
			// newest TXSJ first.
			String sql = new StringBuilder()
			.append(" select SFMDG,TBDD,\n")
			.append("\tcase when JCGBZ = 0 then '进港' else '出港' end JCGBZ,\n")
			.append("\tTXSJ,JBR,(select name from [tblDepartMent] where deptno=teamid) as teamid \n")
			.append("from dt_jcgqz_ls \n")
			.append("where cbbsh='" + safeIdcard + "' \n")
			.append("order by txsj desc").toString();
						
			// 998 is posted before 999, so the spinner is dismissed before the not-connected
			// dialog appears.
			if (!scn.isConnected) {
				notConnectHandler.sendEmptyMessage(998);
				notConnectHandler.sendEmptyMessage(999);
			} else {
				try {
					// The same six names are the tags XMLToObject later pulls out of each RECORD
					// in the reply.
					String uuid = scn.send_10H(1, "SFMDG,TBDD,JCGBZ,TXSJ,JBR,teamid", sql);
					// The uuid is kept so socketReceiveData can tell which reply belongs to this
					// request.
					sendObjList.add(new sendObj(-1, uuid, null, 0, 0));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} 
	}
	/**
	 * 显示或取消进度条.
	 * 
	 * @param flag
	 */
	private void setProgressDialogVisibility(boolean flag) {
		try {
			if (flag) {
				// The dialog is built once and reused; it is cancelable, so the user can dismiss
				// it while waiting.
				if (mpDialog == null) {
					mpDialog = new ProgressDialog(this);
					mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mpDialog.setTitle("提示");
					mpDialog.setMessage("正在加载数据。。。");
					mpDialog.setIndeterminate(false);
					mpDialog.setCancelable(true);
				}
				// The isShowing check stops a second show when 997 arrives while the spinner is
				// already visible.
				if (!mpDialog.isShowing())
					mpDialog.show();
			} else if (mpDialog != null && mpDialog.isShowing())
				mpDialog.cancel();
		} catch (Exception ex) {
		}
	}
	/**
	 * 初始化控件
	 */
	private void initControl() {
		// 底部菜单
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		// A substring test on "D,L", so the tag "D" or "L" hides the menu; here the tag is always
		// "L".
		if(layout_bottommenu!=null&&"D,L".contains(activityTag)){
			layout_bottommenu.setVisibility(View.GONE);
		}
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// The title is looked up by this class's full name.
		tvTitle.setText(getActivityTitle(getClass().getName()));
		layoutHome.setOnClickListener(homeOnClickListener);
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack.setOnClickListener(backOnClickListener);
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		// Cleared once at setup; noData and loadData only append to it afterwards.
		contentLayout.removeAllViews();
	}
	/**
	 * Appends a 700-pixel-high block with a centred "暂无相关数据!" message. It does not clear
	 * contentLayout, so each call adds another block.
	 */
	private void noData(){
		int fontSize = 18;
		int fontColor = Color.BLACK;
		LinearLayout layout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				700);
		layout.setLayoutParams(sp_params);
		layout.setPadding(5, 5, 5, 5);
		LinearLayout layout1 = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams sp_params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		layout1.setLayoutParams(sp_params1);
		layout1.setPadding(5, 5, 5, 5);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(layout1);
		TextView tv = new TextView(getApplicationContext());
		LinearLayout.LayoutParams sp_params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(sp_params2);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setText("暂无相关数据!");
		tv.setTextSize(fontSize);
		tv.setTextColor(fontColor);
		layout1.addView(tv);
		contentLayout.addView(layout);
	}
	
	/**
	 * For each record, adds a vertical block of six rows, each a fixed 150-pixel label plus a
	 * wrap-content value, then a 1-pixel gray divider. For example, 3 records add 6 children to
	 * contentLayout: 3 blocks and 3 dividers.
	 */
	private void loadData(){
		int cloWidth = 150;
		int fontSize = 18;
		int fontColor = Color.BLACK;
		// Rows follow list order, which is the query's newest-first order as parsed by
		// XMLToObject.
		for (int i = 0; i < copolist.size(); i++) {
			shipQZPO po = copolist.get(i);
			LinearLayout layout = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(sp_params);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(5, 5, 5, 5);
			LinearLayout layout1 = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout1.setLayoutParams(sp_params1);
			layout1.setPadding(5, 5, 5, 5);
			layout1.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(layout1);
			TextView tv = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params2 = new LinearLayout.LayoutParams(
					cloWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(sp_params2);
			tv.setText("目的港:");
			tv.setTextSize(fontSize);
			tv.setTextColor(fontColor);
			layout1.addView(tv);
			TextView tv1 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv1.setLayoutParams(sp_params3);
			tv1.setText(po.getSFMDG());
			tv1.setTextSize(fontSize);
			tv1.setTextColor(fontColor);
			layout1.addView(tv1);
			
			LinearLayout layout11 = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params4 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout11.setLayoutParams(sp_params4);
			layout11.setPadding(5, 5, 5, 5);
			layout11.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(layout11);
			TextView tv2 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params5 = new LinearLayout.LayoutParams(
					cloWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			tv2.setLayoutParams(sp_params5);
			tv2.setText("停泊地点:");
			tv2.setTextSize(fontSize);
			tv2.setTextColor(fontColor);
			layout11.addView(tv2);
			TextView tv3 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params6 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv3.setLayoutParams(sp_params6);
			tv3.setText(po.getTBDD());
			tv3.setTextSize(fontSize);
			tv3.setTextColor(fontColor);
			layout11.addView(tv3);
			
			LinearLayout layout12 = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params7 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout12.setLayoutParams(sp_params7);
			layout12.setPadding(5, 5, 5, 5);
			layout12.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(layout12);
			TextView tv4 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params8 = new LinearLayout.LayoutParams(
					cloWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			tv4.setLayoutParams(sp_params8);
			tv4.setText("签证类型:");
			tv4.setTextSize(fontSize);
			tv4.setTextColor(fontColor);
			layout12.addView(tv4);
			TextView tv5 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params9 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv5.setLayoutParams(sp_params9);
			tv5.setText(po.getJCGBZ());
			tv5.setTextSize(fontSize);
			tv5.setTextColor(fontColor);
			layout12.addView(tv5);
			
			LinearLayout layout13 = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params10 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout13.setLayoutParams(sp_params10);
			layout13.setPadding(5, 5, 5, 5);
			layout13.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(layout13);
			TextView tv6 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params11 = new LinearLayout.LayoutParams(
					cloWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			tv6.setLayoutParams(sp_params11);
			tv6.setText("签证时间:");
			tv6.setTextSize(fontSize);
			tv6.setTextColor(fontColor);
			layout13.addView(tv6);
			TextView tv7 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params12 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv7.setLayoutParams(sp_params12);
			tv7.setText(po.getTXSJ());
			tv7.setTextSize(fontSize);
			tv7.setTextColor(fontColor);
			layout13.addView(tv7);
			
			
			LinearLayout layout14 = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params13 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout14.setLayoutParams(sp_params13);
			layout14.setPadding(5, 5, 5, 5);
			layout14.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(layout14);
			TextView tv8 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params14 = new LinearLayout.LayoutParams(
					cloWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
			tv8.setLayoutParams(sp_params14);
			tv8.setText("签证人:");
			tv8.setTextSize(fontSize);
			tv8.setTextColor(fontColor);
			layout14.addView(tv8);
			TextView tv9 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params15 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv9.setLayoutParams(sp_params15);
			tv9.setText(po.getJBR());
			tv9.setTextSize(fontSize);
			tv9.setTextColor(fontColor);
			layout14.addView(tv9);
			
			LinearLayout layout15 = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params16 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout15.setLayoutParams(sp_params16);
			layout15.setPadding(5, 5, 5, 5);
			layout15.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(layout15);
			TextView tv10 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params17 = new LinearLayout.LayoutParams(
					cloWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
			tv10.setLayoutParams(sp_params17);
			tv10.setText("签证机构:");
			tv10.setTextSize(fontSize);
			tv10.setTextColor(fontColor);
			layout15.addView(tv10);
			TextView tv11 = new TextView(getApplicationContext());
			LinearLayout.LayoutParams sp_params18 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv11.setLayoutParams(sp_params18);
			tv11.setText(po.getTeamid());
			tv11.setTextSize(fontSize);
			tv11.setTextColor(fontColor);
			layout15.addView(tv11);
			contentLayout.addView(layout);
			LinearLayout layout2 = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params19 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					1);
			layout2.setLayoutParams(sp_params19);
			layout2.setBackgroundColor(Color.GRAY);
			contentLayout.addView(layout2);
		}
	}
	@Override
	public void socketError(int status) {
		// The socket's status is used directly as the message code, so it must be one of the
		// handler's cases to have any effect.
		notConnectHandler.sendEmptyMessage(status);
	}
	@Override
	public void socketReceiveData(int stauts, int groupid,String cameraid) {
		// The status is posted to the handler before the base class handles the same callback.
		notConnectHandler.sendEmptyMessage(stauts);
		super.socketReceiveData(stauts, groupid,cameraid);
	}
	@Override
	public synchronized void socketReceiveData(String uuid, String tname,int count,String contents) {
		// Reset before matching, so a reply whose uuid matches no pending request leaves an empty
		// list.
		copolist = new ArrayList<shipQZPO>();
		for (int p = 0; p < sendObjList.size(); p++) {
			if (p < sendObjList.size()) {
				sendObj iterable_element = sendObjList.get(p);
				// contains rather than equals: a stored uuid matches whenever it includes the
				// received string. Every match re-parses the same contents and posts another 11.
				if (iterable_element.getUuid().contains(uuid)) {
					copolist = XMLToObject(contents);
					// copolist is assigned before 11 is posted, so the handler sees the parsed
					// list when it draws.
					notConnectHandler.sendEmptyMessage(11);
					iterable_element.setIsfinish(1);
					sendObjList.set(p, iterable_element);
				}
			}
		}
		// Counts finished requests; with one request and its reply matched, cc = 1 = size, so the
		// list is cleared and a late duplicate reply matches nothing.
		int cc = 0;
		for (sendObj obj : sendObjList) {
			if (obj.getIsfinish() > 0)
				cc++;
		}
		GlobalUtil.Log(null, "返回结果:" + cc + "/" + sendObjList.size());
		if (cc == sendObjList.size()) {
			sendObjList.clear();
		}
		// Posted after 11, so the spinner is hidden after loadData runs, which loadData does not
		// do itself.
		notConnectHandler.sendEmptyMessage(998);
	}
	
	/**
	 * XML转对象
	 * 
	 * @param contents
	 * @return
	 */
	private List<shipQZPO> XMLToObject(String contents) {
		List<shipQZPO> list = new ArrayList<shipQZPO>();
		// An empty reply returns an empty list, which leads the handler to show the no-data
		// message.
		if (contents.length() > 0) {
			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>",contents);
			while (m.find()) {
				shipQZPO po = new shipQZPO();
				MatchResult mr = m.toMatchResult();
				String value = mr.group(0);
				Matcher SFMDG =  GlobalUtil.GetMidValue("<SFMDG>","</SFMDG>", value);
				if(SFMDG.find()){
					mr = SFMDG.toMatchResult();
					po.setSFMDG(mr.group(0));
				}
				Matcher TBDD =  GlobalUtil.GetMidValue("<TBDD>","</TBDD>", value);
				if(TBDD.find()){
					mr = TBDD.toMatchResult();
					po.setTBDD(mr.group(0));
				}
				Matcher JCGBZ =  GlobalUtil.GetMidValue("<JCGBZ>","</JCGBZ>", value);
				if(JCGBZ.find()){
					mr = JCGBZ.toMatchResult();
					po.setJCGBZ(mr.group(0));
				}
				Matcher TXSJ =  GlobalUtil.GetMidValue("<TXSJ>","</TXSJ>", value);
				if(TXSJ.find()){
					mr = TXSJ.toMatchResult();
					po.setTXSJ(mr.group(0));
				}
				Matcher JBR =  GlobalUtil.GetMidValue("<JBR>","</JBR>", value);
				if(JBR.find()){
					mr = JBR.toMatchResult();
					po.setJBR(mr.group(0));
				}
				Matcher teamid =  GlobalUtil.GetMidValue("<teamid>","</teamid>", value);
				if(teamid.find()){
					mr = teamid.toMatchResult();
					po.setTeamid(mr.group(0));
				}
				
				list.add(po);
			}
		}return list;
	}
}
