/*
 * Shows a paged list of companies that match the name, organization and type filters passed in the
 * starting intent, fetching each page over a socket connection. Handler message 1004 builds a SQL
 * query for the current page and sends it through the socket client, or only queues it in sendList
 * while disconnected; a status 103 message later resends the queued query. Replies arrive through
 * socketReceiveData as message 1, are parsed from RECORD blocks into company objects, appended to
 * the adapter's data and shown. The load-more footer increments the page index and repeats the
 * cycle until the loaded count equals the reported total.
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

import cn.nornemex.msa.db.companyPO;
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

public class CompanyListActivity extends BaseActivity implements CallBack_Event {
	protected View historyBottomMenuView = null;
	protected int historyBottomMenuId = 0;
	private TextView tvTitle;
	private ImageView imgBack;
	private LinearLayout layoutBack, layoutHome;
	private ImageView imgHome;
	private RelativeLayout layout_bottommenu;
	private TextView rsView;
	private ListView comlistview;
	private TextView shipnumber;
	// 加载更多组件
	private Button loadMoreButton;
	private ProgressBar loadBar;
	private View loadMoreView;

	/**
	 * Together with pageIndex this sets the row-number window in initSql; pageIndex starts at 1
	 * and only the load-more click increases it.
	 */
	private int pageSize = 15;// 每页记录数
	private int pageIndex = 1;// 当前页

	private MyAdapter myAdapter;
	/**
	 * Grows across pages and is never cleared; the adapter and the item click handler both index
	 * straight into it.
	 */
	private List<companyPO> mData;// 分页结果

	private String cname, corg, ctype;

	/**
	 * These aliases match the SELECT aliases in initSql and the tag names XMLToObject reads back,
	 * and they are sent with every query.
	 */
	private String columns = "id,cn,ct,states,citys,tel,corg,co";
	/**
	 * Pending queries: message 1 accepts a reply only while this list is non-empty and clears it
	 * afterwards, and message 103 resends entry 0.
	 */
	private List<HashMap<String, Object>> sendList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Taken from the co tag of the parsed records and compared with mData.size() to decide when
	 * the load-more footer is removed.
	 */
	private String totalcount = "0";

	@Override
	protected void onDestroy() {
		if (scn != null) {
			scn.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// The client is stopped whenever the activity leaves the screen, so onRestart builds a new
		// client and thread instead of reusing this one.
		if (scn != null) {
			scn.stop();
		}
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
		// Because "D" is contained in "D,L", the check below hides the bottom menu whenever that
		// layout is present.
		activityTag = "D";// 在底部操作菜单是否隐藏时需要使用的标识
		actList.add(this);
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shiplistview);

		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);

		if (layout_bottommenu != null && "D,L".contains(activityTag)) {
			layout_bottommenu.setVisibility(View.GONE);
		}

		// 取到查询条件
		Intent intent = getIntent();
		cname = intent.getStringExtra("cname");
		corg = intent.getStringExtra("corg");
		ctype = intent.getStringExtra("ctype");

		initControl();
		// The first page goes through the same 1004 path as load-more, 2000 ms later; if the
		// socket is still disconnected then, initListDate only queues the query.
		Message msg = handler.obtainMessage();
		msg.what = 1004;
		handler.sendMessageDelayed(msg, 2000);
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		/**
		 * Returns null, and getItemId returns 0; the click handler reads mData by position
		 * instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		public void addNewsItem(companyPO newsitem) {
			mData.add(newsitem);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			companyPO si = mData.get(position);
			String _name = si.getName();
			String _tel = si.getTel();
			String _ctype = si.getCtype();
			// String concatenation turns a null part into the text "null", so this value is never
			// null and the emptiness check below passes unless both parts are empty.
			String _city = si.getState() + si.getCitys();

			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row is reused only if it already shows the same name; for example, a row
			// that showed company A is inflated afresh when this position holds company B.
			if (holder == null
					|| !holder.name.getText().toString().equals(_name)) {

				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.company_itemlist, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.companyname);
				holder.ctype = (TextView) convertView
						.findViewById(R.id.companytype);
				holder.city = (TextView) convertView
						.findViewById(R.id.companycity);
				holder.tel = (TextView) convertView
						.findViewById(R.id.companytel);
				convertView.setTag(holder);
			}

			holder.name.setText(_name);
			if (_ctype != null && !_ctype.equals("")) {
				holder.ctype.setText(_ctype);
			} else {
				holder.ctype.setVisibility(View.GONE);
			}

			if (_city != null && !_city.equals("")) {
				holder.city.setText(_city);
			} else {
				holder.city.setVisibility(View.GONE);
			}

			if (_tel != null && !_tel.equals("")) {
				holder.tel.setText(_tel);
			} else {
				holder.tel.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	public final class ViewHolder {
		public TextView name;
		public TextView ctype;
		public TextView city;
		public TextView tel;
	}

	private void initControl() {
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(this.getActivityTitle(getClass().getName()));
		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);

		comlistview = (ListView) findViewById(R.id.ship_listview);
		shipnumber = (TextView) findViewById(R.id.shipnumber);
		comlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// Skips positions outside mData, such as the footer row, whose position equals
				// mData.size().
				if (mData.size() > position) {
					// 把这个位置的公司信息取出来
					companyPO si = mData.get(position);

					Intent it = new Intent(CompanyListActivity.this, CompanyDetailActivity.class);
					it.putExtra("sid", si.getId());
					startActivity(it);
				}
			}
		});

		// The footer is added before setAdapter is called, an order that older Android versions
		// require for footers.
		initListView();// 动态加载组件，放了一个加载更多button

		mData = new ArrayList<companyPO>();
		myAdapter = new MyAdapter(this);
		comlistview.setAdapter(myAdapter);

	}

	private void initListDate() {
		String sql = initSql();

		// Either way the query is recorded in sendList, which message 1 needs before it will
		// accept a reply and message 103 uses to resend.
		if (scn.isConnected) {
			try {
				HashMap<String, Object> map = new HashMap<String, Object>();
				scn.send_10H(1, columns, sql);
				map.put("sql", sql);
				sendList.add(map);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("sql", sql);
			sendList.add(map);
		}
	}

	// 转义查询条件中的单引号，防止拼接sql时被注入
	private static String escapeSql(String value) {
		// Each single quote is doubled, so O'Brien becomes O''Brien inside the quoted LIKE
		// pattern.
		return value.replace("'", "''");
	}

	private String initSql() {

		// Example with pageSize 15: page 1 gives rn between 0 and 15, i.e. rows 1 to 15; page 2
		// gives fcount 15+1=16 and pcount 30, i.e. rows 16 to 30.
		int pcount = pageIndex * pageSize;
		int fcount = (pageIndex - 1) * pageSize;
		if (pageIndex != 1) {
			fcount += 1;
		}
		String froms = " mt_account a left join tblDepartMent b on b.deptno = a.teamid";
		String swhere = "";

		if (cname != null && !cname.equals("")) {
			swhere = swhere + "a.name like '%" + escapeSql(cname) + "%'";
		}
		if (corg != null && !corg.equals("")) {
			if (swhere.length() > 0) {
				swhere = swhere + " and  b.name like '%" + escapeSql(corg) + "%'";
			} else {
				swhere = swhere + " b.name like '%" + escapeSql(corg) + "%'";
			}
		}

		if (ctype != null && !ctype.equals("")) {
			if (swhere.length() > 0) {
				swhere = swhere + " and a.type like '%" + escapeSql(ctype) + "%'";
			} else {
				swhere = swhere + " a.type like '%" + escapeSql(ctype) + "%'";
			}
		}

		// Keeps the WHERE clause valid when no filter was given.
		if (swhere.length() <= 0) {
			swhere += "1=1";
		}

		// 拼接sql语句
		String sb = "select * from (   select a.accountid as id,a.name as cn,a.type as ct,a.state as states,a.city as citys,a.mainphone as tel,b.name as corg, "
				+ "    (Select count(0) from "
				+ froms
				+ " where "
				+ swhere
				+ ") as co, "
				+ "    row_number() over(order by a.accountid) rn "
				+ "  from "
				+ froms
				+ "  where "
				+ swhere
				+ " )tb where rn between "
				+ String.valueOf(fcount) + " and " + String.valueOf(pcount)+ " order by id";
		return sb;
	}

	private void initListView() {
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmorenews, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		if (loadBar == null) {
			loadBar = (ProgressBar) loadMoreView.findViewById(R.id.loadBar);
		}
		// 增加点击事件
		loadMoreButton.setOnClickListener(moreclick);
		loadMoreView.setOnClickListener(moreclick);
		// 为ListView添加底部view
		comlistview.addFooterView(loadMoreView);
	}

	// 加载更多的事件
	View.OnClickListener moreclick = new View.OnClickListener() {
		public void onClick(View v) {
			// Visibility of loadBar serves as the busy flag; message 1 hides it again, so clicks
			// during a load are ignored.
			if (loadBar.getVisibility() == View.VISIBLE) return;
			loadBar.setVisibility(View.VISIBLE);
			loadMoreButton.setText("正在加载中...");
			// This Handler is created on the main thread, so pageIndex is incremented there after
			// 2000 ms; the extra thread only posts 1004 back to the activity handler.
			new Handler().postDelayed(new Runnable() {
				public void run() {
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

	@Override
	public void socketError(int status, int viewid, SocketClient sc) {
	}

	@Override
	public void socketError(int status) {
		// The socket status becomes the message code; only 102 and 103 have cases below, so other
		// codes are ignored.
		handler.sendEmptyMessage(status);
	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		super.socketReceiveData(stauts, groupid, cameraid);
		// Status 0 shows the no-data text through message 3.
		if (stauts == 0) {
			handler.sendEmptyMessage(3);
		}
	}

	@Override
	public void socketReceiveData(String uuid, String tname, int count,
			String contents) {
		// Only the reply text is forwarded; uuid, tname and count are not used.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.obj = contents;
		handler.sendMessage(msg);
	}

	/**
	 * Initialized with the activity on the main thread, so handleMessage runs there and may update
	 * views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 102:
				noDataMsg();
				showToast(CompanyListActivity.this,"服务器未连接，不能进行消息发送...");
				break;
			case 103:
				// The queued query stays in sendList after resending; it is cleared only when a
				// reply is shown.
				if (sendList.size() > 0 && scn.isConnected) {
					HashMap<String, Object> map = sendList.get(0);
					String sql = (String) map.get("sql");
					try {
						scn.send_10H(1, columns, sql);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1:
				// A reply with no pending query in sendList is dropped.
				if (sendList.size() > 0) {
					String rs = (String) msg.obj;
					List<companyPO> list = XMLToObject(rs);
					mData.addAll(list);

					String _num = totalcount;
					shipnumber.setText("共有" + _num + "条公司记录");
					loadBar.setVisibility(View.INVISIBLE);
					loadMoreButton.setText("更    多");
					myAdapter.notifyDataSetChanged();
					// If a page returns no records, totalcount is unchanged; with an empty list it
					// stays "0", so the footer is removed at once.
					if (Integer.parseInt(totalcount) == mData.size()) {
						comlistview.removeFooterView(loadMoreView);
					}
					sendList.clear();
				}
				break;
			// Shows the busy state before the query is sent or queued.
			case 1004: {
				loadBar.setVisibility(View.VISIBLE);
				loadMoreButton.setText("正在加载中...");
				initListDate();
			}
				break;
			case 3:
				noDataMsg();
				break;
			}
		}
	};

	private void noDataMsg() {
		// The first call replaces the footer's button and progress bar with a centered text view;
		// later calls only reset its text.
		if (rsView == null) {
			((LinearLayout) loadMoreView).removeAllViews();
			rsView = new TextView(getApplicationContext());
			rsView.setTextSize(20);
			rsView.setGravity(Gravity.CENTER);
			rsView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.FILL_PARENT));
			((LinearLayout) loadMoreView).addView(rsView);
		}
		rsView.setText("没有搜索到相关数据!");
	}

	private List<companyPO> XMLToObject(String contents) {
		List<companyPO> list = new ArrayList<companyPO>();
		// An empty reply yields an empty list.
		if (contents.length() > 0) {
			String cn_1 = "<RECORD>";
			String cn_2 = "</RECORD>";
			Matcher m = GlobalUtil.GetMidValue(cn_1, cn_2, contents);
			// Each RECORD block becomes one companyPO; a field whose tag is absent simply leaves
			// that setter uncalled.
			while (m.find()) {
				companyPO po = new companyPO();
				String s = m.toMatchResult().group(0);

				cn_1 = "<id>";
				cn_2 = "</id>";
				Matcher m2 = GlobalUtil.GetMidValue(cn_1, cn_2, s);
				if (m2.find()) {
					String _val = m2.toMatchResult().group(0);
					po.setId(_val);
				}

				cn_1 = "<cn>";
				cn_2 = "</cn>";
				m2 = GlobalUtil.GetMidValue(cn_1, cn_2, s);
				if (m2.find()) {
					String _val = m2.toMatchResult().group(0);
					po.setName(_val);
				}

				cn_1 = "<ct>";
				cn_2 = "</ct>";
				m2 = GlobalUtil.GetMidValue(cn_1, cn_2, s);
				if (m2.find()) {
					String _val = m2.toMatchResult().group(0);
					po.setCtype(_val);
				}

				cn_1 = "<states>";
				cn_2 = "</states>";
				m2 = GlobalUtil.GetMidValue(cn_1, cn_2, s);
				if (m2.find()) {
					String _val = m2.toMatchResult().group(0);
					po.setState(_val);
				}

				cn_1 = "<citys>";
				cn_2 = "</citys>";
				m2 = GlobalUtil.GetMidValue(cn_1, cn_2, s);
				if (m2.find()) {
					String _val = m2.toMatchResult().group(0);
					po.setCitys(_val);
				}

				cn_1 = "<tel>";
				cn_2 = "</tel>";
				m2 = GlobalUtil.GetMidValue(cn_1, cn_2, s);
				if (m2.find()) {
					String _val = m2.toMatchResult().group(0);
					po.setTel(_val);
				}

				cn_1 = "<corg>";
				cn_2 = "</corg>";
				m2 = GlobalUtil.GetMidValue(cn_1, cn_2, s);
				if (m2.find()) {
					String _val = m2.toMatchResult().group(0);
					po.setCorg(_val);
				}

				// The count is not stored on the object; each record overwrites totalcount, so the
				// last record's value is kept.
				cn_1 = "<co>";
				cn_2 = "</co>";
				m2 = GlobalUtil.GetMidValue(cn_1, cn_2, s);
				if (m2.find()) {
					String _val = m2.toMatchResult().group(0);
					totalcount = _val;
				}

				list.add(po);
			}
		}
		return list;
	}

	// 让menu不显示
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
}
