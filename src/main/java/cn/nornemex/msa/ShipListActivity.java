/*
 * Shows a paged list of ships that match search filters passed in the launching Intent. The
 * activity builds a SQL string with LIKE filters and a row-number window, sends it through the
 * SocketClientNew started on its own thread, and parses the tagged text reply into ShipInfo
 * objects appended to mData, which MyAdapter renders. Socket callbacks post messages to the
 * handler, so list state is changed on the UI thread. Message 1004 issues a query, 1 applies a
 * reply, 3 and 102 show the no-data text, and 103 resends a queued query. A non-empty sendList
 * marks a request as outstanding; replies are applied only then, and the list is cleared
 * afterwards.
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

import cn.nornemex.msa.db.ShipInfo;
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

/**
 * 船舶列表查询
 */
public class ShipListActivity extends BaseActivity implements CallBack_Event {

	/* 底部菜单 */
	protected View historyBottomMenuView = null;
	private TextView tvTitle;
	private LinearLayout layoutHome, layoutBack;
	private ImageView imgHome;
	protected int historyBottomMenuId = 0;

	/**
	 * Column aliases requested from the server; they match the aliases selected in initSql and the
	 * tags XMLToObject extracts.
	 */
	private String columns = "id,cn,pcn,class,port,co"; // 需要返回的值
	// 当前页码
	private int pageIndex = 1;
	/**
	 * Together with pageIndex this sets the row-number window in initSql.
	 */
	private int pageSize = 15; // 分页大小
	// 待发送请求列表
	private List<HashMap<String, Object>> sendList = new ArrayList<HashMap<String, Object>>();

	private String shipname;
	private String shipclass;
	private String shipkind;
	private String shipport;
	private String shipnavarea;
	private String shiporg;
	private TextView shipnumber;

	private ListView shiplistview;
	// 页面底部
	private View loadMoreView;
	// 更多按钮
	private Button loadMoreButton;
	// 获取到数据模型
	private List<ShipInfo> mData;
	// 返回信息
	private String totalcount = "0";
	// 提示显示
	private TextView rsView;
	// 进度条
	private ProgressBar loadBar;
	// 自定义adapter
	private MyAdapter myAdapter;
	private RelativeLayout layout_bottommenu; // 底部导航菜单

	@Override
	protected void onDestroy() {
		// The client was started in onCreate or onRestart; the null check covers a missing client.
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
	protected void onRestart() {
		// onStop stopped the previous client, so a new one is created and started on a fresh
		// thread when the activity comes back.
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Because "D" occurs in the string "D,L", the check below always hides the bottom menu for
		// this activity.
		activityTag = "D";
		actList.add(this);
		// The client starts connecting here, but the first query is only issued by the delayed
		// 1004 message posted at the end of onCreate.
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shiplistview);

		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);

		if (layout_bottommenu != null && "D,L".contains(activityTag))
			layout_bottommenu.setVisibility(View.GONE);

		// 获取到传递过来的值
		Intent it = getIntent();
		// Any extra may be null; initSql skips null or empty filters.
		shipname = it.getStringExtra("shipname");
		shipclass = it.getStringExtra("shipclass");
		shipkind = it.getStringExtra("shipkind");
		shipport = it.getStringExtra("shipport");
		shipnavarea = it.getStringExtra("shipnavarea");
		shiporg = it.getStringExtra("shiporg");

