/*
 * Shows a paged list of law records fetched over a socket connection, filtered by the criteria
 * passed in the launching intent. onCreate starts a SocketClientNew thread and posts message 1004
 * after SendThreadSleep; the handler then has initListDate build a query with initSql, send it and
 * record it in sendList, so that message 103 can resend it after a reconnect. Replies reach
 * socketReceiveData, pass to the handler as message 1, are parsed by XMLToObject into mData and
 * shown through myAdapter. The footer's more button advances pageIndex and repeats the request,
 * and the footer is removed once a page comes back short.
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
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

public class LawInfoListActivity extends BaseActivity implements CallBack_Event {
	private TextView crewnumber;
	private List<MeetingInfoPO> mData;
	private myAdapter myAdapter;
	private ListView crew_listview;
	private TextView rsView;
	private String et_key, sp_law, sp_org, sp_business;
	private LinearLayout layoutHome, layoutBack;
	private TextView tvTitle;
	private ImageView imgHome;
	private RelativeLayout layout_bottommenu;
	ProgressDialog m_pd;

	// 更多页面属性
	private View loadMoreView;
	private Button loadMoreButton;

	private ProgressBar loadBar;
	/**
	 * pageIndex is 1-based, and each request asks for pageSize rows; initSql derives the
	 * row-number window from both values.
	 */
	private int pageSize = 20, pageIndex = 1;

	protected View historyBottomMenuView = null; // 上次点击图片
	protected int historyBottomMenuId = 0; // 上次点击下方菜单ID

	@Override
	protected void onDestroy() {
		if (scn != null) {
			scn.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		if (scn != null) {
			scn.stop();
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		// onStop stopped the previous client, so a fresh client and thread replace it here before
		// the activity is shown again.
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		super.onRestart();
	}

	/**
	 * These are the fields requested in every send_10H call; XMLToObject reads only id and name
	 * from each record.
	 */
	private String columns = "id,name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tag is set before super.onCreate runs; "D,L".contains below is a substring test, so
		// tag D hides the bottom menu whenever the layout has one.
		activityTag = "D";
		actList.add(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.crewlistview);

		scn = new SocketClientNew(this);
		new Thread(scn).start();

		this.layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null && "D,L".contains(activityTag)) {
			this.layout_bottommenu.setVisibility(View.GONE);
		}

		// 接收页面传递过来的值
		Intent intent = getIntent();
		et_key = intent.getStringExtra("et_key");
		sp_law = intent.getStringExtra("sp_law");
		sp_org = intent.getStringExtra("sp_org");
		sp_business = intent.getStringExtra("sp_business");

		// 初始化工具条
		initControl();

		// ListView初始化
		initListView();

		// 列表数据
		mData = new ArrayList<MeetingInfoPO>();
		myAdapter = new myAdapter(this);
		crew_listview.setAdapter(myAdapter);

		// The first page is not requested directly: message 1004 is delivered after
		// SendThreadSleep, and if the socket is still not connected then, initListDate only
		// records the query.
		Message msg = handler.obtainMessage();
		msg.what = 1004;
		handler.sendMessageDelayed(msg, SendThreadSleep);
	}

	/**
	 * 初始化工具条
	 */
	private void initControl() {

		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) this.findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(super.homeOnClickListener);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("法律法规");

		// 绑定工具条上退回按钮
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(super.backOnClickListener);
		crewnumber = (TextView) findViewById(R.id.crewnumber);
		crewnumber.setVisibility(View.GONE);

		crew_listview = (ListView) findViewById(R.id.crew_listview);
		crew_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// The footer view takes the position right after the last data row, so a tap on it
				// fails this check and opens nothing.
				if (mData.size() > position) {
					MeetingInfoPO ci = mData.get(position);

					// 跳转
					Intent it = new Intent(LawInfoListActivity.this, LawInfoDetailActivity.class);
					it.putExtra("id", ci.getId());
					startActivity(it);
				}
			}
		});
	}

	/**
	 * Holds queries still waiting for a reply: handler case 1 ignores replies while it is empty
	 * and clears it after one is processed, and case 103 resends its first entry.
	 */
	private List<HashMap<String, Object>> sendList = new ArrayList<HashMap<String, Object>>();

	/**
	 * 获取查询列表
	 */
	private void initListDate() {
		// 查询SQL拼接
		String sql = initSql();
		// When connected the query is sent and recorded; otherwise it is only recorded, and case
		// 103 sends it once the connection is back.
		if (scn.isConnected) {
			try {
				scn.send_10H(1, columns, sql);

				// 存储发送记录，重新连接时用于重发
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("sql", sql);
				sendList.add(map);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			String uuid = "";

			// 存储发送记录，重新连接时用于重发
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("uuid", uuid);
			map.put("sql", sql);
			sendList.add(map);
		}
	}

	/**
	 * 转义单引号，防止SQL注入
	 */
	private String escapeSql(String value) {
		// Doubling each single quote keeps the value inside its SQL string literal; a null value
		// is returned as null, and string concatenation then writes it as "null".
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * sql语句拼接
	 * 
	 * @return
	 */
	private String initSql() {
		// Example with pageSize 20: pageIndex 1 gives rows 0 to 20, which covers row numbers 1 to
		// 20; pageIndex 2 gives fcount 20 + 1 = 21 and pcount 40, so rows 21 to 40 with no
		// overlap.
		int pcount = 0, fcount = 0;
		pcount = (pageIndex) * pageSize;
		fcount = (pageIndex - 1) * pageSize;

		if (pageIndex != 1) {
			fcount += 1;
		}

		// 公文类型
		String swhere = " 1=1 ";
		// The choice "全部" adds no condition for that field; any other choice must match exactly.
		if (!"全部".equals(sp_law)) {
			swhere += " and typeid = '" + escapeSql(sp_law) + "'";
		}

		// 发文
		if (!"全部".equals(sp_org)) {
			swhere += " and pub =  '" + escapeSql(sp_org) + "'";
		}

		// 业务分类
		if (!"全部".equals(sp_business)) {
			// The business category is matched as a prefix, while the keyword below may appear
			// anywhere in the name.
			swhere += " and type like  '" + escapeSql(sp_business) + "%'";
		}

		if (!"".equals(et_key)) {

			swhere += " and name like  '%" + escapeSql(et_key) + "%'";
		}

		// Rows are numbered newest first by pubdate, and the outer select keeps only the rn window
		// of the current page.
		String sql = "select * from( \n" + "  Select  id, name, row_number() over(order by pubdate desc) rn ";

		sql += "\n" + "  from dbo.Law \n" + "  where " + swhere + ")tb where rn between " + String.valueOf(fcount) + " and " + String.valueOf(pcount);

		return sql;
	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {

		// The footer holds the more button and the progress bar; as a ListView footer it sits
		// below the last row, outside the adapter's count.
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmorenews, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);

		if (loadBar == null) {
			loadBar = (ProgressBar) loadMoreView.findViewById(R.id.loadBar);
		}

		loadMoreButton.setOnClickListener(moreclick);
		loadMoreView.setOnClickListener(moreclick);

		crew_listview.addFooterView(loadMoreView);

	}

	/**
	 * 更多按钮
	 */
	View.OnClickListener moreclick = new View.OnClickListener() {
		public void onClick(View v) {
			// A visible loadBar serves as the busy flag, so taps during a load are ignored.
			if (loadBar.getVisibility() == View.VISIBLE) {
				return;
			}
			loadBar.setVisibility(View.VISIBLE);
			loadMoreButton.setText("正在加载中...");
			// After 2000 ms pageIndex advances and message 1004 is posted; handling it on the
			// handler's thread updates the views and sends the next page query.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					pageIndex += 1;
					new Thread(new Runnable() {
						public void run() {
							handler.sendEmptyMessage(1004);
						}
					}).start();
				}
			}, 2000);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				// A reply is used only while a query is recorded; pages are appended to mData
				// rather than replacing it.
				if (sendList.size() > 0) {
					List<MeetingInfoPO> list = XMLToObject((String) msg.obj);

					mData.addAll(list);
					myAdapter.notifyDataSetChanged();

					// 无法再次刷新判断
					if (mData.size() < (pageIndex * pageSize)) {
						crew_listview.removeFooterView(loadMoreView);
					} else {
						loadBar.setVisibility(View.INVISIBLE);
						loadMoreButton.setText("更    多");
					}
					// Clearing marks the request as answered, so a later reconnect does not resend
					// it.
					sendList.clear();
				}
				break;
			case 1004:
				loadBar.setVisibility(View.VISIBLE);
				loadMoreButton.setText("正在加载中...");
				initListDate();
				break;
			case 3:
				// Message 3 comes from socketReceiveData with status 0: if rows are already shown
				// the footer is dropped, otherwise the no-data text is shown.
				if (mData.size() > 0) {
					crew_listview.removeFooterView(loadMoreView);
				} else {
					noDataMsg();
				}
				break;
			// Messages 102 and 103 arrive through socketError(int), which forwards the status code
			// unchanged as the message's what.
			case 102:
				noDataMsg();
				showToast(LawInfoListActivity.this, "服务器未连接，不能进行消息发送...");
				break;
			case 103: // 断网时，网络重新连接调用
				GlobalUtil.Log(null, "测试1");
				if (sendList.size() > 0) {
					GlobalUtil.Log(null, "测试2" + sendList.size());
					if (scn.isConnected) {
						GlobalUtil.Log(null, "测试3" + sendList.size());
						// Only the first recorded query is resent; it stays in sendList until a
						// reply clears it.
						String sql = (String) sendList.get(0).get("sql");
						try {
							scn.send_10H(1, columns, sql);
							GlobalUtil.Log(null, "重新发送");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}

		}
	};

	public void socketError(int status, int viewid, SocketClient sc) {
	}

	/**
	 * 将连接状态交给handler处理
	 */
	public void socketError(int status) {

		// The status code becomes the message's what, so it selects the case in handler.
		handler.sendEmptyMessage(status);
	}

	/**
	 * 无数据
	 */
	public void socketReceiveData(int status, int groupid, String cameraid) {
		super.socketReceiveData(status, groupid, cameraid);
		if (status == 0) {
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * 无搜索结果相关提示
	 */
	private void noDataMsg() {
		// Built only once: the footer's children are replaced by one centred TextView, and later
		// calls only set its text; the cast assumes the footer layout's root is a LinearLayout.
		if (rsView == null) {
			((LinearLayout) loadMoreView).removeAllViews();
			rsView = new TextView(getApplicationContext());
			rsView.setTextSize(20);
			rsView.setGravity(Gravity.CENTER);
			rsView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));
			((LinearLayout) loadMoreView).addView(rsView);
		}

		rsView.setText("没有搜索到相关数据!");
	}

	/**
	 * 服务器数据返回
	 */
	public void socketReceiveData(String uuid, String tname, int count, String contents) {

		// The reply text is handed to the handler as message 1, so parsing and list updates run on
		// the handler's thread.
		try {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = contents;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * XML转object
	 * 
	 * @param contents
	 * @return
	 */
	private List<MeetingInfoPO> XMLToObject(String contents) {
		MeetingInfoPO po;
		List<MeetingInfoPO> list = new ArrayList<MeetingInfoPO>();
		// An empty reply yields an empty list; each RECORD match becomes one item, and id and name
		// are set only when their tags are found inside that match.
		if (contents.length() > 0) {
			// 截取相关
			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents);
			String value;
			MatchResult mr;
			// 截取数据
			while (m.find()) {
				po = new MeetingInfoPO();
				mr = m.toMatchResult();
				value = mr.group(0);

				Matcher id = GlobalUtil.GetMidValue("<id>", "</id>", value);
				if (id.find()) {
					po.setId(id.toMatchResult().group(0));
				}

				Matcher name = GlobalUtil.GetMidValue("<name>", "</name>", value);
				if (name.find()) {
					po.setName(name.toMatchResult().group(0));
				}

				list.add(po);
			}
			return list;
		} else {
			return list;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	// 本地类
	public final class ViewHolder {
		public TextView name;
	}

	// 动态数组Adapter类
	public class myAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public myAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Counts data rows only; the footer is supplied by the ListView itself.
		 */
		public int getCount() {

			return mData.size();

		}

		public Object getItem(int arg0) {
			return null;
		}

		public void addNewsItem(final MeetingInfoPO newsitem) {

			mData.add(newsitem);
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// 显示信息的时候显示不同的view
			ViewHolder holder = null;
			MeetingInfoPO ci = mData.get(position);
			String _name = ci.getName();

			if (convertView != null)
				holder = (ViewHolder) convertView.getTag();

			// A recycled row is reused only when it already shows the same name; otherwise a new
			// row is inflated and tagged with its holder.
			if (holder == null || !holder.name.getText().toString().equals(_name)) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.news_itemlist, null);

				holder.name = (TextView) convertView.findViewById(R.id.newstitle);
				convertView.setTag(holder);
			}

			holder.name.setText(_name);
			return convertView;
		}

	}
}
