/*
 * Shows the pending and processed office documents for global_username in a list, with two tab
 * buttons and a title search on the processed tab. Every load goes through loadList: a background
 * thread fetches rows with NewsUtil.getOAList, then the main thread hands them to myHandler
 * through the fetched field, and a sequence number discards stale results. myHandler swaps mData,
 * which NewsAdapter reads directly, and shows a no-data footer when a result is empty. Tapping a
 * row opens OAOfficeActivity with the row's fields, and tapping its chart area opens
 * OAFlowChartActivity. The first load of the pending list is posted with a delay from onCreate.
 */
package cn.nornemex.msa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.NewsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OAListActivity extends BaseActivity implements CallBack_Event {

	private ListView commListView;
	private LinearLayout layoutBack;
	private ImageView imgBack;
	private LinearLayout layoutHome;
	private NewsAdapter newAdapter; // 声明一个NewsAdapter
	private ImageView imgHome;
	private TextView tvTitle;
	private String newsType = "基层动态";
	private String newsTypeId = "81";
	/**
	 * Rows the adapter shows; the handler replaces this reference with each result, so every swap
	 * must be followed by notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> mData; // 数据
	/**
	 * Both paging values go to every getOAList call; nothing in this class changes pageIndex, so
	 * each request asks for page 1 with size 20.
	 */
	private int pageSize = 20; // 每次取回的信息条数
	private int pageIndex = 1; // 当前页码
	private View loadMoreView; // 加载提示栏
	private ProgressBar loadBar; // 加载提示条
	private TextView tvbottom;
	private TextView rsView; // 没获取到数据提示
	private ProgressDialog mpDialog;
	protected View historyBottomMenuView = null;
	protected int historyBottomMenuId = 0;
	private RelativeLayout layout_bottommenu;
	/**
	 * Tab in effect, "oawait" or "oaaready"; it is passed to OAOfficeActivity with each opened
	 * row.
	 */
	private String oatype = "oawait";

	private Button btnOAWait;
	private Button btnOAAready;
	private LinearLayout oaLinearLayout;
	private ImageView btnOatitleSearch;
	private EditText etOAtitleSearch;
	/**
	 * Static, so shared by every instance: 1 selects the pending list and 0 the processed list,
	 * the same code that reaches getOAList as arg1.
	 */
	public static int oaListType = 1;

	private List<HashMap<String, Object>> OAWaitData;// 待办公文数据列表
	private List<HashMap<String, Object>> OAAreadydata;// 已办公文数据列表
	View.OnClickListener mybtnlistener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			String titleStr;
			Message msg;
			switch (arg0.getId()) {
			case R.id.btnOatitleSearch:

				// A non-empty title fetches the processed list (arg1 0) and keeps only rows whose
				// OPER_NO contains it; an empty title reloads the whole processed list, whichever
				// tab is showing.
				titleStr = etOAtitleSearch.getText().toString();
				if (!"".equals(titleStr)) {
					msg = myHandler.obtainMessage();
					msg.what = 200;
					msg.arg1 = 0;
					msg.obj = titleStr;
					loadList(msg);
				} else {
					oaListType = 0;
					initData(newsTypeId, oaListType);
				}
				break;
			// The pending tab hides the search row and reloads the pending list unfiltered.
			case R.id.btnOAWait:
				setProgressDialogVisibility(true);
				tvTitle.setText("待办公文");
				btnOAWait.setBackgroundResource(R.drawable.btn62c_07);
				btnOAWait.setTextColor(Color.BLACK);
				btnOAAready.setBackgroundResource(R.drawable.btn62_08);
				btnOAAready.setTextColor(Color.WHITE);
				oaLinearLayout.setVisibility(View.GONE);
				oatype = "oawait";
				oaListType = 1;
				initData(newsTypeId, oaListType);
				break;
			case R.id.btnOAAready:
				setProgressDialogVisibility(true);
				oatype = "oaaready";
				oaLinearLayout.setVisibility(View.VISIBLE);
				tvTitle.setText("已办公文");
				btnOAWait.setBackgroundResource(R.drawable.btn62_07);
				btnOAWait.setTextColor(Color.WHITE);
				btnOAAready.setBackgroundResource(R.drawable.btn62c_08);
				btnOAAready.setTextColor(Color.BLACK);

				// Text left in the search box is applied again, so switching to this tab can show
				// a filtered list.
				titleStr = etOAtitleSearch.getText().toString();
				if (!"".equals(titleStr)) {
					msg = myHandler.obtainMessage();
					msg.what = 200;
					msg.arg1 = 0;
					msg.obj = titleStr;
					loadList(msg);
				} else {
					oaListType = 0;
					initData(newsTypeId, oaListType);
				}
				break;
			}
		}
	};

	/**
	 * Aliased to the latest fetched list by messages 100 and 101.
	 */
	List<HashMap<String, Object>> map = new ArrayList<HashMap<String, Object>>();
	// 后台线程取回的列表，由 loadList 在主线程交给 myHandler
	private List<HashMap<String, Object>> fetched;
	// 最近一次请求的序号，只有最新请求的结果才会显示
	private int loadSeq = 0;

	/**
	 * Fetches the list named by msg.arg1 (1 pending, 0 processed) off the main thread, then, on the
	 * main thread, sets fetched and dispatches msg to myHandler, which shows those rows. A result
	 * that arrives after a newer request has started is dropped.
	 */
	private void loadList(final Message msg) {
		// Each call takes a new number, and the main-thread callback below compares it with
		// loadSeq. Example: request 1 starts, then request 2 starts, then request 1 finishes; 1 !=
		// 2, so its rows are dropped and only the rows from request 2 are shown.
		final int seq = ++loadSeq;
		new Thread(new Runnable() {
			public void run() {
				final List<HashMap<String, Object>> list = NewsUtil.getOAList(
						global_username, msg.arg1, pageSize, pageIndex);
				// Posting back puts the sequence check, the write to fetched and the handling of
				// msg on the main thread, so fetched and loadSeq are only read and written there.
				myHandler.post(new Runnable() {
					public void run() {
						if (seq != loadSeq) {
							return;
						}
						fetched = list;
						// dispatchMessage calls handleMessage directly, right away, instead of
						// queuing msg.
						myHandler.dispatchMessage(msg);
					}
				});
			}
		}).start();
	}

	/**
	 * Message codes: 100 shows the list named by arg1, 101 is the first load of the pending list,
	 * 200 filters the processed list by the title in obj, and 2 removes the footer.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// arg1 decides which per-tab list keeps the result; any other value only updates the
			// display.
			case 100:
				map = fetched;
				mData = map;
				if (msg.arg1 == 1) {
					OAWaitData = mData;
				} else if (msg.arg1 == 0) {
					OAAreadydata = mData;
				}

				// The footer, with its no-data text, shows only when the list is empty.
				if (map.size() > 0) {
					loadMoreView.setVisibility(View.GONE);
				} else {
					loadMoreView.setVisibility(View.VISIBLE);
				}

				newAdapter.notifyDataSetChanged();
				setProgressDialogVisibility(false);
				break;

			// Same as 100, but the result always goes into the pending list; the delayed first
			// load uses it.
			case 101:
				map = fetched;
				mData = map;
				OAWaitData = mData;
				if (map.size() > 0) {
					loadMoreView.setVisibility(View.GONE);
				} else {
					loadMoreView.setVisibility(View.VISIBLE);
				}

				newAdapter.notifyDataSetChanged();
				setProgressDialogVisibility(false);
				break;

			// Filters the fetched processed rows by substring of OPER_NO. Example: rows A-12 and
			// B-7 with the search 12 keep only A-12.
			case 200:
				List<HashMap<String, Object>> map2;
				map2 = fetched;
				List<HashMap<String, Object>> map1 = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < map2.size(); i++) {
					String tile = (String) map2.get(i).get("OPER_NO");
					if (tile.contains((String) msg.obj)) {
						map1.add(map2.get(i));
					}
				}
				mData = map1;
				OAAreadydata = mData;
				newAdapter.notifyDataSetChanged();
				if (map1.size() > 0) {
					loadMoreView.setVisibility(View.GONE);
				} else {
					loadMoreView.setVisibility(View.VISIBLE);
				}
				setProgressDialogVisibility(false);
				break;

			// Removes the footer from the list for good, while the other cases only hide it.
			case 2:
				commListView.removeFooterView(loadMoreView);
				break;
			default:
				break;
			}
		}
	};

	// 定义监听器
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {
			// Rows sit at positions 0 to mData.size() - 1 and the footer follows them, so this
			// guard ignores taps on the footer.
			if (mData.size() > position) {
				String PROC_INS_ID = (String) mData.get(position).get(
						"PROC_INS_ID");
				String ACT_INS_ID = (String) mData.get(position).get(
						"ACT_INS_ID");
				String PROC_DEF_ID = (String) mData.get(position).get(
						"PROC_DEF_ID");
				String ACT_DEF_ID = (String) mData.get(position).get(
						"ACT_DEF_ID");
				String ASSIGN_ID = (String) mData.get(position).get(
						"ASSIGN_ID");
				String ASSIGN_DATE = (String) mData.get(position).get(
						"ASSIGN_DATE");
				String OPER_NO = (String) mData.get(position).get("OPER_NO");
				String PROC_DEF_NAME = (String) mData.get(position).get(
						"PROC_DEF_NAME");
				String EMP_MOBILE = (String) mData.get(position).get(
						"EMP_MOBILE");
				String EMP_REAL_NAME = (String) mData.get(position).get(
						"EMP_REAL_NAME");

				// The row's fields, plus the current tab, go to OAOfficeActivity as extras of the
				// same names.
				Intent it = new Intent(OAListActivity.this,
						OAOfficeActivity.class);
				it.putExtra("PROC_INS_ID", PROC_INS_ID);
				it.putExtra("ACT_INS_ID", ACT_INS_ID);
				it.putExtra("PROC_DEF_ID", PROC_DEF_ID);
				it.putExtra("ACT_DEF_ID", ACT_DEF_ID);
				it.putExtra("ASSIGN_ID", ASSIGN_ID);
				it.putExtra("ASSIGN_DATE", ASSIGN_DATE);
				it.putExtra("OPER_NO", OPER_NO);
				it.putExtra("PROC_DEF_NAME", PROC_DEF_NAME);
				it.putExtra("EMP_MOBILE", EMP_MOBILE);
				it.putExtra("EMP_REAL_NAME", EMP_REAL_NAME);
				it.putExtra("oatype", oatype);

				startActivity(it);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activityTag = "L";
		BaseActivity.actList.add(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.oalist);

		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null) {
			if ("D,L".contains(activityTag)) {
				layout_bottommenu.setVisibility(View.GONE);
			}
		}
		commListView = (ListView) this.findViewById(R.id.commListView);
		btnOAAready = (Button) this.findViewById(R.id.btnOAAready);
		btnOAWait = (Button) this.findViewById(R.id.btnOAWait);
		btnOAWait.setOnClickListener(mybtnlistener);
		btnOAAready.setOnClickListener(mybtnlistener);
		oaLinearLayout = (LinearLayout) findViewById(R.id.oaLinearLayout);

		btnOatitleSearch = (ImageView) this.findViewById(R.id.btnOatitleSearch);
		btnOatitleSearch.setOnClickListener(mybtnlistener);
		etOAtitleSearch = (EditText) findViewById(R.id.etOAtitleSearch);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getActivityTitle(this.getClass().getName()));

		layoutHome = (LinearLayout) this.findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);
		layoutHome.setTag("OAListActivity");

		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);
		layoutBack.setTag("OAListActivity");

		// Starts empty so the adapter, attached below, reports zero rows until the first result
		// arrives.
		mData = new ArrayList<HashMap<String, Object>>();

		initListView();
		setProgressDialogVisibility(true);
		newAdapter = new NewsAdapter(OAListActivity.this); // new出自定义的adapter

		// The first load starts after SendThreadSleep. The adapter is attached below, before this
		// message is handled.
		myHandler.postDelayed(new Runnable() {
			public void run() {
				Message msg = myHandler.obtainMessage();
				msg.what = 101;
				msg.arg1 = 1;
				loadList(msg);
			}
		}, BaseActivity.SendThreadSleep);

		commListView.setAdapter(newAdapter);
		commListView.setOnItemClickListener(itemClick);
	}

	// 初始化Listview
	private void initListView() {
		// The inflated footer holds the no-data text and starts hidden; it is added here, before
		// setAdapter in onCreate, an order older ListView versions require.
		loadMoreView = getLayoutInflater().inflate(R.layout.loadbottom, null);
		tvbottom = (TextView) loadMoreView.findViewById(R.id.tvbottom);
		tvbottom.setText("没有搜索到相关数据!");
		commListView.addFooterView(loadMoreView);
		loadMoreView.setVisibility(View.GONE);
	}

	/**
	 * Adds the text view to the footer only on the first call and afterwards just resets its text;
	 * the footer's root must be a LinearLayout for the cast.
	 */
	private void noDataMsg() {
		if (rsView == null) {
			rsView = new TextView(getApplicationContext()); // new一个字符串显示
			rsView.setTextSize(20f); // 设置字体大小
			rsView.setGravity(Gravity.CENTER); // 设置居中
			rsView.setLayoutParams(new WindowManager.LayoutParams(
					WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.FILL_PARENT));
			((LinearLayout) loadMoreView).addView(rsView); // 添加到加载提示栏上
		}
		rsView.setText("没有搜索到相关数据!"); // 设置字符串
	}

	/**
	 * Requests the list named by type and shows it through message 100.
	 */
	private void initData(String ntype, int type) {
		Message msg = this.myHandler.obtainMessage();
		msg.what = 100;
		msg.arg1 = type;
		loadList(msg);
	}

	// 在这里添加,listview自定义adapter
	public class NewsAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public NewsAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the outer mData on each call, so a swapped list is seen after
			// notifyDataSetChanged.
			return mData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		/**
		 * Appends to whichever list mData refers to now, which may also be the list held in
		 * OAWaitData or OAAreadydata.
		 */
		public void addNewsItem(HashMap<String, Object> newsitem) {
			mData.add(newsitem);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			String titles;

			// Only the exact name 收文(文书发起) is labelled 收文; any other process name is labelled 发文.
			String status = (String) mData.get(position).get("PROC_DEF_NAME");
			if (status.equals("收文(文书发起)"))
				status = "收文";
			else
				status = "发文";

			titles = (String) mData.get(position).get("OPER_NO") + "（"
					+ status + "）";

			String PROC_INS_ID = (String) mData.get(position).get(
					"PROC_INS_ID");

			String approve = (String) mData.get(position).get("EMP_REAL_NAME");
			String dates = (String) mData.get(position).get("ASSIGN_DATE");

			final int pos = position;

			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled row is reused only when it already shows the same title, and otherwise a
			// fresh row is inflated. Example: a recycled view showing X（收文）that is asked to show
			// Y（发文） is discarded.
			if (holder == null || !holder.title.getText().toString().equals(titles))// 做滚动优化的地方，getTag，看取得的内容和现在获得的内容是否一致，不一致才去读新的数据。
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.oa_itemlist, null);
				holder.img = (ImageView) convertView.findViewById(R.id.newsimg);
				holder.title = (TextView) convertView
						.findViewById(R.id.oastitle);
				holder.oaapprove = (TextView) convertView
						.findViewById(R.id.oaapp);
				holder.oadate = (TextView) convertView.findViewById(R.id.oatime);
				holder.oachart = (LinearLayout) convertView
						.findViewById(R.id.oachart);

				convertView.setTag(holder);
			}

			// 填入读取的内容
			holder.title.setText(titles);
			holder.oaapprove.setText(approve);
			holder.oadate.setText(dates);

			// A new listener is attached on every bind. It reads mData at pos when tapped, so it
			// uses the list current at that moment, and it passes the two extras that
			// OAFlowChartActivity reads.
			holder.oachart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent it = new Intent(OAListActivity.this,
							OAFlowChartActivity.class);
					it.putExtra("PROC_INS_ID",
							(String) mData.get(pos).get("PROC_INS_ID"));
					it.putExtra("EMP_MOBILE",
							(String) mData.get(pos).get("EMP_MOBILE"));
					startActivity(it);

				}
			});

			return convertView;
		}
	}

	/**
	 * Holds a row's views in its tag so a reused row needs no lookups.
	 */
	public final class ViewHolder {
		public LinearLayout oachart;
		public ImageView img;
		public TextView oaapprove;
		public TextView title;
		public TextView oadate;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Builds the dialog once with a fixed loading message, and later calls only show or cancel it.
	 * Because it is cancelable, it can be dismissed while a load still runs.
	 */
	private void setProgressDialogVisibility(boolean isVisible) {
		if (isVisible) {
			if (mpDialog == null) {
				mpDialog = new ProgressDialog(OAListActivity.this);
				mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mpDialog.setTitle("提示");
				mpDialog.setMessage("正在加载数据。。。");
				mpDialog.setIndeterminate(false);
				mpDialog.setCancelable(true);
			}
			if (!mpDialog.isShowing()) {
				mpDialog.show();
			}
		} else if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.cancel();
		}
	}
}
