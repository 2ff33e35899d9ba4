/*
 * Shows a paged list of records fetched over a socket connection, with a footer that loads the
 * next page. A query built from the "sql" intent extra and the current page is sent through scn
 * with send_10H and also queued in sendList. The handler turns each socket callback into UI work
 * on the main thread. A reply is parsed into DangerousPO items, appended to mData and redrawn by
 * myAdapter. Tapping a row opens DangerousDetailActivity with that row's id.
 */
package cn.nornemex.msa;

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

import cn.nornemex.msa.db.DangerousPO;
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

public class DangerousListActivity extends BaseActivity implements CallBack_Event{

	private LinearLayout layoutHome;
	private ImageView imgHome;
	private TextView tvTitle;
	
	private LinearLayout layoutBack;
	private ImageView imgBack;
	
	private RelativeLayout layout_bottommenu = null;
	

	private ListView crew_listview;
	private TextView crewnumber;
	/**
	 * Row total taken from the last co tag parsed in a reply; it stays null until the first reply
	 * arrives.
	 */
	private String totalcount;
	
	private List<DangerousPO> mData;
	private myAdapter myAdapter;
	/**
	 * Rows per page. pageIndex starts at 1 and rises by one on each "more" click.
	 */
	private int pageSize = 15;
	private int pageIndex = 1;
	
	protected View historyBottomMenuView = null;
	protected int historyBottomMenuId = 0;

	
	private SocketClient sc=null;
	
	private View loadMoreView;
	private Button loadMoreButton;
	
	/**
	 * Only sql is used to build queries; it is read from the launching intent in onCreate.
	 */
	private String sql,idcard,fwbhm,company;
	
	/**
	 * Column list sent with every query, matching the aliases selected in initSql.
	 */
	private String columns="id,icsc,cn,en,gjbh,shbh,gn,co";
	/**
	 * Holds the query sent or queued last. A reply is handled only while this is non-empty, and
	 * case 103 resends its first entry.
	 */
	private List<HashMap<String, Object>> sendList=new ArrayList<HashMap<String,Object>>();
	
	private TextView rsView;
	private ProgressBar loadBar;
	/**
	 * Set during the two-second delay after a footer click so that repeated clicks do not raise
	 * pageIndex more than once.
	 */
	private boolean morePending = false;
	
