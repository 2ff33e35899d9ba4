/*
 * Shows a paged list of contacts fetched over a socket with a SQL query, filtered by the name,
 * organisation and duty passed in the Intent. onCreate starts a SocketClientNew thread and, after
 * two seconds, posts message 1004, which builds the SQL for the current page and either sends it
 * or queues it in sendList until the connection is up. Socket callbacks post their status or the
 * XML reply to the handler, which parses the records on the UI thread and appends them to mData
 * for MyAdapter. The "more" footer raises pageIndex and repeats the cycle until the loaded count
 * reaches the server's total.
 */
package cn.nornemex.msa;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

public class ContactsListActivity extends BaseActivity implements CallBack_Event  {
	private RelativeLayout layout_bottommenu;
	private ImageView imgHome;
	private LinearLayout layoutHome;
	private LinearLayout layoutBack;
	private TextView tvTitle;
	private View imgBack;
	protected View historyBottomMenuView = null;
	private ListView comlistview;
	private TextView shipnumber;
	private TextView rsView;
	private Button loadMoreButton;
	private View loadMoreView;
	private ProgressBar loadBar;
	private MyAdapter myAdapter;
	/**
	 * The page size and the one-based page number feed initSql, which turns them into a row_number
	 * range.
	 */
	private int pageSize = 15;
	private int pageIndex = 1;
	private List<companyPO> mData;
	protected int historyBottomMenuId = 0;
	private SocketClient sc = null;
	/**
	 * The column list sent with each query; it matches the aliases selected in initSql and the
	 * tags read in XMLToObject.
	 */
	private String columns = "id,name,duty,cname,co";
	/**
	 * Kept as a string because it is overwritten from each record's co tag, and parsed with
	 * Integer.parseInt when compared to mData.size().
	 */
	private String totalcount = "0";

	/**
	 * Queries waiting for a reply or for the connection; case 1 handles data only while this is
	 * non-empty, and case 103 resends its first entry.
	 */
	private List<HashMap<String, Object>> sendList = new ArrayList<HashMap<String, Object>>();

	private String cname;
	private String corg;
	private String ctype;

