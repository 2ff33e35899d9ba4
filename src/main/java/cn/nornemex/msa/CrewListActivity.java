/*
 * Shows a paged list of crew records that match search terms passed in the launching Intent,
 * loading each page over a socket client. A query is built as SQL text in initSql, sent by
 * initListDate, and noted in sendList so it can be resent. Socket callbacks arrive off the main
 * thread and are turned into handler messages: code 1 carries the reply XML, which XMLToObject
 * parses into CrewInfo rows that are appended to mData. The footer button advances pageIndex and
 * triggers code 1004, which builds and sends the next page's query.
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

import cn.nornemex.msa.db.CrewInfo;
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

public class CrewListActivity extends BaseActivity implements CallBack_Event {

	/**
	 * 搜索信息变量
	 */
	private String crewname;
	/**
	 * Search terms read from the Intent extras in onCreate. An empty or null value is left out of
	 * the WHERE clause built by initSql.
	 */
	private String idcard;
	private String fwbhm;
	private String company;

	private View loadMoreView;// 加载更多视图
	private ListView crew_listview;

	/**
	 * Backing list for myAdapter. It only grows, since each reply's rows are appended to it.
	 */
	private List<CrewInfo> mData;

	private myAdapter myAdapter;
	private Button loadMoreButton;

	private LinearLayout layoutBack;
	private TextView tvTitle;

	private TextView crewnumber;

	ProgressDialog m_pd;// 进度框变量
	private TextView rsView;// 获取数据提示
	/**
	 * Rows per page. initSql turns pageSize and the 1-based pageIndex into a row_number range.
	 */
	private int pageSize = 15;
	private int pageIndex = 1;
	/**
	 * Stops a second click from queueing another page while one is in flight. Handler cases 1 and
	 * 102 clear it.
	 */
	private boolean loadingMore = false;// 是否正在加载更多

	private RelativeLayout layout_bottommenu;
	protected View historyBottomMenuView = null;
	protected int historyBottomMenuId = 0;
	/**
	 * Column names passed with each send_10H request. They match the aliases in the SELECT built
	 * by initSql.
	 */
	private String columns = "id,name,idcard,duty,co";

	/**
	 * Queries that were sent or are waiting to be sent, each a map with key "sql" (plus "uuid"
	 * when queued offline). Case 1 applies a reply only while this is non-empty, then clears it.
	 * Case 103 resends its first entry.
	 */
	private List<HashMap<String, Object>> sendList = new ArrayList<HashMap<String, Object>>();

	private LinearLayout layoutHome;

	private ImageView imgHome;

	private ProgressBar loadBar;

	/**
	 * Total matching crew count as text, taken from the co column of the last parsed record.
	 */
	private String total = "";

	// 刷新处理
	View.OnClickListener moreclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (loadingMore) return;
			loadingMore = true;
			loadBar.setVisibility(View.VISIBLE);
			loadMoreButton.setText("正在加载中...");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
						// pageIndex is bumped before the 1004 message, so initSql builds the next
						// range. For example, page 2 covers rows 16 to 30.
						pageIndex++;
						new Thread(new Runnable() {
							@Override
							public void run() {
								handler.sendEmptyMessage(1004);
							}
						}).start();
				}
			}, 2000);
		}
	};

	/**
	 * Built on the main thread, so messages posted from socket or worker threads are handled on
	 * the UI thread. The message codes used below are 1, 3, 102, 103 and 1004.
	 */
	Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 接收数据处理
			case 1:
				if (sendList.size() > 0) {
					List<CrewInfo> list = XMLToObject((String) msg.obj);
					mData.addAll(list);
					myAdapter.notifyDataSetChanged();
					crewnumber.setText("共有" + total + "条船员记录");
					loadBar.setVisibility(View.INVISIBLE);
					loadMoreButton.setText("更    多");
					// Once the loaded row count reaches the reported total, the footer is removed.
					// For example, with total 20, pages of 15 and then 5 give 20 rows, and the
					// button goes away.
					if (Integer.parseInt(total) == mData.size())
						crew_listview.removeFooterView(loadMoreView);
					sendList.clear();
				}
				loadingMore = false;
				break;
			case 3:
				// Status 0 from the socket: if rows are already shown, the footer is dropped;
				// otherwise the no-data text is shown.
				if (mData.size() > 0) {
					crew_listview.removeFooterView(loadMoreView);
				} else {
					noDataMsg();
				}
				break;
			case 102:
				loadingMore = false;
				noDataMsg();
				showToast(CrewListActivity.this, "服务器未连接，不能进行消息发送...");
				break;
			case 103:
				GlobalUtil.Log(null, "测试1");
				// Resends the first pending query if the client is now connected. The entry stays
				// in sendList until a reply arrives under case 1.
				if (sendList.size() > 0) {
					GlobalUtil.Log(null, "测试2" + sendList.size());
					if (scn.isConnected) {
						GlobalUtil.Log(null, "测试3" + sendList.size());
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
			case 1004:
				loadBar.setVisibility(View.VISIBLE);
				loadMoreButton.setText("正在加载中...");
				initListDate();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (scn != null) scn.stop();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// The client is stopped here, and onRestart builds a new one and runs it on a fresh
		// thread.
		if (scn != null) scn.stop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		super.onRestart();
	}

	/**
	 * 预加载方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, since the bottom-menu check below tests it against "D,L".
		activityTag = "D";
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crewlistview);

		scn = new SocketClientNew(this);
		new Thread(scn).start();
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null && "D,L".contains(activityTag))
			layout_bottommenu.setVisibility(View.GONE);

		crewname = getIntent().getStringExtra("crewname");
		idcard = getIntent().getStringExtra("idcard");
		fwbhm = getIntent().getStringExtra("fwbhm");
		company = getIntent().getStringExtra("company");

		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getActivityTitle(getClass().getName()));

		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);

		crewnumber = (TextView) findViewById(R.id.crewnumber);

		crew_listview = (ListView) findViewById(R.id.crew_listview);

		crew_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v,
							int position, long id) {
						// The footer row's position equals mData.size(), so this check keeps
						// footer clicks from opening a detail screen.
						if (mData.size() > position) {
							CrewInfo ci = mData.get(position);
							ci.getId();
							Intent it = new Intent(CrewListActivity.this,
									CrewDetailActivity.class);
							it.putExtra("id", ci.getId());
							startActivity(it);
						}
					}
				});
		this.initListView();

		// 初始化数据
		mData = new ArrayList<CrewInfo>();
		myAdapter = new myAdapter(CrewListActivity.this);
		crew_listview.setAdapter(myAdapter);

		Message msg = handler.obtainMessage();
		msg.what = 1004;
		// The first page is requested 2 s later, after the socket thread started above. If the
		// client is still not connected, initListDate just queues the query.
		handler.sendMessageDelayed(msg, 2000);
	}

	private void initListDate() {
		String sql = initSql();
		// When disconnected, the query is recorded with an empty uuid but not sent. Case 103 can
		// send it later.
		if (scn.isConnected) {
			try {
				scn.send_10H(1, columns, sql);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("sql", sql);
				sendList.add(map);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			String uuid = "";
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("uuid", uuid);
			map.put("sql", sql);
			sendList.add(map);
		}

	}

	// 转义单引号，防止搜索条件破坏SQL语句
	private static String escapeSql(String value) {
		// Doubles each single quote so a search term stays inside its quoted LIKE pattern.
		return value.replace("'", "''");
	}

	private String initSql() {
		String swhere = "";
		// Gives the row_number range for the page. Page 1 yields 0 to 15, which returns rows 1 to
		// 15 because row_number starts at 1. Page 3 yields 31 to 45.
		int pcount = this.pageIndex * this.pageSize;
		int fcount = (this.pageIndex - 1) * this.pageSize;
		if (this.pageIndex != 1) {
			fcount = fcount + 1;
		}
		if (crewname != null && !crewname.equals("")) {
			swhere += " aa.xm like '%" + escapeSql(crewname) + "%'";
		}
		if (idcard != null && !idcard.equals("")) {
			if (swhere.length() > 0)
				swhere += " and aa.sfzhm like '%" + escapeSql(idcard) + "%'";
			else
				swhere += " aa.sfzhm like '%" + escapeSql(idcard) + "%'";
		}
		if (fwbhm != null && !fwbhm.equals("")) {
			if (swhere.length() > 0)
				swhere += " and aa.fwbhm like '%" + escapeSql(fwbhm) + "%'";
			else
				swhere += " aa.fwbhm like '%" + escapeSql(fwbhm) + "%'";
		}
		if (company != null && !company.equals("")) {
			if (swhere.length() > 0)
				swhere += " and bb.name like '%" + escapeSql(company) + "%'";
			else
				swhere += " bb.name like '%" + escapeSql(company) + "%'";
		}

		// With no filters at all, "1=1" keeps the WHERE clause valid so every record matches.
		if (swhere.length() <= 0) swhere += "1=1";

		// The inner query keeps one row per sfzhm, the one with the highest srzid. Rows are
		// numbered by srzid descending and joined back to btjcb_srz for their fields. The co
		// subquery counts the same groups, so every returned row carries the full match count.
		return " select c.srzid as id, c.xm as name, c.sfzhm as idcard,c.srzlmc as duty,\n"
				+ "  (select count(0) as co from(\n"
				+ "      select max(srzid) as srzid\n"
				+ "      from btjcb_srz aa left join tblDepartMent bb on bb.deptno=aa.qfjg\n"
				+ "      where "
				+ swhere
				+ "\n"
				+ "       group by sfzhm) a) as co\n"
				+ "   from btjcb_srz c,(\n"
				+ "\t\tselect *,row_number() over(order by srzid desc) rn from(\n"
				+ "        \tselect max(srzid) as srzid\n"
				+ "         from btjcb_srz aa left join tblDepartMent bb on bb.deptno=aa.qfjg\n"
				+ "         where "
				+ swhere
				+ "\n"
				+ "          group by sfzhm\n"
				+ "     ) a \n"
				+ "\t) b\twhere b.srzid=c.srzid and rn between "
				+ String.valueOf(fcount) + " and " + String.valueOf(pcount);
	}

	private void initListView() {
		// 添加Footer
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmorenews, null);
		loadMoreButton = (Button) loadMoreView
				.findViewById(R.id.loadMoreButton);
		// The progress bar inside the footer is looked up once and reused by the click handler and
		// message handlers.
		if (loadBar == null) loadBar = (ProgressBar) loadMoreView.findViewById(R.id.loadBar);
		// 添加更多监听事件
		loadMoreButton.setOnClickListener(moreclick);
		loadMoreView.setOnClickListener(moreclick);
		// 添加Footer
		crew_listview.addFooterView(loadMoreView);

	}

	@Override
	public void socketError(int status, int viewid, SocketClient sc) {

	}

	@Override
	public void socketError(int status) {
		// The socket status is used directly as the message code, so statuses such as 102 and 103
		// land in the matching handler cases.
		handler.sendEmptyMessage(status);
	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String json) {
		super.socketReceiveData(stauts, groupid, json);
		if (stauts == 0) {
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * 视图“没有搜索到数据”提示
	 */
	private void noDataMsg() {
		// On first use, the footer's contents are replaced by a centred text view. Later calls
		// only reset its text.
		if (this.rsView == null) {
			((LinearLayout) loadMoreView).removeAllViews();
			rsView = new TextView(this.getApplicationContext());
			rsView.setTextSize(20);
			rsView.setGravity(Gravity.CENTER);
			rsView.setLayoutParams(new WindowManager.LayoutParams(
					WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.FILL_PARENT));
			((LinearLayout) loadMoreView).addView(rsView);
		}
		rsView.setText("没有搜索到相关数据!");
	}

	@Override
	public void socketReceiveData(String uuid, String tname, int count,
			String contents) {
		try {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			// The reply XML is handed to the UI thread as message 1, where XMLToObject parses it.
			msg.obj = contents;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * ListView数据适配器
	 */
	public class myAdapter extends BaseAdapter {
		private LayoutInflater mInflater; // 视图容器

		public myAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();// 返回数组的长度
		}

		@Override
		public Object getItem(int arg0) {
			// Items are read straight from mData by position, both here and in the click listener.
			return null;
		}

		public void addNewsItem(CrewInfo newsitem) {
			mData.add(newsitem);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			CrewInfo ci = mData.get(position);
			String _name = ci.getCrewname();
			String idcard = ci.getIdcard();
			String duty = ci.getDuty();

			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row is reused only if it already shows the same name. Otherwise a fresh
			// row is inflated and tagged with a new holder.
			if (holder == null || !holder.name.getText().toString().equals(_name)) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.crew_itemlist, null);
				holder.name = (TextView) convertView.findViewById(R.id.crewname);
				holder.idcard = (TextView) convertView.findViewById(R.id.crewidcard);
				holder.duty = (TextView) convertView.findViewById(R.id.crewduty);
				convertView.setTag(holder);
			}

			holder.name.setText(_name);// 显示姓名
			holder.idcard.setText(idcard);// 身份证号
			holder.duty.setText(duty);// 职务

			return convertView;
		}
	}

	/**
	 * ListView数据容器类
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView idcard;
		public TextView duty;
	}


	private List<CrewInfo> XMLToObject(String xml) {
		List<CrewInfo> list = new ArrayList<CrewInfo>();
		// An empty reply gives an empty list. Each RECORD match becomes one CrewInfo, and any
		// field tag that is absent is left unset.
		if (xml.length() > 0) {
			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", xml);
			while (m.find()) {
				CrewInfo po = new CrewInfo();
				MatchResult mr = m.toMatchResult();
				String match = mr.group(0);
				Matcher id = GlobalUtil.GetMidValue("<id>", "</id>", match);
				if (id.find()) po.setId(id.toMatchResult().group(0));
				Matcher name = GlobalUtil.GetMidValue("<name>", "</name>", match);
				if (name.find()) po.setCrewname(name.toMatchResult().group(0));
				Matcher duty = GlobalUtil.GetMidValue("<duty>", "</duty>", match);
				if (duty.find()) po.setDuty(duty.toMatchResult().group(0));
				Matcher idcardMatcher = GlobalUtil.GetMidValue("<idcard>", "</idcard>", match);
				if (idcardMatcher.find()) po.setIdcard(idcardMatcher.toMatchResult().group(0));
				Matcher co = GlobalUtil.GetMidValue("<co>", "</co>", match);
				// Overwritten for every record that has a co value. The query gives all rows the
				// same count.
				if (co.find()) total = co.toMatchResult().group(0);
				list.add(po);
			}
		}
		return list;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this screen.
		return false;
	}

}