	//更多
	View.OnClickListener moreclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(morePending){
				return;
			}
			morePending = true;
			loadBar.setVisibility(View.VISIBLE);
			loadMoreButton.setText("正在加载中...");
			// After the delay the page number goes up, the flag clears, and a worker thread posts
			// 1004 to the activity handler, which builds and sends the next page's query.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					pageIndex=pageIndex+1;
					morePending = false;
					new Thread(new Runnable() {
						public void run() {
							DangerousListActivity.this.handler.sendEmptyMessage(1004);
						}
					}).start();
				}

			}, 2000);
		}
		
	};
	
	/**
	 * Runs on the main thread, so socket callbacks and worker threads post message codes here
	 * instead of touching views themselves.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A reply with nothing in sendList is ignored.
				if(sendList.size()>0){
					try {
						List<DangerousPO> newsitemlist=XMLToObject((String)(msg.obj));
						mData.addAll(newsitemlist);
						myAdapter.notifyDataSetChanged();
						crewnumber.setText("共有"+totalcount+"条危险品记录");
						loadBar.setVisibility(View.INVISIBLE);
						loadMoreButton.setText("更    多");
						// Drops the footer once every row has arrived. A null or non-numeric
						// totalcount makes parseInt throw, and the catch skips the remaining
						// steps, sendList.clear() included.
						if(mData.size()==Integer.parseInt(totalcount)){
							crew_listview.removeFooterView(loadMoreView);
						}
						sendList.clear();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				break;
			// Sent by socketReceiveData when status is 0. Rows already shown mean the list is
			// finished; otherwise the "no data" text is shown.
			case 3:
				if(mData.size()>0){
					crew_listview.removeFooterView(loadMoreView);
				}else{
					noDataMsg();
				}
				break;
			// socketError forwards its status as the message code; 102 also shows a toast saying
			// the server is not connected.
			case 102:
				noDataMsg();
				showToast(DangerousListActivity.this, "服务器未连接，不能进行消息发送...");
				break; 
			case 103:
				// Resends the query kept in sendList once scn reports a connection, which covers
				// queries queued while offline.
				if(sendList.size()>0 && scn.isConnected){
					String sqlstr=(String) sendList.get(0).get("sql");
					try {
						scn.send_10H(1, columns, sqlstr);
						GlobalUtil.Log(null, "重新发送");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1004:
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
	protected void onDestroy() {
		// The client is stopped on both stop and destroy. onRestart then creates and starts a new
		// one.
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
		super.onStart();
	}

	@Override
	protected void onRestart() {
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// With tag "D", the check against "D,L" below hides the bottom menu.
		activityTag="D";//栏目标识
		actList.add(this);
		
		// The socket client is started on its own thread before the layout is built; the first
		// query is delayed two seconds below.
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.crewlistview);
		
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null) {
			if (("D,L").contains(activityTag)) {
				layout_bottommenu.setVisibility(View.GONE);
			}
		}
		
		sql=this.getIntent().getStringExtra("sql");
		idcard=this.getIntent().getStringExtra("idcard");
		fwbhm=this.getIntent().getStringExtra("fwbhm");
		company=this.getIntent().getStringExtra("company");
		
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getActivityTitle(getClass().getName()));
		
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack.setOnClickListener(backOnClickListener);
		
		
		
		crewnumber= (TextView) findViewById(R.id.crewnumber);
		crewnumber.setText("共有0条危险品记录");
		crew_listview=(ListView) findViewById(R.id.crew_listview);
		
		mData =new ArrayList<DangerousPO>();
		initListView();
		myAdapter = new myAdapter(this);
		crew_listview.setAdapter(myAdapter);
		
		crew_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The footer sits at position mData.size(), so this check keeps its clicks from
				// reaching mData.get.
				if(mData.size()>position){
					DangerousPO ci= mData.get(position);
					ci.getId();
					Intent it= new Intent(DangerousListActivity.this,DangerousDetailActivity.class);
					it.putExtra("id", ci.getId());
					DangerousListActivity.this.startActivity(it);
				}
			}
		});
		
		Message msg = handler.obtainMessage();
		msg.what = 1004;
		handler.sendMessageDelayed(msg, 2000);
	}
	
	/**
	 * Turns page numbers into a row_number range. With pageSize 15, page 1 gives rn 0 to 15, which
	 * is rows 1 to 15. Page 2 gives fcount 15, raised to 16, and pcount 30, so rows 16 to 30. Each
	 * row also carries co, the total count matching the same filter.
	 */
	private String initSql(String sql){
		int pcount=pageIndex*pageSize;
		int fcount=(pageIndex-1)*pageSize;
		fcount=pageIndex==1?fcount:fcount+1;
		String tempSQL = "select * from(  " + 
				" Select a.dangerid as id, a.icsc,a.zwname as cn,a.ywname as en,a.gjbh,a.shbh,a.gn,"+
				 "row_number() over(order by a.dangerid) rn, "
				+" (Select count(0) from mt_danger_res a where "+sql+") as co "+
				" from mt_danger_res a "+
				"  where  "+sql+" )tb" + 
				" where rn between "+String.valueOf(fcount) +" and "+String.valueOf(pcount)+" order by icsc ";
		
		return tempSQL;
	}
	
	/**
	 * The footer must be added before setAdapter, which is why onCreate calls this first. The
	 * button and the whole footer share moreclick.
	 */
	private void initListView(){
		loadMoreView = (View) getLayoutInflater().inflate(R.layout.loadmorenews, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		if(loadBar == null){
			loadBar = (ProgressBar) loadMoreView.findViewById(R.id.loadBar);
		}
		loadMoreButton.setOnClickListener(moreclick);
		loadMoreView.setOnClickListener(moreclick);
		crew_listview.addFooterView(loadMoreView);
	}
	
	/**
	 * Builds the query for the current pageIndex. It is sent at once if scn is connected and
	 * queued either way, so case 103 can resend it later.
	 */
	private void initListDate(){
		
		String tempSQL =initSql(sql);
		if(scn.isConnected){
			try {
				scn.send_10H(1, columns, tempSQL);
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put("sql", tempSQL);
				sendList.add(map);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("sql", tempSQL);
			sendList.add(map);
		}
	}
	
	@Override
	public void socketError(int status, int viewid, SocketClient sc) {
		
	}
	
	/**
	 * Passes the status code to the handler as a message code (102, 103 and so on).
	 */
	@Override
	public void socketError(int status) {
		handler.sendEmptyMessage(status);
	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		super.socketReceiveData(stauts, groupid, cameraid);
		if(stauts == 0) //未搜索到新的数据
			handler.sendEmptyMessage(3);
	}
	
	/**
	 * The first call clears the footer and puts a centred text view in it. Later calls only reset
	 * that view's text.
	 */
	private void noDataMsg(){
		if(rsView == null){
			((LinearLayout)loadMoreView).removeAllViews();
			rsView = new TextView(getApplicationContext());
			rsView.setTextSize(20.0f);
			rsView.setGravity(Gravity.CENTER);
			rsView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT));
			((LinearLayout)loadMoreView).addView(rsView);
		}
		rsView.setText("没有搜索到相关数据!");
	}
	
	@Override
	public void socketReceiveData(String uuid, String tname, int count, String contents) {
		Message msg=handler.obtainMessage();
		msg.obj=contents;
		msg.what=1;
		handler.sendMessage(msg);
	}
	
	/**
	 * Every RECORD block becomes one DangerousPO, and a missing tag leaves that field unset. Each
	 * record's co overwrites totalcount, so the last one wins. Empty contents give an empty list.
	 */
	private List<DangerousPO> XMLToObject(String contents) {
		List<DangerousPO> list=new ArrayList<DangerousPO>();
		if(contents.length()>0){
			Matcher m=GlobalUtil.GetMidValue("<RECORD>","</RECORD>", contents);
			while (m.find()) {
				DangerousPO po=new DangerousPO();
				String value=m.toMatchResult().group(0);
				Matcher id=GlobalUtil.GetMidValue("<id>", "</id>", value);
				if(id.find()){
					po.setId(id.toMatchResult().group(0));
				}
				Matcher icsc=GlobalUtil.GetMidValue("<icsc>", "</icsc>", value);
				if(icsc.find()){
					po.setIcsc(icsc.toMatchResult().group(0));
				}
				Matcher cnMatcher=GlobalUtil.GetMidValue("<cn>", "</cn>", value);
				if(cnMatcher.find()){
					po.setCn(cnMatcher.toMatchResult().group(0));
				}
				Matcher en=GlobalUtil.GetMidValue("<en>", "</en>", value);
				if(en.find()){
					po.setEn(en.toMatchResult().group(0));
				}
				Matcher gjbh=GlobalUtil.GetMidValue("<gjbh>", "</gjbh>", value);
				if(gjbh.find()){
					po.setGjbh(gjbh.toMatchResult().group(0));
				}
				Matcher shbh=GlobalUtil.GetMidValue("<shbh>", "</shbh>", value);
				if(shbh.find()){
					po.setShbh(shbh.toMatchResult().group(0));
				}
				Matcher gn=GlobalUtil.GetMidValue("<gn>", "</gn>", value);
				if(gn.find()){
					po.setGn(gn.toMatchResult().group(0));
				}
				Matcher co=GlobalUtil.GetMidValue("<co>", "</co>", value);
				if(co.find()){
					totalcount=co.toMatchResult().group(0);
				}
				list.add(po);
			}
			return list;
		}
		return list;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	public final class ViewHolder {
		public TextView icsc;
		public TextView name;
		public TextView idcard;
		public TextView duty;
	}
	
	/**
	 * Reads mData directly, so callers must call notifyDataSetChanged after changing it.
	 */
	public class myAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public myAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int arg0) {
			return null;
		}
		
		public void addNewsItem(DangerousPO newsitem) {
			mData.add(newsitem);
		}
		
		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			DangerousPO ci= mData.get(position);
			String _name = ci.getCn();
			String _icsc = ci.getIcsc();
			String idcard = ci.getEn();
			
			if (convertView!=null) {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled row is reused only if its holder already shows the same name. Otherwise a
			// new row is inflated and tagged.
			if (holder == null || !holder.name.getText().toString().equals(_name)) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.dangerous_itemlist,
						null);
				holder.icsc = (TextView) convertView.findViewById(R.id.dicsc);
				holder.name = (TextView) convertView.findViewById(R.id.dcname);
				holder.idcard = (TextView) convertView.findViewById(R.id.dename);
				convertView.setTag(holder);
			} 
			
			holder.name.setText(_name);
			holder.icsc.setText(_icsc);
			// The idcard view shows the record's en value, not an identity card.
			holder.idcard.setText(idcard);
			return convertView;
		}
	}


}