	View.OnClickListener moreclick = new View.OnClickListener() {
		public void onClick(View v) {
			// The button stays disabled while a page loads, so repeated taps on the button or the
			// footer view do not add extra pages.
			if (!loadMoreButton.isEnabled())
				return;
			loadMoreButton.setEnabled(false);
			loadBar.setVisibility(ProgressBar.VISIBLE);
			loadMoreButton.setText("正在加载中...");
			// After a two-second delay the page number is raised, and message 1004 is sent to the
			// handler from a new thread; the handler then builds and sends the query on the main
			// thread.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					pageIndex += 1;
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

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 收到xml数据
				if (sendList.size() > 0) {
					List<companyPO> list = XMLToObject((String) msg.obj);
					mData.addAll(list);

					myAdapter.notifyDataSetChanged();
					shipnumber.setText("共有" + totalcount + "条公司代表记录");
					loadBar.setVisibility(ProgressBar.INVISIBLE);
					loadMoreButton.setText("更    多");
					loadMoreButton.setEnabled(true);
					// Once all totalcount rows are loaded, the footer is removed so no further
					// page can be asked for.
					if (Integer.parseInt(totalcount) == mData.size()) {
						comlistview.removeFooterView(loadMoreView);
					}
					// Clearing marks the request as answered, so a later stray data message does
					// not append again.
					sendList.clear();
				}
				break;
			case 3: // 服务器没有查到相关数据
				loadMoreButton.setEnabled(true);
				noDataMsg();
				break;
			case 102:// 服务器没有连接
				loadMoreButton.setEnabled(true);
				noDataMsg();
				showToast(ContactsListActivity.this, "服务器未连接，不能进行消息发送...");
				break;
			case 103:// 连接建立后重新发送等待中的查询
				if (sendList.size() > 0) {
					// Only the first queued query is resent, which is the one initListDate queued
					// while the socket was down.
					if (scn.isConnected) {
						String sql = (String) (sendList.get(0).get("sql"));
						try {
							scn.send_10H(1, columns, sql);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			// Shared by the first load from onCreate and by each "more" click.
			case 1004:
				loadBar.setVisibility(ProgressBar.VISIBLE);
				loadMoreButton.setText("正在加载中...");
				initListDate();

				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// The socket client is stopped in both onStop and onDestroy; onRestart makes a fresh one.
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
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onRestart() {
		// The client stopped in onStop is replaced and its thread started before the activity
		// comes back into view.
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activityTag = "D";
		BaseActivity.actList.add(this);
		scn = new SocketClientNew(this);
		new Thread(scn).start();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.shiplistview);
		this.layout_bottommenu = ((RelativeLayout) findViewById(R.id.layout_bottommenu));
		// The tag was set to "D" just above, so this check passes and the bottom menu is set to
		// GONE (8).
		if (this.layout_bottommenu != null && "D,L".contains(this.activityTag))
			this.layout_bottommenu.setVisibility(8);

		cname = getIntent().getStringExtra("cname");
		corg = getIntent().getStringExtra("corg");
		// Any of these extras may be null or empty; initSql then leaves out that filter.
		ctype = getIntent().getStringExtra("linkduty");

		this.layoutHome = ((LinearLayout) findViewById(R.id.layoutHome));
		this.layoutHome.setVisibility(0);
		this.imgHome = ((ImageView) findViewById(R.id.imgHome));
		this.imgHome.setVisibility(0);
		this.layoutHome.setOnClickListener(homeOnClickListener);
		this.tvTitle = ((TextView) findViewById(R.id.tvTitle));
		this.tvTitle.setText(getActivityTitle(getClass().getName()));
		this.layoutBack = ((LinearLayout) findViewById(R.id.layoutBack));
		this.imgBack = ((ImageView) findViewById(R.id.imgBack));
		this.layoutBack.setOnClickListener(backOnClickListener);
		

		this.comlistview = ((ListView) findViewById(R.id.ship_listview));
		this.shipnumber = ((TextView) findViewById(R.id.shipnumber));

		initListView();
		mData = new ArrayList<companyPO>();
		myAdapter = new MyAdapter(this);
		comlistview.setAdapter(myAdapter);
		Message msg = handler.obtainMessage();
		msg.what = 1004;

		// The first page is asked for two seconds after creation, which leaves time for the socket
		// thread to connect.
		handler.sendMessageDelayed(msg, 2000);

	}

	private void initListView() {

		loadMoreView = getLayoutInflater().inflate(R.layout.loadmorenews, null);
		loadMoreButton = ((Button) loadMoreView
				.findViewById(R.id.loadMoreButton));
		// The progress bar is looked up only once, even if the footer is inflated again.
		if (loadBar == null)
			loadBar = ((ProgressBar) loadMoreView.findViewById(R.id.loadBar));
		loadMoreButton.setOnClickListener(moreclick);// 按钮的监听事件
		loadMoreView.setOnClickListener(moreclick);// View的监听事件
		comlistview.addFooterView(loadMoreView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	private String initSql() {
		// Page 1 gives rows 0 to 15, and page 2 gives fcount 15 + 1 = 16 and pcount 30, so rows 16
		// to 30; rn starts at 1, so the ranges do not overlap.
		int pcount = pageIndex * pageSize;
		int fcount = (pageIndex - 1) * pageSize;
		if (pageIndex != 1)
			fcount = fcount + 1;

		String csql = "";
		String froms = " mt_contact a left join tblDepartMent c on c.deptno = a.teamid  ";
		String swhere = "";
		// 单引号转义，避免拼接进SQL时破坏语句
		if (cname != null && !cname.equals("")) {
			// A single quote in the text is doubled before it goes into the LIKE pattern.
			swhere += " a.name like '%" + cname.replace("'", "''") + "%'";
		}

		if (corg != null && !corg.equals("")) {
			if (swhere.length() > 0) {
				swhere += " and a.accountname like '%" + corg.replace("'", "''") + "%'";
			} else {
				swhere += " a.accountname like '%" + corg.replace("'", "''") + "%'";
			}
		}

		if (ctype != null && !ctype.equals("")) {
			if (swhere.length() > 0) {
				swhere += " and a.title like '%" + ctype.replace("'", "''") + "%'";
			} else {
				swhere += " a.title like '%" + ctype.replace("'", "''") + "%'";
			}

		}

		if (swhere.length() > 0) {

		} else {
			// With no filter, "1=1" keeps both WHERE clauses valid.
			swhere += "1=1";
		}
		// The co column repeats the total count of all matching rows in each returned row; rn
		// numbers the rows by contactid, and the outer query keeps only the current page.
		csql = " select * from ("
				+ "        select a.contactid as id,a.name,a.workphone as duty,a.accountname as cname ,          (Select count(0) from "
				+ froms
				+ "  where "
				+ swhere
				+ ") as co,"
				+ "         row_number() over(order by a.contactid) rn"
				+ "        from " + froms + "       where " + swhere
				+ ")tb where rn between " + String.valueOf(fcount) + " and "
				+ String.valueOf(pcount) + " order by id";

		return csql;
	}

	private void initListDate() {
		String sql = initSql();
		// 将查询SQL加入List，等待socket连接成功发送
		if (scn.isConnected) {
			// When connected, the query is sent and also recorded, so case 1 knows a reply is
			// expected.
			if (!sql.equals("")) {
				try {
					scn.send_10H(1, columns, sql);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("sql", sql);
					sendList.add(map);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		} else {
			// When not connected, the query is only queued; case 103 sends it once the connection
			// is made.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("sql", sql);
			sendList.add(map);
		}

	}

	@Override
	public void socketError(int status, int viewid, SocketClient sc) {

	}

	/**
	 * The socket status is forwarded as the message code, so statuses 102 and 103 pick the
	 * matching handler cases.
	 */
	@Override
	public void socketError(int status) {
		handler.sendEmptyMessage(status);

	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		super.socketReceiveData(stauts, groupid, cameraid);
		// Status 0 is treated as "no matching data" and shown through case 3.
		if (stauts == 0) {
			handler.sendEmptyMessage(3);
		}
	}

	@Override
	public void socketReceiveData(String uuid, String tname, int count,
			String contents) {

		// The raw reply goes to the handler, because it touches views and must be parsed on the UI
		// thread.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.obj = contents;
		handler.sendMessage(msg);

	}

	/**
	 * 没有数据相关信息
	 */
	private void noDataMsg() {
		// The first time this runs, the footer's button and bar are replaced with one centred,
		// full-size text view, and later calls reuse it.
		if (this.rsView == null) {
			((LinearLayout) this.loadMoreView).removeAllViews();
			this.rsView = new TextView(getApplicationContext());
			this.rsView.setTextSize(20);
			this.rsView.setGravity(17);
			this.rsView.setLayoutParams(new WindowManager.LayoutParams(-1, -1));

			((LinearLayout) this.loadMoreView).addView(this.rsView);
		}
		this.rsView.setText("没有搜索到相关数据!");
	}

	/**
	 * 解析接口返回的xml数据
	 * 
	 * @param contents
	 */
	private List<companyPO> XMLToObject(String contents) {
		List<companyPO> list = new ArrayList<companyPO>();
		// An empty reply gives an empty list, so nothing is appended.
		if (contents.length() > 0) {
			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>",
					contents);
			while (m.find()) {
				companyPO po = new companyPO();
				MatchResult mr = m.toMatchResult();
				// Each RECORD match is searched again for its own field tags; a missing tag just
				// leaves that field unset.
				String value = mr.group(0);
				// id,name,duty,cname,co
				Matcher id = GlobalUtil.GetMidValue("<id>", "</id>", value);
				if (id.find()) {
					MatchResult m1 = id.toMatchResult();
					po.setId(m1.group(0));
				}

				Matcher name = GlobalUtil.GetMidValue("<name>", "</name>",
						value);
				if (name.find()) {
					MatchResult m1 = name.toMatchResult();
					po.setName(m1.group(0));
				}
				Matcher duty = GlobalUtil.GetMidValue("<duty>", "</duty>",
						value);
				if (duty.find()) {
					MatchResult m1 = duty.toMatchResult();
					// The duty value, which initSql takes from workphone, is stored as ctype, and
					// the cname value is stored as corg, so getView shows them in the duty and
					// organisation views.
					po.setCtype(m1.group(0));
				}
				Matcher cname = GlobalUtil.GetMidValue("<cname>", "</cname>",
						value);
				if (cname.find()) {
					MatchResult m1 = cname.toMatchResult();
					po.setCorg(m1.group(0));
				}
				Matcher co = GlobalUtil.GetMidValue("<co>", "</co>", value);
				if (co.find()) {
					MatchResult m1 = co.toMatchResult();
					// Every record carries the same total, so the last record's value stands.
					totalcount = m1.group(0);
				}
				list.add(po);
			}
		}
		return list;
	}

	/**
	 * Adapts mData to the list rows; getItem and getItemId return fixed values, so a row is
	 * identified only by its position.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		/*
		 * 构造函数
		 */
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		public void addNewsItem(companyPO newsitem) {

			mData.add(newsitem);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			companyPO si = mData.get(position);
			String _name = si.getName();
			String _ctype = si.getCtype();
			String _corg = si.getCorg();
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();// 得到ViewHolder对象
			}
			// A recycled row is reused only when it already shows the same name; otherwise a new
			// row is inflated and given a new holder.
			if (holder == null || !holder.name.getText().toString().equals(_name)) {// 如果要显示的内容和原来的不一样

				holder = new ViewHolder();// 创建一个ViewHolder对象
				convertView = mInflater.inflate(R.layout.contact_itemlist, null);// 根据布局文件实例化view
				holder.name = ((TextView) convertView
						.findViewById(R.id.contactname));
				holder.duty = ((TextView) convertView.findViewById(R.id.cduty));
				holder.corg = ((TextView) convertView
						.findViewById(R.id.clinkorg));
				convertView.setTag(holder);// 给view设置标签
			}

			/*
			 * 设置数据
			 */
			holder.name.setText(_name);
			holder.duty.setText(_ctype);
			holder.corg.setText(_corg);

			return convertView;
		}
	}

	/**
	 * Holds the three text views of one row, stored as the row's tag so getView can find them
	 * again.
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView duty;
		public TextView corg;
	}
}
