/*
 * Shows a paged contact list for one organization or for a name search, fetched as SQL text over a
 * socket and checked against a local saved-contacts table. A load starts in initListDate, which
 * builds SQL in initSQL from pageIndex, pageSize, type and globalSearch, sends it through scn and
 * records it in sendList. Replies come in through socketReceiveData and are posted to handler,
 * which parses them with XMLToObject into mDate and refreshes MyAdapter. List and view changes are
 * driven by handler message codes, so they run on the UI thread. Each row looks itself up in the
 * myaddress table to decide whether its collect button adds or removes the contact.
 */
package cn.nornemex.msa;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornemex.msa.db.DBHelper;
import cn.nornemex.msa.db.UserInfoPO;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.PinyinConv;
import cn.nornemex.msa.util.SocketClient;
import cn.nornemex.msa.util.SocketClientNew;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

// 功能：通讯录显示列表
public class AddressListActivity extends BaseActivity implements CallBack_Event {
	
	 private LinearLayout layoutHome,layoutBack;   // 首页按钮、返回按钮
	 private RelativeLayout layout_bottommenu;     // 底部导航
	 private ListView lvaddress;
	 private View loadbottom;                      // 加载更多的layout
	 private ProgressBar loadBar;                  // 滚动条
	 private TextView tvbottom;                    // 加载更多文字
	 private TextView tvTitle;                     // 标题
	 private List<UserInfoPO> mDate=null;          // 用户数据源
	 private MyAdapter myAdapter = null;
     private ImageView imgHome,imgBack,btnAddressSearch;   
     private EditText etAdressSearch;              // 搜索框
	 private SocketClient sc = null;
	 /**
	  * Column names sent with each query; they match the aliases id, name, did and tel in initSQL
	  * and the tags XMLToObject reads.
	  */
	 private String columns = "id,name,did,tel";    // 查询结构字段
	 String orgname = "";                          // 所属组织名称
	 String orgid="";                              // 组织ID
	 String type="";                               // 查询方式
	 private String otype;                         // 每次查询的数据类型
	 /**
	  * Page numbers start at 1; page n covers row numbers (n-1)*pageSize+1 to n*pageSize.
	  */
	 private int pageIndex=1;                      // 当前页
	 private int pageSize=20;                      // 分页大小
	 private String globalSearch="";               // 搜索内容
	 /**
	  * Holds the SQL of the query awaiting a reply. While it is non-empty, load-more taps are
	  * ignored and code 103 can resend the query; it is cleared when reply code 1 is handled.
	  */
	 private List<HashMap<String, Object>> sendList = new ArrayList<HashMap<String,Object>>();  // 穿送列表
	 /**
	  * Set during the 2-second wait in moreclick so repeated taps do not queue extra page loads.
	  */
	 private boolean moreLoading = false;          // 加载更多等待中
    
