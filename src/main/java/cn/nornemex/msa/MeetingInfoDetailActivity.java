/*
 * Shows the details of one meeting notice fetched over a socket connection by its numeric id.
 * onCreate starts a SocketClientNew on its own thread, shows a progress dialog and, two seconds
 * later, posts message 1004 so initListDate sends the query or queues it in sendList. Socket
 * callbacks run off the UI thread, so they only post messages to handler, which does all view
 * work. A reply arrives as message 1, is parsed by XMLToObject and fills the text views, and
 * clearing sendList afterwards makes later replies be ignored.
 */
package cn.nornemex.msa;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.db.MeetingInfoPO;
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

public class MeetingInfoDetailActivity extends BaseActivity implements CallBack_Event{
	private String id;

	private LinearLayout layoutBack,layoutHome;
	private ImageView imgBack,imgHome;
	private TextView tvTitle,tvViewName,tvViewMt,tvViewTopic,tvViewRF,tvViewTM,tvViewAttendee,tvViewDept,tvViewContact,tvViewTel,tvViewIntime,tvViewPl;
	private RelativeLayout layout_bottommenu;
	
	protected View historyBottomMenuView = null;
	protected int historyBottomMenuId = 0;
	
	private View loadMoreView;
	private TextView rsView;
	private ProgressDialog mpDialog;
	/**
	 * Column names sent with each query; they match, in order, the aliases that initSql gives the
	 * selected columns.
	 */
	private String columns="id,name,mt,topic,rf,tm,attendee,depart,contact,tel,intime,pl,dept";
	
	/**
	 * Queries sent or waiting for a reply; non-empty means a result is still expected, and message
	 * 103 resends its first entry.
	 */
	private List<HashMap<String, Object>> sendList = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * scn is inherited from BaseActivity; stopping it here and in onStop ends the socket thread,
	 * so onRestart has to build and start a new client.
	 */
	@Override
	protected void onDestroy() {
		if(scn != null)
			scn.stop();
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		if(scn != null)
			scn.stop();
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		super.onRestart();
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// activityTag is set before the layout code below reads it.
		activityTag = "D";
		actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meetinginfodetail);
		
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		
		this.setProgressDialogVisibility(true);
		
		layout_bottommenu = (RelativeLayout)findViewById(R.id.layout_bottommenu);
		// activityTag was just set to "D", so this check holds and the bottom menu is hidden
		// whenever the layout contains one.
		if(layout_bottommenu!=null && "D,L".contains(activityTag))
			layout_bottommenu.setVisibility(View.GONE);
		
		id =this.getIntent().getStringExtra("id");
		
