/*
 * Shows a paged list of notices of one type, taken from the intent extra "notificationtype",
 * loaded from a server through a socket client. onCreate starts a SocketClientNew thread and posts
 * message 1004, whose handler case calls initListDate; that method builds a paged SQL query with
 * initSql and sends it or queues it, recording it in sendList. The server's reply comes back
 * through socketReceiveData as message 1, which XMLToObject parses into mData for myAdapter to
 * show. The footer's more button advances pageIndex and repeats the cycle, and tapping a row opens
 * the detail screen for the type. All state changes go through the handler.
 */
package cn.nornemex.msa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import java.util.regex.Matcher;

//会议信息列表
public class MeetingInfoListActivity extends BaseActivity implements CallBack_Event{

	private myAdapter myAdapter;
	private List<MeetingInfoPO> mData;
	private ListView crew_listview;
	private View loadMoreView;
	private Button loadMoreButton;
	private ImageView imgHome;
	private TextView rsView;
	private ProgressBar loadBar;
	ProgressDialog m_pd;
	private int pageSize = 20;   //每页条数
	private int pageIndex = 1;   //当前页码
	private boolean loading = false;   //是否正在加载
	private String notificationtype; 
	protected View historyBottomMenuView = null;
	protected int historyBottomMenuId = 0;
	private LinearLayout layoutHome, layoutBack;
	private TextView crewnumber, tvTitle;
	private String columns = "id,name,times,dept";
	/**
	 * Queries sent or waiting to be sent; a reply is applied only while this is non-empty, and it
	 * is cleared once a page is shown.
	 */
	private List<HashMap<String, Object>> sendList = new ArrayList<HashMap<String, Object>>();
	private RelativeLayout layout_bottommenu;
	

