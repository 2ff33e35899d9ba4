/*
 * Shows a paged list of navigation notices of two kinds, switched by two buttons. Data is fetched
 * by building a paged SQL query and sending it through a socket client on a background thread.
 * Each request is queued in sendList and tagged in sendObjList with -1 or -2 plus the uuid the
 * send returns. When a reply arrives, that uuid picks message 1001 or 1002 for timerHandler, which
 * parses the records into NavInfo items, appends them to mData and decides whether the load-more
 * footer stays. Tapping a row opens a detail screen with the item id and notice type.
 */
package cn.nornemex.msa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.db.NavInfo;
import cn.nornemex.msa.db.sendObj;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.SocketClient;
import cn.nornemex.msa.util.SocketClientNew;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

public class NavAnnounceActivity extends BaseActivity implements CallBack_Event {
	//返回
	private LinearLayout layoutBack;
	//首页
	private LinearLayout layoutHome;
	
	private TextView tvTitle;
	protected View handler;

	private ListView lv;
	private MyAdapter myAdapter;
	private List<NavInfo> mData;
	
	/**
	 * One-based page number. initData turns it and pageSize into a row-number range, and the
	 * handler compares mData.size() with pageIndex * pageSize to tell whether a full page came
	 * back.
	 */
	private int pageIndex = 1;
	private int pageSize = 15;

	private Button loadMoreButton;
	private ProgressBar loadBar;
	private View loadMoreView;
	
	private Button btnChannel;
	private Button btnNavInfo;
	private RelativeLayout layout_bottommenu;
	
	//1:航道通告,2:通航信息
	private int mType = 1;
	
	//异步发送的数据包
	private List<HashMap<String,Object>> sendList = Collections.synchronizedList(new ArrayList<HashMap<String, Object>>());
	
	/**
	 * Stops any previous socket client and starts a fresh one on its own thread, so requests made
	 * after a restart go through a new client.
	 */
	@Override
	protected void onRestart() {
		if(scn!=null){
			scn.stop();
		}
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		if(scn!=null){
			scn.stop();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activityTag = "D";
		actList.add(this);// 把所有活动中加入
		 
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navannounce);
		layout_bottommenu = (RelativeLayout)findViewById(R.id.layout_bottommenu);
		// activityTag was just set to "D", which "D,L" contains, so the bottom menu is hidden
		// whenever the layout has one.
		if (layout_bottommenu != null && "D,L".contains(activityTag)) {
			layout_bottommenu.setVisibility(View.GONE);
		}
		//标题
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getActivityTitle(this.getClass().getName()));
        //首页
        layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
        layoutHome.setVisibility(View.VISIBLE);
        layoutHome.setOnClickListener(homeOnClickListener);
        //返回
        layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
        layoutBack.setOnClickListener(this.backOnClickListener);
    	
		btnChannel = (Button)findViewById(R.id.btnChannel);
		btnNavInfo = (Button)findViewById(R.id.btnNavInfo);
		btnChannel.setOnClickListener(btnOnClickListener);
		btnNavInfo.setOnClickListener(btnOnClickListener);
		lv = (ListView)findViewById(R.id.lv);
		mData = new ArrayList<NavInfo>();
		//添加更多按钮
		initListView();
		
