/*
 * Shows today's work for a fixed set of leaders in a list, and opens a detail screen for the
 * tapped name. onCreate fills the list with built-in names through the handler. It then starts
 * PageTask, which sends a query over the socket client off the main thread. The reply arrives in a
 * socketReceiveData callback, is parsed into LeaderPO rows and is posted to the handler, which
 * replaces mData and refreshes MyAdapter. The progress dialog is opened by message 2 and closed by
 * message 1 or 4, and mData is shared by the handler, the adapter and the click listener.
 */
package cn.nornemex.msa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.db.LeaderPO;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.SocketClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

public class LeaderDynamicActivity extends BaseActivity implements CallBack_Event {
	private ListView leaderdlist;
	private List<LeaderPO> mData;
	private MyAdapter myAdapter;
	private TextView leaderdate;
	private RelativeLayout layout_bottommenu;
	private SocketClient sc;
	private LinearLayout layoutHome, layoutBack;
	private ImageView imgHome, imgBack;
	private TextView tvTitle;
	ProgressDialog m_pd;
	/**
	 * The same column list is the SELECT list in PageTask's query and the field list passed to
	 * send_10H, so the two stay in step.
	 */
	private String columns = "id,leader,area,workcontent";
	// Default leader list, shown before or instead of server data
	String strName = "赵一局长,"
			+ "钱二书记,"
			+ "孙三副局长,"
			+ "李四副书记,"
			+ "周五副局长,"
			+ "吴六副局长";

