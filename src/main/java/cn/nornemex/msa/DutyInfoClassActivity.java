/*
 * Shows a fixed list of five duty-information categories for a chosen date and opens a screen for
 * the one tapped. onCreate fills mData through initData, which takes its list from getNewsClass.
 * NewsAdapter renders whatever list mData currently refers to, with an icon chosen by row
 * position. The date icon opens a DatePicker dialog that rewrites currentdate and the date field.
 * On item click, currentdate is sent together with the row's dutype and title, to
 * DutyWaterListActivity for dutype "1" and to DutyInfoDetailActivity otherwise.
 */
package cn.nornemex.msa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.NewsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DutyInfoClassActivity extends BaseActivity {
	private LinearLayout layoutHome;
	private TextView tvTitle;
	private ImageView imgHome;
	private LinearLayout layoutBack;
	private ImageView imgBack;
	private RelativeLayout layout_bottommenu;
	private ListView commListView;
	private NewsAdapter newAdapter;
	private List<HashMap<String, Object>> mData;
	private int pageSize = 20;
	/**
	 * pageIndex starts at 1. initData appends to mData only when pageIndex is above 1; otherwise
	 * it replaces mData.
	 */
	private int pageIndex = 1;
	protected View historyBottomMenuView = null;
	protected int historyBottomMenuId = 0;
	private View loadMoreView;
	private Button loadMoreButton;

	private Handler handler = new Handler();
	private EditText etduty;
	private ImageView imgduty;
	/**
	 * Holds the date as year-month-day, with the month padded to two digits and the day not; for
	 * example, month 3 and day 7 give yyyy-03-7. It is sent to the next screen on item click.
	 */
	private String currentdate;

	private String newsType;

	View.OnClickListener imgbtnlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgduty:
				LayoutInflater inflater = LayoutInflater
						.from(DutyInfoClassActivity.this);
				final View view = inflater.inflate(R.layout.dateselect, null);
				final DatePicker dp = (DatePicker) view
						.findViewById(R.id.datePicker);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DutyInfoClassActivity.this);
				builder.setTitle("时间选择");
				builder.setView(view);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								StringBuffer sb = new StringBuffer();
								sb.append(dp.getYear()).append("-");
								// DatePicker months are zero-based, so 1 is added; getMonth() 2
								// becomes "03" after padding.
								int dmonth = dp.getMonth() + 1;
								if (dmonth < 10) {
									sb.append("0" + dmonth).append("-")
											.append(dp.getDayOfMonth());
								} else {
									sb.append(dmonth).append("-")
											.append(dp.getDayOfMonth());
								}

								// currentdate is assigned before the field text is built from it;
								// the second setText immediately replaces the first, adding the
								// weekday from GlobalUtil.getWeekOfDate.
								currentdate = sb.toString();
								etduty.setText(currentdate);
								etduty.setText(currentdate
										+ "  "
										+ GlobalUtil
												.getWeekOfDate(currentdate));
								dialog.dismiss();
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog dialog = builder.create();

				dialog.show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activityTag = "L";
		actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dutyclass);
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null && "D,L".contains(activityTag)) {
			layout_bottommenu.setVisibility(View.GONE);
		}
		// newsType comes from the "newstype" extra and is passed to initData, which does not read
		// it.
		newsType = getIntent().getStringExtra("newstype");

		commListView = (ListView) findViewById(R.id.commListView);
		etduty = (EditText) findViewById(R.id.etduty);
		imgduty = (ImageView) findViewById(R.id.imgduty);

		// This default from GlobalUtil.systemToDate is what item clicks send unless a date is
		// picked.
		currentdate = GlobalUtil.systemToDate();

		etduty.setText(currentdate + "  " + GlobalUtil.getWeekOfDate());
		imgduty.setOnClickListener(imgbtnlistener);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("值班信息");

		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);

		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);

		// mData must exist before the adapter is used, because getCount reads mData.size();
		// initData then points mData at the category list.
		mData = new ArrayList<HashMap<String, Object>>();
		newAdapter = new NewsAdapter(this);
		initData(newsType, false);
		commListView.setAdapter(newAdapter);

		commListView.setOnItemClickListener(itemClick);
	}

	// 初始化listView
	private void initListView() {
		// The footer button waits 2000 ms on handler and then loads the next page through initData
		// with isLoadMore true.
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmorenews, null);
		loadMoreButton = (Button) loadMoreView
				.findViewById(R.id.loadMoreButton);

		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadMoreButton.setText("正在加载中...");
				handler.postDelayed(new Runnable() {
					public void run() {
						// Incrementing first makes initData take its append branch (pageIndex >
						// 1), so map's entries are added to mData.
						pageIndex++;
						initData(newsType, true);
						// The footer button stays enabled and visible while mData has rows, and is
						// hidden otherwise.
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

	/*
	 * 加载值班信息分类数据
	 */
	private void initData(String newstype, boolean isLoadMore) {
		// map is filled from getNewsClass only while it is empty, so later calls reuse the same
		// list.
		if (map == null || map.size() == 0) {
			map = getNewsClass();
		}
		if (pageIndex > 1) {
			if (map.size() > 0) {
				for (int i = 0; i < map.size(); i++) {
					mData.add(map.get(i));
				}
			}
		} else {
			// With pageIndex 1, mData and map become the same list object, so later additions to
			// mData also show up in map.
			mData = map;
		}
		newAdapter.notifyDataSetChanged();
	}

	/**
	 * This list is shared by initData and myHandler.
	 */
	List<HashMap<String, Object>> map = new ArrayList<HashMap<String, Object>>();
	/**
	 * For message 100, a page is loaded from NewsUtil.getUrlData using newsType, pageSize and
	 * pageIndex. msg.obj must be a Boolean: true appends the rows through the adapter and
	 * refreshes, while false replaces mData without a refresh.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				map = NewsUtil.getUrlData(newsType, pageSize, pageIndex);
				Boolean flag = (Boolean) msg.obj;

				if (flag) { // 加载更多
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
	 * Builds five entries with title, dutype "1" to "5", typeid, empty tvtime and web, and isread
	 * false. The adapter picks icons by list position, and the click handler branches on dutype.
	 */
	public List<HashMap<String, Object>> getNewsClass() {

		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 5; i++) {
			HashMap<String, Object> m = null;
			m = new HashMap<String, Object>();
			m.put("tvtime", "");
			m.put("web", "");
			// isread must be present, because getView unboxes it as a Boolean.
			m.put("isread", false);
			switch (i) {
			case 0:
				m.put("title", "水位及流量");
				m.put("dutype", "1");
				m.put("typeid", 294);
				break;
			case 1:
				m.put("title", "水上险情信息");
				m.put("dutype", "2");
				m.put("typeid", 81);
				break;
			case 2:
				m.put("title", "船舶险情跟踪信息");
				m.put("dutype", "3");
				m.put("typeid", 83);
				break;
			case 3:
				m.put("title", "综合信息");
				m.put("dutype", "4");
				m.put("typeid", 197);
				break;
			case 4:
				m.put("title", "今日碰头会主要精神及要求");
				m.put("dutype", "5");
				m.put("typeid", 199);
				break;
			}

			list.add(m);
		}

		return list;

	}

	public class NewsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public NewsAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mData.size();
		}

		/**
		 * getItem returns null and getItemId returns 0, so the click handler reads mData directly
		 * by position.
		 */
		public Object getItem(int position) {
			return null;
		}

		public void addNewsItem(final HashMap<String, Object> newsitem) {
			mData.add(newsitem);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			String filename = (String) mData.get(position).get("title");
			boolean isread = (Boolean) mData.get(position).get("isread");

			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled row is reused only when it already shows the same title; otherwise a new
			// row is inflated and tagged.
			if (holder == null
					|| !holder.title.getText().toString().equals(filename)) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.notifyclassitem, null);
				holder.img = (ImageView) convertView.findViewById(R.id.newsimg);
				holder.title = (TextView) convertView
						.findViewById(R.id.newstitle);
				convertView.setTag(holder);
			}
			// The icon is chosen by position 0 to 4; rows past 4 keep whatever image the view
			// already had.
			switch (position) {
			case 0:
				holder.img.setImageResource(R.drawable.statisticbar);
				break;
			case 1:
				holder.img.setImageResource(R.drawable.alert);
				break;
			case 2:
				holder.img.setImageResource(R.drawable.eye);
				break;
			case 3:
				holder.img.setImageResource(R.drawable.medal);
				break;
			case 4:
				holder.img.setImageResource(R.drawable.slideshow);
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

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// With a footer added, the footer's position equals mData.size(), so this check skips
			// footer clicks.
			if (mData.size() > position)
			{
				String dutype = (String) ((HashMap<String, Object>) mData
						.get(position)).get("dutype");
				String dtitle = (String) ((HashMap<String, Object>) mData
						.get(position)).get("title");
				
				Intent it=null;
				if("1".equals(dutype))
				{
					it = new Intent(getApplicationContext(),
							DutyWaterListActivity.class);
					
				}
				else
				{
				  it = new Intent(getApplicationContext(),
							DutyInfoDetailActivity.class);
				}
				
				// For dutype "5", the title is cut to its first five characters, turning
				// "今日碰头会主要精神及要求" into "今日碰头会".
				if("5".equals(dutype))
				{
				    dtitle=dtitle.substring(0, 5);
				}
				it.putExtra("dutype", dutype);
				it.putExtra("dtitle", dtitle);
				it.putExtra("cdate", currentdate);
				startActivity(it);
			
			}

		}

	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
}