		myAdapter = new MyAdapter(this);
		lv.setAdapter(myAdapter);
		mType = 1;
		Message msg = timerHandler.obtainMessage();
		msg.what = 1004;
		// 延后启动数据加载
		timerHandler.sendMessageDelayed(msg, SendThreadSleep);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Skips taps on the footer view, whose position equals mData.size() and so has no
				// item.
				if (mData.size() > position) {
					NavInfo po = mData.get(position);
					String body = po.getBody();
					String html = "<p align='center'><font size=5>"+ po.getTitle()+"</font></p><br>";
					String notificationType = "航道通告";
					if(mType == 2)
						notificationType = "通航信息";
					Intent it = new Intent(NavAnnounceActivity.this,NotificationInfoDetailActivity.class);
					it.putExtra("id", po.getId());
					it.putExtra("notificationtype", notificationType);
					startActivity(it);
				}
			}
		});
	}
	
	/**
	 * Both tabs reset paging to page 1, clear the list and re-add the footer if an earlier load
	 * removed it. They then swap the highlighted button styles, set mType and send 1004 to fetch
	 * the first page of the chosen kind.
	 */
	View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnChannel:
				pageIndex=1;
				mData.clear();
				if(lv.getFooterViewsCount()<=0){
					//添加更多按钮
					initListView();
				}
				myAdapter.notifyDataSetChanged();
				btnNavInfo.setBackgroundResource(R.drawable.btn62_09);
				btnNavInfo.setTextColor(Color.WHITE);
				btnChannel.setBackgroundResource(R.drawable.btn62c_07);
				btnChannel.setTextColor(Color.BLACK);
				mType = 1;
				timerHandler.sendEmptyMessage(1004);
				break;
			case R.id.btnNavInfo:
				pageIndex=1;
				mData.clear();
				if(lv.getFooterViewsCount()<=0){
					//添加更多按钮
					initListView();
				}
				myAdapter.notifyDataSetChanged();
				btnNavInfo.setBackgroundResource(R.drawable.btn62c_09);
				btnNavInfo.setTextColor(Color.BLACK);
				btnChannel.setBackgroundResource(R.drawable.btn62_07);
				btnChannel.setTextColor(Color.WHITE);
				mType = 2;
				timerHandler.sendEmptyMessage(1004);
				break;
			default:
				break;
			}
		}
	};
	
	//定义一个全局唯一标识表
	public List<sendObj> sendObjList = new ArrayList<sendObj>();
		
	/**
	 * Disables the button first so repeated taps are ignored while a page loads. After 2000 ms it
	 * advances pageIndex and sends 1004 from a short-lived thread. The button is enabled again
	 * only when a full page arrives through 1001 or 1002.
	 */
	View.OnClickListener moreclick = new View.OnClickListener() {
		public void onClick(View v) {
			if (!loadMoreButton.isEnabled())
				return;
			loadMoreButton.setEnabled(false);
			loadBar.setVisibility(View.VISIBLE);
			loadMoreButton.setText("正在加载中...");

			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					pageIndex++;
					new Thread(new Runnable() {
						public void run() {
							timerHandler.sendEmptyMessage(1004);
						}

					}).start();
				}
			}, 2000);
		}

	};
	
	List<NavInfo> qxmap = new ArrayList<NavInfo>();
	List<NavInfo> swmap = new ArrayList<NavInfo>();
	
	/**
	 * Created on the main thread, so every list and footer update runs here. Socket callbacks and
	 * worker threads reach the UI only by sending it messages.
	 */
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Resends the first queued SQL when the client is connected, tagging the new uuid with
			// -mType so the reply routes to 1001 or 1002 like a normal request.
			case 103://重发未完成的请求
				if(sendList.size()>0){
					if(scn.isConnected){
						//发送数据
						String sql = (String) sendList.get(0).get("sql");
						try {
							String uuid = scn.send_10H(1, "id,ts,t,d", sql);
							sendObjList.add(new sendObj(-mType,uuid,null,0,0));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 1001://航道通告
				// Handled only while a request is outstanding and the tab still shows this kind,
				// so a late reply for the other tab is dropped. With pageIndex 2 and pageSize 15
				// the threshold is 30: 27 rows remove the footer as the last page, while 30
				// re-enable the button. Clearing sendList makes a duplicate reply fall through.
				if(sendList.size()>0 && mType == 1){
					List<NavInfo> map= XMLToObject(1,(String)msg.obj);
					mData.addAll(map);				
					myAdapter.notifyDataSetChanged();
					if (mData.size() < pageIndex * pageSize) {
						lv.removeFooterView(loadMoreView);
					} else {
						loadBar.setVisibility(View.INVISIBLE);
						loadMoreButton.setText("更    多");
						loadMoreButton.setEnabled(true);
					}
					sendList.clear();
				}
				break;
			// Same flow as 1001 for the second kind, guarded by mType == 2.
			case 1002://通航信息
				if(sendList.size()>0 && mType == 2){
					List<NavInfo> map= XMLToObject(1,(String)msg.obj);
					mData.addAll(map);				
					myAdapter.notifyDataSetChanged();
					if (mData.size() < pageIndex * pageSize) {
						lv.removeFooterView(loadMoreView);
					} else {
						loadBar.setVisibility(View.INVISIBLE);
						loadMoreButton.setText("更    多");
						loadMoreButton.setEnabled(true);
					}
					sendList.clear();
				}
				break;
			case 1004:
				// Shows the loading state and starts the background query for the current
				// pageIndex and mType.
				loadBar.setVisibility(View.VISIBLE);
				loadMoreButton.setText("正在加载中...");
				initData(mType, false);
				break;
			case 3:// 收到数据成功
				// Reached when socketReceiveData gets status 0. A non-empty list loses its footer,
				// while an empty one shows the no-data text in the footer.
				if (mData.size() > 0) {
					lv.removeFooterView(loadMoreView);
				}else{
					noDataMsg();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the SQL on a new thread. It either sends the query at once with a uuid tag, or, when
	 * not connected, only queues it in sendList for a later 103 resend.
	 */
	private void initData(final int type,boolean isFirst) {

		new Thread(new Runnable() {
			public void run() {
				// Page 1 gives rows 0..15, which with a one-based row_number is the first 15. Page
				// 2 gives 16..30 after the +1 shift, so pages do not overlap.
				int pcount = pageIndex * pageSize;
				int fcount = (pageIndex - 1) * pageSize;
				if (pageIndex != 1)
					fcount = fcount + 1;
				String sql = null;
				switch (type) {
				case 1:
					// row_number ordered by creattime desc numbers the newest row first. The outer
					// filter keeps the current page's rows, taken only from rows that have a body
					// and a matching TargetSite.
					sql = "select * from( \n"
							  +"select id,[TargetSite] as ts,title as t,creattime d ,row_number() over(order by creattime desc) rn from [WaterLevel]  \n"
							  +"\twhere [TargetSite] like '%航道通告%' and body is not null \n"
							  +")  tb where rn between "
							  +String.valueOf(fcount)+" and "+String.valueOf(pcount);
					break;
				case 2:
					sql = "select * from( \n"
							  +" select id,[TargetSite] as ts,title as t,creattime d,row_number() over(order by creattime desc) rn from [WaterLevel]  \n"
							  +"\twhere [TargetSite] like '%通航信息%' and body is not null \n"
							  +")  tb where rn between "
							  +String.valueOf(fcount)+" and "+String.valueOf(pcount);
					break;
				default:
					break;
				}
				if(!"".equals(sql)){
					try {
						if(scn.isConnected){
							// The query goes into sendList in both branches, because the handler
							// treats a non-empty sendList as an outstanding request and 103
							// resends its first entry.
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("sql", sql);
							sendList.add(map);
							// send_10H returns the uuid the reply will carry. Recording it with -1
							// or -2 lets socketReceiveData route the reply to the right message.
							String uuid = scn.send_10H(1, "id,ts,t,d", sql);
							switch (type) {
							case 1:
								sendObjList.add(new sendObj(-1,uuid,null,0,0));
								GlobalUtil.Log(null,"航道通告请求发送");
								break;
							case 2:
								sendObjList.add(new sendObj(-2,uuid,null,0,0));
								GlobalUtil.Log(null,"通航信息请求发送");
								break;
							default:
								break;
							}
						}else{
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("sql", sql);
							sendList.add(map);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}
	/**
	 * Inflates a new footer each call and rebinds loadMoreButton and loadBar to it. After a tab
	 * switch, those fields therefore point at the footer actually in the list.
	 */
	private void initListView() {
        loadMoreView = getLayoutInflater() .inflate(R.layout.loadmorenews, null);  
        loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);  
        loadBar = (ProgressBar) loadMoreView.findViewById(R.id.loadBar);  
        loadMoreView.setOnClickListener(moreclick);  
        loadMoreButton.setOnClickListener(moreclick);  
        lv.addFooterView(loadMoreView); // 为ListView添加FootView视图对象  
	}
	
	/**
	 * On later pages it appends each item. On page 1 it replaces the mData reference, which the
	 * adapter still sees because it reads the field on every call.
	 */
	public void loadServerData(int type,List<NavInfo> map) {
		if (pageIndex > 1) {
			if (map.size() > 0) {
				for (int i = 0; i < map.size(); i++) {
					mData.add(map.get(i));
				}
			}
		} else {
			mData = map;
		}
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads the outer mData field directly, so after notifyDataSetChanged the rows match whatever
	 * list that field holds.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		public void addNewsItem(NavInfo newsitem) {
			mData.add(newsitem);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			weatherViewHolder holder = null;
			NavInfo po= null;
			if (mData != null && mData.size() > 0) {
				po= mData.get(position);
			}
			String title = po.getTitle();
			
			if (convertView != null) {
				holder = (weatherViewHolder) convertView.getTag();
			}
			
			// A recycled row is reused only if it already shows the same title; otherwise a fresh
			// row is inflated and tagged with a new holder.
			if (holder == null || (!holder.title.getText().toString().equals(title))) {
				holder = new weatherViewHolder();
				convertView = mInflater.inflate(R.layout.navinfo_itemlist,
						null);
				holder.title = (TextView) convertView
						.findViewById(R.id.navinfotitle);
				convertView.setTag(holder);
			}
			
			holder.title.setText(title);
			return convertView;
		}
	}

	/**
	 * getView sets only title; the other fields stay null.
	 */
	public final class weatherViewHolder {
		public TextView m1;
		public TextView m2;
		public TextView m3;
		public TextView title;
		public ImageView w1;
		public ImageView w2;

	}
	
	// 是否有数据
	private void noDataMsg() {
		// Reports an empty result in the footer by greying its text and hiding the progress bar.
		loadMoreButton.setText("没有搜索到相关数据!");
		loadMoreButton.setTextColor(Color.GRAY);
		loadBar.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void socketError(int status, int viewid, SocketClient sc) {
		
	}

	/**
	 * Forwards the status code as a handler message, so a status of 103 triggers the resend of the
	 * queued request.
	 */
	@Override
	public void socketError(int status) {
		timerHandler.sendEmptyMessage(status);
	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		super.socketReceiveData(stauts, groupid, cameraid);
		// Status 0 becomes message 3, which is handled on the main thread.
		if (stauts == 0) {
			timerHandler.sendEmptyMessage(3);
		}
	}

	@Override
	public void socketReceiveData(String uuid,String tname, int count, String contents) {
		// Scans every recorded tag, so a uuid recorded more than once posts one message per match.
		// Any exception is logged and the reply is dropped.
		try {
			for (int i = 0; i < sendObjList.size(); i++) {
				sendObj sendobj = sendObjList.get(i);
				if(sendobj!=null && sendobj.getUuid().equals(uuid)){
					Message msg;
					if(sendobj.getListIndex()==-1){
						msg = timerHandler.obtainMessage();
						msg.what = 1001;
						msg.obj = contents;
						timerHandler.sendMessage(msg);
					}else if(sendobj.getListIndex()==-2){
						msg = timerHandler.obtainMessage();
						msg.what = 1002;
						msg.obj = contents;
						timerHandler.sendMessage(msg);
					}
				}
			}
		} catch (Exception e) {
			GlobalUtil.Log(null,"结果处理失败");
		}
	}

	/**
	 * 解析返回的XML内容成对象
	 * 
	 * @param contents
	 *            返回的XML内容
	 */
	private List<NavInfo> XMLToObject(int type, String contents) {

		// Each RECORD match is searched for ts, t, d and id. A missing field leaves that NavInfo
		// property unset, and empty contents yield an empty list.
		List<NavInfo> list = new ArrayList<NavInfo>();
		if (contents.length() > 0) {
			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>",
					contents);

			while (m.find()) {
				NavInfo po = new NavInfo();
				MatchResult mr = m.toMatchResult();
				String value = mr.group(0);
				// 获得目标站点
				Matcher ts = GlobalUtil.GetMidValue("<ts>", "</ts>", value);
				if (ts.find()) {
					po.setTargetsite(ts.toMatchResult().group(0));
				}

				Matcher t = GlobalUtil.GetMidValue("<t>", "</t>", value);
				if (t.find()) {
					po.setTitle(t.toMatchResult().group(0));
				}

				Matcher d = GlobalUtil.GetMidValue("<d>", "</d>", value);
				if (d.find()) {
					po.setDatetime(d.toMatchResult().group(0));
				}
				
				Matcher id = GlobalUtil.GetMidValue("<id>", "</id>", value);
				if (id.find()) {
					po.setId(id.toMatchResult().group(0));
				}
				list.add(po);
			}

			return list;
		} else {
			return list;
		}

	}
	
	/**
	 * Returning false means no options menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return false;
	}
	
}
