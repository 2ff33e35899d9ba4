/*
 * Shows a paged list of safety-warning records fetched over a socket connection, and opens a
 * detail screen for the tapped record. onCreate starts the socket client and posts message 1004 to
 * timerHandler. Message 1004 calls initData, which builds a row-numbered SQL query for the current
 * page, records it in sendList and sends it if the socket is connected. Socket callbacks post
 * messages back to timerHandler: 103 resends the pending query, 1001 parses the reply into mData,
 * and 3 ends paging. The footer's load-more click increments pageIndex and repeats the 1004 step.
 */
package cn.nornemex.msa;

import android.content.Context;
import android.content.Intent;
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

public class SafeWarningActivity extends BaseActivity implements
		CallBack_Event {
	private ListView lv;
	protected View handler;
	private List<NavInfo> mData;
	private MyAdapter myAdapter;
	private TextView tvTitle;
	private LinearLayout layoutBack;
	private LinearLayout layoutHome;
	private RelativeLayout layout_bottommenu;

	/**
	 * One-based page counter that only grows, through the load-more click; page n covers rows
	 * (n-1)*pageSize+1 to n*pageSize.
	 */
	private int pageIndex = 1;
	private int pageSize = 15;
	private View loadMoreView;
	private Button loadMoreButton;
	private ProgressBar loadBar;

	/**
	 * Queries waiting for a reply. initData adds one entry per request, case 103 resends only the
	 * first, and case 1001 clears the list after handling a reply, so a reply that arrives while
	 * the list is empty is ignored.
	 */
	private List<HashMap<String, Object>> sendList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Attached to both the footer view and its button in initListView.
	 */
	View.OnClickListener moreclick = new View.OnClickListener() {
		public void onClick(View v) {
			// Repeat taps return here until case 1001 re-enables the button or the footer is
			// removed.
			if (!loadMoreButton.isEnabled())
				return;
			loadMoreButton.setEnabled(false);
			// 底部加载中的progress和加载更多文本显示
			loadBar.setVisibility(View.VISIBLE);
			loadMoreButton.setText("正在加载中...");
			// After a 2000 ms delay, the page counter is advanced and message 1004 is sent from a
			// new thread; the handler still processes it on the UI thread.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					pageIndex += 1;
					new Thread(new Runnable() {
						@Override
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

	@Override
	protected void onRestart() {
		// Each restart stops the previous socket client and gets a new one, and onDestroy stops
		// whichever one is current.
		if (this.scn != null) {
			this.scn.stop();
		}
		this.scn = new SocketClientNew(this);
		new Thread(this.scn).start();
		super.onRestart();
	}

	Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 103:
				// 连接建立后重发未完成的请求
				if (sendList.size() > 0 && scn.isConnected) {
					String sql = (String) sendList.get(0).get("sql");
					try {
						scn.send_10H(1, "id,ts,t,d", sql);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1001:
				// sendList is cleared afterwards, so a duplicate reply is not appended twice.
				if (sendList.size() > 0) {
					List<NavInfo> map = XMLToObject(1, (String) msg.obj);
					mData.addAll(map);
					myAdapter.notifyDataSetChanged();
					// Fewer rows than the pages requested so far means the last page was short.
					// For example, page 2 expects 30 rows: 27 rows removes the footer, while 30
					// re-enables the button.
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
			case 3:
				// If rows are already shown, only the footer is removed; otherwise the footer text
				// reports that nothing was found.
				if (mData.size() > 0) {
					lv.removeFooterView(loadMoreView);
				} else {
					noDataMsg();
				}
				break;
			case 1004:
				loadBar.setVisibility(View.VISIBLE);
				loadMoreButton.setText("正在加载中...");
				initData();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (this.scn != null) {
			this.scn.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The tag "D" matches the "D,L" check below, which hides the bottom menu on this screen.
		activityTag = "D";
		BaseActivity.actList.add(this);
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commnews);

		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null && "D,L".contains(activityTag)) {
			layout_bottommenu.setVisibility(View.GONE);
		}
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("安全预警");
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);

		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);

		lv = (ListView) findViewById(R.id.commListView);

		mData = new ArrayList<NavInfo>();

		initListView();

		myAdapter = new MyAdapter(this);

		lv.setAdapter(myAdapter);

		// The first page request waits SendThreadSleep. If the socket is not connected when it
		// runs, the query stays in sendList until case 103 sends it.
		Message msg = timerHandler.obtainMessage();
		msg.what = 1004;
		timerHandler.sendMessageDelayed(msg, SendThreadSleep);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3)
			{
				// The footer is the item after the last record, so its position equals
				// mData.size() and is skipped here.
				if(mData.size()>position)
				{
					NavInfo po=mData.get(position);
					Intent it=new Intent(SafeWarningActivity.this,NotificationInfoDetailActivity.class);
					it.putExtra("id", po.getId());
					it.putExtra("notificationtype","安全预警");
					startActivity(it);
				}
				
			}
		
			
		});
	}
	
	private void initData()
	{
		new Thread(new Runnable() {
				@Override
				public void run() {
					// row_number starts at 1, so page 1 asks for 0..15 (rows 1 to 15) and page 2
					// for 16..30; the +1 keeps row 15 from being fetched twice.
					int pcount = pageIndex*pageSize;
					int fcount = (pageIndex-1)*pageSize;
					if(pageIndex!=1)
					{
						fcount=fcount+1;
					}
					String sql = "select * from( \n"
							+ " select id,[TargetSite] as ts,title as t,creattime d,row_number() over(order by creattime desc) rn from [WaterLevel]  \n"
							+ "	where [TargetSite] like '%安全预警%' and body is not null \n)"
							+ "  tb where rn between "
							+ String.valueOf(fcount) + " and " + String.valueOf(pcount);
					if (!"".equals(sql)) {
						try {
							// The query is queued in both branches, so case 1001 accepts the reply
							// and case 103 can resend it after connecting.
							if (scn.isConnected) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("sql", sql);
								sendList.add(map);
								scn.send_10H(1, "id,ts,t,d", sql);
								GlobalUtil.Log(null,"安全预警请求发送");
							} else {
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
	 * Runs before lv.setAdapter in onCreate, which is the order older ListView implementations
	 * require for footers.
	 */
	private void initListView() {
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmorenews, null);
		loadMoreButton = (Button) loadMoreView
				.findViewById(R.id.loadMoreButton);
		loadBar = (ProgressBar) loadMoreView.findViewById(R.id.loadBar);
		loadMoreView.setOnClickListener(moreclick);
		loadMoreButton.setOnClickListener(moreclick);
		lv.addFooterView(loadMoreView); // 设置列表底部视图
	}

	/**
	 * 加载更多时追加数据,否则替换列表数据
	 */
	public void loadServerData(int type, List<NavInfo> map) {

		// Page 1 replaces the list. The adapter picks up the new list because it reads the mData
		// field on every call.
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

	private void noDataMsg() {
		loadMoreButton.setText("没有搜索到相关数据!");
		loadBar.setVisibility(View.INVISIBLE);
	}

	public void socketError(int status, int viewid, SocketClient sc) {

	}

	/**
	 * Forwards the status as a message code, so only statuses matching a case in timerHandler,
	 * such as 103 or 3, have any effect.
	 */
	public void socketError(int status) {
		timerHandler.sendEmptyMessage(status);
	}

	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		super.socketReceiveData(stauts, groupid, cameraid);
		if (stauts == 0) {
			timerHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * Hands the raw reply text to case 1001, which parses it on the handler's thread.
	 */
	public void socketReceiveData(String uuid, String tname, int count,
			String contents) {
		try {
			Message msg = timerHandler.obtainMessage();
			msg.what = 1001;
			msg.obj = contents;
			timerHandler.sendMessage(msg);

		} catch (Exception ee) {
			GlobalUtil.Log(null,"结果处理失败");
		}
	}

	/**
	 * Fills one NavInfo per <RECORD> block from its id, ts, t and d elements, the column aliases
	 * requested in initData. A missing element leaves that field unset, and empty contents give an
	 * empty list.
	 */
	private List<NavInfo> XMLToObject(int type, String contents) {
		NavInfo po;
		List<NavInfo> list = new ArrayList<NavInfo>();
		Matcher m, id, ts, t, d;
		if (contents.length() > 0) {
			m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents);
			while (m.find()) {
				po = new NavInfo();
				MatchResult r = m.toMatchResult();
				String value = r.group(0);
				id = GlobalUtil.GetMidValue("<id>", "</id>", value);
				if (id.find()) {
					po.setId(id.toMatchResult().group(0));
				}
				ts = GlobalUtil.GetMidValue("<ts>", "</ts>", value);
				if (ts.find()) {
					po.setTargetsite(ts.toMatchResult().group(0));
				}
				t = GlobalUtil.GetMidValue("<t>", "</t>", value);
				if (t.find()) {
					po.setTitle(t.toMatchResult().group(0));
				}
				
				d = GlobalUtil.GetMidValue("<d>", "</d>", value);
				if (d.find()) {
					po.setDatetime(d.toMatchResult().group(0));
				}
				list.add(po);
			}
		}
		return list;
	}

	/**
	 * 适配器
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

		public void addNewsItem(NavInfo newsitem) {
			mData.add(newsitem);
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			weatherViewHolder holder = null;
			NavInfo po = null;
			if (mData != null && mData.size() > 0) {
				po = mData.get(position);
			}
			String title = po.getTitle();
			if (convertView != null) {
				holder = (weatherViewHolder) convertView.getTag();
			}
			// Reuses convertView only when its holder already shows the same title. Any other row
			// inflates a fresh navinfo_itemlist view instead of editing a recycled one.
			if (holder == null
					|| !holder.title.getText().toString().equals(title)) {
				holder = new weatherViewHolder();
				convertView = mInflater.inflate(R.layout.navinfo_itemlist, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.navinfotitle);
				convertView.setTag(holder);
			}
			holder.title.setText(title);
			return convertView;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * 列表项viewholder
	 */
	public final class weatherViewHolder {
		public ImageView w1, w2;
		public TextView title, m1, m2, m3;

	}
}
