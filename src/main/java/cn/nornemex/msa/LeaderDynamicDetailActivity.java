/*
 * Shows the recent schedule of one leader, whose name comes from the launching intent's "leader"
 * extra, as a list with morning and afternoon rows. onStart launches a SocketClientNew thread and,
 * two seconds later, message 1004 makes initListDate build a SQL query and either send it through
 * send_10H or queue it in sendList. Socket callbacks run off the UI thread and only post codes to
 * the handler, which parses the XML reply into mData, shows a no-data notice in the footer, or
 * resends the first queued query. onStop and onDestroy stop the client, so every onStart builds a
 * fresh one.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.db.LeaderPO;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.SocketClient;
import cn.nornemex.msa.util.SocketClientNew;
import cn.nornemex.msa.util.checkSocketTimeOut;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

public class LeaderDynamicDetailActivity extends BaseActivity implements CallBack_Event{
	private LinearLayout layoutHome;//主页图标
	private LinearLayout layoutBack;//返回
	private ImageView imgHome;//主页图标
	private ImageView imgBack;// 返回图标
	private RelativeLayout layout_bottommenu;//底部菜单栏
	private TextView tvTitle;//标题文本框
	/**
	 * Leader name from the intent; used both as the title text and as the value in the query's
	 * where clause.
	 */
	String leader;
	private ListView leaderdlist;
	private View loadMoreView;// 刷新视图
	private View loadhead;// 刷新头部
	private TextView leaderdate;
	private MyAdapter myAdapter;// 适配器
	private Button loadMoreButton;
	private ProgressBar loadBar;
	private TextView rsView;
	private List<LeaderPO> mData; // 数据集合
	/**
	 * Column list sent along with each query; initListDate turns its "dt" entry into "datetime as
	 * dt", giving "id,leader,datetime as dt,area,workcontent,meeting,noon" in the select list.
	 */
	private String columns = "id,leader,dt,area,workcontent,meeting,noon";  
	String strName = "甲某局长,乙某书记,丙某副局长,丁某副局长,戊某副书记,己某副局长,庚某副局长"; 
	/**
	 * Queries already sent or waiting for a connection; case 103 resends the first entry's sql,
	 * and case 1 empties the list once a reply arrives.
	 */
	private List<HashMap<String, Object>> sendList = new ArrayList<HashMap<String, Object>>();
	private checkSocketTimeOut csTimeOut ;
	
	protected void onDestroy() {
		if(scn != null)
			scn.stop();
		super.onDestroy();
	}
	
	protected void onStop(){
		if(scn != null)
			scn.stop();
		super.onStop();
	}
	
	protected void onStart(){
		// A new client and thread are made on every start, matching the stop calls in onStop and
		// onDestroy.
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		Message msg=handler.obtainMessage();
		msg.what = 1004;
		// The two-second delay gives the new connection time to come up before initListDate tests
		// isConnected; if it is still down, the query is only queued.
		handler.sendMessageDelayed(msg, 2000);
		super.onStart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate; because "D,L" contains "D", the bottom menu check below
		// always hides the bar on this screen.
		activityTag = "D";
		actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaderdynamic);
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null && "D,L".contains(activityTag))
			layout_bottommenu.setVisibility(View.GONE);
		
		Intent intent = this.getIntent();
		leader = intent.getStringExtra("leader");
		initControls();
		
		// Must follow initControls, which looks up leaderdlist; the footer is added to that list
		// here.
		initListView();
		// mData must exist before setAdapter, because getCount reads its size.
		mData = new ArrayList<LeaderPO>();
		myAdapter = new MyAdapter(this);
		leaderdlist.setAdapter(myAdapter);
		
	}
	
	private void initListView() {
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmorenews, null);// 刷新视图(放在下方)
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		if (loadBar == null)
			loadBar = (ProgressBar) loadMoreView.findViewById(R.id.loadBar);

		// The footer is added before the adapter is set, which older Android versions require for
		// footer views.
		leaderdlist.addFooterView(loadMoreView);
	}

	private void initControls() {
		/***** 初始化标题栏 ****/
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(leader);

		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack.setOnClickListener(backOnClickListener);

		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null && "D,L".contains(activityTag))
			layout_bottommenu.setVisibility(View.GONE);
		
		leaderdlist = (ListView) findViewById(R.id.leaderdlist);
	}
	
	private void initListDate() {
		// 转义单引号，防止拼接SQL被注入
		String safeLeader = leader == null ? null : leader.replace("'", "''");
		String condition = " leader = '" + safeLeader + "' ";
		String sort = "datetime desc";
		// With leader X the query reads "select top 5 id,leader,datetime as dt,... from leader
		// where  leader = 'X'  order by datetime desc", so at most the five newest records come
		// back.
		String sql = "select top 5 " + columns.replace("dt", "datetime as dt") + " from leader where " + condition + " order by " + sort;
			// When connected the query is sent and recorded; otherwise it is stored with an empty
			// uuid so message 103 can send it later.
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
				// 未连接时先缓存，连接后重新发送
				String uuid = "";
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("uuid", uuid);
				map.put("sql", sql);
				sendList.add(map);
			}
	}
	
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {

			mInflater = LayoutInflater.from(context);

		}

		// 返回count的值
		public int getCount() {

			return mData.size();
		}

		public Object getItem(int position) {

			return null;
		}

		// 添加新闻
		public void addNewsItem(LeaderPO newsitem) {

			mData.add(newsitem);

		}

		public long getItemId(int position) {
			return 0;
		}

		/*********** 显示每个item ****************************************/
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Each position is one LeaderPO; XMLToObject makes two per record, so each record
			// fills a morning row and an afternoon row.
			LeaderPO si = mData.get(position);
			// 获取每个item中的控件
			String _name = si.getWorkContent();
			String _dt = si.getDateTime();
			String _area = si.getArea();
			String _workcontent = si.getWorkContent();
			String _noon = si.getNoon();
			String _meeting = si.getMeeting();
			String _type = si.getType();
			
			if (convertView != null)
				holder = (ViewHolder) convertView.getTag();

			// A recycled row is kept only if it has a holder whose name text equals the work
			// content; otherwise a new row is inflated and tagged.
			if ((holder == null) || (!(holder.name.getText()
					.toString().equals(_name)))) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.leaderdetail_itemlist,
						null);

				holder.name = (TextView) convertView
						.findViewById(R.id.leaderDContent);

				holder.area = (TextView) convertView
						.findViewById(R.id.leaderArea);
				
				holder.workcontent = (TextView) convertView
						.findViewById(R.id.leaderWork);
				
				convertView.setTag(holder);
			}
			// Rows whose type is neither "morning" nor "afternoon" keep whatever text the row
			// already had.
			if ("morning".equals(_type)) {
				 //上午
				holder.area.setText("上午");
				
				// Drops the first two characters and turns dashes into dots, so "ab12-34" is shown
				// as "12.34"; values of two characters or fewer are shown unchanged.
				if (_dt != null && !_dt.equals("") && _dt.length() > 2){
					_dt = _dt.substring(2, _dt.length()).replace("-", ".");
				}
				holder.workcontent.setText(_dt);// 这里设置时间
				
				// Morning text is area followed by work content; when both are empty the row shows
				// the "no information" text.
				String str="";
				if (_area != null && !_area.equals(""))
					str += _area;
				if (_workcontent != null && !_workcontent.equals(""))
					str += _workcontent;
				if("".equals(str)){
					str = "暂无信息";
				}
				holder.name.setText(str);
			} else if ("afternoon".equals(_type)) {
				holder.area.setText("下午");
				if (_dt != null && !_dt.equals("") && _dt.length() > 2){
					_dt = _dt.substring(2, _dt.length()).replace("-", ".");
				}
				holder.workcontent.setText(_dt);// 这里设置时间
				
				// Afternoon text is meeting followed by noon, with the same empty fallback.
				String str="";
				if (_meeting != null && !_meeting.equals(""))
					str += _meeting;
				if (_noon != null && !_noon.equals(""))
					str += _noon;
				if("".equals(str)){
					str = "暂无信息";
				}
				holder.name.setText(str);
			} 
			return convertView;
		}

	}

	public final class ViewHolder {
		public TextView name;
		public TextView area;
		public TextView workcontent;
	}
	
	/**
	 * Returning false means no options menu is shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Created while the activity is built on the main thread, so every case below runs on the UI
	 * thread and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 3:
					noDataMsg();
					break;
				case 1:
					// Case 1 replaces the whole list with the parsed reply, removes the loading
					// footer and clears the queue so case 103 has nothing left to resend.
					List<LeaderPO> list = XMLToObject((String) msg.obj);
					mData.clear();
					mData.addAll(list);
					myAdapter.notifyDataSetChanged();// 必须放在刷新UI的线程里
					leaderdlist.removeFooterView(loadMoreView); //移除尾部提示栏
					sendList.clear();
					break;
			    case 102:
			    	noDataMsg();
			    	showToast(LeaderDynamicDetailActivity.this, "服务器未连接，不能进行消息发送...");
			    	break;
			    case 103:
			    	GlobalUtil.Log(null, "重新发送22");
			    	// Only the first queued query is resent, and only while connected; the queue
			    	// is not cleared here, so a later 103 sends it again until a reply arrives.
			    	if(sendList.size() > 0){
			    		GlobalUtil.Log(null, "重新发送11");
						if(scn.isConnected){
							String sql = (String)sendList.get(0).get("sql");
							try {
								scn.send_10H(1, columns, sql);
								GlobalUtil.Log(null, "重新发送");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}						
			    	break;
				case 1004:
					// Shows the progress bar and loading text, then issues the query.
					loadBar.setVisibility(View.VISIBLE);
					loadMoreButton.setText("正在加载中...");
					initListDate();
					break;
			}

		}
	};
	private void noDataMsg(){
    	// On the first call the footer's children are replaced with one centered TextView; later
    	// calls only reset its text. The cast requires the root of loadmorenews to be a
    	// LinearLayout.
    	if(rsView == null){
    		((LinearLayout)loadMoreView).removeAllViews();
			rsView = new TextView(getApplicationContext());
			rsView.setTextSize(20);    			
			rsView.setGravity(Gravity.CENTER);
			rsView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));
			((LinearLayout)loadMoreView).addView(rsView);
    	}
    			
		rsView.setText("没有搜索到相关数据!");    	
    }
	public void socketError(int status, int viewid, SocketClient sc) {
	}

	public void socketError(int status) {	
		// The status is used as the message code, so 102 and 103 reach their cases; codes with no
		// case are ignored.
		handler.sendEmptyMessage(status);
	}

	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		super.socketReceiveData(stauts, groupid, cameraid);
		// The parent call runs first; a status of 0 then shows the no-data notice through case 3.
		if(stauts == 0)
			handler.sendEmptyMessage(3);
	}

	/**
	 * Only contents is used; it is handed to the UI thread as message 1 for parsing.
	 */
	public void socketReceiveData(String uuid, String tname, int count, String contents) {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.obj = contents;
		handler.sendMessage(msg);				
	}
	
	/**
	 * Contents must be non-null; an empty string yields an empty list and leaves the adapter
	 * empty.
	 */
	private List<LeaderPO> XMLToObject(String contents) {
		List<LeaderPO> list = new ArrayList<LeaderPO>();
		
		if (contents.length() > 0) {
			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents);
			// Each RECORD match fills two LeaderPO objects with the same fields, typed "morning"
			// and "afternoon", so five records give ten rows; a tag that is absent leaves its
			// field unset in both.
			while (m.find()) {
				LeaderPO po = new LeaderPO();
				LeaderPO cpo = new LeaderPO();
				String value = m.toMatchResult().group(0);
				
				Matcher id = GlobalUtil.GetMidValue("<id>", "</id>", value);
				if (id.find()){ 
					po.setId(id.toMatchResult().group(0));
					cpo.setId(id.toMatchResult().group(0));
				}
				
				Matcher leader = GlobalUtil.GetMidValue("<leader>", "</leader>", value);
				if (leader.find()){ 
					po.setLeader(leader.toMatchResult().group(0));
					cpo.setLeader(leader.toMatchResult().group(0));
				}
				
				Matcher dt = GlobalUtil.GetMidValue("<dt>", "</dt>", value);
				if (dt.find()){ 
					po.setDateTime(dt.toMatchResult().group(0));
					cpo.setDateTime(dt.toMatchResult().group(0));
				}
				
				Matcher area = GlobalUtil.GetMidValue("<area>", "</area>", value);
				if (area.find()){ 
					po.setArea(area.toMatchResult().group(0));
					cpo.setArea(area.toMatchResult().group(0));
				}
				
				Matcher workcontent = GlobalUtil.GetMidValue("<workcontent>", "</workcontent>", value);
				if (workcontent.find()){ 
					po.setWorkContent(workcontent.toMatchResult().group(0));
					cpo.setWorkContent(workcontent.toMatchResult().group(0));
				}
				
				Matcher meeting = GlobalUtil.GetMidValue("<meeting>", "</meeting>", value);
				if (meeting.find()){ 
					po.setMeeting(meeting.toMatchResult().group(0));
					cpo.setMeeting(meeting.toMatchResult().group(0));
				}
				
				Matcher noon = GlobalUtil.GetMidValue("<noon>", "</noon>", value);
				if (noon.find()){ 
					po.setNoon(noon.toMatchResult().group(0));
					cpo.setNoon(noon.toMatchResult().group(0));
				}
				po.setType("morning");
				list.add(po);
				cpo.setType("afternoon");
				list.add(cpo);
			}

		}
		return list;
	}
}