	/**
	 * Runs on the thread that created the activity: 1 replaces the rows, 2 opens an indeterminate
	 * progress dialog, 3 appends the built-in names, and 4 closes the dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The reply's rows replace the list; also closes the dialog opened by message 2.
				mData.clear();
				mData.addAll((List<LeaderPO>) msg.obj);
				myAdapter.notifyDataSetChanged();
				if (m_pd != null)
					m_pd.dismiss();
				break;
			case 2:
				m_pd = ProgressDialog.show(LeaderDynamicActivity.this, "提示",
						"数据加载中.......", true);
				break;
			case 3:
				List<LeaderPO> list = new ArrayList<LeaderPO>();
				// Splitting strName on commas gives one row per name, six here, each with only the
				// leader set; rows are appended without clearing, and a later message 1 clears
				// them.
				String tmp [] = strName.split(",");
				for (int i=0; i<tmp.length;i++){
					LeaderPO po = new LeaderPO();
					po.setLeader(tmp[i]);					
					list.add(po);				
				}
				mData.addAll(list);
				myAdapter.notifyDataSetChanged();

				break;
			case 4:
				// A failed send closes the dialog; as a message, it comes after message 2 opens it.
				if (m_pd != null)
					m_pd.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate; the bottom-menu check below hides the menu because "D,L"
		// contains "L".
		this.activityTag = "L";
		actList.add(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.leaderdynamic);

		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null
				&& "D,L".contains(this.activityTag))
			layout_bottommenu.setVisibility(View.GONE);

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

		leaderdlist = (ListView) this.findViewById(R.id.leaderdlist);
		leaderdate = (TextView) this.findViewById(R.id.leaderdate);
		// The header shows today's date followed by the weekday in parentheses.
		leaderdate.setText(GlobalUtil.systemToDate() + "("
				+ GlobalUtil.getWeekOfDate() + ")");

		mData = new ArrayList<LeaderPO>();
		myAdapter = new MyAdapter(LeaderDynamicActivity.this);
		leaderdlist.setAdapter(myAdapter);

		leaderdlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against a tap on a position that mData no longer holds.
				if (mData.size() > position) {
					LeaderPO po = (LeaderPO) mData.get(position);
					Intent it = new Intent(LeaderDynamicActivity.this,
							LeaderDynamicDetailActivity.class);
					// Only the name is passed; the detail screen gets no id, area or work content.
					it.putExtra("leader", po.getLeader());
					LeaderDynamicActivity.this.startActivity(it);
				}
			}
		});
		
		// Message 3 is queued first, so the built-in names show at once; a server reply later
		// arrives as message 1, which clears them.
		handler.sendEmptyMessage(3);
		new PageTask().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	Handler notConnectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				notConnectDialog(LeaderDynamicActivity.this, false, false);
				break;
			}
			super.handleMessage(msg);
		}
	};

	class PageTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// Reuses the connection while it is still up; otherwise checkSocketClient is asked
				// for a new one, and a null result shows the not-connected dialog through message
				// 999.
				if (sc == null || !sc.isConnected)
					sc = checkSocketClient(LeaderDynamicActivity.this, -1);
				if (sc == null) {
					notConnectHandler.sendEmptyMessage(999);
				} else {
					// Message 2 is queued before the request goes out, so the dialog opens before
					// a reply's message 1 or a failure's message 4 can close it.
					handler.sendEmptyMessage(2);
					// The query keeps only rows for today's date and the same six names as
					// strName.
					String sql = "select " + columns
							+ " from leader where  datetime = '"
							+ GlobalUtil.systemToDate()
							+ "' and leader in ('赵一局长','钱二书记','孙三副局长','李四副书记','周五副局长','吴六副局长')";
					try {
						sc.send_10H(1,columns, sql);
					} catch (UnsupportedEncodingException e) {
						handler.sendEmptyMessage(4);
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(4);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs once the request is sent, not when the reply arrives; the reply's rows come
			// later through message 1.
			myAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	// 数据绑定
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count follows mData directly; getItem and getItemId give no data, so the click
			// listener reads mData itself.
			return mData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		public void addNewsItem(LeaderPO newsitem) {
			mData.add(newsitem);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			LeaderPO si = mData.get(position);
			String _name = si.getLeader();
			String _area = si.getArea();
			String _workcontent = si.getWorkContent();

			if (convertView != null)
				holder = (ViewHolder) convertView.getTag();

			// A recycled row is kept only when its shown name already matches this row's name.
			// Otherwise, including when the name is null, a new row is inflated, so a reused view
			// keeps its name text only when that text matches this row's name.
			if (holder == null
					|| !holder.name.getText().toString()
							.equals(_name)) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.leaderdynamic_item,
						null);
				holder.name = (TextView) convertView
						.findViewById(R.id.leadername);
				holder.area = (TextView) convertView
						.findViewById(R.id.leaderarea);
				holder.workcontent = (TextView) convertView
						.findViewById(R.id.leaderwkcontent);

				convertView.setTag(holder);
			}

			// An empty name leaves the row's existing name text; empty or missing area and work
			// content show a fixed placeholder text.
			if (_name != null && !_name.equals(""))
				holder.name.setText(_name);
			if (_area != null && !_area.equals(""))
				holder.area.setText(_area);
			else
				holder.area.setText("暂无信息");
			if (_workcontent != null && !_workcontent.equals(""))
				holder.workcontent.setText(_workcontent);
			else
				holder.workcontent.setText("暂无信息");
			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView name;
		public TextView area;
		public TextView workcontent;
	}

	@Override
	public void socketError(int status) {

	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		super.socketReceiveData(stauts, groupid, cameraid);
		// Any status puts back the built-in names.
		List<LeaderPO> list = new ArrayList<LeaderPO>();
		String tmp [] = strName.split(",");
		for (int i=0; i<tmp.length;i++){
			LeaderPO po = new LeaderPO();
			po.setLeader(tmp[i]);					
			list.add(po);				
		}
		// mData is refreshed through the handler, which runs on the thread that created the
		// activity.
		handler.obtainMessage(1, list).sendToTarget();
		// The connection is closed after each reply, so the next PageTask reconnects through the
		// check in doInBackground.
		sc.close();
	}

	@Override
	public void socketError(int status, int viewid, SocketClient sc) {

	}

	@Override
	public void socketReceiveData(String uuid, String tname, int count,
			String contents) {
		// XMLToObject never returns null, so an empty result is replaced by the built-in names;
		// when rows come back, only those rows show.
		List<LeaderPO> list = XMLToObject(contents);
		
		if (list != null && list.size() <= 0) {
			String tmp [] = strName.split(",");
			for (int i=0; i<tmp.length;i++){
				LeaderPO po = new LeaderPO();
				po.setLeader(tmp[i]);					
				list.add(po);				
			}
		}
		handler.obtainMessage(1, list).sendToTarget();
		sc.close();
	}

	/**
	 * Scans contents for each RECORD match and builds one LeaderPO per match. Inside a record,
	 * only the first match of each of id, leader, area and workcontent is used, and a missing tag
	 * leaves that field unset. group(0) is the whole match of the pattern GetMidValue returns, and
	 * empty contents give an empty list.
	 */
	private List<LeaderPO> XMLToObject(String contents) {
		List<LeaderPO> list = new ArrayList<LeaderPO>();
		if (contents.length() > 0) {
			Matcher m = GlobalUtil.GetMidValue(
					"<RECORD>", "</RECORD>", contents);
			while (m.find()) {
				LeaderPO po = new LeaderPO();
				MatchResult mr = m.toMatchResult();
				String value = mr.group(0);

				Matcher id = GlobalUtil.GetMidValue(
						"<id>", "</id>", value);

				if (id.find()) {
					po.setId(id.toMatchResult().group(0));
				}

				Matcher leader = GlobalUtil.GetMidValue(
						"<leader>", "</leader>", value);
				if (leader.find()) {
					po.setLeader(leader.toMatchResult().group(0));
				}

				Matcher area = GlobalUtil.GetMidValue(
						"<area>", "</area>", value);
				if (area.find()) {
					po.setArea(area.toMatchResult().group(0));
				}

				Matcher workcontent = GlobalUtil.GetMidValue(
						"<workcontent>", "</workcontent>", value);
				if (workcontent.find()) {
					po.setWorkContent(workcontent.toMatchResult().group(0));
				}
				list.add(po);
			}
			return list;
		} else
			return list;
	}
}