		layoutHome = (LinearLayout) this.findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) this.findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);
		layoutBack = (LinearLayout) this.findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText(getActivityTitle(this.getClass().getName()));

		shiplistview = (ListView) findViewById(R.id.ship_listview);
		shipnumber = (TextView) findViewById(R.id.shipnumber);

		shiplistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The footer row sits at position mData.size(), so this check keeps taps on the
				// load-more footer from indexing past the data.
				if (mData.size() > position) {
					ShipInfo si = mData.get(position);
					Intent it = new Intent(ShipListActivity.this,
							ShipDetailActivity.class);
					it.putExtra("sid", si.getId());
					startActivity(it);
				}
			}
		});

		// The footer is added before setAdapter, an order older ListView versions require; mData
		// must exist before the adapter's getCount is called.
		initListView();
		mData = new ArrayList<ShipInfo>();
		myAdapter = new MyAdapter(this);
		shiplistview.setAdapter(myAdapter);

		// The first page is requested 2000 ms after creation through the same 1004 path that
		// load-more uses.
		Message ms = handler.obtainMessage();
		ms.what = 1004;
		handler.sendMessageDelayed(ms, 2000);

	}

	/**
	 * 初始化查询条件
	 * 
	 */
	private String initSql() {
		// 搜索条件
		String swhere = "";
		// 查询数据
		String sql = "";
		// One join set is used for both the count subquery and the main select, so co counts
		// exactly the rows the filters match.
		String froms = " mt_ship_info a left join gy_UserPickList d on d.PickListID='c_cbzl' and d.itemcode=a.cbtype  "
				+ " left join gy_UserPickList e on e.PickListID='c_cjg' and e.itemcode=a.cjgdm  "
				+ " left join gy_UserPickList g on g.PickListID='c_hq' and g.itemcode=a.hqdm  "
				+ " left join dbo.tblDepartMent f on a.teamid = f.deptno";
		// 单引号转义，避免拼接的查询语句出错
		if (shipname != null && !shipname.equals("")) {
			// Single quotes are doubled inside the literal, so a'b becomes a''b.
			swhere += " a.zwcm like '%" + shipname.replace("'", "''") + "%'";
		}
		if (shipclass != null && !shipclass.equals("")) {
			// Each later filter prepends " and" only when an earlier condition is already present.
			if (swhere.length() > 0) {
				swhere += " and d.itemname like '%" + shipclass.replace("'", "''") + "%'";
			} else {
				swhere += " d.itemname like '%" + shipclass.replace("'", "''") + "%'";
			}
		}
		if (shipkind != null && !shipkind.equals("")) {
			if (swhere.length() > 0) {
				swhere += " and a.cbkind like '%" + shipkind.replace("'", "''") + "%'";
			} else {
				swhere += " a.cbkind like '%" + shipkind.replace("'", "''") + "%'";
			}
		}
		if (shipport != null && !shipport.equals("")) {
			if (swhere.length() > 0) {
				swhere += " and e.itemname like '%" + shipport.replace("'", "''") + "%'";
			} else {
				swhere += " e.itemname like '%" + shipport.replace("'", "''") + "%'";
			}
		}
		if (shipnavarea != null && !shipnavarea.equals("")) {
			if (swhere.length() > 0) {
				swhere += " and g.itemname like '%" + shipnavarea.replace("'", "''") + "%'";
			} else {
				swhere += " g.itemname like '%" + shipnavarea.replace("'", "''") + "%'";
			}
		}
		if (shiporg != null && !shiporg.equals("")) {
			if (swhere.length() > 0) {
				swhere += " and f.name like '%" + shiporg.replace("'", "''") + "%'";
			} else {
				swhere += " f.name like '%" + shiporg.replace("'", "''") + "%'";
			}
		}

		// With no filters, the query falls back to "where 1=1" so the same SQL shape is kept.
		if (swhere.length() > 0) {
			sql = "select * from ( select  a.ship_infoid as id,a.zwcm as cn,a.ywcm as pcn, d.ItemName as class,"
					+ "e.ItemName as port,"
					+ "    (Select count(0) from "
					+ froms + "  where "
					+ swhere
					+ ") as co,"
					+ "    row_number() over(order by a.modifydate desc) rn"
					+ "    from " + froms + "  where " + swhere;

			// Window example with pageSize 15: page 1 gives rn between 0 and 15, i.e. rows 1 to
			// 15. Page 2 gives fcount 15+1=16 and pcount 30.
			int pcount = pageIndex * pageSize;
			int fcount = (pageIndex - 1) * pageSize;
			// 非首页时起始行号加一，避免与上一页末条重复
			if (pageIndex != 1) {
				fcount += 1;
			}
			sql += " )tb where rn between " + String.valueOf(fcount) + " and "
					+ String.valueOf(pcount);

		} else {
			sql = "select * from ( select  a.ship_infoid as id,a.zwcm as cn,a.ywcm as pcn, d.ItemName as class,"
					+ "e.ItemName as port,"
					+ "    (Select count(0) from "
					+ froms
					+ "  where 1=1) as co,"
					+ "    row_number() over(order by a.modifydate desc) rn"
					+ "    from " + froms + "  where 1=1";

			int pcount = pageIndex * pageSize;
			int fcount = (pageIndex - 1) * pageSize;
			// 非首页时起始行号加一，避免与上一页末条重复
			if (pageIndex != 1) {
				fcount += 1;
			}
			sql += " )tb where rn between " + String.valueOf(fcount) + " and "
					+ String.valueOf(pcount);
		}

		return sql;
	}

	/**
	 * Queues a request whether or not the socket is connected. Offline, the SQL is stored with an
	 * empty uuid so message 103 can resend it. Online, it is sent at once and the returned uuid is
	 * kept. Either way sendList becomes non-empty, which case 1 requires.
	 */
	private void initListDate() {

		String sql = initSql();

		// 服务器未连接的情况下
		if (!scn.isConnected) {
			String suuid = "";
			HashMap<String, Object> hs = new HashMap<String, Object>();
			hs.put("uuid", suuid);
			hs.put("sql", sql);
			sendList.add(hs);
		} else {
			String uuids;
			try {
				HashMap<String, Object> hs = new HashMap<String, Object>();
				hs.put("isclose", true);
				uuids = scn.send_10H(1, columns, sql);
				hs.put("uuid", uuids);
				sendList.add(hs);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	// ListView底部加载更多按钮
	View.OnClickListener moreclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button is disabled while a page loads and re-enabled only in message case 1,
			// which blocks repeated taps.
			if (!loadMoreButton.isEnabled())
				return;
			loadMoreButton.setEnabled(false);
			loadBar.setVisibility(View.VISIBLE);
			loadMoreButton.setText("正在加载中...");
			// This Handler belongs to the UI thread, so the runnable runs there after 2000 ms. A
			// worker thread then sends 1004, and initListDate still runs on the activity's
			// handler.
			Handler handler = new Handler();
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// The page number is advanced before the query is built, so initSql selects
					// the next window.
					pageIndex += 1;
					new Thread(new Runnable() {
						public void run() {
							// 在这里加载数据
							ShipListActivity.this.handler.sendEmptyMessage(1004);
						}
					}).start();
				}
			};
			handler.postDelayed(r, 2000);
		}
	};

	private void initListView() {
		// 生成底部加载更多按钮页面
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmorenews, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		// The progress bar is looked up only once.
		if (loadBar == null) {
			loadBar = (ProgressBar) loadMoreView.findViewById(R.id.loadBar);
		}
		// 设置监听事件
		loadMoreButton.setOnClickListener(moreclick);
		// 设置添加监听
		loadMoreView.setOnClickListener(moreclick);
		// This footer is removed in case 1 once every row is loaded, and its children are replaced
		// in noDataMsg.
		shiplistview.addFooterView(loadMoreView);
	}

	// ***************消息集合****************///

	/**
	 * 响应方法
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			// 处理返回的船舶数据
			case 1:
				// A reply that arrives while nothing is pending is ignored.
				if (sendList.size() > 0) {
					String responseData = (String) msg.obj;

					// Parsing also overwrites totalcount from the co field of each record.
					List<ShipInfo> list = XMLToObject(responseData);
					mData.addAll(list); // 新获取的数据插入到原始数据中
					// 刷新列表
					myAdapter.notifyDataSetChanged();

					// 更新为可点击
					loadMoreButton.setEnabled(true);
					loadMoreButton.setVisibility(View.VISIBLE);
					shipnumber.setText("共有" + totalcount + "条船舶记录");
					loadMoreButton.setText("更  多");
					loadBar.setVisibility(View.INVISIBLE);

					// Example: a total of 23 after pages of 15 and 8 removes the footer. An empty
					// first reply leaves totalcount at "0", which equals mData.size(), so the
					// footer is also removed.
					if (Integer.parseInt(totalcount) == mData.size()) {
						shiplistview.removeFooterView(loadMoreView);
					}
					// Clearing marks the request as answered, so a second reply is not appended.
					sendList.clear();
				}
				break;
			// Sent by socketReceiveData when the status is zero.
			case 3:
				noDataMsg();
				break;
			case 102:
				noDataMsg();
				showToast(ShipListActivity.this, "服务器未连接，不能进行消息发送...");
				break;
			// Sends only the first queued SQL and leaves the entry in sendList, so case 1 still
			// accepts its reply.
			case 103:
				if (sendList.size() > 0 && scn.isConnected) {
					HashMap<String, Object> hs = sendList.get(0);
					// 查询SQL
					String sqlstr = (String) hs.get("sql");
					if (sqlstr != null && !"".equals(sqlstr)) {
						try {
							scn.send_10H(1, columns, sqlstr);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			// Shows progress and queries the page selected by the current pageIndex.
			case 1004:
				loadBar.setVisibility(View.VISIBLE);
				loadMoreButton.setText("正在加载中...");
				initListDate();
				break;
			}
		}
	};

	// ***************继承的方法****************///

	@Override
	public void socketError(int status, int viewid, SocketClient sc) {

	}

	@Override
	public void socketError(int status) {
		// The status code is used directly as the message code, so codes such as 102 and 103 land
		// in the matching handler cases.
		handler.sendEmptyMessage(status);
	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {

		super.socketReceiveData(stauts, groupid, cameraid);
		if (stauts == 0) {
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Builds the empty-result text view once, replacing the footer's children; later calls only
	 * reset its text. The cast assumes the footer layout's root is a LinearLayout.
	 */
	private void noDataMsg() {
		if (rsView == null) {
			((LinearLayout) loadMoreView).removeAllViews();
			rsView = new TextView(getApplicationContext());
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
		// uuid, tname and count are not used; the reply body is handed to handler case 1, where
		// mData and the views are updated.
		Message ms = handler.obtainMessage();
		ms.what = 1;
		ms.obj = contents;
		handler.sendMessage(ms);
	}

	/**
	 * Each <RECORD> match becomes one ShipInfo. For every field only the first match is used, and
	 * group(0) of that match is stored. Blanks are removed from pcn. Because co is the same count
	 * subquery on every row, the last record sets totalcount. Empty input yields an empty list.
	 */
	private List<ShipInfo> XMLToObject(String contents) {
		ShipInfo po = null;
		// 数据解析
		Matcher m = null;
		// 数据集合
		List<ShipInfo> list = new ArrayList<ShipInfo>();
		if (contents.length() > 0) {
			// 确定数据起止位置
			m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents);

			while (m.find()) {
				// 每条记录的对象
				po = new ShipInfo();

				// 提取数据将寻找到的符合条件（<RECORD><ID>...）的元素取出
				String value = m.toMatchResult().group(0);

				// 提取id
				Matcher field = GlobalUtil.GetMidValue("<id>", "</id>", value);
				while (field.find()) {
					String id = field.toMatchResult().group(0);
					po.setId(id);
					break;
				}

				// 提取船舶名称
				field = GlobalUtil.GetMidValue("<cn>", "</cn>", value);
				while (field.find()) {
					String cn = field.toMatchResult().group(0);
					po.setCn(cn);
					break;
				}

				// 提取拼音
				field = GlobalUtil.GetMidValue("<pcn>", "</pcn>", value);
				while (field.find()) {
					String pcn = field.toMatchResult().group(0);
					pcn = pcn.replace(" ", "");
					po.setPyname(pcn);
					break;
				}

				// 提取船舶类型
				field = GlobalUtil.GetMidValue("<class>", "</class>", value);
				while (field.find()) {
					String sclass = field.toMatchResult().group(0);
					po.setShipclass(sclass);
					break;
				}

				// 提取港口
				field = GlobalUtil.GetMidValue("<port>", "</port>", value);
				while (field.find()) {
					String port = field.toMatchResult().group(0);
					po.setPort(port);
					break;
				}

				// 船舶总个数
				field = GlobalUtil.GetMidValue("<co>", "</co>", value);
				while (field.find()) {
					totalcount = field.toMatchResult().group(0);
					break;
				}

				list.add(po);
			}
		}
		return list;
	}

	/**
	 * Reads mData directly. getItem returns null and getItemId returns 0, so the item click
	 * listener reads mData itself.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {

			this.mInflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int arg0) {

			return null;
		}

		/**
		 * Appends to mData without calling notifyDataSetChanged.
		 */
		public void addNewsItem(ShipInfo Newsitem) {
			mData.add(Newsitem);

		}

		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			ShipInfo si = mData.get(position);
			String _name = si.getCn();
			String _pyname = si.getPyname();
			String _shiptype = si.getShipclass();
			// The view field named buildtime displays the port value.
			String _buildtime = si.getPort();
			if (convertView != null)
				holder = (ViewHolder) convertView.getTag();
			// A recycled row is reused only when its holder shows the same ship name. Otherwise a
			// new row is inflated and its holder stored as the tag.
			if (holder == null
					|| !holder.name.getText().toString().equals(_name)) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.ship_itemlist, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.shipname);
				holder.pyname = (TextView) convertView
						.findViewById(R.id.shippyname);
				holder.shiptype = (TextView) convertView
						.findViewById(R.id.shiptype);
				holder.buildtime = (TextView) convertView
						.findViewById(R.id.buildtime);
				convertView.setTag(holder);
			}

			holder.name.setText(_name);
			holder.pyname.setText(_pyname);
			holder.shiptype.setText(_shiptype);
			holder.buildtime.setText(_buildtime);

			return convertView;
		}

	}

	/***
	 * 绑定声明
	 * 
	 */

	public final class ViewHolder {
		public TextView name;
		public TextView pyname;
		public TextView shiptype;
		public TextView buildtime;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

}
