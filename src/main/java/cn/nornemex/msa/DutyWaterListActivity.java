/*
 * Shows one day's water readings, one row per station, fetched from a server through a socket
 * client and parsed from tagged text. onCreate reads the date and title from the intent, starts
 * the socket thread and posts message 1004 after two seconds, and initListDate then sends the
 * query from initSql and records it in sendList. Socket callbacks only post messages to handler,
 * which appends parsed rows to mData, refreshes myAdapter, fills the on-duty and checker labels,
 * or shows the no-data footer. Choosing a new date in the dialog clears the list and repeats the
 * load, and the socket client is stopped in onStop and onDestroy and recreated in onRestart.
 */
package cn.nornemex.msa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.db.DutyInfoPO;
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

/**
 * Implements CallBack_Event so the socket client can report errors and received data back to this
 * screen.
 */
public class DutyWaterListActivity extends BaseActivity implements CallBack_Event
{
	protected View historyBottomMenuView = null;
	protected int historyBottomMenuId = 0;

	private RelativeLayout layout_bottommenu;//底部菜单
	private LinearLayout layoutHome;
	private ImageView imgHome;
	private LinearLayout layoutBack;
	private ImageView imgdwdatese;//日期选择
	private ProgressDialog mpDialog;
	private ListView crew_listview;
	private myAdapter adp;
	private TextView etdwtime ;//日期
	private TextView tvwcheck ;//审核者
	private TextView tvwzb ; //值班者
	private TextView tvTitle;						//标题
	private TextView rsView;

	private String dutype;
	private String cdate;
	private String dtitle;
	/**
	 * Comma list of column names sent with each query; it matches the aliases selected in initSql,
	 * in the same order.
	 */
	private String columns = "cq,wz,yc,ss,jl,clj,wuhan,jj,aq,wuhu,cs,enter,out,zb,checker";
	/**
	 * Rows shown by myAdapter; created in onCreate before any handler message can read it.
	 */
	private List<WaterCity> mData;
	/**
	 * Holds the query most recently issued by initListDate; message 1 parses a reply only while
	 * this is non-empty and clears it afterwards, and message 103 resends its first entry.
	 */
	private List<HashMap<String, Object>> sendList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Replaced on each parse in XMLToObject; message 1 reads its on-duty and checker values into
	 * the two labels.
	 */
	DutyInfoPO po;
	private String total = "";

	ProgressDialog m_pd;
	