        initControl();        
        // The query is sent two seconds after start-up through message 1004, giving the socket
        // thread time to connect before initListDate checks isConnected.
        Message msg = handler.obtainMessage();
    	msg.what = 1004;
    	handler.sendMessageDelayed(msg, 2000);
		
	}

    //初始化控件
	private void initControl() {
        layoutHome = (LinearLayout)findViewById(R.id.layoutHome);
        layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView)findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("会议通知");
		layoutBack = (LinearLayout)findViewById(R.id.layoutBack);
		imgBack = (ImageView)findViewById(R.id.imgBack);
		layoutBack.setOnClickListener(backOnClickListener);
		
		tvViewName = (TextView)findViewById(R.id.tvViewName);
		tvViewMt = (TextView)findViewById(R.id.tvViewMt);
		tvViewTopic = (TextView)findViewById(R.id.tvViewTopic);
		tvViewRF = (TextView)findViewById(R.id.tvViewRF);
		tvViewTM = (TextView)findViewById(R.id.tvViewTM);
		tvViewAttendee = (TextView)findViewById(R.id.tvViewAttendee);
		tvViewDept = (TextView)findViewById(R.id.tvViewDept);
		tvViewContact = (TextView)findViewById(R.id.tvViewContact);
		tvViewTel = (TextView)findViewById(R.id.tvViewTel);
		tvViewIntime = (TextView)findViewById(R.id.tvViewIntime);
		tvViewPl = (TextView)findViewById(R.id.tvViewPl);
		loadMoreView = findViewById(R.id.loadMoreView);
		
	}

    /**
     * Sends the detail query right away when connected; otherwise stores it with an empty uuid so
     * message 103 can send it later. In both cases the entry in sendList lets the reply through in
     * message 1.
     */
    private void initListDate(){
    	/*获取SQL语句*/
		String sql = initSql();
		String uuid="";
		/*判断是否联机*/
		if(scn.isConnected){
			/*是，数据交客户端处理*/
			try {
				scn.send_10H(1,columns, sql);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("sql", sql);
				sendList.add(map);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			/*否，暂存查询语句*/
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("uuid", uuid);
			map.put("sql", sql);
			sendList.add(map);
		}
	}
	
	private String initSql(){
		String sql = "" ;
		/*只接受数字编号，防止拼接注入*/
		String safeId = (id != null && id.matches("-?\\d+")) ? id : "null";
		sql ="  select  id, meetname as name,meettime as mt,topic,ratifier as rf,toastmaster as tm,attendee,department as depart,contact,tel,intime,place as pl,dept \n"
			+"  from dbo.MeetingInform where id ="+ safeId;
		return sql;
	}
    
	/**
	 * Message codes: 1 carries reply XML, 3 means no data, 101 and 102 are socket statuses that
	 * close the dialog, 103 retries the pending query, and 1004 starts the first query.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 1:
				// Without a pending query the reply is dropped; since sendList is cleared after
				// the first reply fills the views, a duplicate reply does not overwrite them.
				if(sendList.size()>0){
					MeetingInfoPO meetingInfo = XMLToObject( (String)msg.obj);
	
					tvViewName.setText(meetingInfo.getName());
					tvViewMt.setText(meetingInfo.getMeettime());
					// Topic and attendee use <br> as a line break; it is turned into a newline for
					// display.
					tvViewTopic.setText(meetingInfo.getTopic().replaceAll("<br>", "\n"));
					tvViewRF.setText(meetingInfo.getRatifier());
					tvViewTM.setText(meetingInfo.getToastmaster());
					tvViewAttendee.setText(meetingInfo.getAttendee().replaceAll("<br>", "\n"));
					tvViewDept.setText(meetingInfo.getDepartment());
					tvViewContact.setText(meetingInfo.getContact());
					tvViewTel.setText(meetingInfo.getTel());
					tvViewIntime.setText(meetingInfo.getIntime());
					tvViewPl.setText(meetingInfo.getPlace());

					setProgressDialogVisibility(false);
					sendList.clear();
				}
				break;
			case 101:
				setProgressDialogVisibility(false);
				break;
			case 102:
				setProgressDialogVisibility(false);
				break;
			case 103:
				// Only the first queued query is resent, and it stays in sendList until a reply
				// clears it.
				if(sendList.size()>0 && scn.isConnected){
					
					String sql = (String)sendList.get(0).get("sql");
					try {
						scn.send_10H(1,columns, sql);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			case 3:
				noDataMsg();
				setProgressDialogVisibility(false);
			    break;
			case 1004:
				initListDate();                
				break;
			}
		}
	};
	
	@Override
	public void socketError(int status, int viewid, SocketClient scn) {
		

	}

	@Override
	public void socketError(int status) {
		// The socket status code is used as the message code, so a status of 103 triggers the
		// retry case and 101 or 102 closes the dialog.
		handler.sendEmptyMessage(status);
	}
	@Override
	public void socketReceiveData(int stauts,int groupid, String cameraid) {
		super.socketReceiveData(stauts,groupid, cameraid);
		// Status 0 is shown as the no-data message on the UI thread.
		if(stauts == 0) {
			handler.sendEmptyMessage(3);
		}
	}
	
	/**
	 * Creates the dialog once and reuses it; it can be cancelled by the user. Any exception while
	 * showing or cancelling is caught, so it never reaches the handler.
	 */
	private void setProgressDialogVisibility(boolean isVisible) {
		try {
			if(isVisible) {
				if(mpDialog == null) {
					mpDialog = new ProgressDialog(this);
					mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mpDialog.setTitle("提示");
					mpDialog.setMessage("正在加载数据。。。");
					mpDialog.setIndeterminate(false);
					mpDialog.setCancelable(true);
				}
				if(!mpDialog.isShowing())
					mpDialog.show();
			}else {
				if(mpDialog != null && mpDialog.isShowing())
					mpDialog.cancel();
			}
		}catch(Exception e) {}
	}
	
	private void noDataMsg() {
		// On the first call, the contents of loadMoreView are replaced by one centred text view;
		// later calls only reset its text.
		if(rsView == null) {
			((LinearLayout)loadMoreView).removeAllViews();
			rsView = new TextView(this.getApplicationContext());
			rsView.setTextSize(20);
			rsView.setGravity(Gravity.CENTER);
			rsView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT));
			((LinearLayout)loadMoreView).addView(rsView);
		}
		rsView.setText("没有搜索到相关数据!");
	}

	@Override
	public void socketReceiveData(String uuid, String tname, int count,
			String contents) {
		try {
			
			// The reply is handed to the UI thread as message 1 with the raw contents as its
			// object.
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = contents;
			handler.sendMessage(msg);
			
		} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Builds one MeetingInfoPO from the reply; empty contents give an object with nothing set.
	 * Each <RECORD> block is scanned for the thirteen tags named in columns, and a tag that is
	 * absent leaves that field as it was. With two records, the second overwrites each field it
	 * contains, while fields found only in the first keep their values.
	 */
	private MeetingInfoPO XMLToObject(String contents)
	{
		MeetingInfoPO meetingInfo = null;
		meetingInfo = new MeetingInfoPO();
		if (contents.length() > 0)
		{
			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>",
					contents);
			for (; m.find();)
			{

				MatchResult mr = m.toMatchResult();
				// Field tags are searched only inside this record's text, so a tag in one record
				// never fills a field while another record is being read.
				String strxml = mr.group(0);
				
				Matcher id = GlobalUtil.GetMidValue("<id>",
						"</id>", strxml);
				if(id.find())
					meetingInfo.setId(id.toMatchResult().group(0));
				
				Matcher name = GlobalUtil.GetMidValue("<name>",
						"</name>", strxml);
				if(name.find())
					meetingInfo.setName(name.toMatchResult().group(0));
				
				Matcher mt = GlobalUtil.GetMidValue("<mt>",
						"</mt>", strxml);
				if(mt.find())
					meetingInfo.setMeettime(mt.toMatchResult().group(0));
				
				Matcher topic = GlobalUtil.GetMidValue("<topic>",
						"</topic>", strxml);
				if(topic.find())
					meetingInfo.setTopic(topic.toMatchResult().group(0));
				
				Matcher rf = GlobalUtil.GetMidValue("<rf>",
						"</rf>", strxml);
				if(rf.find())
					meetingInfo.setRatifier(rf.toMatchResult().group(0));
				
				Matcher tm = GlobalUtil.GetMidValue("<tm>",
						"</tm>", strxml);
				if(tm.find())
					meetingInfo.setToastmaster(tm.toMatchResult().group(0));
				
				Matcher attendee = GlobalUtil.GetMidValue("<attendee>",
						"</attendee>", strxml);
				if(attendee.find())
					meetingInfo.setAttendee(attendee.toMatchResult().group(0));
				
				Matcher depart = GlobalUtil.GetMidValue("<depart>",
						"</depart>", strxml);
				if(depart.find())
					meetingInfo.setDepartment(depart.toMatchResult().group(0));
				
				Matcher contact = GlobalUtil.GetMidValue("<contact>",
						"</contact>", strxml);
				if(contact.find())
					meetingInfo.setContact(contact.toMatchResult().group(0));
				
				Matcher tel = GlobalUtil.GetMidValue("<tel>",
						"</tel>", strxml);
				if(tel.find())
					meetingInfo.setTel(tel.toMatchResult().group(0));
				
				Matcher intime = GlobalUtil.GetMidValue("<intime>",
						"</intime>", strxml);
				if(intime.find())
					meetingInfo.setIntime(intime.toMatchResult().group(0));
				
				Matcher pl = GlobalUtil.GetMidValue("<pl>",
						"</pl>", strxml);
				if(pl.find())
					meetingInfo.setPlace(pl.toMatchResult().group(0));
				
				Matcher dept = GlobalUtil.GetMidValue("<dept>",
						"</dept>", strxml);
				if(dept.find())
					meetingInfo.setDept(dept.toMatchResult().group(0));
			}
		}
		return meetingInfo;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this screen.
		return false;
	}

}