	 // 监听事件  - 查询更多
	 View.OnClickListener moreclick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap is ignored while a delayed load is pending or a sent query has no reply
				// yet.
				if (moreLoading || !sendList.isEmpty())
					return;
				moreLoading = true;
				// The page advances only after 2000 ms; code 1004 then shows the spinner and sends
				// the query for the new pageIndex.
				new Handler().postDelayed(new Runnable(){ 
					 @Override
					 public void run() {
						 moreLoading = false;
						 pageIndex++;
						 handler.sendEmptyMessage(1004);
					  } 

				},2000);
				
			}
	 };
	
	 // 监听事件  - 按钮事件
	 android.view.View.OnClickListener btnOnClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnAddressSearch:
					String str = etAdressSearch.getText().toString();
					if (str != null && !str.equals("")) {
						// A new search restarts at page 1 with an emptied list and a re-added
						// footer, so the reply fills the list from the top.
						pageIndex = 1;
						mDate.clear(); 
						myAdapter.notifyDataSetChanged();
						initFooter();
						globalSearch = str;
						handler.sendEmptyMessage(1004);
					}else {
						Toast.makeText(AddressListActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
					}
				break;
				}
				
			}
		};
	 
    
	@Override
	protected void onDestroy() {
		if (scn != null) 
			scn.stop();
		super.onDestroy();
	}
	 
    @Override
    protected void onStop() {
    	if (scn != null)
    		scn.stop();
 		super.onStop();
 	}
    
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		// A new client and thread replace the one stopped in onStop, so queries made after
		// returning to this screen go over a fresh connection.
		scn = new SocketClientNew(this);
        new Thread(scn).start();
		super.onRestart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);
		
		// 设置布局文件
		this.setContentView(R.layout.addresslist);
		// 连接服务器
		scn = new SocketClientNew(this);
        new Thread(scn).start();
		// "D" is contained in "D,L", so the bottom menu is hidden whenever the view exists.
		activityTag="D";
		// 判断底部是否显示状态
		layout_bottommenu =(RelativeLayout)findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null && "D,L".contains(activityTag))
			layout_bottommenu.setVisibility(View.GONE);
		
		// 接收传递过来的信息
		orgname = getIntent().getStringExtra("orgname");
		orgid = getIntent().getStringExtra("orgid");
		otype = getIntent().getStringExtra("otype");
		type = getIntent().getStringExtra("type");
		
		// 初始化控件
		initcontrol();
		
		// Only non-search modes load a page at once; in search mode the footer is removed and
		// nothing is fetched until the search button runs initFooter and posts 1004.
		if (!"search".equals(type)) 
		   {
			// 查询第一页数据
				Message msg = handler.obtainMessage();
					msg.what = 1004;
					// Posting 2 s later gives the socket thread started above time to run before
					// initListDate checks scn.isConnected; if it is still not connected, the SQL
					// is only queued in sendList.
					handler.sendMessageDelayed(msg, 2000l);
		   }
		else 
		   {
			lvaddress.removeFooterView(loadbottom);
		   }
	}
	
	// 初始化控件配置
	private void initcontrol() {
		// 首页按钮
			layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
			layoutHome.setVisibility(View.VISIBLE);
			imgHome = (ImageView) findViewById(R.id.imgHome);
			imgHome.setVisibility(View.VISIBLE);
			layoutHome.setOnClickListener(homeOnClickListener);
			
	    // 标题显示
			tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvTitle.setText(orgname);
			
		// 返回按钮
			layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
			imgBack = (ImageView) findViewById(R.id.imgBack);
			layoutBack.setOnClickListener(backOnClickListener);
			
			
		// 列表数据显示
			lvaddress=(ListView) findViewById(R.id.lvaddress);
			
		// 搜索按钮
			btnAddressSearch=(ImageView) findViewById(R.id.btnAddressSearch);
			btnAddressSearch.setOnClickListener(btnOnClick);
			
		// 搜索框
			etAdressSearch = (EditText) findViewById(R.id.etAdressSearch);
			
			initFooter();
			
			// The list must exist before setAdapter below, because getCount reads mDate as soon as
			// the adapter is attached.
			mDate = new ArrayList<UserInfoPO>();
        
			myAdapter = new MyAdapter(this);
			lvaddress.setAdapter(myAdapter);
			
		   // 监听listview的点击事件
			lvaddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					// The guard skips taps on the footer row, whose position equals mDate.size().
					if(mDate.size()>position)
					{
						UserInfoPO po=(UserInfoPO) mDate.get(position);
						// 跳转到组织人员明细界面
						Intent it=new Intent(AddressListActivity.this,AddressDetailActivity.class);
						it.putExtra("positions", position);
						it.putExtra("po", po);
						it.putExtra("type", "more");
						// onActivityResult switches on the result code, not on this request code.
						startActivityForResult(it, 999);
					}

				}
				
		    });
	}
	
	// 显示底部加载的控件信息
	private void initFooter() {
		// 初始化底部加载更多
		if (loadbottom == null) 
		{
			// The footer view is inflated once and kept; later calls reuse the same view and its
			// spinner.
			loadbottom = getLayoutInflater().inflate(R.layout.loadmorenews, null);
			tvbottom = (TextView) loadbottom.findViewById(R.id.loadMoreButton);
			if (loadBar == null) 
				loadBar = (ProgressBar) loadbottom.findViewById(R.id.loadBar);
			tvbottom.setTextSize(20);

		}
		else 
		{
			if (loadBar != null)
				loadBar.setVisibility(View.VISIBLE);

			// Removing before the add below keeps a single footer; it may already be gone after a
			// short page removed it.
			if (lvaddress.getFooterViewsCount() > 0) 
				lvaddress.removeFooterView(loadbottom);

			tvbottom.setText("正在加载中...");
		}

		loadbottom.setOnClickListener(moreclick);
		tvbottom.setOnClickListener(moreclick);
		lvaddress.addFooterView(loadbottom);


	}
	
	// 初始化SQL语句
	private String initSQL() {
		String sql = "";
		// Page 1 gives rn between 0 and 20, which is rows 1 to 20 since row_number starts at 1;
		// page 2 gives fcount 20+1=21 and pcount 40, so rows 21 to 40.
		int pcount = pageIndex * pageSize;
		int fcount = (pageIndex - 1) * pageSize;
		if (pageIndex != 1) 
		   fcount = fcount + 1;
		// 转义单引号，避免搜索内容破坏SQL语句
		String search = globalSearch.replace("'", "''");
		 
		sql = "select * from( select a.user_id as id,a.user_name_display as name,a.department as did,a.user_mobile as tel ,row_number() over(order by a.user_id) rn from THS_security_user a ";
		if ("search".equals(type)) { // 查询
		     // Search text for which GlobalUtil.isChinese is true is matched against the display
		     // name; other text is upper-cased and matched against dbo.fun_getPY of the name.
		     if (GlobalUtil.isChinese(globalSearch))
		    	 sql += " where a.user_name_display like '%" + search + "%'";
			 else 
				sql += " where dbo.fun_getPY(a.user_name_display) like '%" + search.toUpperCase() + "%'";
		   }
		else if ("more".equals(type)) 
		   {
			// In "more" mode a search narrows the organization's members by name; without one, an
			// otype shorter than 6 characters also filters on a.degree. Any other type adds no
			// where clause.
			if (!"".equals(globalSearch)) 
			   {
				sql += " where a.department = '" + escapeLiteral(orgid) + "'";

				if (GlobalUtil.isChinese(globalSearch))
					sql += " and a.user_name_display like '%" + search + "%'";
				else sql += " and dbo.fun_getPY(a.user_name_display) like '%" + search.toUpperCase() + "%'";
			   }
			else 
			   {
				if (otype.length() < 6)
					sql += " where a.department = '" + escapeLiteral(orgid) + "' and a.degree='" + escapeLiteral(otype) + "'";
				else
					sql += " where a.department = '" + escapeLiteral(orgid) + "'";
			}
		}
		sql += " ) tb where rn between " + String.valueOf(fcount)+ " and " + String.valueOf(pcount);
		return sql;
	}
	
	
	// 转义SQL字符串常量中的单引号
	private static String escapeLiteral(String value) {
		// Doubles each single quote so the value stays inside its quoted literal; null is returned
		// unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	// 重新加载list数据源
	private void initListDate() {
		String sql = initSQL();
		// When not connected, the SQL is still queued so code 103 can send it later; if encoding
		// fails, nothing is queued and load-more taps are not blocked.
		if (scn.isConnected) 
		    {
					try 
					{
						scn.send_10H(1, columns, sql);
						
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("sql", sql);
						sendList.add(map);
					} catch (UnsupportedEncodingException e) 
					{
						e.printStackTrace();
					}

			}
		  else 
			   {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("sql", sql);
				sendList.add(map);
			}
	}
    /**
     * 没有搜索到数据，显示信息
     */
	private void noDataMsg() {
		// Used for the no-data reply (code 3) and the not-connected error (code 102); the footer
		// stays visible with gray text and no spinner.
		tvbottom.setText("没有搜索到相关数据!");
		tvbottom.setTextColor(Color.GRAY);
		loadBar.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Message msg = null;
		Bundle b = null;
		String str = "";
		int positions = -1;
		
		try 
		{
			// Result code 1000 posts 108 and 999 posts 109 with the returned position; a failure
			// such as null data is caught and printed.
			switch (resultCode) 
			{
			case 1000:
				// 刷新数据到主界面
				b = data.getExtras();
				// Bundle.getInt returns 0 for a missing key, so the -1 check only skips an
				// explicit -1.
				positions = b.getInt("positions");
				if (-1 != positions)
				{
					msg = handler.obtainMessage();
					msg.what = 108;
					msg.arg1 = positions;
					handler.sendMessage(msg);
				}
				break;
			case 999:
				// 获取传值过来的明细
				 b = data.getExtras();
				 str = b.getString("gname");
				 positions = b.getInt("positions");
				 if (-1 != positions) 
				 {
					msg = handler.obtainMessage();
					msg.what = 109;
					msg.arg1 = positions;
					msg.obj = str;
					handler.sendMessage(msg);
				}
				break;
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Created during field initialization on the main thread, so every case below runs on the UI
	 * thread and may touch views and mDate.
	 */
	Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			
			super.handleMessage(msg);
			
			List<UserInfoPO> list = null;
			int pt = -1;
			
			switch (msg.what) {
			case 1:
				// A reply is accepted only while a query is outstanding; clearing sendList
				// afterwards means a later reply without a new query is ignored.
				if (sendList.size() > 0) {
					try {
						list = XMLToObject((String) msg.obj);
						mDate.addAll(list);
						myAdapter.notifyDataSetChanged();
						loadBar.setVisibility(View.INVISIBLE);
						tvbottom.setText("更    多");
						// Fewer items than full pages means the last page arrived: on page 2 with
						// 35 items, 35 < 40 removes the footer so no further loads are offered.
						if (mDate.size() < pageIndex * pageSize) {
							lvaddress.removeFooterView(loadbottom);
							GlobalUtil.Log(null, String.valueOf(mDate.size()) + "_" 
									+ pageIndex +"_"+ pageSize);
						}

						sendList.clear();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 3:
				try {
					noDataMsg();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					String wherePara = (String) msg.obj; // where的语句
					String oname;
					String orgname;
					String departid;
					String oid;
					String mobile;
					Cursor cs = null;
					// The filter text is bound as a ? argument wrapped in %, so it matches oname
					// anywhere; null or empty text returns every saved row.
					String sqlWhere = "oname like ?";
					DBHelper bh = new DBHelper(AddressListActivity.this);
					if (wherePara == null || wherePara.equals(""))
						cs = bh.query("myaddress", null, null, null, null, null,
								null);
					else
						cs = bh.query("myaddress", null, sqlWhere,
								new String[] { "%" + wherePara + "%" }, null,
								null, null);
					list = new ArrayList<UserInfoPO>();
					while (cs.moveToNext()) {
						UserInfoPO po = new UserInfoPO();
						oid = cs.getString(cs.getColumnIndex("id"));
						oname = cs.getString(cs.getColumnIndex("oname"));
						orgname = cs.getString(cs.getColumnIndex("orgname"));
						departid = cs.getString(cs.getColumnIndex("departid"));
						mobile = cs.getString(cs.getColumnIndex("mobile"));
						po.setId(oid);
						po.setName(oname);
						po.setOrgname(orgname);
						po.setOrgid(departid);
						po.setTel(mobile);
						list.add(po);
					}
					cs.close();
					bh.close();
					// The local rows are appended, then code 1 is posted, which only parses and
					// refreshes while sendList is non-empty.
					mDate.addAll(list);
					handler.sendEmptyMessage(1);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case 99:
				myAdapter.notifyDataSetChanged();
				break;
			case 102:
				noDataMsg();
				showToast(AddressListActivity.this, "服务器未连接，不能进行消息发送...");
				break;
			case 103:
				// Resends the first queued SQL without removing it; it leaves the queue only when
				// a reply is handled under code 1.
				if (sendList.size() > 0 && scn.isConnected) 
				{
					String sql = (String) sendList.get(0).get("sql");
					try
					{
						scn.send_10H(1, columns,sql);
						GlobalUtil.Log(null, "重新发送");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
				
			case 108:
				 // 查询收藏返回的结果
				 pt = msg.arg1;
				// Code 108 sets the flag true, which getView treats as not saved, and 109 sets it
				// false. getView re-reads myaddress on every redraw and overwrites the flag.
				if (mDate != null && mDate.size() > 0) {
					if (pt != -1) {
						UserInfoPO po = mDate.get(pt);
						po.setFlag(true);
						mDate.set(pt, po);
						myAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 109:
				// 收藏界面返回的结果
				pt = msg.arg1;
				if (mDate != null && mDate.size() > 0) {
					if (pt != -1) {
						UserInfoPO po = mDate.get(pt);
						po.setFlag(false);
						mDate.set(pt, po);
						myAdapter.notifyDataSetChanged();
					}
				}
				break;
			// Shows the loading state, then sends or queues the query for the current pageIndex.
			case 1004:
				loadBar.setVisibility(View.VISIBLE);
				tvbottom.setText("正在加载中...");
				initListDate();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void socketError(int status, int viewid, SocketClient sc) {
	
		
	}
	
	// 错误提示方法
	@Override
	public void socketError(int status) {
		// The socket status is used directly as the message code, so only statuses matching a
		// handler case, such as 102 or 103, have an effect.
		handler.sendEmptyMessage(status);
	
	}
	
	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {

		super.socketReceiveData(stauts, groupid, cameraid);
		// Status 0 becomes code 3, which shows the no-data text in the footer.
		if (stauts == 0)
			handler.sendEmptyMessage(3);
	}
	
	
	@Override
	public void socketReceiveData(String uuid, String tname, int count,
				String contents) {

		try 
		{
			// 发送消息，处理数据
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = contents;
			handler.sendMessage(msg);

		} catch (Exception e) 
		{
			e.printStackTrace();
		}

	}
	
	// 解析XML数据
	private List<UserInfoPO> XMLToObject(String contents) {
		List<UserInfoPO> list = new ArrayList<UserInfoPO>();
		// Empty contents give an empty list; each RECORD block becomes one UserInfoPO, and fields
		// whose tags are absent stay unset.
		if (contents.length() > 0) {
			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents);
			while (m.find()) {
				UserInfoPO po = new UserInfoPO();
				MatchResult mr = m.toMatchResult();
				String value = mr.group(0);
				Matcher id = GlobalUtil.GetMidValue("<id>", "</id>", value);  // ID
				if (id.find()) {
					// The id fills both id and oid; oid is the key that getView and the collect
					// button use against myaddress.
					po.setId(id.toMatchResult().group(0));
					po.setOid(id.toMatchResult().group(0));
				}
				Matcher name = GlobalUtil.GetMidValue("<name>", "</name>",value);  // 名称
				if (name.find())
					po.setName(name.toMatchResult().group(0));
				Matcher did = GlobalUtil.GetMidValue("<did>", "</did>",value);  // 所属组织ID
				if (did.find())
					po.setOrgid(did.toMatchResult().group(0));
				Matcher tel = GlobalUtil.GetMidValue("<tel>", "</tel>",value);  // 联系电话
				if (tel.find())
					po.setTel(tel.toMatchResult().group(0));
				Matcher org = GlobalUtil.GetMidValue("<org>", "</org>",value);
				// An org value, when present, replaces the did value in orgid.
				if (org.find())
					po.setOrgid(org.toMatchResult().group(0));
				// Every parsed row gets the organization name passed in through the intent.
				po.setOrgname(orgname);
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
	// 适配器类
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The footer row is not counted; ListView adds it after these positions.
			return mDate.size();
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		/**
		 * Appends to mDate without calling notifyDataSetChanged.
		 */
		public void addNewsItem(UserInfoPO newsitem) {
			mDate.add(newsitem);
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		/*
		 * 在这里刷新list集合中的每条数据
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			final UserInfoPO ci = (UserInfoPO) mDate.get(position);
			final String _name = ci.getName();
			final String userid = ci.getId();
			final String _tel = ci.getTel();
			
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled row is reused only if it already shows the same name; otherwise a new row
			// view is inflated.
			if (holder == null || !(holder.name.getText().toString()).equals(_name)) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.addresslist_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.tvaddresslistname);
				holder.tel = (TextView) convertView.findViewById(R.id.tvaddresslisttel);
				convertView.setTag(holder);

				holder.icol = (ImageView) convertView.findViewById(R.id.img_collect);  // 收藏按钮
				holder.imail = (ImageView) convertView.findViewById(R.id.img_sendmail);// 发邮件
				holder.icall = (ImageView) convertView.findViewById(R.id.img_call);    // 打电话
			}

			DBHelper dbh = new DBHelper(AddressListActivity.this);
			// A match on oid equal to this user's id means the contact is saved: the flag is set
			// false and the remove icon shown. No match sets the flag true and shows the add icon.
			Cursor cs = dbh.query("myaddress", null, "oid=?", new String[] { userid }, null, null, null);

			// 判断图标显示（已收藏则显示移出图标）
			if (cs != null && cs.getCount() > 0) {
				holder.icol.setImageResource(R.drawable.img_receiveoff);
				ci.setFlag(false);
				while (cs.moveToNext()) {
					// oid is taken from the last matching row.
					ci.setOid(cs.getString(cs.getColumnIndex("oid")));
				}
			} else {
				holder.icol.setImageResource(R.drawable.img_receive);
				ci.setFlag(true);
			}
			cs.close();
			dbh.close();

			holder.icol.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// A true flag means add. If usergroup has any rows, group choice goes to
					// AddressSelectGroupActivity with the row position; otherwise the contact is
					// inserted directly.
					if (ci.isFlag()) {
						DBHelper dbh = new DBHelper(AddressListActivity.this);
						Cursor cs = dbh.query("usergroup");
						if (cs != null && cs.getCount() > 0) {
							Intent it = new Intent(AddressListActivity.this,
									AddressSelectGroupActivity.class);
							it.putExtra("userInfoPO", ci);
							it.putExtra("position", position);
							startActivityForResult(it, 999);
						} else {
							Cursor cursor = dbh.query("myaddress", null,
									"oid=?", new String[] { ci.getOid() }, null,
									null, null);
							// An existing row with the same oid is not inserted again.
							if (cursor != null && cursor.getCount() > 0) {
								Toast.makeText(AddressListActivity.this,
										"已经保存!", Toast.LENGTH_SHORT).show();
								cursor.close();
								cs.close();
								dbh.close();
								return;
							}
							ContentValues values = new ContentValues();
							values.put("oid", ci.getOid());
							values.put("oname", ci.getName());
							values.put("orgname", ci.getOrgname());
							values.put("departid", ci.getOrgid());
							values.put("mobile", ci.getTel());
							// The sort key comes from the first character of the name, so the name
							// must be non-empty here.
							values.put("sortkey", PinyinConv.cn2py(ci.getName().substring(0, 1)));
							dbh.insert("myaddress", null, values);
							Toast.makeText(AddressListActivity.this, "加入到  我的通讯录  成功!",Toast.LENGTH_SHORT).show();
							// Code 109 sets the flag false, so the button switches to removal.
							Message msg = handler.obtainMessage();
							msg.what = 109;
							msg.arg1 = position;
							handler.sendMessage(msg);
							cursor.close();
						}
						cs.close();
						dbh.close();
					}
					else {

						// A false flag means remove, after confirmation. The delete uses
						// ci.getId(), which equals the oid because getView looked the row up with
						// oid equal to the id; code 99 then redraws and re-queries.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								AddressListActivity.this);
						builder.setTitle("是否移出我的通讯录?");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

										try {
											DBHelper dbh = new DBHelper(AddressListActivity.this);
											dbh.delete("myaddress","oid=?",new String[] { ci.getId() });
											dbh.close();
											ci.setFlag(true);
											handler.sendEmptyMessage(99);
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								});

						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.show();
					}
				}
			});

			holder.icall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					// ACTION_CALL dials directly and requires the CALL_PHONE permission.
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + _tel));
					startActivity(intent);

				}
			});

			holder.imail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Opens an SMS composer addressed to the contact's number.
					Uri smsToUri = Uri.parse("smsto:" + _tel);
					Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					startActivity(mIntent);

				}
			});
			holder.name.setText(_name);
			holder.tel.setText(_tel);

			return convertView;
		
		}
		
	}
	
	// 列表项控件缓存
	public final class ViewHolder {
		/**
		 * Row views are cached in the row's tag so getView can rebind them without findViewById.
		 */
		public ImageView icol;
		public ImageView imail;
		public ImageView icall;
		public TextView name;
		public TextView tel;
	}	
	
  	/**
  	 * Sends a page query on a background thread through a separate client from checkSocketClient,
  	 * then refreshes the adapter on the UI thread; replies still arrive through socketReceiveData.
  	 */
  	class PageTask extends AsyncTask<String, Integer, String> 
  	{    
  		@Override 
  		protected String doInBackground(String... params)
  		{    		
  			try {
  				if (sc == null || !sc.isConnected)
  					sc = checkSocketClient(AddressListActivity.this, -1);
  					if (sc != null) 
  					   {
  						// Code 2, posted while the list is empty, matches no handler case and
  						// falls to default.
  						if (mDate.size() <= 0)
  						    handler.sendEmptyMessage(2);
  						
  						int pcount=pageIndex*pageSize;
  						int fcount=(pageIndex-1)*pageSize;
  						if(pageIndex!=1) fcount=fcount+1;
  						// 转义单引号，避免搜索内容破坏SQL语句
  						String search = globalSearch.replace("'", "''");
  						// Same paging as initSQL, but search always matches the display name
  						// directly, and the department name is joined in as org, which XMLToObject
  						// stores in orgid.
  						String	sql = "select * from( select a.user_id as id,a.user_name_display as name,a.department as did,a.user_mobile as tel ,b.name as org,row_number() over(order by a.user_id) rn from THS_security_user a left join tblDepartMent b on a.department = b.DeptNo" ;
  						try {
  							if ("search".equals(type)) { // 查询
						     sql += " where a.user_name_display like '%" + search + "%'";
  							} else if ("more".equals(type)) 
  							{
  								sql += " where a.department = '" + escapeLiteral(orgid) + "'";
							     if (!"".equals(globalSearch))
							      sql += " and a.user_name_display like '%" + search + "%'";
  							}
						    sql += " ) tb where rn between " + String.valueOf(fcount)+ " and " + String.valueOf(pcount);
						    sc.send_10H(1, columns, sql);
  						} catch (UnsupportedEncodingException e) {
						    e.printStackTrace();
  						}  						
  					   }
  			} catch (Exception e) {
  				e.printStackTrace();
  			}
  			return null;
  		}
  	  
  	  @Override 
  	 protected void onCancelled() 
  	  {       
  	     super.onCancelled();    
  	  }    
  	  	 
  	  @Override    
  	 protected void onPostExecute(String result) 
  	  {
  		 // Runs on the UI thread after the background send.
  		 myAdapter.notifyDataSetChanged();
  		 super.onPostExecute(result);
   	  }        
  	
  	  @Override 
  	  protected void onPreExecute()     
  	   {
  		  super.onPreExecute();
   	   }  	  
  	  @Override
  	   protected void onProgressUpdate(Integer... values)
  	    {
  		   super.onProgressUpdate(values);
	  	}  	  	
  	  }
}