	// 日期选择框事件
	View.OnClickListener imgbtnlistener = new View.OnClickListener()
	{
		// Only the date icon has a case here; a click on any other view falls through the switch
		// and does nothing.
		public void onClick(View v)
		{
			AlertDialog.Builder builder;
			int iid = v.getId();
			switch (iid)
			{
				case R.id.imgdwdatese:
					final View view = (View) LayoutInflater
							.from(DutyWaterListActivity.this).inflate(
									R.layout.dateselect, null);
					final DatePicker dp = (DatePicker) view
								.findViewById(R.id.datePicker);
					builder = new AlertDialog.Builder(
							DutyWaterListActivity.this);
					builder.setTitle("时间选择");
					builder.setView(view);

					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int id)
								{
									StringBuffer sb = new StringBuffer();
									sb.append(dp.getYear()).append("-");
									// DatePicker months start at zero, so one is added. Months
									// below ten get a leading zero and the day is never padded:
									// month index 2 with day 5 gives "03-5" after the year.
									int dmonth = dp.getMonth() + 1;
									if(dmonth < 10){
										sb.append("0"+dmonth).append("-")
										.append(dp.getDayOfMonth());
									}else{
										sb.append(dmonth).append("-")
										.append(dp.getDayOfMonth());
									}
									
									// cdate is the value initSql puts into the query, so it must
									// be updated before message 1004 is sent.
									cdate = sb.toString();
									etdwtime.setText(cdate + "  " + GlobalUtil.getWeekOfDate(cdate));
									// 清空上一日期的数据
									mData.clear();
									adp.notifyDataSetChanged();
									// Message 1004 calls initListDate on the handler with no
									// delay, so the query uses the date chosen just above.
									handler.sendEmptyMessage(1004);
									rsView.setVisibility(View.GONE);
									setProgressDialogVisibility(true);
									dialog.dismiss();
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int id)
								{
									dialog.cancel();
								}
							});
					AlertDialog dialog1 = builder.create();
					dialog1.show();
					break;
			}
		}
	};
	
	/**
	 * All UI changes from socket callbacks go through here. socketError forwards its status
	 * unchanged as the message code, so a status equal to one of these codes lands in the matching
	 * case.
	 */
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 100://关闭ProgressDialog
					setProgressDialogVisibility(false);
					break;
				// Sent when socketReceiveData reports status 0; the no-data footer appears only if
				// no rows were added by then.
				case 3:
					if (mData.size() <= 0)
					{
						noDataMsg();
						setProgressDialogVisibility(false);
					}
					break;
				// msg.obj holds the raw reply text from socketReceiveData. Rows are appended to
				// mData rather than replacing it, so a second reply for the same query would add
				// duplicates if sendList were still filled.
				case 1:
					if (sendList.size() > 0)
					{
						List<WaterCity> list = XMLToObject((String) msg.obj);
						mData.addAll(list);
						adp.notifyDataSetChanged();
						// Clearing sendList makes any later reply ignored until initListDate
						// issues a new query.
						sendList.clear();
						tvwzb.setText(po.getZB());
						tvwcheck.setText(po.getChecker());
						setProgressDialogVisibility(false);
					}
					break;
				case 101:
					noDataMsg();
					setProgressDialogVisibility(false);
					break;
				case 102:
					noDataMsg();
					setProgressDialogVisibility(false);
					showToast(DutyWaterListActivity.this, "服务器未连接，不能进行消息发送...");
					break;
				// Resends the first recorded query only when the client reports a connection;
				// otherwise the message is dropped.
				case 103:
					if (sendList.size() > 0)
					{
						if (scn.isConnected)
						{
							String sql = (String) sendList.get(0).get("sql");
							try
							{
								scn.send_10H(1, columns, sql);
							}
							catch (UnsupportedEncodingException e)
							{
								e.printStackTrace();
							}
						}
					}
					break;
				case 1004:
					initListDate();
					break;
			}
		}

	};
	
	
	/**
	 * Stops the socket client if one was created; onStop does the same, so stop may run twice on
	 * the same client.
	 */
	protected void onDestroy()
	{
		if (scn != null)
		{
			scn.stop();
		}
		super.onDestroy();
	}
	
	protected void onStop()
	{
		if (scn != null)
		{
			scn.stop();
		}
		super.onStop();
	}
	
	/**
	 * A fresh client and thread are created here because onStop stopped the previous one.
	 */
	@Override
	protected void onRestart()
	{
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		super.onRestart();
	}


	/**
	 * Caches the two text views of a row layout so getView can skip findViewById when it reuses a
	 * view.
	 */
	public final class ViewHolder
	{
		public TextView name;
		public TextView waters;
	}


	/**
	 * One displayed row: a station name and the raw text taken from the matching tag.
	 */
	public final class WaterCity
	{
		public String name;
		public String waters;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// activityTag and actList are set before super.onCreate, so the base class already sees
		// them when it runs.
		activityTag = "D";
		actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dutywaterlistview);
		//socket服务
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		// The bottom menu is hidden when activityTag is found in the string "D,L"; this screen
		// sets it to "D" above.
		if (layout_bottommenu != null && "D,L".contains(activityTag))
		{
			layout_bottommenu.setVisibility(View.GONE);
		}
		
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);
		
		// The date may be null if the intent lacks it; initSql then writes the text null into the
		// query.
		dutype = this.getIntent().getStringExtra("dutype");
		cdate = this.getIntent().getStringExtra("cdate");
		dtitle = this.getIntent().getStringExtra("dtitle");
		imgdwdatese = (ImageView) this.findViewById(R.id.imgdwdatese);
		etdwtime = (TextView) this.findViewById(R.id.etdwtime);
		tvwcheck = (TextView) this.findViewById(R.id.tvwcheck);
		tvwzb = (TextView) this.findViewById(R.id.tvwzb);
		etdwtime.setText(cdate + "  " + GlobalUtil.getWeekOfDate(cdate));
		crew_listview = (ListView) this.findViewById(R.id.crew_listview);
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText(dtitle);
		layoutBack = (LinearLayout) this.findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);

		// initListView must run before setAdapter, because the footer is added to the ListView
		// here.
		initListView();
		mData = new ArrayList<WaterCity>();
		adp = new myAdapter(this);
		crew_listview.setAdapter(adp);
		
		this.setProgressDialogVisibility(true);
		Message msg = handler.obtainMessage();
		msg.what = 1004;
		// The two-second delay gives the socket thread started above time to run before
		// initListDate checks isConnected; if it is not connected, the query is only recorded in
		// sendList.
		handler.sendMessageDelayed(msg, 2000);
		imgdwdatese.setOnClickListener(imgbtnlistener);
	}

	
	private void initListView()
	{
		rsView = new TextView(this.getApplicationContext());
		rsView.setTextSize(20.0f);
		rsView.setGravity(Gravity.CENTER);
		rsView.setText("没有搜索到相关数据!");
		rsView.setVisibility(View.GONE);
		// The footer stays hidden until noDataMsg shows it; picking a new date hides it again.
		crew_listview.addFooterView(rsView);
	}

	
	
	/**
	 * Sends the current query when connected and records it in sendList either way, so a later
	 * reply can be matched to a pending request.
	 */
	private void initListDate()
	{
		String sql = initSql();
		if (scn.isConnected)
		{
			try
			{
				scn.send_10H(1, columns, sql);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("sql", sql);
				sendList.add(map);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// The queued entry carries an empty uuid next to the sql; nothing in this class reads
			// the uuid key.
			String uuid = "";
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("uuid", uuid);
			map.put("sql", sql);
			sendList.add(map);
		}
	}

	private String initSql()
	{
		// 转义单引号，防止日期参数破坏SQL语句
		String safeDate = cdate == null ? null : cdate.replace("'", "''");
		// Selects one row per day; each city column is aliased to the short tag name that
		// XMLToObject later looks for in the reply.
		String str = "  select chongqing as cq,wanzhou as wz,yichang as yc,shashi as ss,jianli as jl,chenglinji as clj,wuhan,jiujiang as jj,anqing as aq,wuhu,changsha as cs,enter,out,zb,checker\n  from dbo.sqtb where today ='"+safeDate+"'";
		return str;
	}
	
	/**
	 * 设置等待标志
	 **/
	 private void setProgressDialogVisibility(boolean isVisible)
	 {
		 try
		 {
			 if (isVisible)
			 {
				 // The dialog is built once and reused; later calls only show or cancel it. Any
				 // exception from showing or cancelling is swallowed, so a failure leaves the
				 // screen without a spinner and raises no error.
				 if (mpDialog == null)
				 {
					 mpDialog = new ProgressDialog(this);
					 mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					 mpDialog.setTitle("提示");
					 mpDialog.setMessage("正在加载数据。。。");
					 mpDialog.setIndeterminate(false);
					 mpDialog.setCancelable(true);
				}
				if (!mpDialog.isShowing())
				{
					mpDialog.show();
				}
			}
			else
			{
				if (mpDialog != null && mpDialog.isShowing())
				{
					mpDialog.cancel();
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	 
	public void socketError(int status, int viewid, SocketClient sc)
	{

	}

	
	/**
	 * Passes the status code straight to handler as the message code.
	 */
	public void socketError(int status)
	{
		handler.sendEmptyMessage(status);
	}

	public void socketReceiveData(int stauts, int groupid, String cameraid)
	{
		super.socketReceiveData(stauts, groupid, cameraid);
		// Only status 0 is acted on; the base class call runs first for every status.
		if (stauts == 0)
			handler.sendEmptyMessage(3);
	}

	
	/**
	 * Shows the footer and clears both labels so values from an earlier date do not remain.
	 */
	private void noDataMsg()
	{
		rsView.setVisibility(View.VISIBLE);
		tvwzb.setText("");
		tvwcheck.setText("");
	}

	
	/**
	 * Only contents is used; uuid, tname and count are ignored, and the text is handed to handler
	 * as message 1.
	 */
	public void socketReceiveData(String uuid, String tname, int count, String contents)
	{
		try
		{
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = contents;
			handler.sendMessage(msg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**** 解析字符串生成实体 *****/
	private List<WaterCity> XMLToObject(String contents)
	{
		// Each call replaces po, so the labels show the values from the last reply parsed.
		po = new DutyInfoPO();
		List<WaterCity> mList = new ArrayList<WaterCity>();
		// Empty contents gives an empty list while po is still reset.
		if (contents.length() > 0)
		{
			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents); // 获取<RECORD></RECORD>之间值
			// Every record section in the reply is handled in turn, so a reply with two records
			// yields rows for both, one after the other.
			while (m.find())
			{
				MatchResult mr = m.toMatchResult();
				// value is group(0) of the matcher GlobalUtil.GetMidValue builds, and each station
				// tag below is searched only inside it.
				String value = mr.group(0);

				// Stations are checked in a fixed order and a row is added only when its tag is
				// found, so a record with just the cq and wuhan tags yields two rows, cq first.
				Matcher cq = GlobalUtil.GetMidValue("<cq>", "</cq>", value);
				if (cq.find())
				{
					WaterCity wcity = new WaterCity();
					wcity.name = "重庆";
					wcity.waters = cq.toMatchResult().group(0);
					mList.add(wcity);
				}

				Matcher wz = GlobalUtil.GetMidValue("<wz>", "</wz>", value);
				if (wz.find())
				{
					WaterCity wcity = new WaterCity();
					wcity.name = "万州";
					wcity.waters = wz.toMatchResult().group(0);
					mList.add(wcity);
				}

				Matcher yc = GlobalUtil.GetMidValue("<yc>", "</yc>", value);
				if (yc.find())
				{
					WaterCity wcity = new WaterCity();
					wcity.name = "宜昌";
					wcity.waters = yc.toMatchResult().group(0);
					mList.add(wcity);
				}
				
				Matcher ss = GlobalUtil.GetMidValue("<ss>", "</ss>",
						value);
				if (ss.find())
				{
					WaterCity wcity = new WaterCity();
					wcity.name = "沙市";
					wcity.waters = ss.toMatchResult().group(0);
					mList.add(wcity);
				}

				Matcher jl = GlobalUtil.GetMidValue("<jl>", "</jl>", value);
				if (jl.find())
				{
					WaterCity wcity = new WaterCity();
					wcity.name = "监利";
					wcity.waters = jl.toMatchResult().group(0);
					mList.add(wcity);
				}

				Matcher clj = GlobalUtil.GetMidValue("<clj>", "</clj>",
						value);
				if (clj.find())
				{
					WaterCity wcity = new WaterCity();
					wcity.name = "城陵矶";
					wcity.waters = clj.toMatchResult().group(0);
					mList.add(wcity);
				}

				Matcher wuhan = GlobalUtil.GetMidValue("<wuhan>",
						"</wuhan>", value);
				if (wuhan.find())
				{
					WaterCity wcity = new WaterCity();
					wcity.name = "武汉";
					wcity.waters = wuhan.toMatchResult().group(0);
					mList.add(wcity);
				}
				
				Matcher jj = GlobalUtil.GetMidValue("<jj>", "</jj>", value);
				if (jj.find())
				{
					WaterCity wcity = new WaterCity();
					wcity.name = "九江";
					wcity.waters = jj.toMatchResult().group(0);
					mList.add(wcity);
				}

				Matcher aq = GlobalUtil.GetMidValue("<aq>", "</aq>", value);
				if (aq.find())
				{
					WaterCity wcity = new WaterCity();
					wcity.name = "安庆";
					wcity.waters = aq.toMatchResult().group(0);
					mList.add(wcity);
				}

				Matcher wuhu = GlobalUtil.GetMidValue("<wuhu>", "</wuhu>",
						value);
				if (wuhu.find())
				{
					WaterCity wcity = new WaterCity();
					wcity.name = "芜湖";
					wcity.waters = wuhu.toMatchResult().group(0);
					mList.add(wcity);
				}
				
				Matcher cs = GlobalUtil.GetMidValue("<cs>", "</cs>", value);
				if (cs.find())
				{
					WaterCity wcity = new WaterCity();
					wcity.name = "长沙";
					wcity.waters = cs.toMatchResult().group(0);
					mList.add(wcity);
				}
				
				Matcher enter = GlobalUtil.GetMidValue("<enter>", "</enter>", value);
				if (enter.find())
				{
					WaterCity wcity = new WaterCity();
					wcity.name = "葛洲坝入库";
					wcity.waters = enter.toMatchResult().group(0);
					mList.add(wcity);
				}
				
				Matcher out = GlobalUtil.GetMidValue("<out>", "</out>", value);
				if (out.find())
				{
					WaterCity wcity = new WaterCity();
					wcity.name = "葛洲坝下泄";
					wcity.waters = out.toMatchResult().group(0);
					mList.add(wcity);
				}

				// The checker and on-duty values go to po rather than to rows; with several
				// records, the last one found wins.
				Matcher checker = GlobalUtil.GetMidValue("<checker>",
						"</checker>", value);
				if (checker.find())
					po.setChecker(checker.toMatchResult().group(0));

				Matcher zb = GlobalUtil.GetMidValue("<zb>", "</zb>", value);
				if (zb.find())
					po.setZB(zb.toMatchResult().group(0));
			}
			return mList;
		}
		else
		{
			return mList;
		}
	}
	

	/**
	 * Returning false keeps the options menu from being shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return false;
	}

	/**
	 * Reads mData from the enclosing activity, so any change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	public class myAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;

		public myAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			return mData.size();
		}

		/**
		 * Always returns null and getItemId always returns 0; callers must read mData by position
		 * instead.
		 */
		public Object getItem(int arg0)
		{
			return null;
		}

		/**
		 * Adds to mData without notifying, so the ListView updates only on the next
		 * notifyDataSetChanged.
		 */
		public void addNewsItem(WaterCity newsitem)
		{
			mData.add(newsitem);
		}

		public long getItemId(int arg0)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			WaterCity ci = mData.get(position);
			String _name = ci.name;
			String _waters = ci.waters;
			if (convertView != null)
				holder = (ViewHolder) convertView.getTag();
			// A recycled view is reused only if its cached name text equals the new row's name;
			// otherwise a new row layout is inflated, so rows with different names never reuse a
			// view.
			if (holder == null || !holder.name.getText().toString().equals(_name))
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.duty_itemlist, null);
				holder.name = (TextView) convertView.findViewById(R.id.dcity);
				holder.waters = (TextView) convertView.findViewById(R.id.dwater);
				convertView.setTag(holder);
			}
			holder.name.setText(_name);
			holder.waters.setText(_waters);
			return convertView;
		}

	}
	
}
