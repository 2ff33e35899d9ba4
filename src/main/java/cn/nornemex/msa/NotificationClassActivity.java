/*
 * Shows a fixed list of four notification categories and, when one is tapped, opens
 * MeetingInfoListActivity with that row's "newstype" value passed as the "notificationtype" extra.
 * onCreate wires the header views and creates NewsAdapter, then initData fills mData from
 * getNewsClass. The adapter and the click listener both read mData, so every change to that list
 * must be followed by notifyDataSetChanged. pageIndex chooses between replacing and appending rows
 * in initData. The paging helpers (the load-more footer and myHandler) use the same mData and
 * pageIndex.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.NewsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationClassActivity extends BaseActivity {

	private ListView commListView;

	private TextView tvTitle;

	private LinearLayout layoutBack;

	private LinearLayout layoutHome;

	private ImageView imgHome;

	private RelativeLayout layout_bottommenu;

	private ImageView imgBack;

	private String newsType;

	/**
	 * Rows behind the list, one map per category with keys such as "title", "newstype" and
	 * "isread"; on the first page initData makes it the same list object as map.
	 */
	private List<HashMap<String, Object>> mData;

	private int pageSize = 20;

	/**
	 * Pages start at 1: initData replaces mData while this is 1 and appends once it is larger.
	 */
	private int pageIndex = 1;

	private Button loadMoreButton;

	private View loadMoreView;

	protected View historyBottomMenuView = null;

	protected int historyBottomMenuId = 0;

	private NewsAdapter newAdapter;

	private String pidtitle = null;

	private Handler handler = new Handler();

	private boolean flag = false;

	/**
	 * Holds the category rows returned by getNewsClass, or a fetched page in myHandler; initData
	 * only rebuilds it when it is null or empty.
	 */
	List<HashMap<String, Object>> map = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activityTag="L";
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.commnews);
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if(layout_bottommenu!=null&&"D,L".contains(activityTag)){
			layout_bottommenu.setVisibility(View.GONE);
		}
		newsType = this.getIntent().getStringExtra("newstype");
		commListView = (ListView) findViewById(R.id.commListView);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(this.getActivityTitle(this.getClass().getName()));
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(this.homeOnClickListener);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);
		mData = new ArrayList<HashMap<String, Object>>();
		// The adapter must exist before initData runs, because initData calls notifyDataSetChanged
		// on it and would throw on a null adapter.
		newAdapter = new NewsAdapter(this);
		this.initData(newsType, false);
		commListView.setAdapter(newAdapter);
		commListView.setOnItemClickListener(itemClick);
	}

	/**
	 * Adds a footer button that, after a 2000 ms delay, moves to the next page and reloads through
	 * initData, hiding the button once mData is empty.
	 */
	private void initListView() {
		loadMoreView = this.getLayoutInflater()
				.inflate(R.layout.loadmorenews, null);
		loadMoreButton = (Button) loadMoreView
				.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreButton.setText("正在加载中...");
				handler.postDelayed(new Runnable() {
					public void run() {
						// The increment comes before initData so that pageIndex > 1 sends initData
						// down its append branch.
						pageIndex++;
						initData(newsType, true);
						if (mData.size() > 0) {
							newAdapter.notifyDataSetChanged();
							loadMoreButton.setEnabled(true);
							loadMoreButton.setVisibility(View.VISIBLE);
						} else {
							loadMoreButton.setEnabled(false);
							loadMoreButton.setVisibility(View.GONE);
						}
					}
				}, 2000);
			}
		});
		commListView.addFooterView(loadMoreView);
	}

	/**
	 * For message 100 it fetches page pageIndex of newsType through NewsUtil; msg.obj set to true
	 * appends each row through the adapter, and false replaces mData with the fetched list.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				map = NewsUtil.getUrlData(newsType,  pageSize,
						pageIndex);
				Boolean _flag = (Boolean) msg.obj;
				if (_flag) {
					if (map.size() > 0) {
						for (int i = 0; i < map.size(); i++) {
							newAdapter.addNewsItem(map.get(i));
						}
						newAdapter.notifyDataSetChanged();
					}

				} else {
					mData = map;
				}
				break;
			}
		}
	};

	/**
	 * Both parameters are ignored; the rows always come from map, which falls back to
	 * getNewsClass, and pageIndex decides whether they replace or extend mData.
	 */
	private void initData(String ntype, boolean flag) {
		if (map == null || map.size() == 0)
		map = getNewsClass();
		if (pageIndex > 1) {
			if (map.size() > 0) {
				for (int i = 0; i < map.size(); i++) {
					mData.add(map.get(i));
				}
			}
		} else
			mData = map;
		newAdapter.notifyDataSetChanged();
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {
			// Positions at or past mData.size(), such as the footer row, are ignored.
			if (mData.size() > position) {
				String newstype = (String) mData.get(position).get("newstype");
				Intent it = new Intent(getApplicationContext(),
						MeetingInfoListActivity.class);
				it.putExtra("notificationtype", newstype);
				startActivity(it);
			}
		}

	};

	public class NewsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public NewsAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public void addNewsItem(HashMap<String, Object> newsitem) {
			mData.add(newsitem);
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Each row shows the "title" text; "isread" is unboxed from the row, so every row needs a
		 * non-null Boolean under that key, which getNewsClass supplies.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final int index = position;
			ViewHolder holder = null;
			String filename = (String) mData.get(position).get("title");
			boolean isread = (Boolean) mData.get(position).get("isread");
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row is reused only if its holder exists and already shows the same title;
			// otherwise a fresh notifyclassitem view is inflated and tagged with a new holder.
			if (holder == null
					|| !holder.title.getText().toString().equals(filename)) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.notifyclassitem, null);

				holder.img = (ImageView) convertView
						.findViewById(R.id.newsimg);
				holder.title = (TextView) convertView
						.findViewById(R.id.newstitle);

				convertView.setTag(holder);
			}
			// The icon is chosen by position, matching the four categories in getNewsClass order;
			// positions above 3 get no icon set here.
			switch (index) {
			case 0:
				holder.img.setImageResource(R.drawable.bell);
				break;
			case 1:
				holder.img.setImageResource(R.drawable.attachment);
				break;
			case 2:
				holder.img.setImageResource(R.drawable.printer);
				break;
			case 3:
				holder.img.setImageResource(R.drawable.info);
				break;

			}
			holder.title.setText(filename);
			return convertView;
		}
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView title;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Builds the four category rows locally, without any network call, each with empty "tvtime"
	 * and "web", "isread" false, and a "typeid" number; "newstype" is the value the click listener
	 * passes on.
	 */
	public List<HashMap<String, Object>> getNewsClass() {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 4; i++) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			m.put("tvtime", "");
			m.put("web", "");
			m.put("isread", false);
			switch (i) {
			case 0:
				m.put("title", "会议通知");
				m.put("newstype", "会议通知");
				m.put("typeid", 294);
				break;
			case 1:
				m.put("title", "其他通知");
				m.put("newstype", "其他通知");
				m.put("typeid", 81);
				break;
			case 2:
				m.put("title", "明文传真");
				m.put("newstype", "明文传真");
				m.put("typeid", 83);
				break;
			case 3:
				m.put("title", "友情提示");
				m.put("newstype", "友情提示");
				m.put("typeid", 197);
				break;
			}
			list.add(m);
		}
		return list;
	}
}