	 @Override
	 protected void onDestroy() {
		 // Stops the socket client started in onCreate or onRestart; onStop does the same, so stop
		 // can be called twice on one client.
		 if(scn!=null){scn.stop();} 
	        super.onDestroy();
	    }
	 @Override
		protected void onStop() {
			if(scn!=null){scn.stop();}
		        super.onStop();
		    }
	 @Override
		protected void onRestart() {
		 	// A new client and thread replace the one stopped in onStop, so coming back to the
		 	// screen reconnects.
		 	scn = new SocketClientNew(this);
	 		new Thread(scn).start();
		    	 super.onRestart();
		     }
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activityTag = "D";
		actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crewlistview);
		scn = new SocketClientNew(this); 
		new Thread(scn).start();
		
		layout_bottommenu = (RelativeLayout) this.findViewById(R.id.layout_bottommenu);
		// activityTag is "D", which the contains check matches, so the bottom menu is hidden here.
		if(layout_bottommenu!=null && "D,L".contains(activityTag) ){
            layout_bottommenu.setVisibility(View.GONE);
        }
		notificationtype = this.getIntent().getStringExtra("notificationtype");
		initControl();
		
		initListView();
		mData = new ArrayList<MeetingInfoPO>();
		myAdapter = new myAdapter(this);
		crew_listview.setAdapter(myAdapter);

		// The first page is requested through message 1004 after SendThreadSleep milliseconds; if
		// the socket is not connected by then, initListDate only queues the query.
		Message msg = handler.obtainMessage();
        msg.what = 1004;
        handler.sendMessageDelayed(msg,SendThreadSleep);
	}

	private void initControl() {
		
		layoutHome = (LinearLayout) this.findViewById(R.id.layoutHome);
        layoutHome.setVisibility(View.VISIBLE);
        imgHome = (ImageView) this.findViewById(R.id.imgHome);
        imgHome.setVisibility(View.VISIBLE);
        layoutHome.setOnClickListener(homeOnClickListener);
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText(notificationtype);
		layoutBack = (LinearLayout) this.findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);
		
		crewnumber = (TextView) this.findViewById(R.id.crewnumber);
		crewnumber.setVisibility(View.GONE);

		crew_listview = (ListView) findViewById(R.id.crew_listview);
		crew_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Skips taps on the footer row, whose position equals mData.size().
				if(mData.size() > position) {
					MeetingInfoPO ci = mData.get(position);
					Intent it = null;
					// The target detail screen depends on the type; all four types pass the row
					// id, and all but the meeting type also pass the type.
					if("会议通知".equals(notificationtype)){
						it = new Intent(MeetingInfoListActivity.this, MeetingInfoDetailActivity.class);
						it.putExtra("id", ci.getId());
					}
					
					else if("其他通知".equals(notificationtype)){
						it = new Intent(MeetingInfoListActivity.this, NotificationInfoDetailActivity.class);
						it.putExtra("id", ci.getId());
						it.putExtra("notificationtype", notificationtype);
					}
					
					else if("明文传真".equals(notificationtype)){
						it = new Intent(MeetingInfoListActivity.this, FaxInfoDetailActivity.class);
						it.putExtra("id", ci.getId());
						it.putExtra("notificationtype", notificationtype);
					}
					else if("友情提示".equals(notificationtype)){
						it = new Intent(MeetingInfoListActivity.this, NotificationInfoDetailActivity.class);
						it.putExtra("id", ci.getId());
						it.putExtra("notificationtype", notificationtype);
					}
					
					startActivity(it);
				}
			}
		});
	}
	/**
	 * Builds the query for the current page and either sends it now or just records it with an
	 * empty uuid; either way the entry marks a page as pending, so that case 1 accepts the reply
	 * and case 103 can resend it.
	 */
	private void initListDate(){
    	String sql = initSql();
    	
    	if(scn.isConnected){
			try {
    			
				scn.send_10H(1, columns, sql);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("sql", sql);
				sendList.add(map);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    	}
    	else{
    		String uuid = "";
    		HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("uuid", uuid);
			map.put("sql", sql);
			sendList.add(map);
    	}
    	
    	
    }
	//按通知类型生成分页查询sql语句
    private String initSql(){
    	 String str = "";
    	 // Row bounds for ROW_NUMBER, which starts at 1: page 1 gives 0 to 20, page 2 gives fcount
    	 // 20+1=21 to pcount 40, so pages never overlap.
    	 int pcount = pageIndex * pageSize;
         int fcount = (pageIndex - 1) * pageSize;
         if(pageIndex != 1){
         	fcount++;
         }
        // Each type reads a different table or category but aliases its columns to id, name, times
        // and dept so XMLToObject parses them alike; an unknown type returns an empty string.
        if("会议通知".equals(notificationtype)){  
        	str ="select * from(\n" +
        			"  Select  id,meetname as name,intime as times,dept,  \n" +
        			"        row_number() over(order by intime desc) rn    from dbo.MeetingInform " +
        			")  tb where rn between "+ String.valueOf(fcount) +" and "+ String.valueOf(pcount);
        }
        else if("其他通知".equals(notificationtype)){
        	str ="select * from(\n" +
        			"  select id,title as name,intime as times,department as dept, \n" +
        			"        row_number() over(order by intime desc) rn    from dbo.content_edit where categoryid= 93" +
        			")  tb where rn between "+ String.valueOf(fcount) +" and "+ String.valueOf(pcount);
        } 
        
        else if("明文传真".equals(notificationtype)){
        	str ="select * from(\n" +
        			"  select id,title as name,intime as times,dept , \n" +
        			"        row_number() over(order by intime desc) rn    from dbo.fax" +
        			")  tb where rn between "+ String.valueOf(fcount) +" and "+ String.valueOf(pcount);
        }
        
        else if("友情提示".equals(notificationtype)){
        	str ="select * from(\n" +
        			"  select id,title as name,intime as times,department as dept ,\n" +
        			"        row_number() over(order by intime desc) rn    from dbo.content_edit where categoryid= 234" +
        			")  tb where rn between "+ String.valueOf(fcount) +" and "+ String.valueOf(pcount);
        }
		return str;
    }
	private void initListView(){
		// The footer holds the more button and spinner; noDataMsg later replaces its children.
		loadMoreView = this.getLayoutInflater().inflate(R.layout.loadmorenews, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		if(loadBar == null){
			loadBar = (ProgressBar) loadMoreView.findViewById(R.id.loadBar);
		}
		loadMoreButton.setOnClickListener(moreclick);
		loadMoreView.setOnClickListener(moreclick);
		crew_listview.addFooterView(loadMoreView);
	}
	
	//加载更多
	View.OnClickListener moreclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignores taps while a page is in flight; loading is reset only in case 1 after a
			// reply.
			if(loading){
				return;
			}
			loading = true;
			loadBar.setVisibility(View.VISIBLE);
			loadMoreButton.setText("正在加载中...");
			// After a 2-second delay the page number is advanced and message 1004 runs the load on
			// the handler's thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pageIndex++;          //当前页码 + 1
					new Thread(new Runnable() {
						public void run() {
							handler.sendEmptyMessage(1004);
						}
					}).start();
				}
			}, 2000);
		}
	};

	/**
	 * Bound to the thread that built the activity, so socket callbacks reach views and mData only
	 * through here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// A reply is applied only while a query is pending; its rows are appended to
					// mData.
					if(sendList.size()>0){
						List<MeetingInfoPO> list = XMLToObject((String)msg.obj);
						mData.addAll(list);
						myAdapter.notifyDataSetChanged();
	
						// A short page means no more rows: on page 2 with 35 rows in all, 35 < 40,
						// so the footer is removed; a full page keeps the button.
						if(mData.size() < pageIndex * pageSize){
							crew_listview.removeFooterView(loadMoreView);
						}
						else{
							loadBar.setVisibility(View.INVISIBLE);
							loadMoreButton.setText("更    多");
						}
						sendList.clear();
						loading = false;
					}
					break;
				// Codes 102 and 103 arrive through socketError(int), which forwards the status
				// unchanged.
				case 102:
					noDataMsg();    //没有数据
					showToast(MeetingInfoListActivity.this, "服务器未连接，不能进行消息发送...");
					break;
				case 103:
					GlobalUtil.Log(null,"测试1");
					if(sendList.size()>0){
						GlobalUtil.Log(null,"测试2"+sendList.size());
						// Resends only the first pending query, and only once the socket reports
						// that it is connected.
						if(scn.isConnected){


							GlobalUtil.Log(null,"测试3"+sendList.size());
							String sql = (String) sendList.get(0).get("sql");
							try {
								scn.send_10H(1, columns, sql);
								GlobalUtil.Log(null,"重新发送");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
					break;
				// Sent by socketReceiveData when its status is 0: keeps loaded rows and drops the
				// footer, or shows the empty message if nothing loaded.
				case 3:
					if(mData.size()>0){
						crew_listview.removeFooterView(loadMoreView);
					}
					else{
						noDataMsg();    //没有数据
					}
					break;
				case 1004:
					// Shared entry for the first page and each later one; sets the busy state
					// before building the query.
					loading = true;
					loadBar.setVisibility(View.VISIBLE);
					loadMoreButton.setText("正在加载中...");
					initListDate();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void socketError(int status, int viewid, SocketClient sc) {
		
	}

	@Override
	public void socketError(int status) {
		handler.sendEmptyMessage(status);
	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		super.socketReceiveData(stauts, groupid, cameraid);
		if(0==stauts){
			handler.sendEmptyMessage(3);
		}
	}
	private void noDataMsg(){
		// Builds the message view once and swaps it in for the footer's button and spinner; later
		// calls only reset the text.
		if(rsView == null){
			((LinearLayout) loadMoreView).removeAllViews();
			rsView = new TextView(this.getApplicationContext());
			rsView.setTextSize(20);
			rsView.setGravity(Gravity.CENTER);
			rsView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));
			  ((LinearLayout) loadMoreView).addView(rsView);
		}
	    rsView.setText("没有搜索到相关数据!");
	}
	@Override
	public void socketReceiveData(String uuid, String tname, int count,
			String contents) {
		try {
        	// Posts the raw reply to the handler so that parsing and list updates happen on its
        	// thread.
        	Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = contents;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
	}
	/**
	 * Splits the reply into RECORD blocks and fills one MeetingInfoPO per block from its id, name,
	 * times and dept elements; a missing element leaves that field unset, and an empty reply
	 * yields an empty list.
	 */
	private List<MeetingInfoPO> XMLToObject(String contents){  
		List<MeetingInfoPO> list = new ArrayList<MeetingInfoPO>();
		String record = "";
		Matcher m = null;
		MeetingInfoPO po = null;
		if(contents.length()>0){
			m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents);
			while(m.find()){
				
				po = new MeetingInfoPO();
				record = m.toMatchResult().group(0);
				
				Matcher idMatcher = GlobalUtil.GetMidValue("<id>", "</id>", record);
				if(idMatcher.find()){
					po.setId(idMatcher.toMatchResult().group(0));
				}
				Matcher nameMatcher = GlobalUtil.GetMidValue("<name>", "</name>", record);
				if(nameMatcher.find()){
					po.setName(nameMatcher.toMatchResult().group(0));
				}
				Matcher timesMatcher = GlobalUtil.GetMidValue("<times>", "</times>", record);
				if(timesMatcher.find()){
					// Keeps the text up to the first "日" and adds that character back, then caps
					// it at 10 characters; text without "日" gets it appended to the whole value
					// before the cap.
					String time = timesMatcher.toMatchResult().group(0).split("日")[0]+"日";
					try{
					if(time.length()>10){
					po.setMeettime(time.substring(0, 10));
					}else
						po.setMeettime(time);
					
					
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				Matcher deptMatcher = GlobalUtil.GetMidValue("<dept>", "</dept>", record);
				if(deptMatcher.find()){
					try{
						// All spaces are removed from the department text.
						String dept = deptMatcher.toMatchResult().group(0).replaceAll(" ", "");
						po.setDept(dept);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
				list.add(po);
			}
		}
		return list;
	}
	
	
	public final class ViewHolder {
		public TextView name;
		public TextView time;
		public TextView dept;
	}

	/**
	 * Reads mData directly, so after changing the list callers must call notifyDataSetChanged, as
	 * case 1 does.
	 */
	public class myAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public myAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}
		public Object getItem(int arg0) {
			return null;
		}
		public void addNewsItem(MeetingInfoPO newsitem) {
			mData.add(newsitem);
		}
		public long getItemId(int arg0) {
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			MeetingInfoPO ci = mData.get(position);
			String _name = ci.getName();
			String _time = ci.getMeettime();
			String _dept = ci.getDept();
			if(convertView != null){
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row is reused only if it already shows the same name; otherwise a new row
			// is inflated and tagged.
			if(holder == null || !holder.name.getText().toString().equals(_name)){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.meetings_itemlist, null);
				holder.name = (TextView) convertView.findViewById(R.id.newstitle);     
				holder.time = (TextView) convertView.findViewById(R.id.newstime);
				holder.dept = (TextView) convertView.findViewById(R.id.newsdept);

				convertView.setTag(holder);
			}
			holder.name.setText(_name);
			holder.time.setText(_time);
			holder.dept.setText(_dept);
			return convertView;

		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu.
		return false;
	}

}
